package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName

/**
 * Name and version of the browser (the app) or of the OS in the tracking data.
 */
class TrackingVersionInfo {

    @SerializedName("name")
    var name: String? = null

    @SerializedName("version")
    var version: String? = null

    override fun toString(): String {
        return "TrackingVersionInfo{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                '}'
    }
}
