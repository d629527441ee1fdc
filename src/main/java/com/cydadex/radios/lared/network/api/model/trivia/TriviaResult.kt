package com.cydadex.radios.lared.network.api.model.trivia

import com.google.gson.annotations.SerializedName

/**
 * A participant's result: sent with the same Spanish keys and read back from the reply.
 */
class TriviaResult {

    var id: Int? = null

    @SerializedName("Nombre")
    var name: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("Tiempo")
    var time: String? = null

    @SerializedName("Correctas")
    var rightAnswerCount: String? = null

    @SerializedName("IDTrivia")
    var triviaId: String? = null

    @SerializedName("TituloTrivia")
    var triviaTitle: String? = null
}
