/*
 * Shows a list of Content in a RecyclerView with three kinds of row: the first item as the playing
 * row, later items as queue rows, and a trailing clear row. The public fields for the seek bar,
 * duration, loading and bar state are read only while rows are bound, so changes show only after
 * those rows are rebound. Row taps ask AudioNoteManager to prepare a stream or ask QueueManager to
 * remove items. The clear row empties the queue only after the user confirms in a dialog.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.player.AudioNoteManager
import com.cydadex.radios.lared.player.QueueManager

/**
 * This class represents an adapter for the list inside the queue fragment.
 */
class QueueAdapter(
    private val queue: MutableList<Content>,
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(
) {
    /**
     * These three values are applied only to the row at position 0, and only when its content's
     * uniqueId matches AudioNoteManager's uniqueId.
     */
    var seekBarMax = 0
    var seekBarProgress = 0
    var durationText = ""
    /**
     * When true, the row at position 0 shows the spinner in place of play/pause. When false, every
     * bound row hides the spinner and picks its button from the player's isPlaying state.
     */
    var loading = false
    /**
     * Copied onto every bound row's seek bar. Rows whose layout has no seek bar skip it, because
     * their seekBar is null.
     */
    var isBarEnabled = false

    companion object{
        val PLAYING_ITEM_POSITION = 0
        val VIEW_TYPE_ITEM_PLAYING = 1
        val VIEW_TYPE_ITEM_QUEUE = 2
        val VIEW_TYPE_CLEAR = 3
        /**
         * Shown by the row at position 0 when its content is not the loaded audio, and set by
         * clearData.
         */
        val DEFAULT_DURATION_VALUE : String = "00:00/00:00"
    }

    /**
     * The holder is also the dialog's OK/cancel listener, so the user's choice comes back to this
     * class.
     */
    inner class ClearListViewHolder(
        var view: View
    ) : RecyclerView.ViewHolder(view), SimpleDialogFragment.OkCancelListener {
        var clearList: LinearLayout = view.findViewById(R.id.clear_list)

        fun bind(){
                clearList.setOnClickListener {
                    // If the context is not a MainActivity, fragmentManager stays null and the tap
                    // does nothing.
                    val activity: MainActivity? = context as? MainActivity
                    val fragmentManager = activity?.supportFragmentManager
                    fragmentManager?.let {
                        SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK_CANCEL,
                            context.getString(R.string.clear_queue_confirmation),
                            context.getString(R.string.confirmation),
                            this).show(it, "")
                    }
            }
        }

        /**
         * Example: while playing with queue [A, B, C], A is prepared with isNext false, then every
         * item is removed.
         */
        override fun onOkSelected() {
            //if playing, reload the head of the queue, then remove all items
            if (AudioNoteManager.isPlaying){
                if (QueueManager.instance.queue.size>0){
                    val content = QueueManager.instance.queue[0]
                    // The streaming URL is preferred and streamUrl is the fallback. If both are
                    // null, nothing is prepared.
                    val url = if (content.streaming?.url != null) content.streaming?.url
                    else content.streamUrl
                    url?.let {
                        AudioNoteManager.instance.prepare(it, content.uniqueId, content.title, false)
                    }
                }
            }
            QueueManager.instance.removeAll()
        }

        override fun onCancelSelected() {
        }
    }

    inner class QueueViewHolder(
        var view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Play, pause, spinner and title are looked up with hard casts, so both item layouts must
         * contain these ids or creating the holder throws. The later views are optional and stay
         * null when they are missing.
         */
        var playButton: ImageView = view.findViewById<View>(R.id.play_button) as ImageView
        var pauseButton: ImageView = view.findViewById<View>(R.id.pause_button) as ImageView
        var deleteButton: ImageView? = view.findViewById<View>(R.id.delete_button) as? ImageView
        var loadingProgressBar: ProgressBar = view.findViewById<View>(R.id.loading_audio) as ProgressBar
        var title: TextView = view.findViewById<View>(R.id.title) as TextView
        var duration: TextView? = view.findViewById<View>(R.id.duration) as? TextView
        var seekBar: SeekBar? = view.findViewById<View>(R.id.seek_bar) as? SeekBar
        var titleContainer:LinearLayout? = view.findViewById(R.id.title_container)
        var shareButton: ImageView? = view.findViewById(R.id.share)

        fun bind(content: Content, queuePosition: Int, context: Context) {
            val padding: Int = context.resources.getDimension(R.dimen.seek_bar_queue_padding).toInt()
            seekBar?.setPadding(padding,0,padding,0)
            // Play and pause share one handler, and AudioNoteManager decides what to do with the
            // prepared URL.
            playButton.setOnClickListener { playPause(content) }
            shareButton?.setOnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, content.title)
                // The shared text is only the content's title, sent through the system chooser.
                context.startActivity(Intent.createChooser(intent, null))
            }
            pauseButton.setOnClickListener { playPause(content) }
            if (!loading)
                hideProgressBar()
            else if (queuePosition == PLAYING_ITEM_POSITION){
                showProgressBar()
            }

            deleteButton?.setOnClickListener { QueueManager.instance.removeItem(content) }

            if(queuePosition== PLAYING_ITEM_POSITION){
                // The stored seek and duration values are shown only for content that the player
                // has loaded. Playing content then shows pause when playWhenReady is true and play
                // otherwise. A head item that is not loaded is reset to zero progress and the
                // default duration.
                if (content.uniqueId == AudioNoteManager.instance.uniqueId){
                    seekBar?.max = seekBarMax
                    seekBar?.progress = seekBarProgress
                    duration?.text = durationText
                    //Check player state to show correct buttons
                    if (AudioNoteManager.instance.player?.playWhenReady == true){
                        showPauseControl()
                    }else{
                        showPlayControl()
                    }
                }else{
                    seekBar?.progress = 0
                    duration?.text = DEFAULT_DURATION_VALUE
                    showPlayControl()
                }
            }else{
                showPlayControl()
            }
            seekBar?.isEnabled = isBarEnabled
            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // The bar's progress is passed to seekTo directly, so seekBarMax must use the
                    // same unit as the player's position.
                    seekBar?.let { AudioNoteManager.instance.player?.seekTo(it.progress.toLong()) }
                }
            })
        }
        /**
         * isNext is true only when QueueManager's queue is non-empty and its head has a different
         * uniqueId. Example: with queue [A, B], tapping B prepares B with true, and tapping A or
         * tapping in an empty queue passes false.
         */
        fun playPause(content: Content) {
            val url = if (content.streaming?.url != null) content.streaming?.url
                else content.streamUrl
            var isNext = false
            //only play next if the queue has items and this one is not its head
            if (QueueManager.instance.queue.size>0 && QueueManager.instance.queue[0].uniqueId != content.uniqueId)
                isNext = true
            url?.let {
                AudioNoteManager.instance.prepare(it, content.uniqueId, content.title, isNext)
            }
        }
        fun showProgressBar() {
            playButton.visibility = View.GONE
            pauseButton.visibility = View.GONE
            loadingProgressBar.visibility = View.VISIBLE
        }
        fun hideProgressBar() {
            loadingProgressBar.visibility = View.GONE
            checkIsPlaying()
        }
        /**
         * This reads isPlaying, while bind reads playWhenReady, so the two can choose different
         * buttons while the player is buffering.
         */
        fun checkIsPlaying(){
            if (AudioNoteManager.instance.player?.isPlaying == true){
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }else{
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        }
        fun showPlayControl(){
            pauseButton.visibility = View.GONE
            playButton.visibility = View.VISIBLE
        }
        fun showPauseControl(){
            playButton.visibility = View.GONE
            pauseButton.visibility = View.VISIBLE
        }
    }

    /**
     * Any view type other than playing or clear gets the plain queue item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM_PLAYING){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_queue_playing_item, parent, false)
            QueueViewHolder(view)
        } else if (viewType == VIEW_TYPE_CLEAR){
            val clear = LayoutInflater.from(parent.context).inflate(R.layout.view_clear_queue, parent, false)
            ClearListViewHolder(clear)
        }else{
            val itemQueue = LayoutInflater.from(parent.context).inflate(R.layout.fragment_queue_item, parent, false)
            QueueViewHolder(itemQueue)
        }
    }
    /**
     * Afterwards the playing row shows an empty bar and the default duration on its next bind.
     */
    fun clearData(){
        seekBarProgress = 0
        seekBarMax = 0
        durationText = DEFAULT_DURATION_VALUE
    }
    /**
     * Example: 1 item gives a count of 1. 3 items give a count of 4, with the clear row at
     * position 3.
     */
    override fun getItemCount(): Int {
        // Two or more items get the clear row after the last of them.
        return if (queue.size > 1) queue.size + 1 else queue.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position)==VIEW_TYPE_CLEAR){
            (holder as ClearListViewHolder).bind()
        }else{
            // Here position is always below queue.size, because the clear row is the only row at
            // queue.size.
            val content = queue[position]
            (holder as QueueViewHolder).let { queueHolder ->
                queueHolder.title.text = content.title
                queueHolder.bind(content, position, context)
            }
        }
    }

    /**
     * Position 0 is matched first, so a one-item list shows only the playing row and no clear row.
     * Otherwise the position after the last queue element is the clear row.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position){
            PLAYING_ITEM_POSITION -> VIEW_TYPE_ITEM_PLAYING
            queue.size -> VIEW_TYPE_CLEAR
            else -> VIEW_TYPE_ITEM_QUEUE
        }
    }

}
