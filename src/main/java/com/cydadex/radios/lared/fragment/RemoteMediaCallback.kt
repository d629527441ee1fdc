package com.cydadex.radios.lared.fragment

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.cast.CastHelper

/**
 * Reports Cast playback to analytics: trackCastStart when the receiver starts playing and
 * trackCastStop when it pauses or its media session ends. Buffering keeps the current state.
 */
class RemoteMediaCallback : RemoteMediaClient.Callback() {

    private var isCastPlaying = false

    private var lastProperties = HashMap<String, String>()

    override fun onStatusUpdated() {
        val context = MyApplication.instance ?: return
        val remoteMediaClient = CastHelper.getCurrentCastSession(context)?.remoteMediaClient
        val playing = remoteMediaClient?.isPlaying == true
        val ended = remoteMediaClient == null || remoteMediaClient.isPaused || !remoteMediaClient.hasMediaSession()

        if (playing && !isCastPlaying) {
            isCastPlaying = true
            lastProperties = getProperties(remoteMediaClient?.mediaInfo)
            AnalyticsManager.instance.trackCastStart(lastProperties)
        } else if (isCastPlaying && ended) {
            isCastPlaying = false
            // The stop carries the properties of the start it closes.
            AnalyticsManager.instance.trackCastStop(lastProperties)
        }
    }

    /**
     * Same keys as the local stream's analytics: streamingURL and isLiveFeed, plus the title.
     */
    private fun getProperties(mediaInfo: MediaInfo?): HashMap<String, String> {
        val properties = HashMap<String, String>()
        properties["streamingURL"] = mediaInfo?.contentId ?: ""
        properties["isLiveFeed"] = (mediaInfo?.streamType == MediaInfo.STREAM_TYPE_LIVE).toString()
        mediaInfo?.metadata?.getString(MediaMetadata.KEY_TITLE)?.let { properties["title"] = it }
        return properties
    }
}
