/*
 * Binds a list of news into RecyclerView rows, optionally preceded by one header row at adapter
 * position 0. The header flag is read by getItemCount, getItemViewType, getItem and the click
 * callback, and each of them shifts positions by one when it is on. The layout size given at
 * construction picks a single row type for every news item and decides whether the program name,
 * subtitle and large image are bound. Each row's share button opens a system chooser with the
 * item's link.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.News
import com.cydadex.radios.lared.util.ImageWrapper
import com.cydadex.radios.lared.util.TimeUtil

class NewsAdapter(
    private val mContext: Context,
    private val mNews: List<News>,
    private val mLayoutSize: Int,
    private val mListener: OnNewsItemSelectedListener?
) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {

    private var mHeaderEnabled: Boolean = false


    companion object {
        /**
         * Int.MIN_VALUE keeps the header type apart from the item types 1 and 2.
         */
        private const val TYPE_HEADER = Int.MIN_VALUE
        private const val TYPE_ITEM_SMALL = 1
        private const val TYPE_ITEM_COMPLETE = 2

        const val LAYOUT_SIZE_SMALL = 1
        const val LAYOUT_SIZE_BIG = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View
        when (viewType) {
            TYPE_HEADER -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.view_news_header, parent, false)
            }
            TYPE_ITEM_COMPLETE -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.view_news_item_large, parent, false)
            }
            else -> {
                v = LayoutInflater.from(parent.context).inflate(R.layout.view_news_item, parent, false)
            }
        }
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header row has no news data, so nothing is bound to it.
        if (mHeaderEnabled && position == 0) return

        val item = getItem(position)
        holder.mTitle.text = item.title

        val date = TimeUtil.parseTimestamp(item.time)
        if (date != null) {
            // Renders the time relative to now at minute granularity, so a timestamp five minutes
            // old reads as a span such as "5 minutes ago"; an unparseable value falls back to the
            // raw string.
            holder.mTime.text = DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } else {
            holder.mTime.text = item.time
        }

        ImageWrapper.load(mContext, item.thumbUrl, holder.mImage)
        holder.mView.setOnClickListener {
            // Reports the index into the news list, not the adapter position: with the header on,
            // a tap at adapter position 3 reports 2.
            mListener?.onNewsItemSelected(if (mHeaderEnabled) position - 1 else position)
        }

        // The large image replaces the thumbnail loaded into the same view above.
        if (mLayoutSize == LAYOUT_SIZE_BIG) {
            holder.mProgram.text = item.programName
            holder.mSubtitle.text = item.subtitle
            ImageWrapper.load(mContext, item.imageUrl, holder.mImage)
        }

        holder.mShareButton.setOnClickListener {
            // Logs the share before launching the chooser; the shared text is only the item's
            // link.
            AnalyticsManager.instance.trackShare(null, item.linkUrl)
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_TEXT, item.linkUrl)

            mContext.startActivity(
                Intent.createChooser(
                    share,
                    mContext.getString(R.string.share)
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return if (mHeaderEnabled) {
            // The extra slot is the header, so 3 news give 4 rows.
            mNews.size + 1
        } else {
            mNews.size
        }
    }

    private fun getItem(position: Int): News {
        // The header occupies adapter position 0
        val i =  if (mHeaderEnabled) {
            position - 1
        } else {
            position
        }

        // With the header on, adapter position 3 maps to mNews[2].
        return mNews[i]
    }

    override fun getItemViewType(position: Int): Int {
        return if (mHeaderEnabled && position == 0) {
            TYPE_HEADER
        } else {
            // Any layout size other than LAYOUT_SIZE_BIG falls back to the small item.
            if (mLayoutSize == LAYOUT_SIZE_BIG) {
                TYPE_ITEM_COMPLETE
            } else {
                TYPE_ITEM_SMALL
            }
        }
    }

    fun setHeaderEnabled(headerEnabled: Boolean) {
        // Changes the row count and shifts every position by one; no change notification is issued
        // here.
        mHeaderEnabled = headerEnabled
    }

    interface OnNewsItemSelectedListener {
        fun onNewsItemSelected(position: Int)
    }

    /**
     * Header rows are built with this holder too, so the same view ids are looked up in the header
     * layout.
     */
    inner class ViewHolder(var mView: View) : RecyclerView.ViewHolder(mView) {
        var mImage: ImageView = itemView.findViewById(R.id.news_item_image)
        val mProgram: TextView = itemView.findViewById(R.id.news_item_program)
        var mTime: TextView = itemView.findViewById(R.id.news_item_time)
        var mTitle: TextView = itemView.findViewById(R.id.news_item_title)
        val mSubtitle: TextView = itemView.findViewById(R.id.news_item_subtitle)
        val mShareButton: ImageButton = itemView.findViewById(R.id.news_item_share_button)
    }
}
