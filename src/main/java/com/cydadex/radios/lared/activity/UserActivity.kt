/*
 * Hosts the user screen with a toolbar whose up arrow is tinted in the accent colour. The caller's
 * email arrives as an extra and is written to LoginFragment.email. That value is set on the
 * fragment class, not passed to a fragment instance.
 */
package com.cydadex.radios.lared.activity

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.login.LoginFragment

class UserActivity: BaseActivity() {

    companion object {
        /**
         * Reuses the platform EXTRA_EMAIL key. newIntent stores a single String under it, and
         * onCreate reads it back with getString.
         */
        val EXTRA_EMAIL  = Intent.EXTRA_EMAIL

        fun newIntent(context: Context, email: String?): Intent {
            val intent = Intent(context, UserActivity::class.java)
            intent.putExtra(EXTRA_EMAIL, email)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            // Set back arrow color
            val backArrow = ContextCompat.getDrawable(this, R.drawable.arrow_back)!!
            backArrow.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
            it.setHomeAsUpIndicator(backArrow)
        }

        // With no extras or no value under the key, email is null and LoginFragment.email is
        // overwritten with null.
        val email = intent?.extras?.getString(UserActivity.EXTRA_EMAIL)
        LoginFragment.email = email

    }

}
