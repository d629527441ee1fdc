/*
 * Talks to a trivia backend with three Volley JSON requests: a login POST that yields a JWT, a GET
 * for the current trivia, and a POST that submits a player's result. The trivia and result
 * requests read PreferencesManager.triviaToken when Volley asks for their headers. The token from
 * getTriviaToken therefore has to be stored there first, and this object never stores it. Gson
 * maps responses onto Trivia and TriviaResult, and Volley errors reach the listener as a
 * RequestException.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.network.api.model.trivia.TriviaResult
import org.json.JSONObject

object TriviaApiClient {

    private val URL_TRIVIA = "https://data.radio-network.example/trivias"

    private val URL_TRIVIA_AUTH = "https://data.radio-network.example/auth/local"

    private val URL_TRIVIA_RESULTS = "https://data.radio-network.example/participantes"

    fun getTrivia(context: Context?, listener: RequestEntityListener<Trivia>) {

        val request = object : JsonObjectRequest(Request.Method.GET,
            URL_TRIVIA,
            null,
            Response.Listener {
                // Gson maps the whole response object onto Trivia by field name, and JSON keys
                // with no matching field are skipped.
                val trivia = Gson().fromJson(it.toString(), Trivia::class.java)
                listener.onResponse(trivia)
            },
            Response.ErrorListener {
                listener.onError(RequestException("Error getting trivia: $it"))
            })

        {
            // The token is read each time Volley requests headers, not when this object is built,
            // so a token saved after the request was created is still sent.
            override fun getHeaders(): MutableMap<String, String> {

                val headers = HashMap<String, String>()

                headers["Authorization"] = "Bearer ${PreferencesManager.triviaToken}"

                return headers

            }
        }

        RequestManager.getInstance(context).addToRequestQueue(request)

    }

    fun getTriviaToken(context: Context?, listener: RequestEntityListener<String>) {

        val params = JSONObject()

        // Credentials travel in the JSON body as identifier and password. This request adds no
        // Authorization header because it is the call that obtains the token.
        params.put("identifier", "YOUR_TRIVIA_IDENTIFIER")
        params.put("password", "YOUR_TRIVIA_PASSWORD")

        val request = object : JsonObjectRequest(Request.Method.POST,
            URL_TRIVIA_AUTH,
            params,
            Response.Listener {
                // The token is only handed to the listener, which must save it to
                // PreferencesManager.triviaToken before getTrivia or sendResults can authenticate.
                if (it.has("jwt")) {
                    listener.onResponse(it.getString("jwt"))
                }
            },
            Response.ErrorListener {
                listener.onError(RequestException("Error getting trivia: $it"))
            })

        { }

        RequestManager.getInstance(context).addToRequestQueue(request)

    }

    fun sendResults(context: Context?,
                    result: TriviaResult,
                    listener: RequestEntityListener<TriviaResult>) {

        val params = JSONObject()

        // Result fields are renamed to the server's keys Nombre, Email, Tiempo, Correctas,
        // IDTrivia and TituloTrivia, which must match what the backend expects exactly.
        params.put("Nombre", result.name)
        params.put("Email", result.email)
        params.put("Tiempo", result.time)
        params.put("Correctas", result.rightAnswerCount)
        params.put("IDTrivia", result.triviaId)
        params.put("TituloTrivia", result.triviaTitle)

        val request = object : JsonObjectRequest(Request.Method.POST,
            URL_TRIVIA_RESULTS,
            params,
            Response.Listener {
                // The listener gets a new TriviaResult parsed from the server's reply, not the
                // object that was passed in.
                val triviaResult = Gson().fromJson(it.toString(), TriviaResult::class.java)
                listener.onResponse(triviaResult)
            },
            Response.ErrorListener {
                listener.onError(RequestException("Error getting trivia: $it"))
            })

        {
            override fun getHeaders(): MutableMap<String, String> {

                val headers = HashMap<String, String>()

                // Carries the same bearer token as getTrivia, since submitting results also needs
                // the login from getTriviaToken.
                headers["Authorization"] = "Bearer ${PreferencesManager.triviaToken}"

                return headers

            }
        }

        RequestManager.getInstance(context).addToRequestQueue(request)

    }

}
