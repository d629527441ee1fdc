/*
 * Models one trivia question whose title and options come from Spanish-named JSON keys. The chosen
 * answer is found by matching answerId against the option ids.
 */
package com.cydadex.radios.lared.network.api.model.trivia

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Quiz : Serializable {

    var id: Int? = null

    var answerId: Int? = null

    @SerializedName("Pregunta")
    var title: String? = null

    @SerializedName("Respuestas")
    var quizOptions: ArrayList<QuizOption>? = null

    val answer: QuizOption?
        get() {
            return answerId?.let { this.getOptionById(it) }
        }

    /**
     * Returns the first option with that id, or null when the list is null or no option matches.
     */
    fun getOptionById(id: Int): QuizOption? {
        this.quizOptions?.forEach {
            if (it.id != null && it.id == id) {
                return it
            }
        }
        return null
    }

}
