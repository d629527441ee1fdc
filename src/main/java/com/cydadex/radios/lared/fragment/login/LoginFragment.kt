/*
 * Email and password login screen that extends FacebookLoginFragment, so the same layout also
 * offers the Facebook button. onCreate obtains the activity-scoped UserViewModel. onCreateView
 * prefills the email field, mirrors later edits into the model, and wires both the accept button
 * and the keyboard Done action to validation followed by login. login sends the credentials
 * through LoginApiClient and passes a returned Token to the inherited userLoginSuccess.
 */
package com.cydadex.radios.lared.fragment.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.dialog.ProgressDialogFragment
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.LoginApiClient
import com.cydadex.radios.lared.network.api.model.Person
import com.cydadex.radios.lared.network.api.model.Token
import com.cydadex.radios.lared.view.model.UserViewModel

class LoginFragment : FacebookLoginFragment() {

    private var user: EditText? = null
    private var password: EditText? = null
    /**
     * Scoped to the activity, so other fragments of the same activity see the email typed here.
     */
    private lateinit var model: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.instance.trackPageView("Pantalla Login", "")
        // Creating this fragment without an activity fails immediately instead of leaving the
        // model uninitialized.
        model = activity?.let { ViewModelProviders.of(it).get(UserViewModel::class.java) } ?: throw Exception("Invalid Activity")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        user = view.findViewById(R.id.user)
        setupFacebookLogin(view)
        // The prefill happens before the watcher is added, so it is not pushed into the model. An
        // email given to newInstance wins over the shared one.
        user?.setText(arguments?.getString(Intent.EXTRA_EMAIL) ?: email)
        user?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each edit writes the full current text, so the model always holds the latest
                // email.
                model.getEmail().setValue(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        password = view.findViewById(R.id.password)
        view.findViewById<Button>(R.id.accept_button).setOnClickListener {
            if (validateInputs()) {
                login()
            }
        }

        password?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done is consumed even when validation fails; any other action returns false and
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInputs()) {
                        login()
                    }
                    return true
                }
                return false
            }
        })

        return view
    }

    private fun login() {
        val userPerson = Person()
        // The text of the email field becomes the user name stored after login.
        userPerson.userName = user!!.text.toString()

        // This dialog is a local, not facebookProgressDialog, so dismissFacebookProgress never
        // closes it.
        val progressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.entering))
        progressDialogFragment.show(fragmentManager!!, "")
        LoginApiClient.loginWithPasswordCredentials(activity, userPerson.userName?: "", password!!.text.toString(), object : RequestEntityListener<Token> {
            override fun onResponse(entity: Token) {
                if (!isAdded) return

                progressDialogFragment.dismissAllowingStateLoss()

                if (activity !== null) {
                    userLoginSuccess(entity, userPerson)
                }
            }

            override fun onError(exception: RequestException) {
                if (!isAdded) return
                progressDialogFragment.dismissAllowingStateLoss()
                // Dismissing is allowed after the state is saved, but showing a new dialog is not,
                // so the error dialog is skipped in that case.
                if (isStateSaved) return
                val dialog = SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK, getString(R.string.error_login_title), getString(R.string.error_login_message))
                dialog.show(fragmentManager!!, "")
            }
        })
    }

    private fun validateInputs(): Boolean {
        var isValid = true
        // Both fields are checked before returning, so two empty fields show both errors at once
        // and the result is false; whitespace-only input counts as filled.
        if (user!!.text.toString() == "") {
            isValid = false
            user!!.error = getString(R.string.user_required)
        }

        if (password!!.text.toString() == "") {
            isValid = false
            password!!.error = getString(R.string.password_required)
        }
        return isValid
    }

    companion object {

        /**
         * One value shared by every instance, read only when the fragment's arguments carry no
         * email.
         */
        var email: String? = null

        fun newInstance(): LoginFragment {
            return LoginFragment()
        }

        fun newInstance(email: String?): LoginFragment {
            // A null email leaves the argument null, so onCreateView falls back to the shared
            // email.
            val bundle = Bundle().apply {
                putString(Intent.EXTRA_EMAIL, email)
            }
            val fragment = LoginFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
