/*
 * Plays one on-demand audio note at a time on its own ExoPlayer. While a note plays it pauses the
 * live stream held by CustomPlayer, and it resumes that stream afterwards. prepare toggles the
 * current note when given the same uniqueId; otherwise it releases the old player and builds a new
 * one. A player listener starts the elapsed-time loop and, at the end, calls
 * onPlayerFinishedPlaying, which plays the next QueueManager item or resumes the stream. State
 * lives in the singleton instance and the companion flags, and each change is posted on the
 * default EventBus as an AudioNoteEvents name.
 */
package com.cydadex.radios.lared.player

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.activity.BaseActivity
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.MessageEvent
import com.cydadex.radios.lared.network.api.model.MessageEvent.AudioNoteEvents
import com.cydadex.radios.lared.util.TimeUtil
import org.greenrobot.eventbus.EventBus

class AudioNoteManager {

    var context: Context? = null
    /**
     * Rebuilt on each read from the app label, versionName and Android release, and passed to the
     * HTTP data source in prepare; it stays empty while context is null.
     */
    val userAgent: String
        get() {

            var userAgent = ""
            val mContext = context
            if (mContext != null) {
                val packageName = mContext.packageName
                val info = mContext.packageManager.getPackageInfo(
                    packageName, 0
                )
                userAgent = info.applicationInfo.loadLabel(mContext.packageManager)
                    .toString() + "/" + info.versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")" + " ExoPlayerLib/2.14.1"
            }
            return userAgent

        }

    // Static
    companion object {
        private var playingFlag = false

        val instance = AudioNoteManager()
        /**
         * True only while a note player exists and ExoPlayer reports it actually playing, so a
         * paused or buffering note reads false.
         */
        val isPlaying: Boolean
            get() {
                return instance.player != null && instance.player!!.isPlaying


            }

        /**
         * Set by onAudioNotePlay when the live stream was playing as a note started;
         * rePlayStreaming reads it to decide whether to resume the stream.
         */
        var streamingWasPlaying = false
        /**
         * Set once rePlayStreaming has resumed the stream, and cleared again by onAudioNotePlay.
         */
        var streamingWasReplayed = false

        fun setPlaying(value: Boolean) {
            playingFlag = value

        }
    }


    // Properties
    var url: String? = null
    var player: SimpleExoPlayer? = null
    /**
     * Note duration in milliseconds as ExoPlayer reports it; before the duration is known it is
     * not a positive value, which refreshPlayingTime shows as --:--.
     */
    var currentDuration: Long? = null
    var title: String? = null
    var uniqueId: String? = null
    /**
     * Formatted elapsed time; together with totalTime it is reset to 00:00 for a new note and
     * refreshed each second, and listeners read both after TIME_CHANGED.
     */
    var runTime: String? = null


    var totalTime: String? = null
    /**
     * Non-null only while a refresh loop is scheduled; the loop reposts itself only while this is
     * set.
     */
    var handler: Handler? = null


