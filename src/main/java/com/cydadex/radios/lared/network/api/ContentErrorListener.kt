package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.model.Content

/**
 * A 401 gets a client token and re-issues the request for the same contentId through
 * ContentApiClient.checkResponse; any other failure goes to the listener.
 */
class ContentErrorListener(
    private val listener: RequestEntityListener<Content>?,
    private val contentId: String,
    private val context: Context?
) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        if (error.networkResponse?.statusCode == ContentApiClient.UNAUTHORIZED_RESPONSE && listener != null) {
            ContentApiClient.checkResponse(contentId, context, ContentApiClient.RequesType.CONTENT, listener)
        } else {
            listener?.onError(RequestException(error))
        }
    }
}
