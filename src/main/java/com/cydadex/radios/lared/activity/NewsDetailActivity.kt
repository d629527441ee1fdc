/*
 * Shows one news item by hosting a NoteDetailFragment in the news_detail_fragment container under
 * a fixed tag. Callers build the launching intent with newIntent, which stores the news id and
 * share URL as extras. onCreate inflates the layout, sets up the toolbar, then builds and commits
 * the fragment from those extras.
 */
package com.cydadex.radios.lared.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.NoteDetailFragment

class NewsDetailActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_NEWS_ID = "EXTRA_NEWS_ID"
        private const val EXTRA_SHARE_URL = "EXTRA_SHARE_URL"
        private const val NEWS_DETAIL_FRAGMENT_TAG = "NEWS_DETAIL_FRAGMENT_TAG"

        /**
         * Either argument may be null, and the fragment then receives null for that value.
         */
        fun newIntent(context: Context, newsId: String?, shareURL: String?): Intent {
            val intent = Intent(context, NewsDetailActivity::class.java)
            // setupFragment reads both extras back under these keys.
            intent.putExtra(EXTRA_NEWS_ID, newsId)
            intent.putExtra(EXTRA_SHARE_URL, shareURL)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_detail)
        setupToolBar()
        setupFragment()
    }

    private fun setupToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupFragment() {
        // Without extras no fragment is added and the container stays empty. replace runs on every
        // onCreate, so after recreation a new fragment built from the same extras takes the place
        // of any restored one.
        if (intent != null && intent.extras != null) {
            val newsId = intent.getStringExtra(EXTRA_NEWS_ID)
            val shareURL = intent.getStringExtra(EXTRA_SHARE_URL)
            val newsDetailFragment = NoteDetailFragment.newInstance(newsId, shareURL)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.news_detail_fragment, newsDetailFragment, NEWS_DETAIL_FRAGMENT_TAG)
            fragmentTransaction.commit()
        }
    }

    /**
     * Returns true for every item, so no item reaches the superclass handling; only the home item
     * triggers back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return true
    }
}
