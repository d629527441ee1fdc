/*
 * Asks a public IP lookup service for the device's address and passes the "ip" value to the
 * listener as a string, queuing the request through RequestManager with the application instance
 * as context.
 */
package com.cydadex.radios.lared.network.api

import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager

object IpApiClient {

    fun getPublicIp(listener: RequestEntityListener<String>) {
        val request = JsonObjectRequest("https://api.ipify.org/?format=json",
            null,
            { response ->
                try {
                    if (response.has("ip")) {
                        listener.onResponse(response.get("ip").toString())
                    }
                } catch (e: Exception) {
                    // Both failure paths send the same "no-ip" message, so callers cannot tell a
                    // network error from a bad response.
                    listener.onError(RequestException("no-ip"))
                }
            },
            { error: VolleyError? -> listener.onError(RequestException("no-ip")) },
            )
        RequestManager.getInstance(MyApplication.instance).addToRequestQueue(request)

    }
}
