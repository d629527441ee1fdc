/*
 * Sends login and registration requests through the shared RequestManager queue. The three login
 * calls differ only in their JSON body: grantParams fills the grant type and client credentials,
 * the caller adds its own fields, and requestToken posts the body and turns the reply into a
 * Token. Registration instead posts the person's fields, with headers from
 * ContentApiClient.clientTokenHeaders.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.Person
import com.cydadex.radios.lared.network.api.model.Token
import org.json.JSONObject

/**
 * OAuth token grants (client, password, Facebook) and user registration on the content API host.
 * Each call sends one request and the listener gets exactly one callback.
 */
object LoginApiClient {

    private const val TOKEN_URL = "http://api-2.example/oauth/token"
    private const val USERS_URL = "http://api-2.example/users"

    private const val CLIENT_ID = "lared-android"
    private const val CLIENT_SECRET = "lared-android-secret"

    private const val GRANT_CLIENT_CREDENTIALS = "client_credentials"
    private const val GRANT_PASSWORD = "password"
    private const val GRANT_FACEBOOK = "facebook"

    /**
     * Sends only what grantParams builds: grant_type, client_id and client_secret, with no user
     * fields.
     */
    fun loginWithClientCredentials(context: Context?, listener: RequestEntityListener<Token>) {
        requestToken(context, grantParams(GRANT_CLIENT_CREDENTIALS), listener)
    }

    fun loginWithPasswordCredentials(
        context: Context?,
        username: String,
        password: String,
        listener: RequestEntityListener<Token>
    ) {
        // grantParams returns a new object on each call, so fields added here never reach another
        // request.
        val params = grantParams(GRANT_PASSWORD)
        params.put("username", username)
        params.put("password", password)
        requestToken(context, params, listener)
    }

    fun loginWithFacebook(
        facebookAccessToken: String,
        context: Context?,
        listener: RequestEntityListener<Token>
    ) {
        val params = grantParams(GRANT_FACEBOOK)
        params.put("facebook_token", facebookAccessToken)
        requestToken(context, params, listener)
    }

    /**
     * Needs a saved client token, which goes in the Authorization header. The listener gets the
     * server's message on success.
     */
    fun registerUser(context: Context?, person: Person, listener: RequestEntityListener<String>) {
        val params = JSONObject()
        // With org.json a null value removes the key, so null Person fields are left out of the
        // body rather than sent as null.
        params.put("username", person.userName)
        params.put("password", person.password)
        params.put("first_name", person.firstName)
        params.put("last_name", person.lastName)

        val request = object : JsonObjectRequest(Request.Method.POST,
            USERS_URL,
            params,
            Response.Listener { response ->
                listener.onResponse(response.optString("message", response.toString()))
            },
            Response.ErrorListener { error ->
                listener.onError(RequestException(error))
            }) {
            // Volley asks for the headers when it sends the request, so the client token saved at
            // that moment is the one used.
            override fun getHeaders() = ContentApiClient.clientTokenHeaders()
        }

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    private fun grantParams(grantType: String): JSONObject {
        val params = JSONObject()
        params.put("grant_type", grantType)
        params.put("client_id", CLIENT_ID)
        params.put("client_secret", CLIENT_SECRET)
        return params
    }

    /**
     * A reply without an access token counts as a failure.
     */
    private fun requestToken(context: Context?, params: JSONObject, listener: RequestEntityListener<Token>) {
        val request = JsonObjectRequest(Request.Method.POST,
            TOKEN_URL,
            params,
            Response.Listener { response ->
                val token = try {
                    Gson().fromJson(response.toString(), Token::class.java)
                } catch (e: JsonParseException) {
                    listener.onError(RequestException(e))
                    // Leaves the lambda only, so the error is the sole callback for this reply.
                    return@Listener
                }
                // Covers a reply that parses but lacks the token field; for example a body of {}
                // maps to a Token whose accessToken is null.
                if (token?.accessToken == null) {
                    listener.onError(RequestException("Invalid response format"))
                } else {
                    listener.onResponse(token)
                }
            },
            Response.ErrorListener { error ->
                listener.onError(RequestException(error))
            })

        // Callbacks arrive through Volley's delivery, which posts to the main thread by default.
        RequestManager.getInstance(context).addToRequestQueue(request)
    }
}
