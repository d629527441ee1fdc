package com.cydadex.radios.lared.network.api.model

/**
 * Weather of one location, built up from several responses through merge.
 */
class WeatherInfo {
    var locationKey: String? = null
    var city: String? = null
    var state: String? = null
    var date: String? = null
    var currentWeatherText: String? = null
    var currentIconId: String? = null
    var relativeHumidity: String? = null
    var currentTemperature: String? = null
    var temperatureUnit: String? = null

    /**
     * Starts empty so callers can append forecasts as they arrive.
     */
    var forecasts: MutableList<Forecast>? = ArrayList()

    /**
     * Copies in every non-null field of other, keeping this object's value where other has none.
     * A non-empty forecast list in other replaces this one.
     */
    fun merge(other: WeatherInfo) {
        other.locationKey?.let { locationKey = it }
        other.city?.let { city = it }
        other.state?.let { state = it }
        other.date?.let { date = it }
        other.currentWeatherText?.let { currentWeatherText = it }
        other.currentIconId?.let { currentIconId = it }
        other.relativeHumidity?.let { relativeHumidity = it }
        other.currentTemperature?.let { currentTemperature = it }
        other.temperatureUnit?.let { temperatureUnit = it }
        other.forecasts?.takeIf { it.isNotEmpty() && it !== forecasts }?.let {
            forecasts = ArrayList(it)
        }
    }
}
