// Stand-in for ExoPlayer's IMA extension ImaAdsLoader (2.14.x AdsLoader contract). No ad server
// is reachable here, so each ads media source is told at start that its content has no ad groups
// and the content plays straight away.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ImaAdsLoader implements AdsLoader {

    private static final String TAG = "ImaAdsLoader";

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(context);
        }
    }

    private final Context context;
    private final Map<AdsMediaSource, EventListener> started = new HashMap<>();
    private Player player;
    private int[] supportedContentTypes = new int[0];

    private ImaAdsLoader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        started.clear();
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
        supportedContentTypes = contentTypes.clone();
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        if (player == null) {
            throw new IllegalStateException("Set player using adsLoader.setPlayer before preparing the player.");
        }
        started.put(adsMediaSource, eventListener);
        // Reports a playback state with no ad groups at once, so content plays without ads,
        // whereas the IMA loader requests ads from the ad tag and reports the ad groups it
        // receives.
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        started.remove(adsMediaSource);
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
        Log.w(TAG, "Prepared ad " + adGroupIndex + "/" + adIndexInAdGroup + " but no ad groups were reported");
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
                                   IOException exception) {
        Log.w(TAG, "Ad " + adGroupIndex + "/" + adIndexInAdGroup + " failed to prepare", exception);
    }
}
