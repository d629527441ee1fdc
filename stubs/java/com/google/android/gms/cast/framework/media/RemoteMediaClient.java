// Stand-in for Google Cast's RemoteMediaClient: controls media on the stand-in receiver. It keeps
// the loaded MediaInfo and the playing state, and tells registered callbacks of each change.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean playing;

    /** Made by the CastSession that owns it. */
    public RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /** Loads media on the receiver; null options mean autoplay, a null MediaInfo changes nothing. */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        if (mediaInfo == null) {
            return;
        }
        this.mediaInfo = mediaInfo;
        this.playing = options == null || options.getAutoplay();
        for (Callback c : new ArrayList<>(callbacks)) {
            c.onMetadataUpdated();
        }
        notifyStatus();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return mediaInfo != null && !playing;
    }

    public void play() {
        setPlaying(mediaInfo != null);
    }

    public void pause() {
        setPlaying(false);
    }

    public void togglePlayback() {
        setPlaying(mediaInfo != null && !playing);
    }

    /** Ends the media session on the receiver. */
    public void stop() {
        boolean changed = mediaInfo != null;
        mediaInfo = null;
        playing = false;
        if (changed) {
            notifyStatus();
        }
    }

    private void setPlaying(boolean value) {
        if (playing != value) {
            playing = value;
            notifyStatus();
        }
    }

    private void notifyStatus() {
        for (Callback c : new ArrayList<>(callbacks)) {
            c.onStatusUpdated();
        }
    }

    /** Media status callbacks; subclasses override the ones they need. */
    public abstract static class Callback {
        public void onStatusUpdated() {
            // hook
        }

        public void onMetadataUpdated() {
            // hook
        }
    }
}
