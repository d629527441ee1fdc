/*
 * Shows weather for one place by first resolving a location through WeatherApiClient, by key or by
 * coordinates. On success it asks for current conditions and a forecast for the resolved location
 * key. Every response is merged into one shared WeatherInfo, created in onCreate, and then redrawn
 * into the views cached in onCreateView. The location lookup has to finish first, because both
 * later requests read the locationKey it supplies. Responses that arrive after the fragment is
 * detached are ignored, and tapping the city row sends a picked key back out through listener.
 */
package com.cydadex.radios.lared.fragment

import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.LocationActivity
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.WeatherApiClient
import com.cydadex.radios.lared.network.api.model.Forecast
import com.cydadex.radios.lared.network.api.model.WeatherInfo
import com.cydadex.radios.lared.util.TimeUtil
import com.cydadex.radios.lared.util.WeatherUtil
import java.util.Locale

class WeatherFragment : Fragment(){

    /**
     * Receives keys picked in LocationActivity; while it is null, a picked key goes nowhere.
     */
    var listener: OnWeatherListener? = null
    /**
     * When set, this takes precedence over myLocation in requestWeatherInfo.
     */
    var myLocationKey: String? = null
    var myLocation: Location? = null

    /**
     * Each response is merged into this object rather than replacing it, so data from the location
     * lookup stays after later responses add to it.
     */
    var weatherInfo: WeatherInfo? = null

    var cityText: TextView? = null
    var currentTempText: TextView? = null
    var currentConditionsText: TextView? = null
    var minMaxTemperature: TextView? = null
    var day: TextView? = null
    var date: TextView? = null
    var humidity: TextView? = null
    var currentIcon: ImageView? = null
    var cityContainer: LinearLayout? = null

    var forecast1DayText: TextView? = null
    var forecast1TempText: TextView? = null
    var forecast1Icon: ImageView? = null

    var forecast2DayText: TextView? = null
    var forecast2TempText: TextView? = null
    var forecast2Icon: ImageView? = null

