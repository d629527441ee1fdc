package com.cydadex.radios.lared.network.api

import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.model.Content
import org.json.JSONObject

/**
 * Maps the single content object onto Content with Gson; a body Gson can't map is reported as an
 * error.
 */
class ContentResponseListener(
    private val listener: RequestEntityListener<Content>?
) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        val content = try {
            Gson().fromJson(response.toString(), Content::class.java)
        } catch (e: JsonParseException) {
            listener?.onError(RequestException(e))
            return
        }
        listener?.onResponse(content)
    }
}
