/*
 * Returns the active network's kind as one of four constant strings and, for mobile links, a
 * generation label. Both methods read ConnectivityManager's active network through
 * MyApplication.instance, so neither takes a context. With no application instance, no manager or
 * no active network, getConnectionType returns "none" and getMobileConnectionType returns
 * "unknown".
 */
package com.cydadex.radios.lared.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.cydadex.radios.lared.MyApplication

/**
 * The kind of the active connection, read through the application context.
 */
object ConnectivityUtil {

    const val WIFI_CONNECTION = "wifi"
    const val MOBILE_CONNECTION = "mobile"
    const val OTHER_CONNECTION = "other"
    const val NO_CONNECTION = "none"

    fun getConnectionType(): String {
        val manager = MyApplication.instance
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val network = manager?.activeNetworkInfo
        return when {
            // A network that exists but is not yet connected also counts as none. This case is
            // checked first, so the type checks below never run on a null network.
            network == null || !network.isConnected -> NO_CONNECTION
            network.type == ConnectivityManager.TYPE_WIFI -> WIFI_CONNECTION
            network.type == ConnectivityManager.TYPE_MOBILE -> MOBILE_CONNECTION
            else -> OTHER_CONNECTION
        }
    }

    /** The mobile network generation (2G, 3G, 4G, 5G) of the active mobile connection. */
    fun getMobileConnectionType(): String {
        val manager = MyApplication.instance
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return when (manager?.activeNetworkInfo?.subtype) {
            // Mobile subtypes not listed in these branches, such as UMTS or HSPA, fall to the else
            // branch and report "3G".
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            // The subtype is null when there is no application instance, no manager or no active
            // network.
            null, TelephonyManager.NETWORK_TYPE_UNKNOWN -> "unknown"
            else -> "3G"
        }
    }
}