    var forecast3DayText: TextView? = null
    var forecast3TempText: TextView? = null
    var forecast3Icon: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every merge goes through weatherInfo?., so results would be silently dropped if this
        // object were never created.
        weatherInfo = WeatherInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_weather, container, false)
        cityText = v.findViewById(R.id.weather_city_text)
        humidity = v.findViewById(R.id.humidity)
        currentIcon = v.findViewById(R.id.weather_current_icon)
        minMaxTemperature = v.findViewById(R.id.min_max_temperature)
        currentTempText = v.findViewById(R.id.weather_current_temperature)
        currentConditionsText = v.findViewById(R.id.weather_current_conditions_text)

        forecast1DayText = v.findViewById(R.id.weather_forecast_1_day_text)
        forecast1TempText = v.findViewById(R.id.weather_forecast_1_temp_text)
        forecast1Icon = v.findViewById(R.id.weather_forecast_1_icon)

        forecast2DayText = v.findViewById(R.id.weather_forecast_2_day_text)
        forecast2TempText = v.findViewById(R.id.weather_forecast_2_temp_text)
        forecast2Icon = v.findViewById(R.id.weather_forecast_2_icon)

        forecast3DayText = v.findViewById(R.id.weather_forecast_3_day_text)
        forecast3TempText = v.findViewById(R.id.weather_forecast_3_temp_text)

        cityContainer = v.findViewById(R.id.city_container)
        // Opens the location picker and forwards the chosen location key
        cityContainer?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(context, LocationActivity::class.java)
                // The listener is assigned on the LocationActivity class rather than on an
                // instance, so each tap replaces the wrapper set by the previous tap.
                LocationActivity.listener = object : OnWeatherListener {
                    override fun onLocationChangeClick(key: String?) {
                        // Null keys are dropped here, so the outer listener only ever sees a
                        // non-null key.
                        if(key!= null)listener?.onLocationChangeClick(key)
                    }
                }
                context?.startActivity(intent)
            }
        })

        day = v.findViewById(R.id.day)
        date = v.findViewById(R.id.date)

        forecast3Icon = v.findViewById(R.id.weather_forecast_3_icon)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requesting here rather than in onCreate means the views are already found when the first
        // updateUI runs.
        requestWeatherInfo()
    }

    /**
     * Calling this starts a fresh lookup through requireContext, so it must be called while the
     * fragment is attached.
     */
    fun setLocationKey(locationKey: String) {
        Log.d(TAG, "Set Location Key $locationKey")
        myLocationKey = locationKey
        requestWeatherInfo()
    }

    fun setLocation(location: Location){
        Log.d(TAG, String.format("Set Location LAT=%s LONG=%s", location.latitude, location.longitude))
        myLocation = location
        requestWeatherInfo()
    }

    /**
     * Builds one callback shared by both lookup paths, so a key lookup and a coordinate lookup
     * continue the chain the same way.
     */
    private fun requestWeatherInfo() {
        val listener = object : RequestEntityListener<WeatherInfo> {
            override fun onResponse(entity: WeatherInfo) {
                // A response can arrive after the fragment is removed, and then getString or
                // requireContext would fail.
                if(!isAdded) return
                Log.d(TAG, "Request Weather Location Info Success")
                weatherInfo?.merge(entity)
                updateUI()
                // Both follow-up requests are sent at once, and their responses can come back in
                // either order; each one redraws what has arrived so far.
                requestCurrentConditions()
                requestForecast()
            }
            override fun onError(exception: RequestException) {
                Log.e(TAG, "RequestException ${exception.message}")
            }
        }
        if (myLocationKey != null) {
            WeatherApiClient.getLocationKey(requireContext(), myLocationKey!!, listener)
        } else {
            // With no key and no device location, the fixed default coordinates are used.
            var lat = LOCATION_DEFAULT_LAT
            var long = LOCATION_DEFAULT_LONG
            if(myLocation!= null){
                // The Doubles are sent as their plain toString form, so -34.6 becomes "-34.6".
                lat = myLocation?.latitude.toString()
                long = myLocation?.longitude.toString()
            }

            WeatherApiClient.getLocationGeo(requireContext(), lat, long, listener)
        }
    }

    private fun requestCurrentConditions() {
        // A missing locationKey is sent as an empty string instead of skipping the request;
        // activity may be null here, unlike requireContext above.
        WeatherApiClient.getCurrentConditions(activity, weatherInfo?.locationKey ?: "",
            object : RequestEntityListener<WeatherInfo> {
                override fun onResponse(entity: WeatherInfo) {
                    if(!isAdded) return
                    Log.d(TAG, "Request Current Conditions Success")
                    weatherInfo?.merge(entity)
                    updateUI()
                }
                override fun onError(exception: RequestException) {
                    Log.e(TAG, "RequestException ${exception.message}")
                }
            })
    }

    private fun requestForecast() {
        // The forecast is only requested when weatherInfo exists, and the key falls back to an
        // empty string as above.
        weatherInfo?.let {
            WeatherApiClient.getForecast(activity, it.locationKey ?: "",
                object : RequestEntityListListener<Forecast> {
                    override fun onResponse(entityList: List<Forecast>) {
                        if(!isAdded) return
                        Log.d(TAG, "Request Forecast Success")
                        // The days replace those of an earlier call, e.g. another city's.
                        weatherInfo?.forecasts = entityList.toMutableList()
                        updateUI()
                    }
                    override fun onError(exception: RequestException) {
                        Log.e(TAG, "RequestException ${exception.message}")
                    }
                })
        }
    }

    /**
     * Redraws every cached view from weatherInfo, skipping any view that was not found; it runs
     * after each response, so it must cope with partly filled data.
     */
    private fun updateUI() {

        cityText?.let { it.text = weatherInfo?.city }
        // The humidity value is passed as the format argument of the humidity string resource.
        humidity?.let { it.text = getString(R.string.humidity, weatherInfo?.relativeHumidity)}
        currentTempText?.let { it.text = WeatherUtil.formatTemp(weatherInfo?.currentTemperature) }
        currentTempText?.let { it.includeFontPadding = false }
        // When no conditions text has arrived yet, the previous text is kept rather than cleared.
        if(weatherInfo?.currentWeatherText!= null) currentConditionsText?.let { it.text = weatherInfo!!.currentWeatherText!!.uppercase(Locale.getDefault()) }
        currentIcon?.let { it.setImageDrawable( WeatherUtil.getDrawable(activity, weatherInfo?.currentIconId)) }

        // Entry 0 fills the today block. Entries 1 to 3 fill the three forecast slots in order, and
        // a slot without its entry is left blank.
        if(weatherInfo != null && weatherInfo?.forecasts != null && weatherInfo!!.forecasts!!.size > 0) {
            val forecast = weatherInfo?.forecasts?.get(0)
            val minTemp = WeatherUtil.formatTemp(forecast?.temperatureMin)
            val maxTemp = WeatherUtil.formatTemp(forecast?.temperatureMax)

            // The date shown is today's date, while the day name comes from the first forecast
            // entry's date.
            val dateText = TimeUtil.getCurrentShortDate()
            val dayText = TimeUtil.getDayName(forecast?.date, false)
            date?.let { it.text = dateText?.uppercase(Locale.getDefault()) }
            day?.let { it.text = dayText?.uppercase(Locale.getDefault()) }
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N);
            // older devices use the one-argument form. For example, a min of 12 and a max of 20,
            // formatted by WeatherUtil, give an italic ▼ before the min and an italic ▲ before the
            // max.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                minMaxTemperature?.let {
                    it.text = Html.fromHtml("<i>▼</i>$minTemp <i>▲</i>$maxTemp  ", Html.FROM_HTML_MODE_COMPACT)
                }
            } else {
                minMaxTemperature?.let {
                    it.text = Html.fromHtml("<i>▼</i>$minTemp <i>▲</i>$maxTemp  "  )
                }
            }


            val forecast1 = weatherInfo?.forecasts?.getOrNull(1)
            forecast1DayText?.let {
                // getDayName is called even when the slot has no entry, passing a null date.
                it.text = TimeUtil.getDayName(forecast1?.date, false).uppercase(Locale.getDefault())
            }

            // The maximum is shown before the minimum, as "max/min"; with no entry, the text
            // becomes null and the slot shows blank.
            forecast1TempText?.let { it.text = forecast1?.let { f -> String.format("%s/%s", WeatherUtil.formatTemp(f.temperatureMax), WeatherUtil.formatTemp(f.temperatureMin)) } }
            forecast1Icon?.let { it.setImageDrawable( WeatherUtil.getDrawable(activity, forecast1?.iconId)) }


            val forecast2 = weatherInfo?.forecasts?.getOrNull(2)
            forecast2DayText?.let {
                it.text = TimeUtil.getDayName(forecast2?.date, false).uppercase(Locale.getDefault())
            }

            // Same as slot 1, using entry 2.
            forecast2TempText?.let { it.text = forecast2?.let { f -> String.format("%s/%s", WeatherUtil.formatTemp(f.temperatureMax), WeatherUtil.formatTemp(f.temperatureMin)) } }
            forecast2Icon?.let { it.setImageDrawable( WeatherUtil.getDrawable(activity, forecast2?.iconId)) }


            val forecast3 = weatherInfo?.forecasts?.getOrNull(3)
            forecast3DayText?.let {
                it.text = TimeUtil.getDayName(forecast3?.date, false).uppercase(Locale.getDefault())
            }

            // Same as slot 1, using entry 3.
            forecast3TempText?.let { it.text = forecast3?.let { f -> String.format("%s/%s", WeatherUtil.formatTemp(f.temperatureMax), WeatherUtil.formatTemp(f.temperatureMin)) } }
            forecast3Icon?.let { it.setImageDrawable( WeatherUtil.getDrawable(activity, forecast3?.iconId)) }
        }
    }

    /**
     * Implemented here only as the wrapper given to LocationActivity, which relays a non-null key
     * to the fragment's own listener.
     */
    interface OnWeatherListener {
        fun onLocationChangeClick(key: String?)
    }

    companion object {
        private val TAG: String = WeatherFragment::class.java.simpleName
        val EXTRA_LISTENER: String = "OnWeatherListener"

        /**
         * Coordinates as strings, passed unchanged to getLocationGeo when neither a key nor a
         * location has been set.
         */
        private val LOCATION_DEFAULT_LAT = "-34.618"
        private val LOCATION_DEFAULT_LONG = "-58.416"
    }
}
