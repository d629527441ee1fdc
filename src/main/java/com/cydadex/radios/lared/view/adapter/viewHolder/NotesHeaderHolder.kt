package com.cydadex.radios.lared.view.adapter.viewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.Content

import java.util.Locale

class NotesHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var title: TextView = itemView.findViewById(R.id.section_title)

    fun bind(content: Content?) {
        // A null content or title leaves the header blank. uppercase uses the device's default
        // locale.
        title.text = content?.title?.uppercase(Locale.getDefault())
    }
}