    fun prepare(
        url: String, uniqueId: String?, title: String?, sendToTop: Boolean
    ) {
        this.url = url
        this.title = title

        // Moves the note to the front of QueueManager's queue; with a single item there is nothing
        // to reorder.
        if (sendToTop && QueueManager.instance.queue.size > 1) {
            uniqueId?.let { QueueManager.instance.sendToTop(it) }
        }

        // Same id as the loaded note, so the call acts as a play/pause toggle on the existing
        // player instead of reloading it; Kotlin's nullable equals also treats two nulls as equal.
        if (this.uniqueId.equals(uniqueId)) {
            if (player != null && this.player!!.isPlaying) {
                // STOP
                clearHandlerTime()
                pause()
                EventBus.getDefault().post(
                    MessageEvent(
                        AudioNoteEvents.STOP_PLAYING.toString()
                    )
                )
            } else {
                // START
                clearHandlerTime()
                AnalyticsManager.instance.trackAudioNoteEvent(
                    title,
                    uniqueId,
                    url,
                    AnalyticsManager.AudioNoteTrackEvent.STARTED
                )
                // Resumes from the current position; refreshPlayingTime restarts the clock cleared
                // above, and onAudioNotePlay(false) pauses the stream and records whether it was
                // playing.
                if (player != null) this.player!!
                    .setPlayWhenReady(true)
                refreshPlayingTime()
                onAudioNotePlay(false)


                EventBus.getDefault().post(
                    MessageEvent(
                        AudioNoteEvents.START_PLAYING.toString()
                    )
                )

            }
        } else {
            clearHandlerTime()
            totalTime = "00:00"

            runTime = "00:00"
            currentDuration = 0L

            // Remembered so onAudioNotePlay keeps streamingWasPlaying set when the stream was
            // already silenced by the previous note and so is not ready-and-playing now. A note
            // that has just ended, when the queue moves on, still counts.
            var mediaPlayerWasPlaying = false
            // The old player is stopped and released before being replaced, so two notes never
            // play at once.
            if (player != null) {
                if (player!!.playWhenReady)
                    mediaPlayerWasPlaying = true
                player!!.stop()
                player!!.release()
            }
            EventBus.getDefault().post(
                MessageEvent(
                    AudioNoteEvents.AUDIO_CHANGED.toString()
                )
            )
            this.uniqueId = uniqueId
            // Without a context nothing is built, but uniqueId is already updated and any old
            // player stopped and released.
            if (context != null) {
                player = SimpleExoPlayer.Builder(context!!)
                    .build()
                // The HTTP source sends the userAgent above; a progressive source loads the note
                // as a single media file.
                val dataSourceFactory: DataSource.Factory = DefaultHttpDataSourceFactory(userAgent)
                val mediaSource: MediaSource =
                    ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url))
                if (player != null) {
                    player!!.prepare(mediaSource)
                    player!!
                        .setPlayWhenReady(true)
                    AnalyticsManager.instance.trackAudioNoteEvent(
                        title,
                        uniqueId,
                        url,
                        AnalyticsManager.AudioNoteTrackEvent.STARTED
                    )
                }
                // Called after the note is set to play. Passing mediaPlayerWasPlaying keeps
                // streamingWasPlaying true when the previous note had already paused the stream.
                onAudioNotePlay(mediaPlayerWasPlaying)


                EventBus.getDefault().post(
                    MessageEvent(
                        AudioNoteEvents.START_PLAYING.toString()
                    )
                )
                player!!.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        // The duration is only known once the player is ready, so it is captured
                        // here and the time loop is started.
                        if (playbackState == Player.STATE_READY && playWhenReady) {
                            currentDuration = player?.duration
                            refreshPlayingTime()
                        }

                        // onPlayerFinishedPlaying may call prepare again, which releases this
                        // player and attaches a new listener.
                        if (playbackState == Player.STATE_ENDED) {
                            onPlayerFinishedPlaying()
                        }
                    }

