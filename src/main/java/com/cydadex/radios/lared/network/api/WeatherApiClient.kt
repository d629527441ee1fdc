/*
 * Builds request URLs for a weather web service, queues them through RequestManager, and turns the
 * JSON replies into WeatherInfo, Forecast and LocationItem objects for the caller's listener. Each
 * public method puts a path constant after the service host and adds the apikey and language query
 * parameters. It then creates a Volley JSON request whose success callback reads fields by name
 * and whose error callback wraps the Volley error in a RequestException. The two location lookups
 * share the private getLocation parser, while conditions, forecast and search parse their replies
 * inline. Results reach the caller only through the listener callbacks, never as return values,
 * and no state is kept between calls.
 */
package com.cydadex.radios.lared.network.api

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.model.Forecast
import com.cydadex.radios.lared.network.api.model.LocationItem
import com.cydadex.radios.lared.network.api.model.WeatherInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * API Client for weather data.
 */
object WeatherApiClient {

    /**
     * Log tag used for every request URL and raw response logged below.
     */
    private val TAG = WeatherApiClient::class.java.simpleName

    /**
     * Paths relative to the service host; the ones ending in a slash get a location key joined
     * straight on, so CURRENT_CONDITIONS_URI with key "12345" yields "currentconditions/v1/12345".
     */
    private const val LOCATION_GEO_URI = "locations/v1/cities/geoposition/search"
    private const val LOCATION_KEY_URI = "locations/v1/"
    private const val LOCATION_SEARCH_URI = "locations/v1/cities/autocomplete"
    private const val CURRENT_CONDITIONS_URI = "currentconditions/v1/"
    private const val FORECASTS_URI = "forecasts/v1/daily/5day/"

    /**
     * Returns location data including locationKey from coordinates.
     */
    fun getLocationGeo(context: Context, latitude: String, longitude: String, listener: RequestEntityListener<WeatherInfo>) {

        var uriBuilder = Uri.parse("http://api.accuweather.com/" + LOCATION_GEO_URI).buildUpon()
        uriBuilder.appendQueryParameter("apikey", "")
        // Coordinates are joined into one "lat,lon" value, so "-34.6" and "-58.4" give
        // "-34.6,-58.4", which the builder percent-encodes as a query value.
        uriBuilder.appendQueryParameter("q", latitude+","+longitude)
        uriBuilder.appendQueryParameter("language", "es-ar")

        getLocation(context, uriBuilder.build().toString(), listener)
    }

    /**
     * Returns location data including locationKey from a locationKey.
     */
    fun getLocationKey(context: Context, key: String, listener: RequestEntityListener<WeatherInfo>) {

        // The key is joined into the path as-is rather than appended as an encoded segment, so it
        // is expected to hold no slash or query characters.
        var uriBuilder = Uri.parse("http://api.accuweather.com/" + LOCATION_KEY_URI+ key).buildUpon()
        uriBuilder.appendQueryParameter("apikey", "")
        uriBuilder.appendQueryParameter("language", "es-ar")

        getLocation(context, uriBuilder.build().toString(), listener)
    }

