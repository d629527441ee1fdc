package com.cydadex.radios.lared.network.api.model.trivia

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One answer of a quiz. Serializable because a Quiz holds it.
 */
class QuizOption : Serializable {

    @SerializedName("id")
    var id: Int? = null

    @SerializedName("isRight")
    var isRight: Boolean? = null

    @SerializedName("title")
    var title: String? = null
}
