// Stand-in for Google Cast's CastSession: a session with a stand-in receiver device, carrying a
// RemoteMediaClient while connected and the device volume.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {

    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private double volume = 0.5;

    CastSession(Context context, String category, String sessionId) {
        super(context, category, sessionId);
    }

    /** The media client, or null while the session is not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        if (Double.isNaN(volume) || volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Volume must be in [0, 1]: " + volume);
        }
        this.volume = volume;
    }
}
