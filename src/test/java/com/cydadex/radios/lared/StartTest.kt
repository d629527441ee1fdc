/*
 * Checks what app start does. The main activity shows the live screen, the live player loads the
 * backend's stream, an app_open event is logged unless the launch comes from a notification, and
 * the home feed shows four rows. It also checks the default notification topics against
 * TestBackend's topic list for this device's token: they are subscribed on the first run and not
 * again on a later start.
 */
package com.cydadex.radios.lared

import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.fragment.LiveNowFragment
import com.cydadex.radios.lared.network.FirebaseController
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.view.adapter.viewHolder.AdsViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.FooterViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.TriviaViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.WeatherViewHolder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private fun appOpens() = FirebaseAnalytics.getInstance(app).loggedEvents.count { it.name == "app_open" }
    private fun topics() = TestBackend.server.topicsFor(FirebaseMessaging.getInstance().token.result)

    @Test
    fun startShowsTheLiveScreenPlayingTheBackendStreamAboveTheHomeFeed() {
        // The count is taken before launch and compared afterward, so only the event from this
        // launch is measured.
        val opens = appOpens()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is LiveNowFragment)
        val stream = TestBackend.server.baseUrl() + "/stream.radio-network.example/live?dist=fm-una-android"
        assertTrue(idleUntil { CustomPlayer.instance.player?.currentMediaItem?.playbackProperties?.uri.toString() == stream })
        assertEquals(opens + 1, appOpens())

        val feed = homeFeed(activity)!!
        assertTrue(idleUntil { feed.adapter!!.itemCount == 4 })
        // Row types are read by creating a holder for each view type, which does not need the rows
        // to be laid out on screen.
        val rows = (0 until 4).map { feed.adapter!!.createViewHolder(feed, feed.adapter!!.getItemViewType(it)).javaClass }
        assertEquals(listOf(TriviaViewHolder::class.java, WeatherViewHolder::class.java,
                AdsViewHolder::class.java, FooterViewHolder::class.java), rows)

        // The screen's view made again, as when coming back to it, shows each row once.
        val fm = activity.supportFragmentManager
        val live = fm.findFragmentById(R.id.main_container)!!
        // Detaching and then attaching rebuilds the fragment's view. The wait runs its whole 1500
        // so that any reload can finish, and a count still at 4 shows that no rows were appended
        // twice.
        fm.beginTransaction().detach(live).commitNow()
        fm.beginTransaction().attach(live).commitNow()
        idleUntil(1500) { false }
        assertEquals(4, homeFeed(activity)!!.adapter!!.itemCount)
    }

    @Test
    fun defaultTopicsAreNamedFromTheOptionsAndSubscribedOnTheFirstRunOnly() {
        // MyApplication.onCreate has run with fresh preferences: the first run
        val defaults = setOf("enable_notifications", "tipo_notificacion_noticias",
                "tipo_notificacion_programas", "competencia_liga_profesional")
        assertTrue(idleUntil { topics().containsAll(defaults + "platform_android" + "release") })
        // Topics outside the defaults must stay unsubscribed.
        assertFalse(topics().contains("tipo_notificacion_trivias") || topics().contains("competencia_copa_argentina"))
        assertFalse(PreferencesManager.isFirstRun())

        FirebaseController.getInstance().unSuscribeFromTopic("tipo_notificacion_noticias")
        assertTrue(idleUntil { "tipo_notificacion_noticias" !in topics() })
        // isFirstRun is now false, so a second onCreate must not subscribe again to the topic that
        // was removed.
        app.onCreate() // a second start
        idleUntil(1500) { false }
        assertFalse("tipo_notificacion_noticias" in topics())
    }

    @Test
    fun aLaunchFromTheNotificationTracksNoAppOpen() {
        val opens = appOpens()
        Robolectric.buildActivity(MainActivity::class.java, MainActivity.newIntent(app, true)).setup()
        // The predicate never holds, so the whole 500 passes, giving a late app_open time to
        // appear before the counts are compared.
        idleUntil(500) { false }
        assertEquals(opens, appOpens())
    }
}
