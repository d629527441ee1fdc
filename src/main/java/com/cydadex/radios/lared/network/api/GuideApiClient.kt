/*
 * Fetches the radio programme guide from one fixed address and turns it into either a list of days
 * or the current show. getGuide walks a two-level JSON object: top-level keys become GuideDayItem
 * keys, and each nested key becomes a GuideItem start time, with title, finish and key copied when
 * present. getCurrentShow reads only one entry from the same response and maps it with Gson. Both
 * log the request URL and queue it on the shared RequestManager, and network failures reach the
 * listener wrapped in RequestException.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import android.util.Log
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.GuideDayItem
import com.cydadex.radios.lared.network.api.model.GuideItem
import com.cydadex.radios.lared.network.api.model.Program
import org.json.JSONException
import org.json.JSONObject

object GuideApiClient {
    private val TAG: String = GuideApiClient::class.java.simpleName

    private const val GUIDE_NEW_URL = "https://guide.example/services/grilla/radio"

    fun getGuide(context: Context?, listener: RequestEntityListListener<GuideDayItem>) {
        val request = JsonObjectRequest(GUIDE_NEW_URL, null,
            { response: JSONObject ->
                Log.d(TAG, "API Response: $response")
                // A top-level value that is not a JSON object is skipped, so a key becomes a day
                // only when its value is an object; days are added in the order keys() returns
                // them.
                val dateKeys = response.keys()
                val days = ArrayList<GuideDayItem>()
                try {
                    while (dateKeys.hasNext()) {
                        val dayKey = dateKeys.next()
                        if (response[dayKey] is JSONObject) {
                            val day = response[dayKey] as JSONObject
                            val dayItem = GuideDayItem()
                            dayItem.key = dayKey
                            val itemKeys = day.keys()
                            while (itemKeys.hasNext()) {
                                val itemKey = itemKeys.next()
                                if (day[itemKey] is JSONObject) {
                                    val item = day[itemKey] as JSONObject
                                    val guideItem = GuideItem()
                                    // The nested key itself is the start time, so an entry stored
                                    // under key K gets start K.
                                    guideItem.start = itemKey

                                    // Each field is optional, and a missing one leaves the
                                    // GuideItem's own default in place.
                                    if (item.has("programa"))
                                        guideItem.title = item.getString("programa")

                                    if (item.has("horafin"))
                                        guideItem.finish = item.getString("horafin")

                                    if (item.has("idAgrupador"))
                                        guideItem.key = item.getString("idAgrupador")

                                    dayItem.addItem(guideItem)
                                }
                            }
                            // A day is added even if none of its entries were objects, so empty
                            // days can appear in the list.
                            days.add(dayItem)
                        }
                    }
                } catch (e: JSONException) {
                    // Any JSONException abandons the whole parse: the days built so far are
                    // dropped and onResponse is not called.
                    listener.onError(
                        RequestException(
                            "Invalid response format"
                        )
                    )
                    e.printStackTrace()
                    return@JsonObjectRequest
                }
                listener.onResponse(days)
            },
            { error: VolleyError ->
                listener.onError(
                    RequestException(error)
                )
            },
            )
        Log.d(TAG, "API Request: ${request.url}")
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    fun getCurrentShow(context: Context?, listener: RequestEntityListener<Program>) {
        // This requests the same guide address as getGuide, so the full guide is downloaded even
        // though only one entry is used.
        val request = JsonObjectRequest(GUIDE_NEW_URL, null,
            { response: JSONObject ->
                Log.d(TAG, "API Response: $response")
                // Only the current-programme entry is read here. The rest of the guide is ignored,
                // and a guide without that entry is an error.
                if (response.has(Program.Companion.KEY_ACTUAL_PROGRAM)) {
                    try {
                        // The entry is turned back into JSON text with toString so that Gson can
                        // map it onto Program; any exception, including one from Gson, is reported
                        // as an error.
                        val currentShowString = response.get(Program.Companion.KEY_ACTUAL_PROGRAM).toString()
                        val gson = Gson()
                        val program = gson.fromJson(currentShowString, Program::class.java)
                        listener.onResponse(program)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        listener.onError(RequestException(e))
                    }
                } else {
                    listener.onError(RequestException("Invalid response format"))
                }
            },
            { error: VolleyError ->
                listener.onError(
                    RequestException(error)
                )
            },
            )
        Log.d(TAG, "API Request: ${request.url}")
        RequestManager.getInstance(context).addToRequestQueue(request)
    }
}
