/*
 * Shows the outcome of a trivia game the user has finished and collects their name and email to
 * submit it. onCreate loads the trivia from PreferencesManager into the shared trivia field.
 * setupViews then draws the per-question list, the images and the elapsed time, and picks one of
 * two panels by wasSentResult. In the send panel, text watchers call validateInputs, which enables
 * or disables the send button. sendData saves the entered details, posts a TriviaResult through
 * TriviaApiClient and, on success, marks the trivia as sent and switches to the thanks panel,
 * after which back navigation is allowed.
 */
package com.cydadex.radios.lared.activity.trivia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.dialog.ProgressDialogFragment
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.TriviaApiClient
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.network.api.model.trivia.TriviaResult
import com.cydadex.radios.lared.util.ImageWrapper
import com.cydadex.radios.lared.view.adapter.TriviaOptionsCountAdapter

import java.util.HashMap
import java.util.concurrent.TimeUnit

class TriviaResultsActivity : AppCompatActivity() {

    /**
     * Nullable, so every use goes through safe calls; a null trivia leaves the dependent views
     * unset and makes the toString calls in sendData and trackResults produce "null".
     */
    var trivia: Trivia? = null
    /**
     * Elapsed time in the format the request expects; it stays empty when either date is missing
     * and is then sent empty by sendData and trackResults.
     */
    var endpointTimeFormat = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trivia_results)
        trivia = PreferencesManager.getTrivia()
        setupViews()
    }

    fun setupViews() {
        setupOptionsCount()
        ImageWrapper.load(
            this,
            trivia?.background?.url,
            findViewById(R.id.triviaBackground)
        )
        ImageWrapper.load(this, trivia?.topLogo?.url, findViewById(R.id.logoTopRight))
        findViewById<TextView>(R.id.termsAndConditions).setOnClickListener {
            trivia?.termsAndConditions?.let {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                startActivity(browserIntent)
            }
        }
        val initDate = trivia?.startDate
        val endDate = trivia?.endDateMs
        if (initDate != null && endDate != null) {
            // Example: 12345 ms gives timeSeconds 12 and a remainder of 345, so s is "12" and ms
            // is "345". Seconds are not wrapped into minutes, so 75000 ms gives "75" and "000";
            // %02d only pads short values.
            val time = endDate - initDate.time
            val timeSeconds = TimeUnit.MILLISECONDS.toSeconds(time)
            val ms = String.format("%03d", (time - TimeUnit.SECONDS.toMillis(timeSeconds)))
            val s = String.format("%02d", timeSeconds)
            // The same s and ms feed two strings: total_time_param for the request and analytics,
            // timer for the on-screen label.
            endpointTimeFormat = getString(R.string.total_time_param, s, ms)
            findViewById<TextView>(R.id.timeTextView).text = getString(R.string.timer, s, ms)
        }

        // wasSentResult is set and persisted by sendData on success, so reopening after a
        // successful send goes straight to the thanks panel.
        if (trivia?.wasSentResult == true) {
            setupResults()
        } else {
            setupSendData()
        }

    }

    /**
     * Both enableButton and disableButton set the enabled flag and the text colour together;
     * validateInputs is their only caller.
     */
    fun enableButton() {
        findViewById<Button>(R.id.sendButton).isEnabled = true
        findViewById<Button>(R.id.sendButton).setTextColor(
            ContextCompat.getColor(
                this@TriviaResultsActivity, R.color.white
            )
        )
    }

    fun disableButton() {
        findViewById<Button>(R.id.sendButton).isEnabled = false
        findViewById<Button>(R.id.sendButton).setTextColor(
            ContextCompat.getColor(
                this@TriviaResultsActivity, R.color.darkGray
            )
        )
    }

    /**
     * Hides the form and shows the name and email stored on trivia; goLive just finishes, which
     * onBackPressed would also allow at this point.
     */
    fun setupResults() {
        findViewById<LinearLayout>(R.id.sendResultsLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.thanksLayout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.completedEmail).text = trivia?.email
        findViewById<TextView>(R.id.completedName).text = trivia?.userName
        findViewById<Button>(R.id.goLive).setOnClickListener {
            finish()
        }
    }

    fun setupSendData() {
        findViewById<LinearLayout>(R.id.sendResultsLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.thanksLayout).visibility = View.GONE
        // Every edit in either field revalidates, so the button state always follows the current
        // text.
        findViewById<EditText>(R.id.nameAndLastName).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validateInputs()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Next on the name field moves focus to the email field; other actions are left to the
        // default handling.
        findViewById<EditText>(R.id.nameAndLastName).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                findViewById<EditText>(R.id.email).requestFocus()
                handled = true
            }
            handled
        }
        findViewById<EditText>(R.id.email).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                validateInputs()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.email).setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            // Done submits only valid input, but the action is consumed either way, so an invalid
            // entry does not fall through to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (validateInputs()) {
                    sendData()
                }
                handled = true
            }
            handled
        }
        // Unlike the Done action, this path does not call validateInputs itself; it relies on the
        // enabled state last set by validateInputs.
        findViewById<Button>(R.id.sendButton).setOnClickListener {
            sendData()
        }
    }

    fun sendData() {
        // Name and email are saved to preferences before the request, so they are kept even when
        // the send fails.
        trivia?.userName = findViewById<EditText>(R.id.nameAndLastName).text.toString()
        trivia?.email = findViewById<EditText>(R.id.email).text.toString()
        PreferencesManager.saveTrivia(trivia)
        val progressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.sending_data))
        // Dismissed in both callbacks below, so exactly one of them closes it.
        progressDialogFragment.show(supportFragmentManager, "")
        val triviaResult = TriviaResult()
        // Safe call followed by toString, so a null trivia is sent as the text "null" rather than
        // failing.
        triviaResult.rightAnswerCount = trivia?.getRightAnswersCount().toString()
        triviaResult.email = findViewById<EditText>(R.id.email).text.toString()
        triviaResult.name = findViewById<EditText>(R.id.nameAndLastName).text.toString()
        triviaResult.triviaId = trivia?.id.toString()
        triviaResult.triviaTitle = trivia?.title
        triviaResult.time = endpointTimeFormat
        TriviaApiClient.sendResults(this, triviaResult, object :
            RequestEntityListener<TriviaResult> {
            override fun onResponse(entity: TriviaResult) {
                // Hides the keyboard before the form is swapped for the thanks panel.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
                progressDialogFragment.dismiss()
                trackResults()
                Toast.makeText(
                    this@TriviaResultsActivity,
                    getString(R.string.data_sent),
                    Toast.LENGTH_SHORT
                ).show()
                // The flag is persisted and set in memory before setupResults, so from here on
                // onBackPressed lets the user leave.
                PreferencesManager.updateTriviaWasSentResult()
                trivia?.wasSentResult = true
                setupResults()
            }

            // On failure the form stays visible with the entered text, so the user can send again.
            override fun onError(exception: RequestException) {
                progressDialogFragment.dismiss()
                SimpleDialogFragment.newInstance(
                    SimpleDialogFragment.TYPE_OK,
                    getString(R.string.error_trying_to_send)
                ).show(
                    supportFragmentManager, ""
                )
            }
        })
    }

    /**
     * Sends the same fields as the request, except that a null title becomes an empty string here.
     */
    fun trackResults() {
        val params = HashMap<String, String>()
        params["rightAnswerCount"] = trivia?.getRightAnswersCount().toString()
        params["email"] = findViewById<EditText>(R.id.email).text.toString()
        params["name"] = findViewById<EditText>(R.id.nameAndLastName).text.toString()
        params["triviaId"] = trivia?.id.toString()
        params["triviaTitle"] = trivia?.title.orEmpty()
        params["time"] = endpointTimeFormat
        AnalyticsManager.instance.trackEvent("trivia_results", params)
    }

    /**
     * Shows quizList as a horizontal row; when quizList is null no adapter is attached and the
     * list stays empty.
     */
    fun setupOptionsCount() {
        findViewById<RecyclerView>(R.id.optionsCountRecyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        trivia?.quizList?.let {
            val adapter = TriviaOptionsCountAdapter(it, this)
            findViewById<RecyclerView>(R.id.optionsCountRecyclerView).adapter = adapter
        }
    }

    /**
     * Returns true only for a non-empty name and an email matching Patterns.EMAIL_ADDRESS; a name
     * of only spaces passes. Each call also updates the send button state.
     */
    fun validateInputs(): Boolean {
        var isValid = true
        val username: String = findViewById<EditText>(R.id.nameAndLastName).text.toString()
        val email: String = findViewById<EditText>(R.id.email).text.toString()
        if (username == "") {
            isValid = false
        }
        if (email == "" || !Patterns.EMAIL_ADDRESS.matcher(
                findViewById<EditText>(R.id.email).text.toString()
            ).matches()
        ) {
            isValid = false
        }

        if (isValid) {
            enableButton()
        } else {
            disableButton()
        }
        return isValid
    }

    // Back navigation is blocked until the results have been sent
    override fun onBackPressed() {
        if (trivia?.wasSentResult == true) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Carries no extras, because onCreate reads the trivia from preferences.
         */
        fun newInstance(context: Context): Intent {
            return Intent(context, TriviaResultsActivity::class.java)
        }
    }
}
