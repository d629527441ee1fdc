/*
 * Implements every YouTube playback and player-state callback with an empty body, so a subclass or
 * anonymous instance can override just the events it handles.
 */
package com.cydadex.radios.lared.util;

import com.google.android.youtube.player.YouTubePlayer;

public class YouTubePlayerListener implements YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onSeekTo(int newPositionMillis) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String id) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    /**
     * Errors are ignored here unless a subclass overrides this method.
     */
    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

    }
}
