/*
 * Exercises password login, registration, Facebook sign-in and closing the session on the real
 * UserActivity and MainActivity under Robolectric, against TestBackend.server. Results are read
 * from the saved preferences, the latest toast, the arguments of the dialog fragments, and the
 * backend's record of issued tokens and registered users. Backend answers arrive later than the
 * click, so each check first waits with idleUntil. The helpers build a set-up activity, find a
 * page fragment by its type, and read the title and message of the last SimpleDialogFragment.
 */
package com.cydadex.radios.lared

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.activity.UserActivity
import com.cydadex.radios.lared.fragment.dialog.ProgressDialogFragment
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.fragment.login.LoginFragment
import com.cydadex.radios.lared.fragment.login.RegistrationFragment
import com.cydadex.radios.lared.fragment.login.UserDataFragment
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import com.cydadex.radios.lared.player.StreamingService

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! makes a test fail at once if the application has no preferences object.
     */
    private val prefs get() = MyApplication.instance!!.preferences!!

    /**
     * setup() runs the activity through create, start and resume, so the pages' views exist. A
     * non-null email is handed to the intent to prefill the login page.
     */
    private fun userScreen(email: String? = null) =
        Robolectric.buildActivity(UserActivity::class.java, UserActivity.newIntent(app, email)).setup()

    private fun userActivity(email: String? = null) = userScreen(email).get()

    /**
     * first() throws when no fragment of that type is attached, so a missing page fails the test
     * here.
     */
    private inline fun <reified T> FragmentActivity.page(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    /**
     * Returns the view cast to EditText. The tests use it both to type and to read a field's
     * error.
     */
    private fun View.text(id: Int) = findViewById<EditText>(id)

    /** Title and message of the dialog the activity shows last, once the looper has shown it. */
    private fun FragmentActivity.dialog(): Pair<String?, String?>? {
        // The wait's result is ignored. If no dialog appears, lastOrNull gives null and the helper
        // returns null, which then fails the comparison.
        idleUntil { supportFragmentManager.fragments.any { it is SimpleDialogFragment } }
        val args = supportFragmentManager.fragments.filterIsInstance<SimpleDialogFragment>().lastOrNull()?.arguments
        // The dialog's title and message are read from its "title" and "message" arguments.
        return args?.let { it.getString("title") to it.getString("message") }
    }

    @Test
    fun loginWithAKnownUserSavesTheTokenAndCloses() {
        val activity = userActivity("oyente@example.com")
        val login = activity.page<LoginFragment>().requireView()
        // The e-mail passed to the intent is already in the user field before anything is typed.
        assertEquals("oyente@example.com", login.text(R.id.user).text.toString())
        login.text(R.id.password).setText("radio123")
        login.findViewById<View>(R.id.accept_button).performClick()
        assertTrue(idleUntil { activity.isFinishing })
        // issuedTokens maps each access token to the subject it was issued for. A password login
        // is recorded as "user:" followed by the e-mail.
        assertEquals("user:oyente@example.com", TestBackend.server.issuedTokens()[prefs.userToken!!.accessToken])
        assertEquals("oyente@example.com", prefs.user!!.userName)
        assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginChecksItsInputsAndRejectsAWrongPassword() {
        val activity = userActivity()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // Tab titles are checked in order: login first, then registration.
        assertEquals(listOf(app.getString(R.string.login), app.getString(R.string.registration)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val login = activity.page<LoginFragment>().requireView()
        // The token count is taken before the empty submit, so the check after the wait shows that
        // no login request reached the backend.
        val issued = TestBackend.server.issuedTokens().size
        login.findViewById<View>(R.id.accept_button).performClick()
        assertEquals(app.getString(R.string.user_required), login.text(R.id.user).error.toString())
        assertEquals(app.getString(R.string.password_required), login.text(R.id.password).error.toString())
        // The condition never holds, so this only lets pending work run before the count is
        // compared.
        idleUntil(300) { false }
        assertEquals(issued, TestBackend.server.issuedTokens().size)

        // typing the user fills the registration's username
        login.text(R.id.user).setText("oyente@example.com")
        // The username reaches the registration page after setText returns, so the test waits for
        // it before asserting.
        idleUntil { activity.page<RegistrationFragment>().view?.text(R.id.username)?.text.toString() == "oyente@example.com" }
        assertEquals("oyente@example.com", activity.page<RegistrationFragment>().requireView().text(R.id.username).text.toString())

        login.text(R.id.password).setText("wrong")
        login.findViewById<View>(R.id.accept_button).performClick()
        assertEquals(app.getString(R.string.error_login_title) to app.getString(R.string.error_login_message), activity.dialog())
        // A rejected password leaves no token saved and keeps the screen open.
        assertNull(prefs.userToken)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun registrationNeedsAllFieldsAndRefusesAnExistingUser() {
        val activity = userActivity()
        val form = activity.page<RegistrationFragment>().requireView()
        form.findViewById<View>(R.id.accept_button).performClick()
        // Each of the four required fields must show its own message after an empty submit.
        for ((id, msg) in listOf(R.id.username to R.string.user_required, R.id.password to R.string.password_required,
                R.id.name to R.string.name_required, R.id.last_name to R.string.last_name_required))
            assertEquals(app.getString(msg), form.text(id).error.toString())

        // nanoTime makes the name new for the backend, so the first registration succeeds and the
        // second one meets an existing user.
        val name = "nuevo${System.nanoTime()}@example.com"
        form.text(R.id.username).setText(name)
        form.text(R.id.password).setText("clave")
        form.text(R.id.name).setText("Nico")
        form.text(R.id.last_name).setText("Nuevo")
        form.findViewById<View>(R.id.accept_button).performClick()
        assertEquals(app.getString(R.string.register_success) to app.getString(R.string.email_confirmation), activity.dialog())
        assertTrue(name in TestBackend.server.users())

        // The success dialog is dismissed so that dialog() after the next submit cannot be
        // satisfied by it and reads the error dialog instead.
        activity.supportFragmentManager.fragments.filterIsInstance<SimpleDialogFragment>().forEach { it.dismiss() }
        form.findViewById<View>(R.id.accept_button).performClick()
        assertEquals(app.getString(R.string.error_title) to app.getString(R.string.register_error), activity.dialog())

        // An answer that comes once the screen is in the background only takes the spinner away.
        val other = userScreen()
        val again = other.get().page<RegistrationFragment>().requireView()
        again.text(R.id.username).setText(name)
        listOf(R.id.password, R.id.name, R.id.last_name).forEach { again.text(it).setText("x") }
        again.findViewById<View>(R.id.accept_button).performClick()
        other.pause().stop()
        assertTrue(idleUntil { other.get().supportFragmentManager.fragments.none { it is ProgressDialogFragment } })
        assertTrue(other.get().supportFragmentManager.fragments.none { it is SimpleDialogFragment })
    }

    @Test
    fun facebookSignInLogsInThroughTheBackend() {
        // The current Facebook token is cleared, so the button starts a new sign-in.
        AccessToken.setCurrentAccessToken(null)
        val activity = userActivity()
        activity.page<LoginFragment>().requireView().findViewById<View>(R.id.facebook_button).performClick()
        // Completes the Facebook sign-in started by the button, with this id, name and e-mail.
        LoginManager.getInstance().signIn("1001", "Ana Face", "ana@fb.example")
        assertTrue(idleUntil { activity.isFinishing })
        // Only the "facebook:" prefix and the start of the token are checked, not the whole
        // subject.
        assertTrue(TestBackend.server.issuedTokens()[prefs.userToken!!.accessToken]!!.startsWith("facebook:EAA"))
        assertEquals("Ana Face", prefs.user!!.userName)

        // An answer that comes once the screen is in the background still logs in.
        val other = userScreen()
        other.get().page<LoginFragment>().requireView().findViewById<View>(R.id.facebook_button).performClick()
        LoginManager.getInstance().signIn("1002", "Beto Face", "beto@fb.example")
        // The screen goes to the background before the backend answers. The saved user name proves
        // the login still completed.
        other.pause().stop()
        assertTrue(idleUntil { prefs.user?.userName == "Beto Face" })
    }

    @Test
    fun mainActivityLogsInShowsTheAccountAndClosesTheSession() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity shows the login page inside main_container. After login the same container
        // switches to the account page.
        activity.showLoginFragment()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.main_container) is LoginFragment }
        val login = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()
        login.text(R.id.user).setText("oyente@example.com")
        login.text(R.id.password).setText("radio123")
        login.findViewById<View>(R.id.accept_button).performClick()
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentById(R.id.main_container) is UserDataFragment })
        val account = activity.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()
        assertEquals(app.getString(R.string.logged_as, "oyente@example.com"), account.findViewById<TextView>(R.id.username).text.toString())

        // A Facebook token is set here, so the assertion after closing the session can show that
        // closing also clears it.
        AccessToken.setCurrentAccessToken(AccessToken("fb", null, "1001", null))
        account.findViewById<View>(R.id.close_session).performClick()
        assertNull(prefs.userToken)
        assertEquals(app.getString(R.string.session_closed), ShadowToast.getTextOfLatestToast())
        assertNull(AccessToken.getCurrentAccessToken())
        // Reads every started service in order. generateSequence ends at the first null, and any()
        // stops at the first stop intent for StreamingService.
        assertTrue(generateSequence { shadowOf(activity).nextStartedService }.any { it.action == StreamingService.ACTION_STOP })
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentById(R.id.main_container) is LoginFragment })
    }
}
