package com.cydadex.radios.lared.util

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import com.cydadex.radios.lared.receiver.NetworkReceiver

/**
 * Job scheduled by SimplePlayerActivity. From Android 7 a manifest receiver no longer gets
 * CONNECTIVITY_ACTION, so while this job runs it keeps a NetworkReceiver registered at runtime.
 */
class NetworkSchedulerService : JobService() {

    private var networkReceiver: NetworkReceiver? = null

    /**
     * Returns true: the job stays running, and with it the receiver, until onStopJob.
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        Log.i(TAG, "onStartJob")
        if (networkReceiver == null) {
            val receiver = NetworkReceiver()
            @Suppress("DEPRECATION")
            registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            networkReceiver = receiver
        }
        return true
    }

    /**
     * Returns true so the system schedules the job again and the receiver comes back.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        Log.i(TAG, "onStopJob")
        unregisterNetworkReceiver()
        return true
    }

    override fun onDestroy() {
        unregisterNetworkReceiver()
        super.onDestroy()
    }

    private fun unregisterNetworkReceiver() {
        networkReceiver?.let { unregisterReceiver(it) }
        networkReceiver = null
    }

    companion object {
        private val TAG = NetworkSchedulerService::class.java.simpleName
    }
}
