/*
 * Builds authenticated GET requests for content, programmes and sliders and queues them on the
 * shared RequestManager, and can run any of them again after a fresh client-credentials login.
 * Each get method formats a string resource with a base address and arguments, attaches response
 * and error listener objects, and overrides getHeaders to return clientTokenHeaders. The
 * checkResponse overloads all forward to the six-argument version. That version logs in through
 * LoginApiClient, saves the token and switches on RequesType to issue the matching get call again,
 * or sends a failure to whichever listener fits that type.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import com.android.volley.Request
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.Slider
import com.cydadex.radios.lared.network.api.model.Token

object ContentApiClient {
    val TYPE_PROGRAM = "PROGRAM"
    val TYPE_RAIL = "RAIL"
    val TYPE_SLIDER = "SLIDER"
    val TYPE_CONTENT = "CONTENT"
    val AR_COUNTRY = "AR"

    val UNAUTHORIZED_RESPONSE = 401

    /**
     * Picks, in checkResponse, which get call is repeated after login and which listener receives
     * a login failure; each value maps to exactly one call.
     */
    enum class RequesType {
        HOME, SLIDER, CONTENT_GROUP, CONTENT, PROGRAM, PROGRAM_ITEM
    }

    private const val REQUEST_HOME = "getHome"
    private const val REQUEST_CONTENT_GROUP = "getContentGroup"
    private const val REQUEST_CONTENT = "getContent"

    /**
     * Authorization header with the saved client token; empty while none is saved, so the
     * request gets a 401 and the error listener fetches one.
     */
    internal fun clientTokenHeaders(): MutableMap<String, String> =
        MyApplication.instance?.clientAccessToken?.let { hashMapOf("Authorization" to "Bearer $it") } ?: HashMap()

    //Getting Home
    fun getHome(context: Context?, listener: RequestEntityListListener<Content>?) {
        // The resource is formatted with the base address as its only argument; with a null
        // context the safe call leaves the URL null.
        val homeUrl = context?.getString(R.string.home_url, "http://api-2.example/")

        // The anonymous subclass overrides getHeaders, which Volley calls when it sends the
        // request, so the Authorization value is read at send time rather than when the request is
        // built; the other get methods use the same override.
        val homeRequest =
            object : JsonArrayRequest(
                Request.Method.GET,
                homeUrl,
                null,
                HomeResponseListener(listener),
                HomeErrorListener(listener, context)
            ) { override fun getHeaders() = clientTokenHeaders() }

        RequestManager.getInstance(context).addToRequestQueue(homeRequest)
    }

    fun getProgram(context: Context?, programId: String, listener: RequestEntityListListener<Content>?) {
        // The resource takes the base address and the programme id; unlike the other id-based URLs
        // it gets no country code.
        val url = context?.getString(R.string.program_item_url, "http://api-2.example/", programId)

        val request = object : JsonArrayRequest(
            Request.Method.GET,
            url,
            null,
            ProgramItemResponseListener(listener),
            ProgramItemErrorListener(listener, context, programId)
        ) { override fun getHeaders() = clientTokenHeaders() }

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    fun getContentGroup(context: Context?, id: String, listener: RequestEntityListListener<Content>?) {
        // Format arguments are the base address, the country code "AR" and the group id, in that
        // order.
        val url =
            context?.getString(R.string.content_group_url, "http://api-2.example/", AR_COUNTRY, id)

        val groupContentRequest =
            object : JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                ContentGroupResponseListener(listener),
                ContentGroupErrorListener(listener, context, id)
            ) { override fun getHeaders() = clientTokenHeaders() }

        RequestManager.getInstance(context).addToRequestQueue(groupContentRequest)
    }

    fun getContent(context: Context?, contentId: String, listener: RequestEntityListener<Content>?) {
        val url = context?.getString(R.string.content_url, "http://api-2.example/", AR_COUNTRY, contentId)

        // This is a JSON object request, unlike the list requests, because a single content item
        // comes back and its listener takes one entity.
        val contentRequest = object : JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            ContentResponseListener(listener),
            ContentErrorListener(listener, contentId, context)
        ) { override fun getHeaders() = clientTokenHeaders() }

        RequestManager.getInstance(context).addToRequestQueue(contentRequest)
    }

    fun getSlider(context: Context?, id: String, listener: RequestEntityListListener<Slider>?) {
        val sliderUrl =
            context?.getString(R.string.slider_url, "http://api-2.example/", AR_COUNTRY, id)

        val sliderRequest =
            object : JsonArrayRequest(
                Request.Method.GET,
                sliderUrl,
                null,
                SliderResponseListener(listener),
                SliderErrorListener(listener, id, context)
            ) { override fun getHeaders() = clientTokenHeaders() }

        RequestManager.getInstance(context).addToRequestQueue(sliderRequest)
    }

    fun getPrograms(context: Context?, listener: RequestEntityListListener<Content>?) {

        // Programmes come from a separate assets host, and the resource takes only that host as
        // its argument.
        val programUrl = context?.getString(R.string.program_url, "https://assets.example")

        val programRequest =
            object : JsonArrayRequest(
                Request.Method.GET,
                programUrl,
                null,
                ProgramsResponseListener(listener),
                ProgramsErrorListener(listener, context)
            ) { override fun getHeaders() = clientTokenHeaders() }

        RequestManager.getInstance(context).addToRequestQueue(programRequest)
    }

    /**
     * Each convenience overload fills the listener slots it does not use with null and forwards to
     * the six-argument checkResponse.
     */
    fun checkResponse(
        context: Context?,
        requestType: RequesType,
        listenerContents: RequestEntityListListener<Content>
    ) {
        checkResponse(context, null, requestType, listenerContents, null, null)
    }

    fun checkResponse(
        context: Context?,
        id: String?,
        requestType: RequesType,
        listenerContents: RequestEntityListListener<Content>
    ) {
        checkResponse(context, id, requestType, listenerContents, null, null)
    }

    /**
     * Here id comes before context. With context first, this overload would have the same JVM
     * signature as the Content list overload above, because the generic listener types are erased.
     */
    fun checkResponse(
        id: String?,
        context: Context?,
        requestType: RequesType,
        listenerSlider: RequestEntityListListener<Slider>
    ) {
        checkResponse(context, id, requestType, null, listenerSlider, null)
    }

    fun checkResponse(
        id: String?,
        context: Context?,
        requestType: RequesType,
        listenerContent: RequestEntityListener<Content>
    ) {
        checkResponse(context, id, requestType, null, null, listenerContent)
    }

    /**
     * Only the listener that matches requestType is used, so the others may be null.
     */
    fun checkResponse(
        context: Context?,
        id: String?,
        requestType: RequesType,
        listener: RequestEntityListListener<Content>?,
        listenerSlider: RequestEntityListListener<Slider>?,
        listenerContent: RequestEntityListener<Content>?
    ) {

        LoginApiClient.loginWithClientCredentials(context, object :
            RequestEntityListener<Token> {
            override fun onResponse(entity: Token) {
                // The new token is saved before the request is issued again, because each get call
                // reads its header through clientTokenHeaders.
                PreferencesManager.saveClientToken(entity)

                when (requestType) {
                    // Types that need an id assert it with !!, so calling them with a null id
                    // throws instead of sending a request.
                    RequesType.CONTENT_GROUP -> getContentGroup(context, id!!, listener)
                    RequesType.CONTENT -> getContent(context, id!!, listenerContent)
                    RequesType.HOME -> getHome(context, listener)
                    RequesType.PROGRAM -> getPrograms(context, listener)
                    RequesType.SLIDER -> getSlider(context, id!!, listenerSlider)
                    RequesType.PROGRAM_ITEM -> getProgram(context, id!!, listener)
                }
            }

            override fun onError(exception: RequestException) {
                // The login error is replaced by a generic message, so the caller sees the same
                // failure whatever went wrong during login, and the original request is not sent
                // again.
                val requestException =
                    RequestException("Request failed")

                when (requestType) {
                    RequesType.HOME -> listener?.onError(requestException)

                    RequesType.SLIDER -> listenerSlider?.onError(requestException)

                    RequesType.CONTENT_GROUP -> listener?.onError(requestException)

                    RequesType.CONTENT -> listenerContent?.onError(requestException)

                    RequesType.PROGRAM -> listener?.onError(requestException)

                    RequesType.PROGRAM_ITEM -> listener?.onError(requestException)

                    else -> {}
                }
            }
        })
    }
}