    /**
     * Requests location data from the given URL.
     */
    private fun getLocation(context: Context, url: String, listener: RequestEntityListener<WeatherInfo>) {

        // A null request body makes Volley send this as a GET; the reply must be a single JSON
        // object, as both location lookups return.
        var request = JsonObjectRequest(url, null,
                Response.Listener<JSONObject> { response ->
                    Log.d(TAG, "API Response: $response")
                    // Only locationKey, city and state are filled here; the condition fields of
                    // WeatherInfo stay at their defaults until getCurrentConditions runs for the
                    // same key.
                    var weatherInfo = WeatherInfo()
                    try {
                        weatherInfo.locationKey = response.getString("Key")
                        weatherInfo.city = response.getString("LocalizedName")
                        weatherInfo.state = response.getJSONObject("AdministrativeArea").getString("LocalizedName")
                        // onResponse is inside the try so that a missing field, which makes
                        // getString throw, routes the call to onError instead.
                        listener.onResponse(weatherInfo)
                    } catch (e: JSONException) {
                        listener.onError(RequestException("Invalid response format"))
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { listener.onError(RequestException(it)) })
        Log.d(TAG, "API Request: ${request.url}")

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Returns current conditions.
     */
    fun getCurrentConditions(context: Context?, key: String, listener: RequestEntityListener<WeatherInfo>) {

        var uriBuilder = Uri.parse("http://api.accuweather.com/" + CURRENT_CONDITIONS_URI+ key).buildUpon()
        uriBuilder.appendQueryParameter("apikey", "")
        uriBuilder.appendQueryParameter("language", "es-ar")
        uriBuilder.appendQueryParameter("details", "true")

        // JsonArrayRequest without a method argument is a GET that expects a top-level JSON array.
        var request = JsonArrayRequest(uriBuilder.build().toString(),
                Response.Listener<JSONArray> { response ->
                    Log.d(TAG, "API Response: $response")
                    var weatherInfo = WeatherInfo()
                    // An empty array makes getJSONObject(0) throw, which ends in the "Invalid
                    // response format" error rather than an empty WeatherInfo.
                    try {
                        // The first object represent the current weather
                        var current = response.getJSONObject(0)
                        weatherInfo.date = current.getString("LocalObservationDateTime")
                        weatherInfo.currentWeatherText = current.getString("WeatherText")
                        weatherInfo.currentIconId = current.getString("WeatherIcon")
                        // getString turns numeric JSON values into text, so a humidity of 65 is
                        // stored as "65".
                        weatherInfo.relativeHumidity = current.getString("RelativeHumidity")
                        // Only the Metric block is read, and Unit comes from that same block, so
                        // the stored value and unit always match.
                        var temperature = current.getJSONObject("Temperature").getJSONObject("Metric")
                        weatherInfo.currentTemperature = temperature.getString("Value")
                        weatherInfo.temperatureUnit = temperature.getString("Unit")
                        listener.onResponse(weatherInfo)
                    } catch (e: JSONException) {
                        listener.onError(RequestException("Invalid response format"))
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { listener.onError(RequestException(it)) })
        Log.d(TAG, "API Request: ${request.url}")

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Returns the forecast for 5days.
     */
    fun getForecast(context: Context?, key: String, listener: RequestEntityListListener<Forecast>) {

        var uriBuilder = Uri.parse("http://api.accuweather.com/" + FORECASTS_URI+ key).buildUpon()
        uriBuilder.appendQueryParameter("apikey", "")
        uriBuilder.appendQueryParameter("language", "es-ar")
        // The boolean is sent as the literal text "true".
        uriBuilder.appendQueryParameter("metric", true.toString())

        var request = JsonObjectRequest(uriBuilder.build().toString(), null,
            Response.Listener<JSONObject> { response ->
                Log.d(TAG, "API Response: $response")
                var forecasts = ArrayList<Forecast>()
                // Any malformed day throws out of the loop, so the listener gets either the
                // complete list or an error, never a partial list.
                try {
                    var jsonArray = response.getJSONArray("DailyForecasts")
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        var forecast = Forecast()
                        var daily = jsonArray.getJSONObject(i)
                        forecast.date = daily.getString("Date")
                        var temperature = daily.getJSONObject("Temperature")
                        forecast.temperatureMin = temperature.getJSONObject("Minimum").getString("Value")
                        forecast.temperatureMax = temperature.getJSONObject("Maximum").getString("Value")
                        var day = daily.getJSONObject("Day")
                        // Only the daytime icon is kept; the night part of each daily entry is
                        // ignored.
                        forecast.iconId = day.getString("Icon")

                        forecasts.add(forecast)
                    }
                    listener.onResponse(forecasts)
                } catch (e: JSONException) {
                    listener.onError(RequestException("Invalid response format"))
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { listener.onError(RequestException(it)) })
        Log.d(TAG, "API Request: ${request.url}")

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Returns locations to a given query.
     */
    fun getLocations(context: Context?, query: String?, listener: RequestEntityListListener<LocationItem>) {

        // Autocomplete lookup that turns free text into candidate locations whose keys feed
        // getCurrentConditions and getForecast.
        var uriBuilder = Uri.parse("http://api.accuweather.com/" + LOCATION_SEARCH_URI).buildUpon()
        uriBuilder.appendQueryParameter("apikey", "")
        uriBuilder.appendQueryParameter("language", "es-ar")
        uriBuilder.appendQueryParameter("alias", "always")
        uriBuilder.appendQueryParameter("q", query)

        var request = JsonArrayRequest(uriBuilder.build().toString(),
            Response.Listener<JSONArray> { response ->
                Log.d(TAG, "API Response: $response")
                var locations = ArrayList<LocationItem>()
                try {
                    // An empty result array skips the loop and delivers an empty list through
                    // onResponse, not an error.
                    for (i in 0 until response.length()) {
                        var item = response.getJSONObject(i)
                        var location = LocationItem()

                        location.key = item.getString("Key")
                        location.name = item.getString("LocalizedName")
                        // State and country come from nested objects; if either object is absent,
                        // the whole search fails with the format error.
                        location.state = item.getJSONObject("AdministrativeArea").getString("LocalizedName")
                        location.country = item.getJSONObject("Country").getString("LocalizedName")

                        locations.add(location)
                    }
                    listener.onResponse(locations)
                } catch (e: JSONException) {
                    listener.onError(RequestException("Invalid response format"))
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { listener.onError(RequestException(it)) })
        Log.d(TAG, "API Request: ${request.url}")

        RequestManager.getInstance(context).addToRequestQueue(request)
    }

}
