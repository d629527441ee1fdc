/*
 * Fetches one fixed JSON document of notification options with a Volley GET and maps the whole
 * object into MyNotificationOptions with Gson before handing it to the listener. Network failures
 * arrive as a RequestException through onError.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.MyNotificationOptions

/**
 * Notification Options API Client
 */
object NotificationOptionsApiClient {

    private val TAG = NotificationOptionsApiClient::class.java.simpleName

    private const val NOTIFICATION_OPTIONS_URL = "https://static.radio-app.example/notifications/options.json"


    /**
     * Get options list
     * @param context Context
     * @param listener Callback
     */
    fun getNotificationOptions(context: Context?, listener: RequestEntityListener<MyNotificationOptions>) {

        val request: JsonObjectRequest = JsonObjectRequest(NOTIFICATION_OPTIONS_URL, null,
                Response.Listener { response ->
                    Log.d(TAG, "API Response: $response")

                    // The JSONObject is turned back into a string because Gson parses text. Fields
                    // are matched by MyNotificationOptions's field names.
                    val options = Gson().fromJson(response.toString(), MyNotificationOptions::class.java)

                    listener.onResponse(options)
                },
                Response.ErrorListener { error ->
                    listener.onError(RequestException(error))
                })

        Log.d(TAG, "API Request: ${request.url}")

        // Enqueued asynchronously; the listener runs after this method returns.
        RequestManager.getInstance(context).addToRequestQueue(request)
    }
}
