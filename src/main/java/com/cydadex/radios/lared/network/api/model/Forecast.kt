package com.cydadex.radios.lared.network.api.model

/**
 * One day of the daily forecast. Temperatures stay text, as the API sends them.
 */
class Forecast {
    var date: String? = null
    var temperatureMin: String? = null
    var temperatureMax: String? = null
    var iconId: String? = null
}
