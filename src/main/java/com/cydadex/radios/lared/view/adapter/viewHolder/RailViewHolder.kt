package com.cydadex.radios.lared.view.adapter.viewHolder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.NewsDetailActivity
import com.cydadex.radios.lared.activity.ProgramActivity
import com.cydadex.radios.lared.fragment.NoteDetailFragment
import com.cydadex.radios.lared.network.api.ContentApiClient
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.util.ImageWrapper

/**
 * A RAIL row: the rail's contentGroups in a horizontal list. Its title is shown by the HEADER row
 * placed before it. A tap on a program opens ProgramActivity; a tap on a note opens the note, as a
 * slider page does.
 */
class RailViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView) {

    private val railRecyclerView: RecyclerView = itemView.findViewById(R.id.rail_recycler_view)

    init {
        railRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Called again when the rail's items arrive (notifyItemChanged). content is contents[position];
     * the list shows a copy of its current contentGroups.
     */
    fun bind(position: Int, content: Content, contents: ArrayList<Content>) {
        railRecyclerView.adapter = RailItemAdapter(content.contentGroups.toList(), context)
    }

    private class RailItemAdapter(
        private val items: List<Content>,
        private val context: Context
    ) : RecyclerView.Adapter<RailItemAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_slider_item, parent, false)
            // Items are narrower than the list so the next one peeks in and shows the rail scrolls.
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = (parent.resources.displayMetrics.widthPixels * ITEM_WIDTH_FRACTION).toInt()
            layoutParams.marginEnd = parent.resources.getDimensionPixelSize(R.dimen.margin_small)
            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = items[position]
            holder.title.text = item.title
            holder.description.text = item.description
            // Same image address as the program grid; no path means no image.
            val imagePath = item.images?.playerImage?.mobile
            val imageUrl = imagePath?.let {
                context.getString(R.string.program_image_url, MEDIA_ASSETS_HOST, it)
            }
            ImageWrapper.load(context, imageUrl, holder.image)
            holder.itemView.setOnClickListener { open(item) }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        private fun open(item: Content) {
            if (item.type == ContentApiClient.TYPE_PROGRAM) {
                item.id?.let { context.startActivity(ProgramActivity.newIntent(context, it)) }
                return
            }
            val contentId = item.contentId ?: return
            if (context is ProgramActivity) {
                context.startActivity(NewsDetailActivity.newIntent(context, contentId, item.link))
            } else {
                // Stacked over the current screen with a back-stack entry, as SliderPageAdapter does,
                // but under its own tag so the live fragment's tag still finds the live fragment.
                val activity = context as? AppCompatActivity ?: return
                activity.supportFragmentManager.beginTransaction()
                    .add(R.id.main_container, NoteDetailFragment.newInstance(contentId, item.link), NoteDetailFragment.TAG)
                    .addToBackStack(NoteDetailFragment.TAG)
                    .commit()
            }
        }

        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById(R.id.program_image)
            val title: TextView = itemView.findViewById(R.id.title)
            val description: TextView = itemView.findViewById(R.id.description)
        }
    }

    companion object {
        private const val ITEM_WIDTH_FRACTION = 0.6f
        private const val MEDIA_ASSETS_HOST = "https://media-assets.example"
    }
}
