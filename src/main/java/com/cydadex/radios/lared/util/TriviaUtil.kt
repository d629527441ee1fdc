/*
 * Returns the number of right answers a trivia reports.
 */
package com.cydadex.radios.lared.util

import com.cydadex.radios.lared.network.api.model.trivia.Trivia

object TriviaUtil {
    fun getRightAnswerCount(trivia: Trivia): Int {
        return trivia.getRightAnswersCount()
    }
}
