/*
 * Serializable background with a direct URL and the formats object read from the formats key.
 */
package com.cydadex.radios.lared.network.api.model.trivia

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TriviaBackground : Serializable {
    var url: String? = null

    @SerializedName("formats")
    var backgroundFormats: BackgroundFormats? = null
}
