/*
 * Shows a program's content through a HomeContentFragment declared in the layout, wrapped in a
 * pull-to-refresh view. The spinner starts at creation, each swipe asks the fragment to reload,
 * and the spinner stops when the fragment reports back through onLoadFinish. That loop only closes
 * if onCreate finds the fragment and registers this activity as its listener. Callers pass the
 * program id as an extra under EXTRA_PROGRAM_ID.
 */
package com.cydadex.radios.lared.activity

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.HomeContentFragment

class ProgramActivity : BaseActivity(), HomeContentFragment.LoadHomeListener {

    companion object {
        /**
         * Extra key for the program id; any reader of the id must use this same key.
         */
        val EXTRA_PROGRAM_ID  = "programId"

        fun newIntent(context: Context, programId: String): Intent {
            val intent = Intent(context, ProgramActivity::class.java)
            intent.putExtra(EXTRA_PROGRAM_ID, programId)
            return intent
        }
    }

    var homeContentFragment: HomeContentFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_notes)
        // The spinner is shown at once and is cleared only by onLoadFinish.
        swipeRefreshLayout.isRefreshing = true
        findViewById<SwipeRefreshLayout>(R.id.refresh_notes).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // If the fragment was not found, a swipe does nothing and the spinner stays on.
                homeContentFragment?.loadHome()
            }
        })

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Set back arrow color
        val backArrow = ContextCompat.getDrawable(this, R.drawable.arrow_back)
        // SRC_ATOP paints the accent colour over the arrow's opaque pixels and leaves its
        // transparent areas clear.
        backArrow?.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(backArrow)

        // as? yields null if the container holds another type or nothing. In that case no listener
        // is set and no load callback arrives.
        homeContentFragment = supportFragmentManager.findFragmentById(R.id.live_now_home_fragment) as? HomeContentFragment
        homeContentFragment?.loadHomeListener = this
    }

    /**
     * Home goes back; every other item is handled by BaseActivity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears the spinner after both the first load and swipe-triggered loads.
     */
    override fun onLoadFinish() {
        findViewById<SwipeRefreshLayout>(R.id.refresh_notes).isRefreshing = false
    }
}
