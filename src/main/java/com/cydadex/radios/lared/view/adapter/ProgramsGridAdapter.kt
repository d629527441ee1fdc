/*
 * Shows program images in a RecyclerView grid, one tile per program, and reports taps by position
 * to the listener. Each bind builds the image URL from a string resource template and the
 * program's mobile player image path, then hands it to ImageWrapper.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.util.ImageWrapper

class ProgramsGridAdapter(
    private val context: Context?,
    private val itemClickListener: OnItemSelectedListener,
    private val programs: List<Content>?
) : RecyclerView.Adapter<ProgramsGridAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.view_programs_grid_item, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = programs?.get(position)
        // A null context leaves imageUrl null; a null item or missing image path only nulls the
        // path argument.
        val imageUrl = context?.getString(
                R.string.program_image_url,
                "https://media-assets.example",
                item?.images?.playerImage?.mobile
        )
        ImageWrapper.load(context, imageUrl, viewHolder.image)
        // The position captured is the one at bind time.
        viewHolder.view.setOnClickListener { itemClickListener.onItemSelected(position) }
    }

    override fun getItemCount(): Int {
        // A null list shows an empty grid, so onBindViewHolder is never reached.
        return programs?.size ?: 0
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    inner class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.programs_grid_item_image)
    }
}