                    override fun onPlayerError(error: ExoPlaybackException) {
                        // With the id cleared, a later prepare for this same note rebuilds the
                        // player instead of toggling the failed one.
                        this@AudioNoteManager.uniqueId = ""
                        EventBus.getDefault().post(
                            MessageEvent(
                                AudioNoteEvents.PLAYER_ERROR.toString()
                            )
                        )
                    }
                })
            }
        }
    }

    /*  Seeks to the given percentage of the audio
     * */
    fun onProgressChanged(
        progress: Int,
        fromUser: Boolean
    ) {
        // For example, a 180000 ms duration and progress 25 seek to 45000 ms; multiplying before
        // dividing keeps small percentages from rounding to zero.
        if (player != null && fromUser) {
            val playerDuration = player!!.duration
            if (player != null)
                player!!
                    .seekTo(playerDuration * progress / 100)
        }
    }


    /**
     * Sends the ENDED event with the title, id and url still set, then clears uniqueId so the next
     * prepare is not taken as a toggle.
     */
    fun onPlayerFinishedPlaying() {
        AnalyticsManager.instance.trackAudioNoteEvent(
            this.title,
            this.uniqueId,
            this.url,
            AnalyticsManager.AudioNoteTrackEvent.ENDED
        )
        this.uniqueId = ""
        clearHandlerTime()
        QueueManager.instance.removeItemsUntil(1)


        EventBus.getDefault().post(
            MessageEvent(
                AudioNoteEvents.END_PLAYING.toString()
            )
        )
        if (QueueManager.instance.queue.size > 0) {
            val newContent: Content =
                QueueManager.instance.queue[0]
            // Uses the streaming URL if present and otherwise falls back to streamUrl; an item
            // with neither is left in the queue and nothing plays.
            var url = newContent.streaming?.getUrl()
            if (url == null) url = newContent.streamUrl
            if (url != null) {
                prepare(url, newContent.uniqueId, newContent.title, true)
            }
        } else {
            // Empty queue: the live stream resumes only if it was playing before notes took over.
            rePlayStreaming()
            EventBus.getDefault().post(
                MessageEvent(
                    AudioNoteEvents.STOP_PLAYING.toString()
                )
            )
        }
    }


    /**
     * Starts a once-per-second loop that updates runTime and totalTime and posts TIME_CHANGED. Any
     * old loop is cleared first, so only one runs. The first tick runs through runOnUiThread and
     * later ticks are posted on handler. If context is not a BaseActivity, a Handler is created
     * but no loop starts.
     */
    private fun refreshPlayingTime() {
        clearHandlerTime()
        if (handler == null) {
            handler = Handler()
            if (context is BaseActivity) {
                (context as BaseActivity).runOnUiThread(object : Runnable {
                    override fun run() {
                        currentDuration = player?.duration
                        if (currentDuration != null) {

                            if (player != null)
                                runTime =
                                    TimeUtil.millisecondsToHours(player!!.currentPosition)
                            // A duration of 0 or less, as before the note has loaded, shows --:--
                            // instead of a time.
                            if (currentDuration!! > 0L) totalTime =
                                TimeUtil.millisecondsToHours(
                                    currentDuration!!
                                ) else totalTime = "--:--"

                            EventBus.getDefault().post(
                                MessageEvent(
                                    AudioNoteEvents.TIME_CHANGED.toString()
                                )
                            )
                        }
                        if (handler != null) handler!!.postDelayed(
                            this, 1000
                        )
                    }
                })
            }
        }

    }

    /**
     * Cancels every pending tick and drops the handler, so refreshPlayingTime will create a fresh
     * one.
     */
    private fun clearHandlerTime() {
        if (handler != null) handler!!.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Keeps the player loaded, so a later prepare with the same id resumes from this position; it
     * also resumes the live stream when streamingWasPlaying is set.
     */
    fun pause() {
        clearHandlerTime()
        if (player != null) player!!.playWhenReady = false
        EventBus.getDefault().post(
            MessageEvent(
                AudioNoteEvents.STOP_PLAYING.toString()
            )
        )
        rePlayStreaming()
    }


    /**
     * Pauses the live stream before a note plays and records in streamingWasPlaying whether to
     * resume it later. The flag becomes true when the stream was set to play and ready. It keeps
     * its old value when audioWasPlaying is true, and becomes false otherwise or when no stream
     * player exists.
     */
    fun onAudioNotePlay(audioWasPlaying: Boolean) {
        if (CustomPlayer.instance.player != null) {
            if (CustomPlayer.instance.player!!
                    .getPlayWhenReady() && CustomPlayer.instance.player!!
                    .getPlaybackState() == Player.STATE_READY
            ) {
                Log.d("mStreamingWasPlaying", "true")
                streamingWasPlaying = true
            } else if (!audioWasPlaying) {
                streamingWasPlaying = false
            }
            streamingWasReplayed = false
            if (CustomPlayer.instance.player != null) {
                CustomPlayer.instance.player!!
                    .setPlayWhenReady(false)
            }
        } else {
            streamingWasPlaying = false
        }
    }

    /**
     * streamingWasPlaying is not cleared here, so each later call resumes the stream again until
     * onAudioNotePlay resets the flag.
     */
    fun rePlayStreaming() {
        if (streamingWasPlaying && CustomPlayer.instance.player != null) {
            if (CustomPlayer.instance.player != null)
                CustomPlayer.instance.player!!
                    .setPlayWhenReady(true)
            streamingWasReplayed = true
        }
    }


    /**
     * The url goes through toString, so a null url becomes the text null; isLiveFeed is always
     * false, and label is left out when title is null.
     */
    fun getTrackingProperties(): HashMap<String, String> {
        val trackerProperties: HashMap<String, String> =
            HashMap<String, String>()

        trackerProperties["audioURL"] = url.toString()
        trackerProperties["isLiveFeed"] = "false"
        if (title != null)
            trackerProperties["label"] = title!!

        return trackerProperties
    }
}
