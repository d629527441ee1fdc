package com.cydadex.radios.lared.network.api

import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.model.Content
import org.json.JSONArray

/**
 * Maps the content array onto Content items with Gson; a body Gson can't map is reported as an
 * error. The home, program-item, content-group and programs requests answer with such arrays.
 */
open class ContentListResponseListener(
    private val listener: RequestEntityListListener<Content>?
) : Response.Listener<JSONArray> {

    override fun onResponse(response: JSONArray) {
        val contents = try {
            Gson().fromJson(response.toString(), Array<Content>::class.java).toList()
        } catch (e: JsonParseException) {
            listener?.onError(RequestException(e))
            return
        }
        listener?.onResponse(contents)
    }
}
