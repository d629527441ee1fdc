/*
 * Shows who is signed in and offers a button that ends the session. onCreateView reads the stored
 * user from the application's preferences to fill the label. The button clears the user token,
 * pauses the shared player, asks StreamingService to stop, shows a toast, switches the host
 * MainActivity to the login fragment and logs out of the Facebook LoginManager.
 */
package com.cydadex.radios.lared.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.login.LoginManager
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.player.CustomPlayer
import com.cydadex.radios.lared.player.StreamingService

class UserDataFragment : Fragment() {

    private var user: TextView? = null
    private var password: TextView? = null
    private var name: TextView? = null
    private var lastName: TextView? = null
    private var closeSession: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.instance.trackPageView("Pantalla Cuenta", "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_user_data, container, false)
        val preferences = MyApplication.instance?.preferences
        // If the application instance or the stored user is null, null is passed as the format
        // argument of logged_as rather than the label being skipped.
        val user = preferences?.user

        this.user = view.findViewById(R.id.username)
        this.user?.text = getString(R.string.logged_as, user?.userName)

        closeSession = view.findViewById(R.id.close_session)
        closeSession?.setOnClickListener {
            PreferencesManager.deleteUserToken()

            // Pausing the in-process player stops sound at once; the service stop intent is sent
            // separately, right after.
            CustomPlayer.instance.player?.playWhenReady = false

            // The intent is built from the application context but started through the activity.
            // If the fragment is detached, activity is null and no stop request is sent.
            MyApplication.instance?.applicationContext?.let {
                activity?.startService(StreamingService.newIntentStop(it))
            }

            Toast.makeText(activity, R.string.session_closed, Toast.LENGTH_SHORT).show()
            (activity as MainActivity).showLoginFragment()

            LoginManager.getInstance().logOut()
        }

        return view
    }

    companion object {

        fun newInstance(): UserDataFragment {
            return UserDataFragment()
        }
    }
}
