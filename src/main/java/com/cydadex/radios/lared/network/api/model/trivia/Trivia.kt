/*
 * Models a trivia campaign with its logos, background, questions and user details, and is
 * Serializable so it can be passed whole. The score is computed from the questions rather than
 * stored.
 */
package com.cydadex.radios.lared.network.api.model.trivia

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class Trivia : Serializable {

        var id: Int? = null

        var userName: String? = null

        var email: String? = null

        @SerializedName("Titulo")
        var title: String? = null

        @SerializedName("Activo")
        var isEnabled: Boolean? = null

        @SerializedName("LogoInicio")
        var startLogo: Logo? = null

        @SerializedName("LogoTop")
        var topLogo: Logo? = null

        @SerializedName("miscTop")
        var miscTop: Logo? = null

        @SerializedName("miscBottom")
        var miscBottom: Logo? = null

        @SerializedName("Background")
        var background: TriviaBackground? = null

        @SerializedName("Preguntas")
        var quizList: ArrayList<Quiz>? = null

        @SerializedName("LinkBases")
        var termsAndConditions: String? = null

        var startDate: Date? = null

        var endDateMs: Long? = null

        var wasSentResult: Boolean? = null

    /**
     * Counts the questions whose chosen answer has isRight true. A question with no answer, no
     * matching option or a null isRight counts as wrong, and a null list gives 0.
     */
    fun getRightAnswersCount(): Int {
        var rightAnswers = 0
        this.quizList?.forEach {
            if (it.answer?.isRight == true) {
                rightAnswers ++
            }
        }

        return rightAnswers
    }

}
