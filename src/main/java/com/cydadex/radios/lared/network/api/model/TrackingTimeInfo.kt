/*
 * Holds a pair of total and partial time counters, both starting at zero, which Gson writes under
 * the same names.
 */
package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName

class TrackingTimeInfo {

    @SerializedName("total")
    var total: Long = 0

    @SerializedName("partial")
    var partial: Long = 0

    override fun toString(): String {
        return "TrackingTimeInfo{" +
                "total=" + total +
                ", partial=" + partial +
                '}'
    }
}
