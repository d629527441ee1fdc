/*
 * Lets the user search for a location and pick one. Text in the toolbar field toggles the clear
 * button, and the search IME action sends the text to WeatherApiClient.getLocations. The response
 * replaces the contents of the list the adapter was built on, then refreshes the adapter.
 * Selecting a row passes that item's key to the listener stored in the companion object, hides the
 * keyboard and finishes. Because the listener is static, it can be set by a caller directly or
 * through the intent extra, and it outlives this activity.
 */
package com.cydadex.radios.lared.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.WeatherFragment
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.WeatherApiClient
import com.cydadex.radios.lared.network.api.model.LocationItem
import com.cydadex.radios.lared.view.adapter.LocationItemAdapter
import com.cydadex.radios.lared.view.decoration.SimpleDividerItemDecoration

class LocationActivity : BaseActivity(),LocationItemAdapter.OnLocationItemSelected  {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: LocationItemAdapter
    private lateinit var mToolbarClearButton: ImageButton
    private lateinit var mToolbarEdit: EditText


    /**
     * The adapter receives this same list instance, so searches must change it in place and not
     * reassign it, or the adapter would keep showing the old items.
     */
    private var mLocationItems: MutableList<LocationItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        val toolbar = findViewById<Toolbar>(R.id.location_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // A listener passed in the extras wins; without that extra the one the caller set stays.
        // An extra of another type fails this cast.
        listener = intent.extras?.getSerializable(
            WeatherFragment.EXTRA_LISTENER)
                as WeatherFragment.OnWeatherListener? ?: listener

        mToolbarEdit = findViewById(R.id.location_toolbar_edit)
        mToolbarClearButton = findViewById(R.id.location_toolbar_clear_button)
        mToolbarClearButton.setOnClickListener { mToolbarEdit.setText("") }
        mToolbarEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    return true
                }
                return false
            }
        })
        mToolbarEdit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Empty text hides the button and any character shows it. The clear button's
                // setText("") passes back through here and hides it again.
                mToolbarClearButton.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })

        mRecyclerView = findViewById(R.id.location_recycler_view)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addItemDecoration(SimpleDividerItemDecoration(this))
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager

        mAdapter = LocationItemAdapter(this, mLocationItems, this)
        mRecyclerView.adapter = mAdapter

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun performSearch() {
        val text = mToolbarEdit.text.toString()
        WeatherApiClient.getLocations(
            this,
            text,
            object : RequestEntityListListener<LocationItem> {
                override fun onResponse(entityList: List<LocationItem>) {
                    // Each response replaces the whole list, so an empty result empties the
                    // screen. onError does nothing, so earlier results stay visible.
                    mLocationItems.clear()
                    mLocationItems.addAll(entityList)
                    mAdapter.notifyDataSetChanged()
                }

                override fun onError(exception: RequestException) {

                }
            }
        )
    }

    override fun onLocationItemSelected(position: Int) {
        val item = mLocationItems[position]

        // A null key is sent as an empty string. With no listener set, the choice is dropped and
        // the activity still finishes.
        listener?.onLocationChangeClick(item.key ?: "")

        // The focused view supplies the window token for hiding the keyboard; with no focused view
        // the keyboard is left as it is.
        val view = currentFocus
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if(view != null)
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

        finish()
    }

    companion object {
        const val LOCATION_SELECT_RESULT = 200
        /**
         * Static, so it stays set after this activity finishes until something reassigns it.
         */
        var listener: WeatherFragment.OnWeatherListener? = null
        const val EXTRA_LOCATION_RESULT_KEY = "com.cydadex.radios.lared.activity.LocationActivity.EXTRA_LOCATION_RESULT_KEY"
    }
}
