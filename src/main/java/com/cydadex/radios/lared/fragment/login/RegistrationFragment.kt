/*
 * Collects a username, password, first name and last name, and submits them through two chained
 * network requests. onCreate gets the activity-scoped UserViewModel and copies each email it emits
 * into the username field. onCreateView binds the four fields and the accept button. Pressing
 * accept runs validateInputs, and only when it passes does register fetch a client token, store
 * it, then send a Person built from the fields. One progress dialog covers both requests, and a
 * result dialog follows the second one.
 */
package com.cydadex.radios.lared.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.dialog.ProgressDialogFragment
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.LoginApiClient
import com.cydadex.radios.lared.network.api.model.Person
import com.cydadex.radios.lared.network.api.model.Token
import com.cydadex.radios.lared.view.model.UserViewModel

class RegistrationFragment : FacebookLoginFragment() {

    /**
     * These are null until onCreateView assigns them, which is why the email observer and
     * validateInputs reach them through safe calls or `!!`.
     */
    private var user: EditText? = null
    private var password: EditText? = null
    private var name: EditText? = null
    private var lastName: EditText? = null

    private lateinit var model: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.instance.trackPageView("Pantalla Registro", "")

        val activity = activity
        // Scoping the provider to the activity means every fragment in that activity gets the same
        // UserViewModel and the same email. A detached fragment throws here instead of running
        // without a model.
        model = activity?.let {
            ViewModelProviders.of(it).get(UserViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        // The observer is registered against the fragment itself, and each value overwrites
        // whatever is typed in the username field. If a value arrives before onCreateView, the
        // safe call drops it.
        model.email.observe(this, Observer { s: String? ->
            user?.setText(s)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_registration, container, false)
        setupFacebookLogin(view)

        user = view.findViewById(R.id.username)
        password = view.findViewById(R.id.password)
        name = view.findViewById(R.id.name)
        lastName = view.findViewById(R.id.last_name)

        val acceptButton: Button = view.findViewById(R.id.accept_button)
        // Validation runs on every tap, so a tap with any empty field sends no request.
        acceptButton.setOnClickListener {
            if (validateInputs()) {
                register()
            }
        }

        return view
    }

    /**
     * The progress dialog is shown before the first request. It is dismissed on each of the three
     * callback paths, so every outcome of the chain clears it.
     */
    private fun register() {
        val progressDialog = ProgressDialogFragment.newInstance(getString(R.string.registration_in_progress))
        progressDialog.show(fragmentManager!!, "")

        LoginApiClient.loginWithClientCredentials(activity, object : RequestEntityListener<Token> {
            override fun onResponse(entity: Token) {
                // The client token is stored before registerUser is issued, so the second request
                // starts only after the save.
                PreferencesManager.saveClientToken(entity)

                // The fields are read when the token arrives, not when accept was tapped. Edits
                // made while the token request is in flight are therefore what gets sent.
                val newPerson = Person()
                newPerson.firstName = name!!.text.toString()
                newPerson.password = password!!.text.toString()
                newPerson.lastName = lastName!!.text.toString()
                newPerson.userName = user!!.text.toString()

                LoginApiClient.registerUser(activity, newPerson, object : RequestEntityListener<String> {
                    override fun onResponse(entity: String) {
                        // The answer may come after the screen was left or its state saved.
                        progressDialog.dismissAllowingStateLoss()
                        // Dismissal comes before this check, so the spinner is cleared even when
                        // no result dialog can be shown. In that case the result is dropped
                        // silently.
                        if (!isAdded || isStateSaved) return

                        val dialog = SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK,
                                getString(R.string.register_success),
                                getString(R.string.email_confirmation))
                        dialog.show(fragmentManager!!, "")
                    }

                    override fun onError(exception: RequestException) {
                        progressDialog.dismissAllowingStateLoss()
                        if (!isAdded || isStateSaved) return
                        val dialog = SimpleDialogFragment.newInstance(SimpleDialogFragment.TYPE_OK,
                                getString(R.string.error_title),
                                getString(R.string.register_error))
                        dialog.show(fragmentManager!!, "")
                    }
                })
            }

            // When the token request fails, only the spinner closes: no registration is attempted
            // and no message is shown.
            override fun onError(exception: RequestException) {
                progressDialog.dismissAllowingStateLoss()
            }

        })
    }

    /**
     * All four fields are checked without stopping at the first failure, so each empty field gets
     * its own error in one pass. For example, an empty password and an empty last name both get
     * errors and the method returns false. Text with only spaces passes, because it is compared to
     * "" untrimmed.
     */
    private fun validateInputs(): Boolean {
        var valid = true

        if (user!!.text.toString() == "") {
            valid = false
            user?.error = getString(R.string.user_required)
        }
        if (password!!.text.toString() == "") {
            valid = false
            password?.error = getString(R.string.password_required)
        }
        if (name!!.text.toString() == "") {
            valid = false
            name?.error = getString(R.string.name_required)
        }
        if (lastName!!.text.toString() == "") {
            valid = false
            lastName?.error = getString(R.string.last_name_required)
        }

        return valid
    }


    /**
     * No arguments are taken; the email reaches this screen through the shared UserViewModel
     * instead.
     */
    companion object {
        fun newInstance(): RegistrationFragment {
            return RegistrationFragment()
        }
    }
}
