/*
 * Shows guide items as rows with a title and a formatted start hour, and highlights at most one
 * selected row. The owner supplies a listener that receives a row's adapter position on click. The
 * owner can record that position with setSelectedPosition or reset it with clearSelection. Neither
 * call notifies the adapter, so the highlight only moves when the owner triggers a rebind.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.GuideItem

class GuideItemAdapter(
    private val mContext: Context,
    private val mGuideItems: List<GuideItem>,
    private val mListener: OnItemSelectedListener?
) : RecyclerView.Adapter<GuideItemAdapter.ViewHolder>() {

    /**
     * NO_POSITION matches no adapter position, so every row binds with a transparent background.
     */
    private var mSelectedPosition = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_guide_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mGuideItems[position]
        holder.mTitle.text = item.title
        // Start time comes as "HHMM". Without one the hour stays empty, not a recycled row's.
        holder.mHour.text = ""
        // For example "0930" gives hour 9 and minute 30, shown as "09:30"; a start shorter than
        // two characters, or one with non-digits, throws from substring or toInt.
        item.start?.let { time ->
            val hour = time.substring(0, 2).toInt()
            val min = time.substring(2, time.length).toInt()
            holder.mHour.text = String.format("%02d:%02d", hour, min)
        }

        // Both branches set the background, so a recycled row that was highlighted is always reset
        // when it binds to an unselected position.
        if (position == mSelectedPosition) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.ligthGray))
        } else {
            holder.mView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun getItemCount(): Int {
        return mGuideItems.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        var mTitle: TextView
        var mHour: TextView
        var mView: View

        constructor(view: View) : super(view) {
            mView = view
            mTitle = itemView.findViewById(R.id.guide_item_title)
            mHour = itemView.findViewById(R.id.guide_item_hour)
            mView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read at click time, so it follows moves in the list and
                    // is NO_POSITION while the holder has no bound position.
                    mListener?.onItemSelected(adapterPosition)
                }
            })
        }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    fun setSelectedPosition(position: Int) {
        mSelectedPosition = position
    }

    fun clearSelection() {
        mSelectedPosition = RecyclerView.NO_POSITION
    }
}
