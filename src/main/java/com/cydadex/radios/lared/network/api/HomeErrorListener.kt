package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.model.Content

/**
 * A 401 gets a client token and re-issues the request through ContentApiClient.checkResponse;
 * any other failure goes to the listener.
 */
class HomeErrorListener(
    private val listener: RequestEntityListListener<Content>?,
    private val context: Context?
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        if (error.networkResponse?.statusCode == ContentApiClient.UNAUTHORIZED_RESPONSE && listener != null) {
            ContentApiClient.checkResponse(context, ContentApiClient.RequesType.HOME, listener)
        } else {
            listener?.onError(RequestException(error))
        }
    }
}
