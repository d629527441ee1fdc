package com.cydadex.radios.lared

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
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

@RunWith(RobolectricTestRunner::class)
class LiveRadioTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = TestBackend.server.baseUrl()

    /** Plays the host's part: hands every intent started for StreamingService to the service. */
    private fun deliverStarts() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == StreamingService::class.java.name)
                streamingService.get().onStartCommand(intent, 0, 1)
        }
    }

    private fun icon(v: ImageView) = app.resources.getResourceEntryName(shadowOf(v.drawable).createdFromResId)

    private fun events() = FirebaseAnalytics.getInstance(app).loggedEvents.map { it.name }

    private fun launch(): MainActivity {
        CustomPlayer.instance.release()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { CustomPlayer.instance.player != null }
        deliverStarts()
        return activity
    }

    @Test
    fun playThenStopFromTheLiveScreen() {
        val activity = launch()
        val service = streamingService.get()
        val player = CustomPlayer.instance.player!!
        assertTrue(service.isPlaying)
        assertEquals("$base/stream.radio-network.example/live?dist=fm-una-android",
                player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals("$base/ads.example/preroll-live",
                player.currentMediaItem!!.playbackProperties!!.adsConfiguration!!.adTagUri.toString())
        val n = shadowOf(service).lastForegroundNotification!!
        assertEquals(app.getString(R.string.notification_title), shadowOf(n).contentTitle)
        assertEquals(app.getString(R.string.notification_text), shadowOf(n).contentText)
        assertEquals("Detener", n.actions[0].title)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertTrue(open.getBooleanExtra(SimplePlayerActivity.FROM_NOTIFICATION, false))

        val play = activity.findViewById<ImageView>(R.id.live_now_play_button)
        assertEquals("pause", icon(play))
        play.performClick()
        deliverStarts()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.isPlaying)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertFalse(player.playWhenReady)
        assertEquals("play", icon(play))

        play.performClick()
        deliverStarts()
        assertTrue(service.isPlaying && player.playWhenReady)
        assertEquals("pause", icon(play))
        assertTrue(idleUntil { "live_stream_start" in events() })
        val log = File(FileUtil.lastLogFile).readText()
        assertTrue(log.contains("pause button tapped") && log.contains("play button tapped") && log.contains("live_stream_start"))
    }

    @Test
    fun explore404() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val e1 = "static.radio-network.example/fm-station.example/streaming.json"
        val original = javaClass.getResource("/backend/streaming.json")!!.readText()
        try {
            TestBackend.server.override(e1, original.replace("/live", "/gone"))
            val activity = launch()
            println("DBG delivered state=" + CustomPlayer.instance.player?.playbackState + " err=" + CustomPlayer.instance.player?.playerError)
            for (k in 1..30) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); Thread.sleep(20) ; if (CustomPlayer.instance.player?.playerError != null) { println("DBG k=$k"); break } }
            println("DBG later state=" + CustomPlayer.instance.player?.playbackState + " err=" + CustomPlayer.instance.player?.playerError)
        } finally { TestBackend.server.override(e1, original) }
    }
}
