/*
 * Tests live radio playback from the live screen through the shared CustomPlayer and
 * StreamingService. It covers the foreground notification, play and pause taps, analytics events
 * and the log file, dropped replies, missing stream URLs, the stop broadcasts, audio focus,
 * recovery after a lost connection, and the buffering duration labels. Intents started for the
 * service are only recorded, so deliverStarts passes them to onStartCommand itself. Backend
 * answers for e1 are overridden inside try blocks and restored in finally, and the shared player
 * and the audio note singletons are released where a test built them.
 */
package com.cydadex.radios.lared

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.AudioManager.*
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.widget.ImageView
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.activity.SimplePlayerActivity
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.LiveNowApiClient
import com.cydadex.radios.lared.network.api.model.Streaming
import com.cydadex.radios.lared.player.AudioFocusManager
import com.cydadex.radios.lared.player.AudioNoteManager
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.player.StreamingService
import com.cydadex.radios.lared.receiver.NetworkReceiver
import com.cydadex.radios.lared.util.AppSharedPref
import com.cydadex.radios.lared.util.FileUtil
import com.cydadex.radios.lared.util.NetworkSchedulerService
import com.google.android.exoplayer2.Player
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveRadioTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = TestBackend.server.baseUrl()
    private val live get() = "$base/stream.radio-network.example/live"
    /**
     * The backend path of the streaming configuration, used as the key for overriding its answer.
     */
    private val e1 = "static.radio-network.example/fm-station.example/streaming.json"
    /**
     * The backend's normal configuration text, used to derive a broken variant in the reconnection
     * test.
     */
    private val original = javaClass.getResource("/backend/streaming.json")!!.readText()

    /** Plays the host's part: hands every intent started for StreamingService to the service. */
    private fun deliverStarts() {
        while (true) {
            // Drains the whole queue of started services. Intents for any other service are
            // dropped, and every start uses startId 1.
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == StreamingService::class.java.name)
                streamingService.get().onStartCommand(intent, 0, 1)
        }
    }

    private fun icon(v: ImageView) = app.resources.getResourceEntryName(shadowOf(v.drawable).createdFromResId)

    /**
     * Counts the live_stream_start events logged so far. Tests compare the count before and after
     * a tap.
     */
    private fun starts() = FirebaseAnalytics.getInstance(app).loggedEvents.count { it.name == "live_stream_start" }

    private fun launch(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The player only exists once the stream configuration has arrived and the screen has
        // prepared it. Only then are the queued service starts delivered.
        idleUntil { CustomPlayer.instance.player != null }
        deliverStarts()
        return activity
    }

    @Test
    fun playThenStopFromTheLiveScreen() {
        val activity = launch()
        val service = streamingService.get()
        val player = CustomPlayer.instance.player!!
        val media = player.currentMediaItem!!.playbackProperties!!
        assertTrue(service.isPlaying)
        // The phone player's stream carries a dist query, and its ad tag points to the backend's
        // live preroll.
        assertEquals("$live?dist=fm-una-android", media.uri.toString())
        assertEquals("$base/ads.example/preroll-live", media.adsConfiguration!!.adTagUri.toString())
        val n = shadowOf(service).lastForegroundNotification!!
        assertEquals(app.getString(R.string.notification_title), shadowOf(n).contentTitle)
        assertEquals(app.getString(R.string.notification_text), shadowOf(n).contentText)
        // The notification's first action is the stop action. It is also delivered in stopRules.
        assertEquals("Detener", n.actions[0].title)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra(SimplePlayerActivity.FROM_NOTIFICATION, false))

        val play = activity.findViewById<ImageView>(R.id.live_now_play_button)
        assertEquals("pause", icon(play))
        // A pause tap sends a stop to the service. The looper is then idled so the service can
        // leave the foreground and the icon can change.
        play.performClick()
        deliverStarts()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.isPlaying)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertFalse(player.playWhenReady)
        assertEquals("play", icon(play))

        // The event count is taken before the play tap, so the wait below finishes only on a new
        // live_stream_start.
        val starts = starts()
        play.performClick()
        deliverStarts()
        assertTrue(service.isPlaying && player.playWhenReady)
        // tapped is the starting point for measuring looper time in the loop below.
        val tapped = SystemClock.uptimeMillis()
        assertTrue(idleUntil { starts() > starts })
        // The log file records both taps and the start event.
        val log = File(FileUtil.lastLogFile).readText()
        assertTrue(log.contains("pause button tapped") && log.contains("play button tapped") && log.contains("live_stream_start"))

        // the live stream has no end: 3 s and 30 s of looper time after the tap, it still plays
        for (ms in listOf(3000L, 30000L)) {
            // Each check advances the looper by 500 ms until the given time has passed since the
            // tap. For 3000 ms that takes about six checks; 30000 is the wait's limit.
            assertTrue(idleUntil(30000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); SystemClock.uptimeMillis() - tapped >= ms })
            assertEquals(Player.STATE_READY, player.playbackState)
            assertTrue(service.isPlaying && player.playWhenReady)
        }
        // The status is reported every 15 s while it plays.
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.count {
            // About 30 s of playback at one status report every 15 s gives at least two "playing"
            // reports.
            it.name == "player_status_changed" && it.params.getString("status") == "playing" } >= 2)
        play.performClick()
        deliverStarts()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.isPlaying || player.playWhenReady)
    }

    @Test
    fun theStreamReplyAfterTheScreenIsGoneIsDropped() {
        // The live screen asks for the stream on resume and is gone before the answer comes.
        Robolectric.buildActivity(MainActivity::class.java).create().start().resume().pause().stop().destroy()
        idleUntil(1500) { false }
        // A reply that arrives after destroy must not create the shared player.
        assertNull(CustomPlayer.instance.player)
    }

    private fun online(connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Arguments are detailed state, network type, subtype, isAvailable and isConnected. Only
        // the connected state and the flag change with the argument.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected))
    }

    private fun startService(url: String?) =
            streamingService.get().onStartCommand(StreamingService.newIntentStart(app, Streaming().apply { this.url = url }), 0, 1)

    /** The shared player, as the live screen builds it, and the service started on it. */
    private fun playerAndService(url: String = live) {
        // An empty preroll URL, and ad callbacks that do nothing.
        CustomPlayer.instance.preparePlayer(app, Streaming().apply { this.url = url; preRollLiveUrl = "" },
                true, null,
                object : CustomPlayer.AdCallback { override fun onAdStarted() {}; override fun onAdFinish() {} })
        startService(url)
    }

    /**
     * The broadcasts add up over the whole test, so stopRules expects the count to reach 1, 2, 3
     * and then 4.
     */
    private fun stopBroadcasts() = shadowOf(app).broadcastIntents.filter { it.action == StreamingService.STREAMING_ACTION }

    @Test
    fun streamingConfigurationEdgeAndMissingUrl() {
        try {
            // The edge configuration must still give the live URL.
            TestBackend.server.override(e1, javaClass.getResource("/backend/streaming-edge.json")!!.readText())
            var got: Streaming? = null
            LiveNowApiClient.getCorrectStreamingData(app, object : RequestEntityListener<Streaming?> {
                override fun onResponse(data: Streaming?) { got = data }
                override fun onError(exception: RequestException) {}
            })
            assertTrue(idleUntil { got != null })
            assertEquals(live, got!!.url)

            // This configuration has no stream URL. Tapping play must show the streaming error
            // toast and build no player.
            TestBackend.server.override(e1, """{"tipo": "icecast", "preroll-live": "{{base}}/ads.example/preroll-live"}""")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idleUntil(1500) { false }
            activity.findViewById<ImageView>(R.id.live_now_play_button).performClick()
            assertEquals(app.getString(R.string.streaming_error_message), ShadowToast.getTextOfLatestToast())
            assertNull(CustomPlayer.instance.player)
        } finally {
            // Overriding with null restores the backend's normal answer for e1.
            TestBackend.server.override(e1, null)
        }
    }

    @Test
    fun stopRules() {
        val service = streamingService.get()
        // A stop while nothing plays sends no broadcast and does not leave the foreground.
        service.onStartCommand(StreamingService.newIntentStop(app), 0, 1)
        assertTrue(stopBroadcasts().isEmpty())
        assertFalse(shadowOf(service).isForegroundStopped)

        startService(live)
        assertTrue(service.isPlaying)
        service.onStartCommand(StreamingService.newIntentStop(app), 0, 2)
        assertFalse(service.isPlaying)
        assertTrue(stopBroadcasts().single().getBooleanExtra(StreamingService.ACTION_STOP, false))
        assertTrue(shadowOf(service).isForegroundStopped)

        // "Detener" in the notification while an audio note plays: the note pauses, the player goes
        val note = AudioNoteManager.instance
        try {
            playerAndService()
            note.context = app
            // The note is prepared to play on its own player. The check after it advances the
            // looper 10 ms at a time until the note plays.
            note.prepare("$base/stream.radio-network.example/notes/1", "live-radio-note", "Nota", false)
            assertTrue(idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); AudioNoteManager.isPlaying })
            // Takes the intent inside the PendingIntent of the notification's first action and
            // delivers it as the host would.
            val detener = shadowOf(shadowOf(service).lastForegroundNotification!!.actions[0].actionIntent).savedIntent
            service.onStartCommand(detener, 0, 3)
            assertFalse(note.player!!.playWhenReady)
            assertNull(CustomPlayer.instance.player)
            assertFalse(service.isPlaying)
            assertEquals(2, stopBroadcasts().size)
        } finally {
            // Resets the note singleton so that later tests start without a note player.
            note.player?.release(); note.player = null; note.uniqueId = null
        }

        // with no URL the start stops at once
        startService(null)
        assertFalse(service.isPlaying)
        assertEquals(3, stopBroadcasts().size)

        // A stream that has ended leaves the service in the foreground, which a plain stop ends.
        CustomPlayer.instance.release()
        // The notes stream ends. The service stops playing but keeps its foreground notification
        // until an explicit stop.
        playerAndService("$base/stream.radio-network.example/notes/1")
        assertTrue(idleUntil(30000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); !service.isPlaying })
        service.onStartCommand(StreamingService.newIntentStop(app), 0, 4)
        assertEquals(4, stopBroadcasts().size)
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun restartAfterLostConnectionHappensOnce() {
        try {
            // Changing /live to /gone points the player at a stream that fails.
            TestBackend.server.override(e1, original.replace("/live", "/gone"))
            launch()
            val player = CustomPlayer.instance.player!!
            online(false)
            // the stream keeps failing; ExoPlayer gives up after its retries
            assertTrue(idleUntil(20000) {
                // Each check advances the looper by 1 s, within a 20 s limit, until the
                // lost-connection failure is saved.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); AppSharedPref(app).isFailOnLostConnection })
            assertEquals(Player.STATE_IDLE, player.playbackState)

            // The failure schedules exactly one job, and it runs NetworkSchedulerService.
            val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
            assertEquals(NetworkSchedulerService::class.java.name, job.service.className)
            val receivers = { shadowOf(app).registeredReceivers.count { it.broadcastReceiver is NetworkReceiver } }
            val before = receivers()
            // Running the job once registers one more NetworkReceiver.
            Robolectric.buildService(NetworkSchedulerService::class.java).create().get().onStartJob(null)
            assertEquals(before + 1, receivers())

            // Wraps the screen's callback, so restarts are counted and the screen still restarts.
            val screen = NetworkReceiver.onRestartConnectivity!!
            var restarts = 0
            NetworkReceiver.onRestartConnectivity = object : NetworkReceiver.OnRestartConnectivity {
                override fun onRestartConnectivity() { restarts++; screen.onRestartConnectivity() }
            }
            // lastIp is set to a value that differs from the new address, so the next connectivity
            // broadcast counts as a change.
            NetworkReceiver.lastIp = "no-ip"
            online(true)
            // Two broadcasts are sent for the same new address, yet only one restart may follow.
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            assertTrue(idleUntil { NetworkReceiver.lastIp == "127.0.0.1" })
            assertEquals(1, restarts)
            assertFalse(AppSharedPref(app).isFailOnLostConnection)
            // After the restart the player is buffering again, set to play, and the failure flag
            // is cleared.
            assertEquals(Player.STATE_BUFFERING, player.playbackState)
            assertTrue(player.playWhenReady)
        } finally {
            TestBackend.server.override(e1, null)
            NetworkReceiver.onRestartConnectivity = null
        }
    }

    @Test
    fun audioFocusMapping() {
        val calls = mutableListOf<String>()
        val manager = AudioFocusManager(app, object : AudioFocusManager.AudioFocusManagerListener {
            override fun onGainedAudioFocus() { calls += "gain" }
            override fun onLostAudioFocus(canDuck: Boolean) { calls += "lost $canDuck" }
        })
        // Five changes produce four calls: AUDIOFOCUS_GAIN_TRANSIENT calls no listener method.
        for (change in listOf(AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS,
                        AUDIOFOCUS_GAIN_TRANSIENT)) manager.onAudioFocusChange(change)
        assertEquals(listOf("gain", "lost true", "lost false", "lost false"), calls)

        // the service asks for lasting music focus; losing it without ducking pauses, regaining resumes
        playerAndService()
        // The last focus request the service made through the AudioManager.
        val request = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest
        assertEquals(STREAM_MUSIC, request.streamType)
        assertEquals(AUDIOFOCUS_GAIN, request.durationHint)
        val player = CustomPlayer.instance.player!!
        // A duckable loss keeps playing, a transient loss pauses, and a gain resumes.
        request.listener.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertTrue(player.playWhenReady)
        request.listener.onAudioFocusChange(AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player.playWhenReady)
        request.listener.onAudioFocusChange(AUDIOFOCUS_GAIN)
        assertTrue(player.playWhenReady)
    }

    @Test
    fun bufferingDurationRangeBounds() {
        // Each pair sits on a range bound. For example, 300 falls in "0-300" and 301 in "301-600",
        // and -1 also falls in the lowest range. The labels are expected exactly as written.
        val ranges = mapOf(-1L to "0-300", 300L to "0-300", 301L to "301-600", 600L to "301-600", 601L to "601-1000",
                1000L to "601-1000", 1001L to "1001-2000", 2000L to "1001-2000", 2001L to "2000-5000",
                5000L to "2000-5000", 5001L to "5001+ (>5001)")
        for ((ms, label) in ranges) assertEquals("$ms ms", label, AnalyticsManager.BufferingDurationRanges.getRange(ms))
    }
}
