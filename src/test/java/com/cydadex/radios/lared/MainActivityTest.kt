/*
 * Starts the main activity under Robolectric and checks that the live screen fills the main
 * container, with its play button visible and a logo present.
 */
package com.cydadex.radios.lared

import android.view.View
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.fragment.LiveNowFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    @Test
    fun launcherShowsTheLiveScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment can be added after setup returns, so the test waits for the container to
        // hold one before reading it.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.main_container) != null }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(fragment is LiveNowFragment)
        val root = fragment!!.requireView()
        assertTrue(root.findViewById<View>(R.id.live_now_play_button).visibility == View.VISIBLE)
        assertNotNull(root.findViewById<View>(R.id.logo))
    }
}
