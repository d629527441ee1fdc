package com.cydadex.radios.lared.view.adapter.viewHolder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.view.adapter.SliderPageAdapter

/**
 * A SLIDER row: its sliders as pages of a ViewPager. The context must be the host activity,
 * because a tap on a page opens the note there.
 */
class SliderViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView) {

    private val viewPager: ViewPager = itemView.findViewById(R.id.viewPager)

    /**
     * Called again when the sliders arrive; a new adapter starts from the first page.
     */
    fun bind(content: Content) {
        viewPager.adapter = SliderPageAdapter(content.sliders, context)
    }
}
