/*
 * Asks a geo endpoint whether the device counts as local and hands the Boolean to the listener
 * once Volley delivers the reply. Every failure path answers true instead of calling onError, so a
 * caller such as CorrectStreamingListener goes on to the streaming lookup either way and defaults
 * to the local data.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestManager
import org.json.JSONObject

object IsLocalApiClient {
    private const val TAG = "IsLocalApiClient"

    private const val IS_LOCAL_URL = "https://api.radio-network.example/services/geo/isLocal"

    @JvmStatic
    fun isLocal(context: Context?, listener: RequestEntityListener<Boolean>) {
        val request = JsonObjectRequest(
            IS_LOCAL_URL,
            null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    try {
                        // getBoolean throws when the key is missing or not a boolean, which lands
                        // in the catch below.
                        val isLocal = response.getBoolean("isLocal")
                        listener.onResponse(isLocal)
                    } catch (e: Exception) {
                        listener.onResponse(true)
                        e.printStackTrace()
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(volleyError: VolleyError) {
                    listener.onResponse(true)
                }
            })
        RequestManager.getInstance(context).addToRequestQueue(request)
    }
}
