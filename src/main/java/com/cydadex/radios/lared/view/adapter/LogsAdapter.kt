package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R

class LogsAdapter(private val context: Context, private val logs: List<String>?) :
    RecyclerView.Adapter<LogsAdapter.LogViewHolder>() {

    /**
     * The inflater is created once from the constructor context and reused for every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    // ViewHolder class to hold references to each item view
    inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var logTextView: TextView = itemView.findViewById(R.id.textview_item)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val view = inflater.inflate(R.layout.view_textview_item, parent, false)
        return LogViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 when logs is null, so no row is bound.
        holder.logTextView.text = logs!![position]
    }

    // Return the number of log lines
    override fun getItemCount(): Int {
        // A null list shows as empty instead of failing.
        return logs?.size ?: 0
    }
}
