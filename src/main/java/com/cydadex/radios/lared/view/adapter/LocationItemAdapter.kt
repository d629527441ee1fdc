/*
 * Lists location results as rows showing name and state, and reports which row was clicked. Each
 * holder installs its click listener once, at creation. On click it forwards its current adapter
 * position to the optional listener, which maps that position back into the list it passed in.
 * With a null listener, clicks are ignored.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.LocationItem

class LocationItemAdapter(
    private val mContext: Context,
    private val mLocationItems: List<LocationItem>,
    private val mListener: OnLocationItemSelected?
) : RecyclerView.Adapter<LocationItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_location_info_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mLocationItems[position]
        // Both fields are set on every bind, so a recycled holder never keeps a previous
        // location's text.
        holder.mTitle.text = item.name;
        holder.mSubtitle.text = item.state
    }

    override fun getItemCount(): Int {
        return mLocationItems.size
    }

    inner class ViewHolder : RecyclerView.ViewHolder {

        private val mView: View
        val mTitle: TextView
        val mSubtitle: TextView

        constructor(view: View) : super(view) {
            mView = view
            mTitle = itemView.findViewById(R.id.location_info_item_title)
            mSubtitle = itemView.findViewById(R.id.location_info_item_subtitle)
            mView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position is read at click time, so it tracks moves in the list and is
                    // NO_POSITION if the holder is no longer bound.
                    mListener?.onLocationItemSelected(adapterPosition)
                }
            })
        }
    }

    interface OnLocationItemSelected {
        fun onLocationItemSelected(position: Int)
    }

}
