/*
 * Tests the Cast integration of the live screen. Starting a session loads the live stream with its
 * metadata and stops the phone player. The play button and the cast container swap as the session
 * is suspended, resumed and ended. The introductory overlay appears only while the activity is
 * resumed. No media is loaded when the session has no remote media client. buildMediaInfo falls
 * back to the app name for an empty title. The shared CastContext is replaced before each test, so
 * sessions and listeners from one test do not reach the next.
 */
package com.cydadex.radios.lared

import android.app.Application
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.cydadex.radios.lared.activity.ExpandedControlsActivity
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.cast.CastHelper
import com.cydadex.radios.lared.cast.CastMedia
import com.cydadex.radios.lared.fragment.LiveNowFragment
import com.cydadex.radios.lared.player.CustomPlayer
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CastTest : AppTest() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshCastContext() {
        CastContext.resetSharedInstance()
    }

    private fun castContext() = CastContext.getSharedInstance(app)

    /**
     * True only when both views match the expected mode. Cast mode expects the play button
     * INVISIBLE and the container VISIBLE; phone mode expects the button VISIBLE and the container
     * GONE. A mixed state fails either check.
     */
    private fun View.castMode(on: Boolean) = listOf(if (on) View.INVISIBLE else View.VISIBLE, if (on) View.VISIBLE else View.GONE) ==
            listOf(R.id.live_now_play_button, R.id.chromecast_icon_container).map { findViewById<View>(it).visibility }

    private fun liveScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().also {
        // The stream's configuration has arrived once the live screen starts the service.
        assertTrue(idleUntil { shadowOf(app).allStartedServices.any { it.hasExtra("streaming") } })
    }

    @Test
    fun castTheLiveStreamAndComeBack() {
        val controller = liveScreen()
        val activity = controller.get()
        val root = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()
        val sessions = castContext().sessionManager

        val session = sessions.startSession()
        val info = session.remoteMediaClient.mediaInfo
        // The loaded content is the backend's live stream address. The assertion after it checks
        // live stream type, MPEG audio, the app name as subtitle and the fixed cast image.
        assertEquals(TestBackend.server.baseUrl() + "/stream.radio-network.example/live", info.contentId)
        assertEquals(listOf(MediaInfo.STREAM_TYPE_LIVE, "audio/mpeg", activity.getString(R.string.app_name),
                LiveNowFragment.CAST_IMAGE_URL), listOf(info.streamType, info.contentType,
                info.metadata.getString(MediaMetadata.KEY_SUBTITLE), info.metadata.images[0].url.toString()))
        assertTrue(session.remoteMediaClient.isPlaying && root.castMode(true))
        // While the session plays, the phone player stays paused.
        assertFalse(CustomPlayer.instance.player!!.playWhenReady)
        // Back on the screen while casting, the stream's new answer plays nothing on the phone.
        controller.pause().resume()
        assertFalse(idleUntil(1500) { CustomPlayer.instance.player!!.playWhenReady })

        // The expanded controller of the cast options opens on the session.
        assertEquals(ExpandedControlsActivity::class.java.name, castContext().castOptions.castMediaOptions.expandedControllerActivityClassName)
        assertFalse(Robolectric.buildActivity(ExpandedControlsActivity::class.java).setup().get().isFinishing)

        // Suspending returns the screen to phone mode, resuming brings cast mode back, and ending
        // the session leaves phone mode with the play icon.
        sessions.suspendSession(0)
        assertTrue(root.castMode(false))
        sessions.resumeSession()
        assertTrue(root.castMode(true))
        sessions.endCurrentSession(true)
        assertTrue(root.castMode(false))
        assertEquals(R.drawable.play,
                shadowOf(root.findViewById<ImageView>(R.id.live_now_play_button).drawable).createdFromResId)
    }

    /** A receiver on the network as the media router sees it, so the route item becomes visible. */
    private fun castDeviceRoute(): MediaRouteProvider = object : MediaRouteProvider(app) {}.apply {
        // The media router is a process singleton holding the previous test's framework router.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        // The route is filtered by the cast category of the configured receiver application, so
        // the framework counts it as a cast device.
        val filter = IntentFilter().apply {
            addCategory(CastMediaControlIntent.categoryForCast(castContext().castOptions.receiverApplicationId))
        }
        descriptor = MediaRouteProviderDescriptor.Builder().addRoute(MediaRouteDescriptor.Builder("tv", "TV")
                .addControlFilter(filter).setEnabled(true).build()).build()
        // Adding the provider publishes its one enabled route, "tv", to the media router.
        MediaRouter.getInstance(app).addProvider(this)
    }

    @Test
    fun introductoryOverlayOnTheRouteItemOnlyWhileResumed() {
        val device = castDeviceRoute()
        try {
            val controller = liveScreen()
            val activity = controller.get()
            // The route menu item only becomes visible once the router sees the cast route.
            assertTrue(idleUntil { activity.mediaRouteMenuItem?.isVisible == true })
            controller.pause()
            // Devices become available while the activity is paused. The overlay must still be
            // null afterwards.
            castContext().setDevicesAvailable(true)
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(activity.mIntroductoryOverlay)
            // Availability is set back to false so that setting it to true after resume is a new
            // change.
            castContext().setDevicesAvailable(false)
            controller.resume()
            castContext().setDevicesAvailable(true)
            assertTrue(idleUntil { activity.mIntroductoryOverlay != null })
        } finally {
            // The provider is removed in finally, so later tests never see the device.
            MediaRouter.getInstance(app).removeProvider(device)
        }
    }

    @Test
    fun noLoadWithoutARemoteMediaClient() {
        val controller = liveScreen()
        val sessions = castContext().sessionManager
        // The device drops the connection before the live screen hears of the new session.
        controller.pause()
        // A dynamic proxy listens for session events. On onSessionStarted it suspends the session,
        // so the screen hears of a session without a remote media client. equals and hashCode are
        // answered so the listener can be stored and found. Every other call returns null, which
        // the void listener methods ignore.
        @Suppress("UNCHECKED_CAST")
        sessions.addSessionManagerListener(Proxy.newProxyInstance(javaClass.classLoader,
                arrayOf(SessionManagerListener::class.java)) { p, m, a ->
            when (m.name) {
                "onSessionStarted" -> sessions.suspendSession(0)
                "equals" -> return@newProxyInstance p === a[0]
                "hashCode" -> return@newProxyInstance 0
            }
            null
        } as SessionManagerListener<Session>)
        controller.resume()
        // The session is resumed after it was suspended by the proxy, and still no media info may
        // have been loaded.
        val session = sessions.startSession()
        sessions.resumeSession()
        assertNull(session.remoteMediaClient.mediaInfo)
    }

    @Test
    fun mediaInfoTitleFallbackAndNoThumb() {
        // An empty title and no image URL check the title fallback and the empty image list. A
        // null media gives a null MediaInfo.
        val media = CastMedia().apply { title = ""; url = "http://host/live" }
        val info = CastHelper.buildMediaInfo(app, media)!!
        assertEquals(app.getString(R.string.app_name), info.metadata.getString(MediaMetadata.KEY_TITLE))
        assertTrue(info.metadata.images.isEmpty())
        assertNull(CastHelper.buildMediaInfo(app, null))
    }
}
