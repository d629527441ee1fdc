/*
 * Fetches one page of program articles over HTTP with Volley and turns the JSON into Program
 * objects for a list listener. getPrograms builds the URL with a size query parameter and queues a
 * GET through RequestManager; parsing happens later, in the response callback. Each article needs
 * id, title, caption, publicationDate, thumbnails and groups. A missing field or wrong type throws
 * JSONException, which drops the whole batch and sends one error. Network errors are wrapped in
 * RequestException and go to the same listener.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.Program
import org.json.JSONException

object ProgramsApiClient {

    /**
     * Sent as the "size" query parameter, so the URL ends in ?size=50 and the server is asked for
     * at most 50 programs per call.
     */
    private const val DEFAULT_PROGRAMS_LIMIT = 50

    private val TAG = ProgramsApiClient::class.java.simpleName

    private val PROGRAMS_URI = "2.0/public/articles/page/254"

    fun getPrograms(context: Context?, listener: RequestEntityListListener<Program>) {
        // buildUpon lets appendQueryParameter add and encode the size parameter instead of
        // concatenating it by hand.
        val uriBuilder = Uri.parse("https://static.radio-network.example/" + PROGRAMS_URI).buildUpon()
        uriBuilder.appendQueryParameter("size", (DEFAULT_PROGRAMS_LIMIT).toString())

        val url = uriBuilder.build().toString()

        val request = JsonObjectRequest(Request.Method.GET,
            url,
            null,
            Response.Listener { response ->

                Log.d(TAG, "API Response: $response")

                // Programs collect here and reach the listener only after the loop completes, so
                // the caller gets either the full list or an error, never part of one.
                val tempPrograms: MutableList<Program> = mutableListOf()

                try {
                    // The article array sits under a key equal to the page number in the request
                    // path, then under "newsArticles".
                    val programsArray = response.getJSONObject("254").getJSONArray("newsArticles")

                    for (i in 0 until programsArray.length()) {
                        val currentProgram = programsArray.getJSONObject(i)

                        val program = Program()

                        program.id = currentProgram.getString("id")
                        // Strips spaces and control characters from both ends
                        program.title = currentProgram.getString("title").trim { it <= ' ' }
                        program.subtitle = currentProgram.getString("caption")
                        program.time = currentProgram.getString("publicationDate")

                        // For each thumbnail of type "imagen", files are checked by size label:
                        // "Cuadrada Grande", matched ignoring case, sets thumbUrl, and exactly
                        // "Grande" sets imageUrl. A later match overwrites an earlier one, so the
                        // last matching file wins. With no match, the field keeps whatever
                        // Program() set.
                        val thumbnails = currentProgram.getJSONArray("thumbnails")

                        (0 until thumbnails.length()).forEach { thumbIndex ->
                            if (thumbnails.getJSONObject(thumbIndex).getJSONObject("type")
                                    .getString("type") == "imagen") {
                                val files = thumbnails.getJSONObject(thumbIndex).getJSONArray("files")
                                (0 until files.length()).forEach { fileIndex ->
                                    if (files.getJSONObject(fileIndex).getString("size").equals("Cuadrada Grande", true)) {
                                        program.thumbUrl = files.getJSONObject(fileIndex).getString("url")
                                    }
                                    if (files.getJSONObject(fileIndex).getString("size").equals("Grande")) {
                                        program.imageUrl = files.getJSONObject(fileIndex).getString("url")
                                    }
                                }
                            }
                        }

                        // The group whose id_tipo_agrupador equals 18 supplies programId. As with
                        // the images, the last such group wins, and with none, programId stays as
                        // Program() set it.
                        val groups = currentProgram.getJSONArray("groups")

                        (0 until groups.length()).forEach { index ->
                            if (groups.getJSONObject(index).getInt("id_tipo_agrupador") == 18) {
                                program.programId = groups.getJSONObject(index).getString("id")
                            }
                        }

                        tempPrograms.add(program)
                    }

                } catch (e: JSONException) {
                    listener.onError(RequestException("Invalid response format"))

                    e.printStackTrace()
                    // Returning here skips onResponse below, so each request yields exactly one
                    // listener callback.
                    return@Listener
                }

                listener.onResponse(tempPrograms)

            },
            Response.ErrorListener { error ->
                listener.onError(RequestException(error))
            })

        Log.d(TAG,"API Request: ${request.url}")

        // The request runs asynchronously, so getPrograms returns before either listener callback
        // fires.
        RequestManager.getInstance(context).addToRequestQueue(request)

    }

}
