package com.cydadex.radios.lared.network.api.model.trivia

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * An image of a trivia. Serializable because a Trivia holds it.
 */
class Logo : Serializable {

    @SerializedName("url")
    var url: String? = null
}
