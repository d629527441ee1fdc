/*
 * Shows the detail screen for one note. It loads the note by the id in its arguments, shows the
 * title, and lets the user play, pause and seek its audio through the shared AudioNoteManager,
 * share it, and add it to or remove it from the QueueManager queue. onCreateView binds the views,
 * registers on the default EventBus and starts the content request. onMessageEvent then updates
 * the play/pause controls, queue label, timer and seek bar on the main thread. The player holds
 * this note only when contentId equals AudioNoteManager's uniqueId, and the seek, timer and
 * control code all repeat that check.
 */
package com.cydadex.radios.lared.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.ContentApiClient
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.MessageEvent
import com.cydadex.radios.lared.player.AudioNoteManager
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.player.QueueManager
import com.cydadex.radios.lared.util.ViewUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoteDetailFragment : Fragment() {

    private var playMedia: ImageView? = null
    private var pauseMedia: ImageView? = null
    private var mediaSeekBar: SeekBar? = null
    private var runTime: TextView? = null
    private var totalTime: TextView? = null
    private var shareUrl: String? = null
    private var mMainContainer: View? = null

    /**
     * Set only by the content response in getContent. Until then it is null, so clicks on the
     * queue button do nothing.
     */
    internal var mContent: Content? = null

    internal var noteTitle: TextView? = null

    internal var noteContent: TextView? = null

    internal var programImage: ImageView? = null
    internal var noteDate: TextView? = null
    internal var addToQueue: LinearLayout? = null
    private var addToQueueIcon: View? = null
    private var removeFromQueueIcon: View? = null
    private var queueButtonText: TextView? = null
    private var share: LinearLayout? = null

    /**
     * Read from the EXTRA_NOTE_ID argument and compared with AudioNoteManager.uniqueId to tell
     * whether the shared player is on this note.
     */
    private var contentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, so a view recreated on the same fragment does not log a
        // second page view.
        AnalyticsManager.instance.trackPageView("Pantalla Detalle Nota", "Pantalla Detalle Nota")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_note_detail, container, false)
        setupActionBar()
        // Registration happens on every view creation and is undone in onDestroyView, so each view
        // registers exactly once.
        EventBus.getDefault().register(this)
        bindViews(view)
        val arguments = arguments
        contentId = arguments?.getString(EXTRA_NOTE_ID)
        // The request starts only when an id was passed. Without one, mContent stays null and the
        // title is never filled.
        contentId?.let { getContent(it) }
        shareUrl = arguments?.getString(EXTRA_SHARE_URL)
        share?.setOnClickListener { ViewUtil.shareArticle(shareUrl, context) }
        // Adds the loaded note to the queue, or takes it out when it is already there; refresh()
        // switches the label on the queue's event.
        addToQueue?.setOnClickListener {
            mContent?.let { if (QueueManager.instance.queue.contains(it)) QueueManager.instance.removeItem(it) else QueueManager.instance.addItem(it) }
        }
        // If this note is loaded and playing, pause shows. If it is loaded but paused, neither
        // branch changes visibility and the layout defaults stay. Any other note shows play.
        if (contentId.equals(AudioNoteManager.instance.uniqueId)) {
            if (AudioNoteManager.instance.player?.isPlaying == true) {
                showPauseControl()
            }
        } else {
            showPlayControl()
        }
        // Both buttons make the same call. The visible control only switches later, when
        // onMessageEvent gets START_PLAYING, STOP_PLAYING or a similar event.
        playMedia?.setOnClickListener { prepareAudio() }
        pauseMedia?.setOnClickListener { prepareAudio() }
        mediaSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Seeks the loaded note audio to the chosen percentage of its duration
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (contentId.equals(AudioNoteManager.instance.uniqueId)) {
                    // The bar runs from 0 to 100, so a duration of 200000 with progress 25 seeks
                    // to 200000 * 25 / 100 = 50000. The seek is skipped when the duration or bar
                    // is missing.
                    val duration = AudioNoteManager.instance.currentDuration ?: return
                    val progress = seekBar?.progress ?: return
                    AudioNoteManager.instance.player?.seekTo(duration * progress / 100)
                }
            }
        })
        // The bottom margin follows the queue size at view creation. Later changes arrive through
        // ADDED_TO_QUEUE and CLEANED_QUEUE events.
        checkQueueState()
        return view
    }

    /**
     * When the host activity has an action bar, this enables the up button and swaps in arrow_back
     * tinted with colorAccent using SRC_ATOP.
     */
    fun setupActionBar() {
        val activity = activity as AppCompatActivity?
        if (activity!!.supportActionBar != null) {
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            val upArrow = ContextCompat.getDrawable(activity, R.drawable.arrow_back)
            upArrow!!.setColorFilter(
                ContextCompat.getColor(
                    activity,
                    R.color.colorAccent
                ), PorterDuff.Mode.SRC_ATOP
            )
            activity.supportActionBar?.setHomeAsUpIndicator(upArrow)
        }
    }

    fun bindViews(view: View) {
        mMainContainer = view.findViewById(R.id.main_container)
        playMedia = view.findViewById(R.id.news_detail_audio_play)
        pauseMedia = view.findViewById(R.id.news_detail_audio_pause)
        mediaSeekBar = view.findViewById(R.id.news_detail_audio_seek)
        runTime = view.findViewById(R.id.news_detail_audio_runtime)
        totalTime = view.findViewById(R.id.news_detail_audio_total)
        noteTitle = view.findViewById(R.id.noteTitle);
        noteContent = view.findViewById(R.id.note_content);
        programImage = view.findViewById(R.id.program_image)
        noteDate = view.findViewById(R.id.time);
        addToQueue = view.findViewById(R.id.add_to_queue)
        addToQueueIcon = view.findViewById(R.id.add_to_queue_button)
        removeFromQueueIcon = view.findViewById(R.id.remove_from_queue_button)
        queueButtonText = view.findViewById(R.id.add_to_queue_text)
        share = view.findViewById(R.id.share)
    }

    /**
     * Picks the queue label from whether the loaded note is in the queue. It runs after the
     * content loads and at the start of every recognised audio-note event.
     */
    fun refresh() {
        if (QueueManager.instance.queue.contains(mContent)) {
            showRemoveFromQueue()
        } else {
            showAddToQueue()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Messages with no matching AudioNoteEvents value return null and are ignored completely,
        // including the refresh.
        val audioNoteEvent = MessageEvent.AudioNoteEvents.findByValue(event.message)
        if (audioNoteEvent != null) {
            refresh()
            when (audioNoteEvent) {
                MessageEvent.AudioNoteEvents.ADDED_TO_QUEUE -> showQueueContainer()
                MessageEvent.AudioNoteEvents.REMOVED_FROM_QUEUE -> {
                    // REMOVED_FROM_QUEUE, START_PLAYING and STOP_PLAYING only touch the controls
                    // when the player is on this note, so events about other notes leave them
                    // alone. END_PLAYING and PLAYER_ERROR, below, show play without that check.
                    if (mContent?.contentId != null && AudioNoteManager.instance.uniqueId == mContent?.contentId) {
                        showPlayControl()
                    }
                }
                MessageEvent.AudioNoteEvents.START_PLAYING -> {
                    if (mContent?.contentId != null && AudioNoteManager.instance.uniqueId == mContent?.contentId) {
                        showPauseControl()
                    }
                }
                MessageEvent.AudioNoteEvents.STOP_PLAYING -> {
                    if (mContent?.contentId != null && AudioNoteManager.instance.uniqueId == mContent?.contentId) {
                        showPlayControl()
                    }
                }
                MessageEvent.AudioNoteEvents.AUDIO_CHANGED -> changeAudio()
                MessageEvent.AudioNoteEvents.TIME_CHANGED -> timeChanged()
                // Clearing the queue removes the bottom margin and resets the label without
                // waiting for refresh.
                MessageEvent.AudioNoteEvents.CLEANED_QUEUE -> {
                    hideQueueContainer()
                    showAddToQueue()
                }
                MessageEvent.AudioNoteEvents.END_PLAYING -> showPlayControl()
                MessageEvent.AudioNoteEvents.PLAYER_ERROR -> showPlayControl()
                else -> {
                }
            }
        }
    }

    fun isPlaying(): Boolean {
        // True when either CustomPlayer or AudioNoteManager reports playback.
        return CustomPlayer.isPlaying || AudioNoteManager.isPlaying
    }

    /**
     * The URL is taken from streaming.url, then streamUrl, and falls back to an empty string. The
     * title comes from the title view's current text.
     */
    fun prepareAudio() {
        var url: String? = mContent?.streaming?.url
        if (url == null) {
            url = mContent?.streamUrl;
        }
        if (url == null) {
            url = ""
        }
        AudioNoteManager.instance.prepare(url, contentId, noteTitle?.text.toString(), false)
    }

    /**
     * Puts the audio widgets back to their idle state. It runs when the player moves to different
     * audio, or from timeChanged when the player is not on this note.
     */
    fun changeAudio() {
        showPlayControl()
        runTime?.text = "00:00"
        totalTime?.text = "00:00"
        mediaSeekBar?.progress = 0
    }

    /**
     * The time texts are copied from the manager first. When another note is loaded, changeAudio
     * then overwrites them with 00:00.
     */
    fun timeChanged() {
        runTime?.text = AudioNoteManager.instance.runTime
        totalTime?.text = AudioNoteManager.instance.totalTime
        if (contentId.equals(AudioNoteManager.instance.uniqueId)) {
            AudioNoteManager.instance.currentDuration?.toLong()?.let {
                AudioNoteManager.instance.player?.currentPosition?.let { time ->
                    if (it > 0) {
                        // Position 30000 of duration 120000 gives (30000 * 100) / 120000 = 25
                        // percent.
                        val percentage = ((time * 100) / it).toInt()
                        mediaSeekBar?.progress = percentage
                        mediaSeekBar?.isEnabled = true
                    } else {
                        // With a duration of zero or less, no percentage can be computed, so the
                        // bar is parked at the middle and disabled.
                        mediaSeekBar?.progress = 50
                        mediaSeekBar?.isEnabled = false
                    }
                }
            }
        } else {
            changeAudio()
        }
    }

    fun showPlayControl() {
        playMedia?.visibility = View.VISIBLE
        pauseMedia?.visibility = View.GONE
    }

    fun showPauseControl() {
        playMedia?.visibility = View.GONE
        pauseMedia?.visibility = View.VISIBLE
    }

    /**
     * A response stores the note, fills the title, logs the view and updates the queue label.
     * Errors are ignored, so the screen keeps an empty title and queue clicks stay inactive.
     */
    private fun getContent(id: String) {
        ContentApiClient.getContent(context, id, object : RequestEntityListener<Content> {
            override fun onResponse(entity: Content) {
                if (entity == null) {
                    return
                }
                mContent = entity
                noteTitle?.text = entity.title
                trackContent(entity)
                refresh()
            }

            override fun onError(exception: RequestException) {
            }
        })
    }

    /**
     * Both label methods also make the queue button visible, so it appears from the first refresh
     * on.
     */
    fun showRemoveFromQueue() {
        addToQueueIcon?.visibility = View.GONE
        removeFromQueueIcon?.visibility = View.VISIBLE
        queueButtonText?.text = context?.getString(R.string.remove_from_queue)
        addToQueue?.visibility = View.VISIBLE
    }

    fun showAddToQueue() {
        addToQueueIcon?.visibility = View.VISIBLE
        removeFromQueueIcon?.visibility = View.GONE
        queueButtonText?.text = context?.getString(R.string.add_to_queue)
        addToQueue?.visibility = View.VISIBLE
    }

    /**
     * Missing values become the placeholders no-title and no-url, so the event always carries both
     * keys.
     */
    fun trackContent(content: Content) {
        val properties = HashMap<String, String>()
        val title = content.title ?: "no-title"
        properties["title"] = title
        properties["url"] = shareUrl ?: "no-url"
        AnalyticsManager.instance.trackEvent("news_detail_viewed", properties)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A non-empty queue reserves space at the bottom, and an empty one removes it.
     */
    private fun checkQueueState() {
        if (QueueManager.instance.queue.size > 0) {
            showQueueContainer()
        } else {
            hideQueueContainer()
        }
    }

    private fun showQueueContainer() {
        // The bottom margin is one fragment_queue_item height, converted from a dimension to whole
        // pixels.
        val queueItemHeight = resources.getDimension(R.dimen.fragment_queue_item).toInt()
        // MATCH_PARENT is used for both width and height. A fresh params object replaces any margin
        // set earlier.
        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, 0, queueItemHeight)
        mMainContainer?.layoutParams = params
    }

    private fun hideQueueContainer() {
        // Same parameters as showQueueContainer with every margin at zero, undoing the reserved
        // space.
        val params = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, 0, 0)
        mMainContainer?.layoutParams = params
    }

    companion object {

        val TAG = NoteDetailFragment::class.java.simpleName
        val EXTRA_NOTE_ID = "note"
        val EXTRA_UNIQUE_ID = "unique_id"
        val EXTRA_STREAMING_URL = "url"
        val EXTRA_SHARE_URL = "share"

        /**
         * Either value may be null. A null id skips the content request, and a null share URL is
         * passed on as it is to sharing and logged as no-url.
         */
        fun newInstance(contentId: String?, shareUrl: String?): NoteDetailFragment {
            val noteDetailFragment = NoteDetailFragment()

            val arguments = Bundle()
            arguments.putString(EXTRA_NOTE_ID, contentId)
            arguments.putString(EXTRA_SHARE_URL, shareUrl)
            noteDetailFragment.arguments = arguments

            return noteDetailFragment
        }
    }
}
