// Stand-in for Google Cast's MediaLoadOptions: options of a RemoteMediaClient.load request.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private final boolean autoplay;

    private MediaLoadOptions(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    /**
     * Only autoplay is kept here; the Cast SDK's options also carry play position, playback rate
     * and active track ids.
     */
    public static class Builder {
        private boolean autoplay = true;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay);
        }
    }
}
