package com.cydadex.radios.lared.network.api

import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.model.Slider
import org.json.JSONArray

/**
 * Maps the slider array onto Slider items with Gson; a body Gson can't map is reported as an
 * error.
 */
class SliderResponseListener(
    private val listener: RequestEntityListListener<Slider>?
) : Response.Listener<JSONArray> {

    override fun onResponse(response: JSONArray) {
        val sliders = try {
            Gson().fromJson(response.toString(), Array<Slider>::class.java).toList()
        } catch (e: JsonParseException) {
            listener?.onError(RequestException(e))
            return
        }
        listener?.onResponse(sliders)
    }
}
