package com.cydadex.radios.lared.view.adapter.viewHolder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The closing row of the home and program lists; its layout has no data to bind.
 */
class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
