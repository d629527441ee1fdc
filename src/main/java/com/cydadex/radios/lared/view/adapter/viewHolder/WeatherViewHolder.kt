/*
 * Renders a weather card in a RecyclerView row and keeps it filled from three chained weather
 * requests. Construction binds the views, makes the city area open LocationActivity, and starts
 * the first request right away. That request resolves a location, by key when one is set,
 * otherwise by the device location or default coordinates. Its success merges into the shared
 * weatherInfo, redraws, and then starts the current-conditions and forecast requests, which read
 * the resolved location key from weatherInfo. Each later response updates weatherInfo and redraws,
 * so the card can show partial data between responses.
 */
package com.cydadex.radios.lared.view.adapter.viewHolder

import android.content.Intent
import android.location.Location
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.LocationActivity
import com.cydadex.radios.lared.fragment.WeatherFragment
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.WeatherApiClient
import com.cydadex.radios.lared.network.api.model.Forecast
import com.cydadex.radios.lared.network.api.model.WeatherInfo
import com.cydadex.radios.lared.util.TimeUtil
import com.cydadex.radios.lared.util.WeatherUtil

import java.util.Locale

class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        private val TAG = WeatherFragment::class.java.simpleName
        /**
         * Default coordinates, kept as strings because getLocationGeo takes text; they are used
         * only when neither a location key nor a Location has been set.
         */
        private val LOCATION_DEFAULT_LAT = "-34.618"
        private val LOCATION_DEFAULT_LONG = "-58.416"
        val EXTRA_LISTENER = "OnWeatherListener"
    }

    var listener: WeatherFragment.OnWeatherListener? = null

    /**
     * View references, all assigned in init; the casts throw if the layout lacks an id, so these
     * are non-null after construction despite the nullable type.
     */
    var cityText: TextView?
    var humidity: TextView?
    var currentIcon: ImageView?
    var minMaxTemperature: TextView?
    var currentTempText: TextView?
    var currentConditionsText: TextView?
    var forecast1DayText: TextView?
    var forecast1TempText: TextView?
    var forecast1Icon: ImageView?
    var forecast2DayText: TextView?
    var forecast2TempText: TextView?
    var forecast2Icon: ImageView?
    var forecast3DayText: TextView?
    var forecast3TempText: TextView?
    var forecast3Icon: ImageView?
    var cityContainer: LinearLayout?
    var day: TextView?
    var date: TextView?

    var myLocation: Location? = null
    /**
     * When set, this key takes priority over myLocation in requestWeatherInfo, so a later
     * setLocation still queries by this key.
     */
    var myLocationKey: String? = null
    /**
     * Starts as an empty WeatherInfo so every response has a target to merge into; results from
     * the three requests accumulate here rather than replacing one another.
     */
    var weatherInfo : WeatherInfo? = WeatherInfo()

    init {
        cityText = itemView.findViewById<View>(R.id.weather_city_text) as TextView
        humidity = itemView.findViewById(R.id.humidity)
        currentIcon = itemView.findViewById<View>(R.id.weather_current_icon) as ImageView
        minMaxTemperature = itemView.findViewById(R.id.min_max_temperature)
        currentTempText = itemView.findViewById<View>(R.id.weather_current_temperature) as TextView
        currentConditionsText = itemView.findViewById<View>(R.id.weather_current_conditions_text) as TextView
        forecast1DayText = itemView.findViewById<View>(R.id.weather_forecast_1_day_text) as TextView
        forecast1TempText = itemView.findViewById<View>(R.id.weather_forecast_1_temp_text) as TextView
        forecast1Icon = itemView.findViewById<View>(R.id.weather_forecast_1_icon) as ImageView
        forecast2DayText = itemView.findViewById<View>(R.id.weather_forecast_2_day_text) as TextView
        forecast2TempText = itemView.findViewById<View>(R.id.weather_forecast_2_temp_text) as TextView
        forecast2Icon = itemView.findViewById<View>(R.id.weather_forecast_2_icon) as ImageView
        forecast3DayText = itemView.findViewById<View>(R.id.weather_forecast_3_day_text) as TextView
        forecast3TempText = itemView.findViewById<View>(R.id.weather_forecast_3_temp_text) as TextView
        cityContainer = itemView.findViewById<View>(R.id.city_container) as LinearLayout
        // The callback is stored in a static field of LocationActivity before the activity starts,
        // so a key chosen there reaches this holder and triggers a new request; a null key is
        // ignored and the card stays as it was.
        cityContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(itemView.context, LocationActivity::class.java)
                LocationActivity.listener = object : WeatherFragment.OnWeatherListener {
                    override fun onLocationChangeClick(key: String?) {
                        if (key != null) setLocationKey(key)
                    }
                }
                itemView.context?.startActivity(intent)
            }
        })
        day = itemView.findViewById(R.id.day)
        date = itemView.findViewById(R.id.date)
        forecast3Icon = itemView.findViewById<View>(R.id.weather_forecast_3_icon) as ImageView
        // Runs on every construction, so a new holder first loads weather for the default
        // coordinates until a key or location is supplied.
        requestWeatherInfo()
    }

    /**
     * Only makes the row visible and full-width with wrap-content height; no data is bound here,
     * since the requests fill the views.
     */
    fun bind() {
        itemView.visibility = View.VISIBLE
        itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Each call stores the key and starts a full new request chain; there is no de-duplication, so
     * setting the same key twice fetches twice.
     */
    fun setLocationKey(locationKey: String) {
        Log.d(TAG, "Set Location Key ${locationKey}")
        myLocationKey = locationKey
        requestWeatherInfo()
    }

    fun setLocation(location: Location) {
        Log.d(TAG, String.format("Set Location LAT=%s LONG=%s", location.latitude, location.longitude))
        myLocation = location
        requestWeatherInfo()
    }

    /**
     * The callback is shared by both lookup paths, so a key lookup and a coordinate lookup update
     * the card in the same way.
     */
    private fun requestWeatherInfo() {
        var callback = object : RequestEntityListener<WeatherInfo> {
            override fun onResponse( entity : WeatherInfo) {
                Log.d(TAG, "Request Weather Location Info Success")
                // The follow-up requests read weatherInfo.locationKey, so they are started only
                // after this merge has stored the resolved key.
                weatherInfo?.merge(entity)
                updateUI()
                requestCurrentConditions()
                requestForecast()
            }

            // Failures are only logged, so the follow-up requests are not sent and the card keeps
            // whatever it showed before.
            override fun onError(exception: RequestException) {
                Log.e(TAG, "RequestException " + exception.message)
            }
        }

        if (myLocationKey != null) {
            WeatherApiClient.getLocationKey(itemView.context, myLocationKey!!, callback)
        } else {
            // Without a known location the default coordinates are used
            val latitude = myLocation?.latitude?.toString() ?: LOCATION_DEFAULT_LAT
            val longitude = myLocation?.longitude?.toString() ?: LOCATION_DEFAULT_LONG
            WeatherApiClient.getLocationGeo(itemView.context, latitude, longitude, callback)
        }
    }

    private fun requestCurrentConditions() {
        // Without a resolved key an empty string is sent instead of skipping the request.
        WeatherApiClient.getCurrentConditions(itemView.context, weatherInfo?.locationKey ?: "", object : RequestEntityListener<WeatherInfo>{
            override fun onResponse( entity : WeatherInfo) {
                Log.d(TAG, "Request Current Conditions Success")
                weatherInfo?.merge(entity)
                updateUI()
            }

            override fun onError(exception: RequestException) {
                Log.e(TAG, "RequestException " + exception.message)
            }
        })
    }

    private fun requestForecast() {
        weatherInfo?.apply {
            WeatherApiClient.getForecast(itemView.context, weatherInfo?.locationKey ?: "", object : RequestEntityListListener<Forecast> {
                override fun onResponse( entityList : List<Forecast>) {
                    Log.d(TAG, "Request Forecast Success")
                    // Forecasts are replaced as a whole list, not merged, so the newest response
                    // fully determines the rows.
                    weatherInfo?.forecasts = entityList.toMutableList()
                    updateUI()
                }

                override fun onError(exception: RequestException) {
                    Log.e(TAG, "RequestException " + exception.message)
                }
            })
        }
    }

    /**
     * Runs after each of the three responses, so fields from a request that has not answered yet
     * are drawn from weatherInfo's current values.
     */
    private fun updateUI() {
        cityText?.setText(weatherInfo?.city)
        humidity?.apply {
            setText(itemView.context.getString(R.string.humidity, weatherInfo?.relativeHumidity))
        }
        currentTempText?.setText(WeatherUtil.formatTemp(weatherInfo?.currentTemperature))
        currentTempText?.includeFontPadding = false
        // A null conditions text leaves the previous text on screen instead of clearing it.
        if (weatherInfo?.currentWeatherText != null) {
            currentConditionsText?.setText(weatherInfo!!.currentWeatherText!!.uppercase(Locale.getDefault()))
        }
        currentIcon?.apply {
            setImageDrawable(WeatherUtil.getDrawable(itemView.context, weatherInfo?.currentIconId))
        }


        // Entry 0 is treated as today and fills the day, date and min/max header. Entries 1 to 3
        // fill the three forecast rows, and a row without its entry is left blank.
        if (weatherInfo?.forecasts != null && weatherInfo!!.forecasts!!.size > 0) {
            // The date label comes from the device clock, while the day name comes from the first
            // forecast's date, so the two can differ if that entry is not for the current day.
            val todayForecast = weatherInfo?.forecasts?.get(0)
            val tempMin = WeatherUtil.formatTemp(todayForecast?.temperatureMin)
            val tempMax = WeatherUtil.formatTemp(todayForecast?.temperatureMax)
            val currentShortDate = TimeUtil.getCurrentShortDate()
            val dayName = TimeUtil.getDayName(todayForecast?.date, false)
            date?.setText(currentShortDate?.uppercase(Locale.getDefault()))
            day?.setText(dayName.uppercase(Locale.getDefault()))
            // Html.FROM_HTML_MODE_COMPACT needs API 24 (N); older devices use the single-argument
            // fromHtml. With formatted values "a" and "b", the header reads an italic down arrow,
            // "a", a space, an italic up arrow, "b", and two trailing spaces.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                minMaxTemperature?.setText(Html.fromHtml("<i>▼</i>" + tempMin + " <i>▲</i>" + tempMax+ "  ",Html.FROM_HTML_MODE_COMPACT))
            } else {
                minMaxTemperature?.setText(Html.fromHtml("<i>▼</i>" + tempMin + " <i>▲</i>" + tempMax+ "  "))
            }

            // getOrNull returns null past the end of the list, so with two entries forecast1 is
            // entry 1 and forecast2 and forecast3 are null. Their rows then get null text,
            // getDayName(null) and getDrawable(null).
            val forecast1 = weatherInfo?.forecasts?.getOrNull(1)
            forecast1DayText?.apply {
                val dayName = TimeUtil.getDayName(forecast1?.date, false)
                setText(dayName.uppercase(Locale.getDefault()))
            }
            forecast1TempText?.apply {
                // Rows show the maximum before the minimum, joined by a slash, which is the
                // reverse of the header's min-then-max order.
                setText(forecast1?.let { "%s/%s".format(WeatherUtil.formatTemp(it.temperatureMax), WeatherUtil.formatTemp(it.temperatureMin)) })
            }
            forecast1Icon?.apply {
                setImageDrawable(WeatherUtil.getDrawable(itemView.context, forecast1?.iconId))
            }

            val forecast2 = weatherInfo?.forecasts?.getOrNull(2)
            forecast2DayText?.apply {
                val dayName = TimeUtil.getDayName(forecast2?.date, false)
                setText(dayName.uppercase(Locale.getDefault()))
            }
            forecast2TempText?.apply {
                setText(forecast2?.let { "%s/%s".format(WeatherUtil.formatTemp(it.temperatureMax), WeatherUtil.formatTemp(it.temperatureMin)) })
            }
            forecast2Icon?.apply {
                setImageDrawable(WeatherUtil.getDrawable(itemView.context, forecast2?.iconId))
            }

            val forecast3 = weatherInfo?.forecasts?.getOrNull(3)
            forecast3DayText?.apply {
                val dayName = TimeUtil.getDayName(forecast3?.date, false)
                setText(dayName.uppercase(Locale.getDefault()))
            }
            forecast3TempText?.apply {
                setText(forecast3?.let { "%s/%s".format(WeatherUtil.formatTemp(it.temperatureMax), WeatherUtil.formatTemp(it.temperatureMin)) })
            }
            forecast3Icon?.apply {
                setImageDrawable(WeatherUtil.getDrawable(itemView.context, forecast3?.iconId))
            }
        }
    }

    /**
     * Declares a single callback that takes a non-null location key.
     */
    interface OnWeatherListener {
        fun onLocationChangeClick(key: String)
    }
}
