/*
 * Builds the home feed from a list of Content entries, each drawn by a holder chosen from its type
 * string. getItemViewType turns that string into an integer view type, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder compares the same string again and
 * casts the holder, so the three mappings must stay in step or the cast fails. A null list shows
 * as empty. Ad state changes and MAM visibility changes both rebind the whole list through
 * notifyDataSetChanged.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.ContentApiClient
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.view.adapter.viewHolder.AdsViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.FooterViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.NotesHeaderHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.RailViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.SliderViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.TriviaViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.WeatherViewHolder

class HomeContentAdapter(
    private val contents: ArrayList<Content>?,
    private val context: Context,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The integer view types are private to the adapter, while the string content types are public
     * and are compared with Content.type. The rail and slider strings come from ContentApiClient
     * instead.
     */
    companion object {
        private const val CONTENT_VIEW_TYPE_RAIL: Int = 0
        private const val CONTENT_VIEW_TYPE_SLIDER: Int = 1
        private const val CONTENT_VIEW_TYPE_HEADER: Int = 2
        private const val CONTENT_VIEW_TYPE_WEATHER: Int = 3
        private const val CONTENT_VIEW_TYPE_ADS: Int = 4
        private const val CONTENT_VIEW_TYPE_FOOTER: Int = 5
        private const val CONTENT_VIEW_TYPE_TRIVIA = 6

        val CONTENT_TYPE_HEADER = "HEADER"
        val CONTENT_TYPE_WEATHER = "WEATHER"
        val CONTENT_TYPE_ADS = "ADS"
        val CONTENT_TYPE_FOOTER = "FOOTER"
        val CONTENT_TYPE_TRIVIA = "TRIVIA"


        /**
         * These are companion vars, so a single value is shared by every instance of the adapter
         * rather than held per feed.
         */
        var isShowingAd = false
        var isShowingMAM = false
    }

    interface AdChanged {
        fun adStateChanged()
    }

    interface ScrollAd {
        fun onScroll()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            CONTENT_VIEW_TYPE_RAIL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_rail_list, parent, false)
                return RailViewHolder(view, context)
            }
            CONTENT_VIEW_TYPE_SLIDER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_slider_list, parent, false)
                return SliderViewHolder(view, context)
            }
            CONTENT_VIEW_TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_notes_header, parent, false)
                return NotesHeaderHolder(view)
            }
            CONTENT_VIEW_TYPE_WEATHER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_weather_item, parent, false)
                return WeatherViewHolder(view)
            }
            CONTENT_VIEW_TYPE_ADS -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_ads_item, parent, false)
                return AdsViewHolder(view)
            }

            CONTENT_VIEW_TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_footer_item, parent, false)
                return FooterViewHolder(view)
            }

            CONTENT_VIEW_TYPE_TRIVIA -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_trivia_item, parent, false)
                return TriviaViewHolder(view, context)
            }

            else -> {
                // Any view type not listed above gets a rail holder, which matches the fallback in
                // getItemViewType.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_rail_list, parent, false)
                return RailViewHolder(view, context)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! holds because getItemCount reports zero for a null list, so no bind is requested
        // then. Footer rows match no branch and stay as inflated. An unknown type such as "VIDEO"
        // gets a RailViewHolder from getItemViewType but is not bound here, because its string is
        // not TYPE_RAIL.
        contents!!.let {
            val contentType = it[position].type
            if (contentType == ContentApiClient.TYPE_RAIL) {
                (holder as RailViewHolder).bind(position, contents[position], contents)
            } else if (contentType == ContentApiClient.TYPE_SLIDER) {
                (holder as SliderViewHolder).bind(contents[position])
            } else if (contentType == CONTENT_TYPE_HEADER) {
                (holder as NotesHeaderHolder).bind(contents[position])
            } else if (contentType == CONTENT_TYPE_ADS) {
                (holder as AdsViewHolder).bind(context, object : AdChanged {
                    override fun adStateChanged() {
                        // The callback carries no position, so the whole list is rebound rather
                        // than just this row.
                        notifyDataSetChanged()
                    }
                })
            } else if (contentType == CONTENT_TYPE_WEATHER) {
                (holder as WeatherViewHolder).bind()
            } else if (contentType == CONTENT_TYPE_TRIVIA) {
                val triviaHolder = holder as TriviaViewHolder
                val trivia = contents[position].trivia
                // A trivia entry without trivia data is not bound, so a recycled holder keeps
                // whatever it showed last.
                if (trivia != null) {
                    triviaHolder.bind(trivia)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val contentType = contents!![position].type
        return if (contentType == ContentApiClient.TYPE_RAIL) {
            CONTENT_VIEW_TYPE_RAIL
        } else if (contentType == ContentApiClient.TYPE_SLIDER) {
            CONTENT_VIEW_TYPE_SLIDER
        } else if (contentType == CONTENT_TYPE_HEADER) {
            CONTENT_VIEW_TYPE_HEADER
        } else if (contentType == CONTENT_TYPE_WEATHER) {
            CONTENT_VIEW_TYPE_WEATHER
        } else if (contentType == CONTENT_TYPE_ADS) {
            CONTENT_VIEW_TYPE_ADS
        } else if (contentType == CONTENT_TYPE_FOOTER) {
            CONTENT_VIEW_TYPE_FOOTER
        }else if (contentType == CONTENT_TYPE_TRIVIA) {
            CONTENT_VIEW_TYPE_TRIVIA
        } else {
            CONTENT_VIEW_TYPE_RAIL
        }
    }

    override fun getItemCount(): Int {
        return contents?.size ?: 0
    }

    fun mamVisibilityChanged(isMAMVisible: Boolean) {
        // The flag is stored in the shared companion field, and every row is then bound again
        // after the change.
        isShowingMAM = isMAMVisible
        notifyDataSetChanged()
    }
}
