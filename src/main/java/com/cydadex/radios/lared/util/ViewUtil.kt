package com.cydadex.radios.lared.util

import android.content.Context
import android.content.Intent
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R

object ViewUtil {

    /**
     * Logs the share and offers the article URL as plain text through a chooser, as the news list
     * does. Without a URL or context nothing happens.
     */
    fun shareArticle(url: String?, context: Context?) {
        if (url.isNullOrEmpty() || context == null) return
        AnalyticsManager.instance.trackShare(null, url)
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share)))
    }
}
