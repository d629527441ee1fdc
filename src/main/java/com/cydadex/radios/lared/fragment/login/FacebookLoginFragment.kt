/*
 * Handles Facebook sign-in for a login screen and turns it into an app session. setupFacebookLogin
 * binds the Facebook button to a CallbackManager, and onActivityResult forwards results to that
 * manager. On success the flow shows a progress dialog and runs a Graph "me" request for the
 * display name. It then exchanges the Facebook access token for an app Token through
 * LoginApiClient, and userLoginSuccess stores both and moves on according to the host activity.
 * facebookProgressDialog is shared across these asynchronous steps, and each exit after it is
 * shown goes through dismissFacebookProgress.
 */
package com.cydadex.radios.lared.fragment.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.activity.UserActivity
import com.cydadex.radios.lared.fragment.dialog.ProgressDialogFragment
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.LoginApiClient
import com.cydadex.radios.lared.network.api.model.Person
import com.cydadex.radios.lared.network.api.model.Token
import java.util.Arrays

open class FacebookLoginFragment : Fragment() {

    private var loginButton: LoginButton? = null
    /**
     * Created only in setupFacebookLogin, so until that runs onActivityResult has nothing to
     * forward results to.
     */
    var callbackManager: CallbackManager? = null
    /**
     * Lives from a successful Facebook login until the token exchange answers or fails, spanning
     * two asynchronous requests.
     */
    var facebookProgressDialog: ProgressDialogFragment? = null

    fun setupFacebookLogin(view: View) {
        loginButton = view.findViewById(R.id.facebook_button)
        loginButton?.setReadPermissions("email")
        // Binding the button to the fragment routes the login activity result into this fragment's
        // onActivityResult.
        loginButton?.setFragment(this)

        // Callback registration
        callbackManager = CallbackManager.Factory.create()
        loginButton?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                loginButton?.setReadPermissions(Arrays.asList("public_profile", "email"))
                facebookProgressDialog = ProgressDialogFragment.newInstance(getString(R.string.entering))
                // The fragment manager is forced non-null here, so this callback assumes the
                // fragment is still attached.
                facebookProgressDialog?.show(fragmentManager!!, "")

                // Fetch the profile to obtain the user's display name
                val request = GraphRequest.newMeRequest(
                    loginResult?.accessToken
                ) { jsonObject, response ->
                    if (response?.error != null) {
                        val dialog = SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK, getString(R.string.error_login_title), getString(R.string.error_login_message))
                        dialog.show(fragmentManager!!, "")
                        dismissFacebookProgress()
                    } else {
                        // optString gives an empty string for a missing name; userName is null
                        // only when the Graph response has no JSON object.
                        val userName = jsonObject?.optString("name")
                        getTokenFromFacebook(userName, loginResult)
                    }

                }

                val parameters = Bundle()
                // Four fields are requested, but the callback reads only "name".
                parameters.putString("fields", "id,name,email,gender")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {

            }

            override fun onError(exception: FacebookException) {

            }
        })
    }

    fun getTokenFromFacebook(userName: String?, loginResult: LoginResult?) {
        // Without an access token string the else branch shows the error at once and makes no
        // network call.
        if (loginResult?.accessToken?.token != null) {
            LoginApiClient.loginWithFacebook(loginResult.accessToken.token, context, object : RequestEntityListener<Token> {
                override fun onResponse(entity: Token) {
                    // The dialog is dismissed before the activity check, so it does not stay on
                    // screen when the host is gone.
                    dismissFacebookProgress()
                    if (activity == null) return

                    val user = Person()
                    // Only the Graph display name is kept; the email returned by Facebook is not
                    // stored on the Person.
                    user.userName = userName
                    userLoginSuccess(entity, user)
                }

                override fun onError(exception: RequestException) {
                    dismissFacebookProgress()
                    // The answer may come after the screen was left or its state saved.
                    if (!isAdded || isStateSaved) return
                    val dialog = SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK, getString(R.string.error_login_title), getString(R.string.error_login_message))
                    dialog.show(fragmentManager!!, "")
                }
            })
        } else {
            dismissFacebookProgress()
            val dialog = SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK, getString(R.string.error_login_title), getString(R.string.error_login_message))
            dialog.show(fragmentManager!!, "")
        }
    }

    /**
     * Clearing the reference turns later calls into no-ops, so overlapping paths can all call
     * this. State loss is allowed because an answer may come after onSaveInstanceState.
     */
    fun dismissFacebookProgress() {
        facebookProgressDialog?.dismissAllowingStateLoss()
        facebookProgressDialog = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding first lets the Facebook SDK resolve its login request before the fragment's
        // own handling.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shared by the Facebook and the password login paths as their common success step.
     */
    fun userLoginSuccess(token: Token, user: Person) {
        if (activity == null) return

        // Token and user are saved before any navigation, so the next screen can read them.
        PreferencesManager.saveUserToken(token)
        PreferencesManager.saveUser(user)
        Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show()

        // MainActivity switches to the user data screen and UserActivity closes; any other host
        // only gets the saved data and the toast.
        if (activity is MainActivity)
            (activity as MainActivity).showUserDataFragment()
        else if (activity is UserActivity)
            (activity as UserActivity).finish()

        // The activity was checked for null at the top, so this cast receives a real service.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
