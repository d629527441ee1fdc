package com.cydadex.radios.lared.activity

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.LiveNowFragment
import com.cydadex.radios.lared.fragment.SimplePlayerFragment
import com.cydadex.radios.lared.fragment.login.LoginFragment
import com.cydadex.radios.lared.fragment.login.UserDataFragment
import com.cydadex.radios.lared.network.api.model.Streaming
import com.cydadex.radios.lared.player.AudioNoteManager
import com.cydadex.radios.lared.player.StreamingService
import com.cydadex.radios.lared.util.NetworkSchedulerService

/**
 *
 * Activity that implements the following functionality:
 *
 *  * Loads the [SimplePlayerFragment].
 *  * Schedules the [NetworkSchedulerService] job on Lollipop and above.
 *  * Starts/stops streaming through the [StreamingService].
 *  * Updates the [LiveNowFragment] play/stop state when the service connects or broadcasts a stop.
 *
 */
open class SimplePlayerActivity : CastActivity(), SimplePlayerFragment.OnLiveNowListener {

    private var mStreaming: Streaming? = null
    private var mStreamingService: StreamingService? = null
    private var mBound: Boolean = false

    /**
     * mBound is set when bindService succeeds, so onStop unbinds a binding that has not connected yet
     * too.
     */
    protected var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mStreamingService = (service as StreamingService.StreamingBinder).getService()
            mBound = true

            mStreamingService?.let {
                // Brings the fragment in line with the service, since the fragment was created
                // before any binding.
                updateLiveNowFragment(it.isPlaying)
            }
            // Fetched after each connection because the id is handed to the bound service.
            setDeviceId()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mBound = false
        }
    }

    private val mIntentFilterReceiver = IntentFilter()

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The host lends its context to the audio-note player, and its UI thread to the time ticker.
        AudioNoteManager.instance.context = this

        var fromNotificaction = false
        if (intent != null && intent.extras != null) {
            // Launches flagged with FROM_NOTIFICATION skip app-start tracking.
            fromNotificaction = intent.getBooleanExtra(SimplePlayerActivity.FROM_NOTIFICATION, false)
        }

        if (!fromNotificaction) {
            AnalyticsManager.instance.trackAppStart(this)
        }

        checkVersionUpdate()

        scheduleJob()

        // On first creation the service is not bound yet, so isPlaying is false here. The real
        // state arrives in onServiceConnected.
        val fragment = SimplePlayerFragment.newInstance(isPlaying)
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment, MAIN_FRAGMENT_CONTENT_TAG).commit()
    }

    private fun scheduleJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The job always uses id 0, so scheduling again replaces the pending job. It waits at
            // least 1000 ms and needs charging and any network. The 2000 ms override deadline lets
            // it run even when those constraints are unmet.
            val job = JobInfo.Builder(0, ComponentName(this, NetworkSchedulerService::class.java))
                    .setRequiresCharging(true)
                    .setMinimumLatency(1000)
                    .setOverrideDeadline((2 * 1000).toLong())
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build()
            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(job)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        mIntentFilterReceiver.addAction("com.cydadex.radios.lared.action.STREAMING_ACTION")
        // The receiver is live only between onStart and onStop. Stop broadcasts sent while stopped
        // are missed, but the state is resynced on the next connection.
        registerReceiver(mStreamingReceiver, mIntentFilterReceiver)

        val intent = Intent(this, StreamingService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not already running.
        mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // the guard.
        if (mBound) {
            unbindService(mConnection)
            mBound = false
        }
        mIntentFilterReceiver.addAction("com.cydadex.radios.lared.action.STREAMING_ACTION")
        // Must be balanced with the registerReceiver call in onStart.
        unregisterReceiver(mStreamingReceiver)
    }

    fun showLoginFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, LoginFragment.newInstance()).commit()
    }

    fun showUserDataFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, UserDataFragment.newInstance()).commit()
    }

    /**
     * Ask the service if the media player is streaming..
     *
     * @return true if the service is currently playing the selected stream, false otherwise.
     */
    val isPlaying: Boolean
        get() = mStreamingService != null && mStreamingService!!.isPlaying

    private fun startStreaming(streaming: Streaming) {
        // While unbound, isPlaying is false, so a start request is always sent.
        if (!isPlaying) {
            startService(StreamingService.newIntentStart(this, streaming))
        }
    }

    private fun stopStreaming() {
        if (isPlaying) {
            // While unbound, isPlaying is false, so no stop request is sent.
            startService(StreamingService.newIntentStop(this))
        }
    }

    /**
     * [SimplePlayerFragment.OnLiveNowListener] callbacks.
     */
    override fun onLiveNowPlay() {
        // Play does nothing until onLiveNowStreamingChanged has supplied a stream.
        mStreaming?.let {
            startStreaming(it)
        }
    }

    override fun onLiveNowStop() {
        stopStreaming()
    }

    override fun onLiveNowStreamingChanged(streaming: Streaming?) {
        // A null value makes later play requests do nothing.
        mStreaming = streaming
    }

    /**
     * This function updated the [LiveNowFragment] if it's been called after the Service is bound, this should
     * be called from the OnServiceConnected callback. Also, if the Service sends and action, this function is
     * called in response of a broadcast.
     *
     * @param isPlaying Start/stop action from the [Service]
     */
    private fun updateLiveNowFragment(isPlaying: Boolean) {
        val fragment = supportFragmentManager.findFragmentByTag(MAIN_FRAGMENT_CONTENT_TAG)
        if (fragment is LiveNowFragment) {
            fragment.setIsPlaying(isPlaying)
        }
    }

    /**
     * BroadcastReceiver for streaming actions in [StreamingService].
     */
    private val mStreamingReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.cydadex.radios.lared.action.STREAMING_ACTION") {
                // Only the stop flag is handled here. The playing state is set to true only
                // through onServiceConnected.
                if (intent.getBooleanExtra("ar.com.fmuna.action.STOP", false)) {
                    Log.d(TAG, "Broadcast stop action received.")
                    updateLiveNowFragment(false)
                }
            }
        }
    }

    private fun setDeviceId() {
        // getAdvertisingIdInfo must not run on the main thread, so it runs on a background thread.
        Thread(object : Runnable {
            override fun run() {
                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // adInfo stays null if the advertising id lookup failed.
                if (adInfo != null) {
                    // The service may have disconnected by now. The null-safe call then drops the
                    // id.
                    mStreamingService?.setDeviceId(adInfo.id)
                }
            }
        }).start()
    }

    companion object {

        private val TAG = MainActivity::class.java.simpleName
        private const val MAIN_FRAGMENT_CONTENT_TAG = "com.cydadex.radios.lared.MAIN_FRAGMENT_CONTENT_TAG"
        const val FROM_NOTIFICATION = "fromNotificaction"
    }
}
