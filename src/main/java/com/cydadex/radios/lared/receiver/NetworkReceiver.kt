/*
 * Responds to connectivity broadcasts. When the connection type differs from the last one this
 * instance saw, it sends a player event through EventBusSenderManager. When the device is
 * connected, it retries playback that failed because the connection was lost, then refreshes the
 * public IP. State shared with other code lives in the companion: lastIp, exposed as a plain
 * static field through @JvmField, and the onRestartConnectivity listener, which is assigned from
 * outside.
 */
package com.cydadex.radios.lared.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.cydadex.radios.lared.EventBusSenderManager
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.IpApiClient
import com.cydadex.radios.lared.util.AppSharedPref
import com.cydadex.radios.lared.util.ConnectivityUtil
import com.cydadex.radios.lared.util.NetworkUtil

class NetworkReceiver : BroadcastReceiver() {

    /**
     * The type is captured when the receiver is constructed, so the first broadcast is compared
     * against that value.
     */
    private var lastConnection: String = ConnectivityUtil.getConnectionType()

    companion object {
        private val TAG = NetworkReceiver::class.java.simpleName
        @JvmField
        var lastIp = "no-ip"
        var onRestartConnectivity: OnRestartConnectivity? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityUtil.getConnectionType() != lastConnection) {
            lastConnection = ConnectivityUtil.getConnectionType()
            EventBusSenderManager.sendPlayerEvent("Connection changed to: $lastConnection")
        }
        val isConnected = NetworkUtil.isConnected(context)
        if (isConnected) {
            Log.i(TAG, "Is Connected, si fallo intentamos reproducir devuelta")
            onConnected(context)
        } else {
            Log.i(TAG, "No Connected, no hacemos nada")
        }
    }

    private fun onConnected(context: Context) {
        // Retry playback if it failed when the connection was lost
        val sharedPref = AppSharedPref(context)
        if (sharedPref.isFailOnLostConnection) {
            // The flag is cleared before the callback, so later broadcasts do not retry again
            // until the flag is set again. If no listener is set, the flag is still cleared.
            sharedPref.isFailOnLostConnection = false
            onRestartConnectivity?.onRestartConnectivity()
        }

        // Remember the current public IP
        IpApiClient.getPublicIp(object:  RequestEntityListener<String> {
            // A successful lookup overwrites lastIp, and any error resets it to "no-ip".
            override fun onResponse(entity: String) {
                lastIp = entity
            }

            override fun onError(exception: RequestException) {
                lastIp = "no-ip"
            }
        })
    }

    /**
     * Implemented by whoever assigns onRestartConnectivity, to restart playback once connectivity
     * returns.
     */
    interface OnRestartConnectivity {
        fun onRestartConnectivity()
    }
}
