/*
 * Checks the update prompt that remote config drives, VersionUtil's version rules, the about
 * dialog and the hidden debug dialog on the live screen. remoteConfig writes a JSON file, points
 * the lared.remoteconfig property at it and resets FirebaseRemoteConfig so the next read uses it;
 * clearRemoteConfig undoes this and clears the static appNeedsUpdate flag after each test. The
 * debug dialog tests press the logo with synthetic touch events and advance the looper clock to
 * decide whether the long hold opened the dialog.
 */
package com.cydadex.radios.lared

import android.content.ClipboardManager
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cydadex.radios.lared.activity.BaseActivity
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.fragment.dialog.AboutDialogFragment
import com.cydadex.radios.lared.fragment.dialog.HiddenDebugInfoDialogFragment
import com.cydadex.radios.lared.util.VersionUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VersionAboutDebugTest : AppTest() {

    @After
    fun clearRemoteConfig() {
        System.clearProperty("lared.remoteconfig")
        FirebaseRemoteConfig.reset()
        // appNeedsUpdate is static, so without this it would carry into the next test.
        BaseActivity.appNeedsUpdate = false
    }

    private fun remoteConfig(min: String, blackList: String) {
        val file = File.createTempFile("remote_config", ".json")
        file.writeText("""{"android_min_version":"$min","android_version_blacklist":"$blackList"}""")
        System.setProperty("lared.remoteconfig", file.path)
        // Reset so that the next read loads the new file instead of cached values.
        FirebaseRemoteConfig.reset()
    }

    private fun liveScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Advances the looper clock by ms and runs what falls due; 0 runs only the tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun updateDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun mainScreenAsksForAnUpdateWhenTheRemoteMinimumIsHigher() {
        // 1.2.0 is above the installed 1.1.1 that the about dialog shows.
        remoteConfig("1.2.0", "")
        val activity = liveScreen()
        val dialog = updateDialog()
        // The dialog cannot be dismissed, so the user must choose one of its buttons.
        assertTrue(dialog.isShowing && BaseActivity.appNeedsUpdate && !shadowOf(dialog).isCancelable)
        assertEquals(activity.getString(R.string.una_nueva_version),
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(BUTTON_POSITIVE).performClick()
        idle()
        // The positive button opens the store page for this package and finishes the screen.
        assertEquals("market://details?id=" + activity.packageName, shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)

        val second = liveScreen() // "Cerrar app" only finishes
        updateDialog().getButton(BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(second.isFinishing && shadowOf(second).nextStartedActivity == null)
    }

    @Test
    fun updateRulesMinimumAndBlacklist() {
        // The listener result is read straight after the call, so only a synchronous callback
        // counts.
        fun needsUpdate(min: String, blackList: String): Boolean {
            remoteConfig(min, blackList)
            var asked = false
            VersionUtil.needUpdateApp(object : VersionUtil.VersionListener {
                override fun needsUpdate() { asked = true }
            })
            return asked
        }
        // With 1.1.1 installed, a higher minimum or a blacklist naming 1.1.1 asks for an update.
        assertTrue(needsUpdate("1.1.2", "") && needsUpdate("", "1.0.0,1.1.1"))
        // An equal, lower or empty minimum does not.
        assertFalse(needsUpdate("1.1.1", "") || needsUpdate("1.0.9", "") || needsUpdate("", ""))
        // Blacklist entries must match the version in full: neither 1.1.10 nor 1.1 matches 1.1.1.
        assertFalse(needsUpdate("1.0.0", "1.1.10,1.1"))

        // The rules compare the installed version.
        val app = RuntimeEnvironment.getApplication()
        // Changes the installed version to 2.0: min 1.5 is then lower and 1.1.1 is no longer
        // listed, while listing 2.0 asks for an update.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.0"
        assertFalse(needsUpdate("1.5", "1.1.1"))
        assertTrue(needsUpdate("", "2.0"))
    }

    @Test
    fun versionComparisonNumberByNumber() {
        val atLeast = listOf("1.10" to "1.9", "1.1.1" to "1.1.1", "1.1" to "1.1.0", "1.1.1.1" to "1.1.1")
        val below = listOf("1.1.1" to "1.2", "1.1" to "1.1.1", "1.1.1" to "1.1.1.1")
        assertTrue(atLeast.all { VersionUtil.isHigherActualVersion(it.first, it.second) })
        assertTrue(below.none { VersionUtil.isHigherActualVersion(it.first, it.second) })
    }

    @Test
    fun aboutDialogShowsTheVersionAndOpensTheTerms() {
        val activity = liveScreen()
        activity.showAboutDialog()
        idle()
        val tag = AboutDialogFragment::class.java.name
        // The about dialog is found by its class name tag.
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
        assertEquals(String.format(activity.getString(R.string.about_version), "1.1.1"),
                dialog.findViewById<TextView>(R.id.about_version_name).text.toString())
        dialog.findViewById<View>(R.id.about_legal_button).performClick()
        idle()
        assertEquals("http://radio.example/terminos-condiciones", shadowOf(activity).nextStartedActivity.dataString)
        // Opening the terms also dismisses the dialog.
        assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
    }

    /** Presses the live screen's logo, holds it [ms] and, when [release], lets go. */
    private fun holdLogo(ms: Long, release: Boolean): HiddenDebugInfoDialogFragment? {
        val activity = liveScreen()
        val logo = activity.findViewById<View>(R.id.logo)
        // A synthetic press at (1, 1); the looper clock then decides whether the hold counts as
        // long.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        idle(ms)
        if (release) logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Two more seconds of looper time let any pending dialog show before the check.
        idle(2000)
        return activity.supportFragmentManager.fragments.filterIsInstance<HiddenDebugInfoDialogFragment>().firstOrNull()
    }

    @Test
    fun holdingTheLogoFiveSecondsShowsTheDebugDialog() {
        // Five seconds of holding without lifting is enough to open it.
        val dialog = holdLogo(5000, release = false)!!.requireDialog()
        val token = FirebaseMessaging.getInstance().token.result
        assertTrue(dialog.findViewById<TextView>(R.id.user_id).text.contains(token))
        assertTrue(dialog.findViewById<TextView>(R.id.app_name_version).text
                .contains(dialog.context.getString(R.string.app_name) + " 1.1.1"))
        // Copy puts the messaging token on the clipboard.
        dialog.findViewById<View>(R.id.id_button_copy_id).performClick()
        val clipboard = dialog.context.getSystemService(ClipboardManager::class.java)
        assertEquals(token, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun releasingTheLogoEarlyShowsNothing() {
        // Letting go after 4900 ms shows nothing, even after the two extra seconds.
        assertNull(holdLogo(4900, release = true))
    }
}
