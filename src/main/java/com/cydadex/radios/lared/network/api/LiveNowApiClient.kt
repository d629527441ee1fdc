/*
 * Fetches live-radio data over Volley: a streaming descriptor and the current show.
 * getStreamingData reads a JSON config and uses the isLocal flag to choose either the top-level
 * section or the out-of-country one. It builds a Streaming whose playback URL comes either
 * straight from that section or, for the edge type, from a second request. Each path ends in one
 * listener call, onResponse or onError, made from Volley's callbacks after the request is queued
 * on the shared RequestManager. getCurrentShow maps the current-schedule reply onto Program with
 * Gson.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.Program
import com.cydadex.radios.lared.network.api.model.Streaming
import org.json.JSONException
import org.json.JSONObject

object LiveNowApiClient {
    private val TAG: String = LiveNowApiClient::class.java.simpleName

    private const val CURRENT_SHOW =
        "https://api.radio-network.example/services/grilla/station?actual=true"
    private const val NOT_ARGENTINA_KEY = "notArgentina"

    /**
     * Skips the locality check and always reads the local, top-level section.
     */
    fun getCorrectStreamingData(context: Context, listener: RequestEntityListener<Streaming?>) {
        getStreamingData(context, listener, true)
    }

    fun getStreamingData(
        context: Context, listener: RequestEntityListener<Streaming?>,
        isLocal: Boolean
    ) {
        // The Triton file is chosen only when FLAVOR_LA_RED equals "una" and BUILD_TYPE_STAGING
        // equals "release"; every other combination reads the station file.
        val streamingUrl: String = if (("una" == MyApplication.FLAVOR_LA_RED) &&
            ("release"
                    == MyApplication.BUILD_TYPE_STAGING)
        ) {
            "https://static.radio-network.example/data/streaming-triton.json"
        } else {
            "https://static.radio-network.example/fm-station.example/streaming.json"
        }

        val request: JsonObjectRequest = JsonObjectRequest(
            streamingUrl, null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    try {
                        // When isLocal is true, fields come from the root object. When it is
                        // false, they come from response["notArgentina"], and a reply without that
                        // object throws and becomes the format error below.
                        val dataResponse = if (isLocal) {
                            response
                        } else {
                            response.getJSONObject(NOT_ARGENTINA_KEY)
                        }

                        val streaming = Streaming()
                        streaming.type = dataResponse.getString("tipo")
                        // The pre-roll URL is read from the root response for both sections, so a
                        // missing top-level "preroll-live" key fails the whole lookup even when
                        // the chosen section is complete.
                        streaming.preRollLiveUrl = response.getString("preroll-live")
                        // Contact data is optional, but once present both phoneNumber and
                        // messageText must exist, or getString throws.
                        if (dataResponse.has("contactData")) {
                            val contactData = dataResponse.getJSONObject("contactData")
                            streaming.phoneNumber = contactData.getString("phoneNumber")
                            streaming.messageText = contactData.getString("messageText")
                        }
                        // Only type "edge", in any letter case, takes the two-step path. Any other
                        // type names the key that holds the URL directly, so type "icecast" reads
                        // section["icecast"].
                        if (streaming.type.equals("edge", ignoreCase = true)
                        && !streaming.type.equals("icecast", ignoreCase = true)
                        ) {
                            // The section's "edge" value is the URL of a second JSON whose
                            // publishPoints.hls becomes the stream URL. The Streaming built above
                            // is completed and delivered from this inner callback.
                            val request: JsonObjectRequest = JsonObjectRequest(
                                dataResponse.getString("edge"),
                                null,
                                object : Response.Listener<JSONObject> {
                                    override fun onResponse(response: JSONObject) {
                                        try {
                                            streaming.url = response.getJSONObject("publishPoints")
                                                .getString("hls")
                                            listener.onResponse(streaming)
                                        } catch (ex: JSONException) {
                                            ex.printStackTrace()
                                            listener.onError(RequestException("Invalid response format"))
                                        }
                                    }
                                },
                                object : Response.ErrorListener {
                                    override fun onErrorResponse(error: VolleyError?) {
                                        listener.onError(RequestException(error))
                                    }
                                })
                            Log.d(TAG, "API Request: " + request.url)
                            RequestManager.getInstance(context).addToRequestQueue(request)
                        } else {
                            // No es edge
                            streaming.url = dataResponse.getString(streaming.type)

                            listener.onResponse(streaming)
                        }
                    } catch (ex: JSONException) {
                        // Any missing key in the first reply ends here. That includes tipo, the
                        // chosen section, or the key named by the type.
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
        Log.d(TAG, "API Request: " + request.url)
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Parses the whole reply into Program with Gson, so the field mapping depends on how Program
     * declares its fields.
     */
    fun getCurrentShow(context: Context?, listener: RequestEntityListener<Program?>) {
        val request: JsonObjectRequest = JsonObjectRequest(
            CURRENT_SHOW,
            null,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    try {
                        val gson = Gson()
                        val program: Program? =
                            gson.fromJson(response.toString(), Program::class.java)

                        listener.onResponse(program)
                    } catch (ex: Exception) {
                        // Exception is caught here rather than JSONException, because Gson reports
                        // malformed input with its own runtime exceptions.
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
