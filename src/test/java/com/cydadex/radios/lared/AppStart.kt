/*
 * Starts the launcher activity and prints what the screen shows instead of asserting. It waits
 * until the shared player has a media item, then prints the visible texts, the play button's icon
 * and the player's stream, and finally every home feed row with its texts. texts walks the view
 * tree recursively and leaves out invisible subtrees and RecyclerView contents, so each feed row
 * is printed on its own line.
 */
package com.cydadex.radios.lared

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.player.CustomPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** README's start command: launches the launcher activity as the host does and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for a media item means the stream configuration has arrived, so the printed
        // player line has a URI.
        idleUntil { CustomPlayer.instance.player?.currentMediaItem != null }
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: ${activity.supportFragmentManager.findFragmentById(R.id.main_container)?.javaClass?.simpleName}")
        println("texts: " + texts(root).joinToString(" | "))
        val play = root.findViewById<ImageView>(R.id.live_now_play_button)
        // createdFromResId is 0 when the drawable did not come from a resource, and that case is
        // printed as "?".
        val icon = shadowOf(play.drawable).createdFromResId
        println("play button: ${if (icon == 0) "?" else activity.resources.getResourceEntryName(icon)}, visible=${play.isShown}")
        CustomPlayer.instance.player?.let {
            println("player: ${it.currentMediaItem?.playbackProperties?.uri} playWhenReady=${it.playWhenReady}")
        }
        // The !! ends the run with an exception if no feed list is found.
        val list = homeFeed(activity)!!
        val adapter = list.adapter!!
        // rows below the fold are not laid out: bound here as scrolling would, then their requests complete
        val rows = (0 until adapter.itemCount).map { i ->
            list.findViewHolderForAdapterPosition(i)
                    ?: adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
        }
        // The condition never holds, so the looper runs until the limit and the rows' requests can
        // finish before anything is printed.
        idleUntil(3000) { false }
        rows.forEachIndexed { i, holder ->
            println("row $i ${holder.javaClass.simpleName}: " + texts(holder.itemView).joinToString(" | "))
        }
    }

    /**
     * The branches are tried in order: a hidden view is pruned with its children, a RecyclerView
     * is skipped before the general ViewGroup case, and blank texts are dropped.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is RecyclerView -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
