package com.cydadex.radios.lared.network.api.model

/**
 * A location search result; key is the location key used by the weather requests.
 */
class LocationItem {
    var key: String? = null
    var name: String? = null
    var state: String? = null
    var country: String? = null
}
