/*
 * Holds the single live-stream ExoPlayer, with IMA pre-roll ads, that AudioNoteManager pauses and
 * resumes. preparePlayer builds the player once from an ads loader, a media source factory that
 * hands that loader to ExoPlayer, and a media item that pairs the stream URL with an ad tag. Later
 * calls only set playWhenReady. resetData re-prepares a saved media source. release frees the
 * loader and the player, after which preparePlayer builds them again.
 */
package com.cydadex.radios.lared.player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.Streaming

class CustomPlayer private constructor() {
    /**
     * Called on every batch of player events, so onAdFinish fires repeatedly during plain content,
     * not only once when an ad ends.
     */
    interface AdCallback {
        fun onAdStarted()
        fun onAdFinish()
    }

    var player: SimpleExoPlayer? = null
    internal var lastbitrate: Long = 0
    private var imaAdsLoader: ImaAdsLoader? = null
    /**
     * Built from the same media item as the one being played and kept only for resetData.
     */
    private var correctMediaSource: MediaSource? = null


    companion object {
        private var playingFlag = false
        val instance = CustomPlayer()
        /**
         * True only while a stream player exists and is actually playing.
         */
        val isPlaying: Boolean
            get() {
                return instance.player != null && instance.player!!.isPlaying
            }

        fun setPlaying(value: Boolean) {
            playingFlag = value
        }
    }

    /**
     * This method prepare the initial values needed by the player.
     */
    fun preparePlayer(
        context: Context, streaming: Streaming,
        playWhenReady: Boolean, viewGroup: PlayerView?,
        callback: AdCallback
    ) {

        // The player, its ads loader and its media item are built only once. Later calls only
        // change playWhenReady, so a different streaming URL or ad tag is not picked up while a
        // player exists.
        if (instance.player == null) {
            // Must exist before the factory is built, because its ads-loader provider returns this
            // field.
            imaAdsLoader = ImaAdsLoader.Builder(context).build()
            val mediaSourceFactory: MediaSourceFactory = getMediaSourceFactory(context, viewGroup)
            instance.player = SimpleExoPlayer.Builder(context).setMediaSourceFactory(
                mediaSourceFactory
            ).build()
            // set it into default position
            instance.player?.seekTo(0)
            viewGroup?.setPlayer(instance.player)
            // The ads loader is given the player so it can play the pre-roll before the stream
            // content.
            imaAdsLoader?.setPlayer(instance.player);
            instance.player?.addListener(object : Player.EventListener {
                override fun onEvents(player: Player, events: Player.Events) {
                    if (player.isPlayingAd) callback.onAdStarted() else callback.onAdFinish()
                }
            })
            // Adds a dist query parameter; for example, a URL with no query gains
            // ?dist=fm-una-android.
            val uriBuilder =
                Uri.parse(streaming.getUrl()).buildUpon()
            uriBuilder.appendQueryParameter("dist", "fm-una-android")
            val streamingURI = uriBuilder.build()
            val adTagUri = Uri.parse(
                streaming.getPreRollLiveUrl()
            )

            // Create the MediaItem to play, specifying the content URI and ad tag URI.
            val mediaItem: MediaItem =
                MediaItem.Builder()
                    .setUri(streamingURI)
                    .setAdTagUri(adTagUri)
                    .build()

            // Set the media item to be played.
            instance.player?.setMediaItem(mediaItem)
            // The player itself plays the item set above through the factory; this separate source
            // is only re-prepared by resetData.
            correctMediaSource = mediaSourceFactory.createMediaSource(mediaItem)

            // Prepare the content.
            instance.player?.prepare()

        }

        // Never null here, since the block above builds a player whenever none exists.
        instance.player!!.setPlayWhenReady(playWhenReady)


    }

    /**
     * Uses the app name from resources as the user agent. The ads-loader provider ignores the
     * per-item configuration and returns the single loader, and the PlayerView, which may be null,
     * hosts the ad UI.
     */
    fun getMediaSourceFactory(context: Context, playerView: PlayerView?): MediaSourceFactory {
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            context, Util.getUserAgent(context, context.getString(R.string.app_name))
        )
        return DefaultMediaSourceFactory(dataSourceFactory)
            .setAdsLoaderProvider { adsConfiguration -> imaAdsLoader }
            .setAdViewProvider(playerView)
    }

    /**
     * This method updates the data already present in the player
     */
    fun resetData() {
        if (instance.player != null) {
            // Restarts loading from the saved source; if none was saved, the player just resumes
            // whatever it already holds.
            if (correctMediaSource != null) instance.player!!.prepare(
                correctMediaSource!!
            )
            instance.player!!.setPlayWhenReady(true)
        }
    }

    /**
     * imaAdsLoader is released but not nulled, while player is nulled, so the next preparePlayer
     * builds a fresh loader and player.
     */
    fun release() {
        if (imaAdsLoader != null)
            imaAdsLoader!!.release();
        if (player != null) {

            player!!.setPlayWhenReady(false);
            player!!.release();
            player = null;
        }
    }



}
