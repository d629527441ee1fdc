/*
 * Shows a match's minute-by-minute incidents in a RecyclerView, using the left row layout for home
 * incidents and the right row layout for away ones. getItemViewType picks the layout from each
 * incident's position, onCreateViewHolder inflates it, and onBindViewHolder fills in the name,
 * minute and icon, hides unsupported incident types and stripes alternate rows.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.Incident

class EventsDetailMinutoAMinutoAdapter(private val mIncidents: List<Incident>?,private val mContext: Context) : RecyclerView.Adapter<EventsDetailMinutoAMinutoAdapter.ViewHolder>() {

    companion object {
        private const val HOME_VIEW_TYPE = 0
        private const val AWAY_VIEW_TYPE = 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the exact string "AWAY" selects the right-hand layout; any other value, including
        // null, is treated as home.
        return if (mIncidents!![position].position == "AWAY") {
            AWAY_VIEW_TYPE
        } else {
            HOME_VIEW_TYPE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        return if (viewType == HOME_VIEW_TYPE) {
            view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.fragment_live_now_left_events_m_a_m_item, viewGroup, false)
            ViewHolder(view)
        } else {
            view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.fragment_live_now_right_events_m_a_m_item, viewGroup, false)
            ViewHolder(view)

        }

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val incident = mIncidents!![position]

        var drawable: Drawable? = null

        // Recycled holders keep state from earlier rows, so the substitution-only field, the text
        // colour and the row visibility are reset before each bind.
        viewHolder.eventPlayerOff.visibility=View.GONE
        viewHolder.playerName.setTextColor(ContextCompat.getColor(mContext, R.color.player_name))
        viewHolder.playerName.text=incident.playerName

        val textTime=mContext.getString(R.string.matchTime,incident.timeMin)
        viewHolder.eventTime.text=textTime
        viewHolder.rootContainer.visibility=View.VISIBLE

        // Each recognised type picks an icon; a substitution also shows the incoming player in a
        // highlighted colour, with the outgoing player's name in the extra text view.
        when (incident.typeEnum) {
            Incident.Type.GOAL,
            Incident.Type.PENALTY_GOAL -> drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_goal)
            Incident.Type.SUBSTITUTION -> {
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_change)
                viewHolder.playerName.setTextColor(ContextCompat.getColor(mContext, R.color.player_name_on))
                viewHolder.playerName.text = incident.playerOnName
                viewHolder.eventPlayerOff.text=incident.playerOffName
                viewHolder.eventPlayerOff.visibility=View.VISIBLE            }
            Incident.Type.YELLOW_CARD -> drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_yellow_card)
            Incident.Type.RED_CARD -> drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_red_card)
            Incident.Type.SECOND_YELLOW_CARD -> drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_yellow_red_card)
            else -> viewHolder.rootContainer.visibility=View.GONE
        }

        // Unrecognised types leave the drawable null, which clears any icon left on a recycled
        // row.
        viewHolder.eventImage.setImageDrawable(drawable)

        // Striping uses position + 1, so position 0 (row 1) gets the odd background and position 1
        // (row 2) gets the pair background; hidden rows still count.
        if ((position + 1) % 2 == 0) {
            viewHolder.rootContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.pair_rows_background))
        } else {
            viewHolder.rootContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.odd_rows_background))
        }
    }

    override fun getItemCount(): Int {
        // A null list yields an empty adapter, so the non-null assertions above are not reached.
        return if (mIncidents != null) mIncidents.size else 0
    }

    /**
     * Looks up the row's views once per holder; both layouts must contain all five ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val playerName: TextView = itemView.findViewById(R.id.playerName)
        val eventTime: TextView = itemView.findViewById(R.id.eventTime)
        val eventImage:ImageView = itemView.findViewById(R.id.eventImage)
        val eventPlayerOff: TextView = itemView.findViewById(R.id.eventPlayerOff)

        val rootContainer:LinearLayout=itemView.findViewById(R.id.rootContainer)

    }

}
