/*
 * Shows a trivia's artwork and terms link before play, with the Trivia passed as a serializable
 * extra in the launching intent. The start button closes this screen and opens TriviaActivity with
 * the same trivia.
 */
package com.cydadex.radios.lared.activity.trivia

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.util.ImageWrapper

class TriviaTermsActivity : AppCompatActivity() {

    /**
     * Set in onCreate from the TRIVIA_PARAM extra; if the extra is missing, the cast throws, so
     * launch through newInstance.
     */
    lateinit var trivia: Trivia

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trivia_terms)
        intent?.let {
            trivia = it.getSerializableExtra(TRIVIA_PARAM) as Trivia
        }
        setupViews()
    }

    fun setupViews() {
        ImageWrapper.load(
            this,
            trivia.background?.url,
            findViewById(R.id.background)
        )
        ImageWrapper.load(this, trivia.startLogo?.url, findViewById(R.id.logo))
        ImageWrapper.load(this, trivia.miscBottom?.url, findViewById(R.id.miscBottom))
        ImageWrapper.load(this, trivia.miscTop?.url, findViewById(R.id.miscTop))
        // The link opens only when termsAndConditions is not null.
        findViewById<TextView>(R.id.termsAndConditions).setOnClickListener {
            trivia.termsAndConditions?.let {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                startActivity(browserIntent)
            }
        }
        findViewById<Button>(R.id.startButton).setOnClickListener {
            // Finishing first removes this screen from the back stack, so leaving TriviaActivity
            // does not return here.
            finish()
            startActivity(
                TriviaActivity.newInstance(this, trivia)
            )
        }
    }

    companion object {
        fun newInstance(context: Context, trivia: Trivia): Intent {
            val intent = Intent(context, TriviaTermsActivity::class.java)
            // onCreate reads the extra back under the same TRIVIA_PARAM key.
            intent.putExtra(TRIVIA_PARAM, trivia)
            return intent
        }
    }
}
