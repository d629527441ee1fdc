/*
 * Callback reporting which quiz option was picked and at which position.
 */
package com.cydadex.radios.lared.view.adapter

import com.cydadex.radios.lared.network.api.model.trivia.QuizOption

interface OptionSelection {

    fun onSelected(position: Int, selectedOption: QuizOption)
}
