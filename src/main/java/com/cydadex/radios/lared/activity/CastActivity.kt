/*
 * Adds Cast support on top of BaseActivity. onCreate checks Google Play services. On success,
 * initCast builds a cast-state listener. On a user-resolvable error, the resolution dialog is
 * shown at most once, and a RESULT_OK answer only sets a flag that onRestoreInstanceState later
 * turns into initCast. The cast-state listener and the session listener are added in onResume and
 * removed in onPause, only when GoogleApiUtils.isEnabled passes, and exceptions there are printed
 * and logged to Crashlytics. A cast state with devices shows a single-time introductory overlay on
 * the media route menu item that onCreateOptionsMenu sets up.
 */
package com.cydadex.radios.lared.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.cast.CastHelper
import com.cydadex.radios.lared.util.GoogleApiUtils

abstract class CastActivity : BaseActivity() {
    /**
     * Set only in onCreateOptionsMenu when the Google API is enabled. The overlay is anchored to
     * this item and shown only while the item is visible.
     */
    internal var mediaRouteMenuItem: MenuItem? = null

    private var mCastStateListener: CastStateListener? = null

    internal var mIntroductoryOverlay: IntroductoryOverlay? = null

    /**
     * Set by a RESULT_OK resolution result and cleared before initCast runs in
     * onRestoreInstanceState, so that cast setup happens once per resolution.
     */
    private var initCastAfterGoogleApiResolution: Boolean = false

    /**
     * Holds the activity itself, assigned in onCreate, and is read by the isEnabled checks in the
     * menu and lifecycle methods.
     */
    private var context: Context? = null
    private var askGoogleApiAvailability = true

    /**
     * Session events only drive the menu. Start, start failure and resume invalidate the options
     * menu so the cast button is rebuilt; the other events only log or do nothing.
     */
    private val sessionManagerListenerMenu = object : SessionManagerListener<Session> {
        override fun onSessionStarting(session: Session?) {
            Log.i(TAG, "Cast Started!")
        }

        override fun onSessionStarted(session: Session?, sessionId: String) {
            invalidateOptionsMenu()
            Log.i(TAG, "Cast Started!")
        }

        override fun onSessionStartFailed(session: Session?, error: Int) {
            Log.i(TAG, "Cast Failed!")
            invalidateOptionsMenu()
        }

        override fun onSessionEnding(session: Session?) {
            Log.i(TAG, "Session onSessionEnding!")
        }

        override fun onSessionResumeFailed(session: Session?, error: Int) {

        }


        override fun onSessionResumed(session: Session?, wasSuspended: Boolean) {
            invalidateOptionsMenu()

        }

        override fun onSessionResuming(session: Session?, sessionId: String) {
        }

        override fun onSessionEnded(session: Session?, error: Int) {
            Log.i(TAG, "Session Ended!")
        }

        override fun onSessionSuspended(session: Session?, reason: Int) {

        }
    }

