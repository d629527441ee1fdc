/*
 * Looks up the current match for the minute-by-minute feed in two requests. The first returns an
 * array of match entries. Staging entries are skipped, and the first other entry supplies the
 * image, end date, description and detail URL, which are also written to the object's shared
 * fields. The second request fetches that URL, Gson maps the reply onto MinutoAMinuto, and the
 * entry's values plus the datetime and referees are added before the listener gets it. An empty
 * array answers null; parse and network failures reach onError.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.MinutoAMinuto
import com.cydadex.radios.lared.network.api.model.Person
import com.cydadex.radios.lared.util.TimeUtil
import java.util.Arrays
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MinutoAMinutoApiClient {
    /**
     * These fields live on the shared object and hold the last match entry read. A key that entry
     * lacks reads as "".
     */
    var urlInfoMinutoAMinuto = ""
    var image: String = ""
    var imageEndDate: String = ""
    var description: String = ""

    /**
     * Results arrive through the listener from Volley's callbacks; the method returns as soon as
     * the first request is queued.
     */
    fun getMinutoAMinuto(context: Context?, listener: RequestEntityListener<MinutoAMinuto?>) {
        val request: JsonArrayRequest = JsonArrayRequest("https://api.radio-network.example/access-manager/matches/current",
            object : Response.Listener<JSONArray?> {
                override fun onResponse(response: JSONArray?) {
                    try {
                        // A null or empty array is a normal "no match" answer, not an error.
                        if (response == null || response.length() <= 0) {
                            listener.onResponse(null)
                            return
                        }
                        // Only the first non-staging entry is used. For [staging, live], index 1
                        // wins. For [live, staging], index 0 wins and the loop breaks. For
                        // [staging, staging], nothing is requested and onError fires once, at i =
                        // 1.
                        for (i in 0..<response.length()) {
                            val jsonObject = response.getJSONObject(i)
                            // A missing isStaging key counts as not staging; a non-boolean value
                            // throws and ends in the format error at the bottom.
                            val isStaging = if (jsonObject.has("isStaging"))
                                jsonObject.getBoolean("isStaging")
                            else
                                false
                            if (isStaging) {
                                // Se saltean las entradas de staging; error si la ultima tambien lo es
                                if (i == response.length() - 1) {
                                    listener.onError(RequestException("There are not valid mam"))
                                }
                            } else {
                                // These writes happen on each call that reaches a non-staging
                                // entry and replace whatever an earlier call stored.
                                urlInfoMinutoAMinuto = jsonObject.optString("mam")
                                image = jsonObject.optString("image")
                                imageEndDate = jsonObject.optString("imageEndDate")
                                description = jsonObject.optString("description")

                                // Parsed and kept before the detail request, so its callback sees
                                // this entry's values even when another call changes the fields.
                                val imageEndDateFinal = TimeUtil.parseTimestamp(imageEndDate)
                                val imageFinal = image
                                val tournamentFinal = description

                                // The detail request goes to the "mam" URL. If this entry lacks
                                // "mam", the empty URL fails and the listener gets the error.
                                val request: JsonObjectRequest = JsonObjectRequest(
                                    urlInfoMinutoAMinuto, null,
                                    object : Response.Listener<JSONObject> {
                                        override fun onResponse(response: JSONObject) {
                                            try {
                                                val gson = Gson()
                                                // Gson fills MinutoAMinuto from the detail reply by
                                                // field name. Values set from the entry or in later
                                                // steps replace whatever Gson put there.
                                                val minuto: MinutoAMinuto? = gson.fromJson(
                                                    response.toString(),
                                                    MinutoAMinuto::class.java
                                                )
                                                checkNotNull(minuto)
                                                minuto.image = imageFinal
                                                minuto.imageEndDate = imageEndDateFinal
                                                // The tournament comes from this entry's
                                                // description. The per-match description below is
                                                // set only when this entry has one.
                                                minuto.tournament = tournamentFinal

                                                if (jsonObject.has("description")) {
                                                    minuto.description = jsonObject.getString("description")
                                                }
                                                // A datetime that parseTimestamp cannot handle is
                                                // only printed, leaving dateTime as Gson set it.
                                                if (response.has("datetime")) {
                                                    val datetime = response.getString("datetime")
                                                    try {
                                                        minuto.dateTime = (
                                                            TimeUtil.parseTimestamp(
                                                                datetime
                                                            )
                                                        )
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                                // Referees come from extra.matchOfficial, mapped to
                                                // Person by Gson. Without extra or that array,
                                                // referees keeps whatever Gson set.
                                                if (response.has("extra")) {
                                                    val extra: JSONObject =
                                                        response.getJSONObject("extra")
                                                    if (extra.has("matchOfficial")) {
                                                        val refereesJsonArray =
                                                            extra.getJSONArray("matchOfficial")
                                                        val referees: Array<Person> =
                                                            gson.fromJson(
                                                                refereesJsonArray.toString(),
                                                                Array<Person>::class.java
                                                            )
                                                        // Arrays.asList wraps the array in a fixed-size
                                                        // list, so adding or removing referees later throws
                                                        // UnsupportedOperationException.
                                                        minuto.referees = Arrays.asList(*referees)
                                                    }
                                                }

                                                listener.onResponse(minuto)
                                            } catch (ex: JSONException) {
                                                // A JSONException here, such as a non-object extra
                                                // or a non-array matchOfficial, is reported with its
                                                // message only.
                                                listener.onError(RequestException(ex.message))
                                            }
                                        }
                                    },
                                    object : Response.ErrorListener {
                                        override fun onErrorResponse(error: VolleyError) {
                                            // Only the Volley error's message is passed on here,
                                            // unlike the first request, which wraps the whole
                                            // error.
                                            listener.onError(RequestException(error.message))
                                        }
                                    })
                                RequestManager.getInstance(context).addToRequestQueue(request)
                                // Stops after the first usable entry, so each call makes at most
                                // one detail request.
                                break
                            }
                        }
                    } catch (ex: JSONException) {
                        // Failures while reading the array entries end here, before any detail
                        // request is queued.
                        ex.printStackTrace()
                        listener.onError(RequestException("Invalid response format"))
                    }
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    listener.onError(RequestException(error))
                }
            })
        RequestManager.getInstance(context).addToRequestQueue(request)
    }
}
