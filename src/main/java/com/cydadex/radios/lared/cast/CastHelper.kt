/*
 * Builds Cast playback requests and reaches the shared CastContext's session manager and current
 * session. buildMediaInfo turns a CastMedia item into a MediaInfo whose title, subtitle, thumbnail
 * and stream type come from the item and the app name.
 */
package com.cydadex.radios.lared.cast

import android.content.Context
import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.common.images.WebImage
import com.cydadex.radios.lared.R

object CastHelper {

    /*
    Obtenemos el cast session manager si es que ya se inicio el Cast Context
     */
    fun getSessionManager(context: Context?): SessionManager? {
        // A null context throws a NullPointerException here because of the !! operator, rather
        // than returning null.
        return CastContext.getSharedInstance(context!!)?.sessionManager
    }

    fun getCurrentCastSession(context: Context?): CastSession? {
        return CastContext.getSharedInstance(context!!)
            ?.sessionManager
            ?.currentCastSession
    }

    fun buildMediaInfo(context: Context, item: CastMedia?): MediaInfo? {
        if (item == null) {
            return null
        }
        // The app name is the fallback title, and a null or empty item title keeps it.
        var title = context.resources.getString(R.string.app_name)
        if (item.title != null && !item.title.isEmpty()) {
            title = item.title
        }

        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)
        metadata.putString(MediaMetadata.KEY_TITLE, title)
        metadata.putString(MediaMetadata.KEY_SUBTITLE, context.resources.getString(R.string.app_name))
        if (item.thumb != null && !item.thumb.isEmpty()) {
            metadata.addImage(WebImage(Uri.parse(item.thumb)))
        }

        val streamType: Int
        // isLive picks between a live and a buffered stream.
        streamType = if (item.isLive) {
            MediaInfo.STREAM_TYPE_LIVE
        } else {
            MediaInfo.STREAM_TYPE_BUFFERED
        }
        // item.url becomes the content ID, and the content type is always audio/mpeg whatever the
        // item holds.
        return MediaInfo.Builder(item.url)
            .setStreamType(streamType)
            .setContentType("audio/mpeg")
            .setMetadata(metadata)
            .build()
    }
}