    private var mMediaRouteButton: MediaRouteButton? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        checkGoogleApiAvailability()
        mMediaRouteButton = this.findViewById(R.id.media_route_menu_item) as MediaRouteButton?
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_chromecast, menu)
        // Without the Google API, the inflated cast item gets no route button and
        // mediaRouteMenuItem keeps its previous value, null at first, so no overlay can be shown.
        if(GoogleApiUtils.isEnabled(context)) {
            mMediaRouteButton = this.findViewById(R.id.media_route_menu_item) as MediaRouteButton?
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton)
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this activity's resolution request is handled. RESULT_OK just sets a flag, and cast
        // setup is deferred to onRestoreInstanceState.
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            if (resultCode == RESULT_OK) {
                Log.i(TAG, "Google Api Enabled after Resolution!")
                initCastAfterGoogleApiResolution = true
            } else Log.i(TAG, "Google Api NOT Enabled after Resolution!")
        }

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Both conditions must hold: the flag from onActivityResult and a passing isEnabled check
        // at the time of restore.
        if (GoogleApiUtils.isEnabled(context) && initCastAfterGoogleApiResolution) {
            initCastAfterGoogleApiResolution = false
            initCast()
        }
    }


    override fun onResume() {
        super.onResume()
        if(GoogleApiUtils.isEnabled(context)) {
            try {
                // addCastListener registers nothing until initCast has created the listener, so
                // only the session listener is added before that.
                addCastListener()
                CastHelper.getSessionManager(this)?.addSessionManagerListener(sessionManagerListenerMenu)
            } catch (e:Exception) {
                trackError(e)
            }
        }
    }

    private fun addCastListener() {
        CastContext.getSharedInstance(this)?.let { castContext ->
            mCastStateListener?.let { castContext.addCastStateListener(it) }
        }
    }

    /**
     * The exception is swallowed after printing its stack trace; Crashlytics receives only a log
     * line of "error" followed by the message.
     */
    private fun trackError(e:Exception) {
        e.printStackTrace()

        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("error" + e.message)
    }

    override fun onPause() {
        super.onPause()
        if(GoogleApiUtils.isEnabled(context)) {
            try {
                // Removes the same listener instance that onResume added, which keeps each add
                // paired with a remove across resume and pause.
                mCastStateListener?.let { CastContext.getSharedInstance(this).removeCastStateListener(it) }

                CastHelper.getSessionManager(this)?.removeSessionManagerListener(sessionManagerListenerMenu)
            } catch (e:Exception) {
                trackError(e)
            }
        }
    }


    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With the Google API enabled, key events go to the cast context first. Normal dispatch
        // runs only if the cast context returns false, through the || short-circuit.
        return if(GoogleApiUtils.isEnabled(this))
            CastContext.getSharedInstance(this)
                .onDispatchVolumeKeyEventBeforeJellyBean(event) || super.dispatchKeyEvent(event)
        else
            super.dispatchKeyEvent(event)
    }

    private fun checkGoogleApiAvailability() {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)

        Log.i(TAG, "onCreate: Status= " + googleApiAvailability.getErrorString(status))
        // There are three outcomes. SUCCESS runs initCast at once. A resolvable error shows the
        // dialog with request code 1002, once per instance. Any other status leaves cast
        // uninitialized, with no listener.
        if (status == ConnectionResult.SUCCESS) {
            initCast()
        } else if (askGoogleApiAvailability && googleApiAvailability.isUserResolvableError(status)) {
            askGoogleApiAvailability = false
            val dialog = googleApiAvailability.getErrorDialog(this, status, PLAY_SERVICES_RESOLUTION_REQUEST)
            dialog?.show()
        }
    }

    private fun initCast() {
        mCastStateListener = object : CastStateListener {
            override fun onCastStateChanged(newState: Int) {
                // Every state except NO_DEVICES_AVAILABLE, for example CONNECTING or CONNECTED,
                // tries the overlay; setSingleTime limits how often the overlay actually appears.
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showIntroductoryOverlay()
                }
            }
        }
    }

    private fun showIntroductoryOverlay() {
        // Any earlier overlay is removed first, so two overlays never stack.
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay!!.remove()
        }
        if (mediaRouteMenuItem != null && mediaRouteMenuItem!!.isVisible) {
            // Show the cast overlay once the menu item has been laid out
            Handler().post {
                // The item is read again inside the posted block because it may have changed or
                // become null before the block runs.
                mediaRouteMenuItem?.let { item ->
                    mIntroductoryOverlay = IntroductoryOverlay.Builder(this, item)
                        .setSingleTime()
                        .setOnOverlayDismissedListener { mIntroductoryOverlay = null }
                        .build()
                    mIntroductoryOverlay?.show()
                }
            }
        }
    }


    companion object {
        private val TAG = CastActivity::class.java.simpleName
        /**
         * Pairs getErrorDialog with the requestCode check in onActivityResult.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 1002
    }

}
