/*
 * Fills a list row that promotes a trivia by loading its background and logo images, linking the
 * terms text to its URL, and picking the start button's label and target screen. The choice
 * compares the trivia with the one stored by PreferencesManager. If the ids match and every saved
 * quiz has an answer, the button opens the results screen, labelled by whether wasSentResult is
 * true. Otherwise it opens the terms screen with the participate label.
 */
package com.cydadex.radios.lared.view.adapter.viewHolder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.trivia.TriviaResultsActivity
import com.cydadex.radios.lared.activity.trivia.TriviaTermsActivity
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.util.ImageWrapper

class TriviaViewHolder(itemView: View, var context: Context) :
    RecyclerView.ViewHolder(itemView) {

    var triviaBackground: ImageView = itemView.findViewById(R.id.backgroundImage)
    var triviaLogo: ImageView = itemView.findViewById(R.id.triviaLogo)
    var termsAndConditions: TextView = itemView.findViewById(R.id.termsAndConditions)
    var startTrivia: Button = itemView.findViewById(R.id.startTriviaButton)

    fun bind(trivia: Trivia) {
        ImageWrapper.load(context, trivia.background?.url, triviaBackground)
        ImageWrapper.load(context, trivia.startLogo?.url, triviaLogo)

        // When the trivia has no terms URL, tapping the text does nothing.
        termsAndConditions.setOnClickListener {
            trivia.termsAndConditions?.let { termsAndConditions ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(termsAndConditions))
                context.startActivity(intent)
            }
        }

        val savedTrivia = PreferencesManager.getTrivia()

        // The saved trivia is finished when every quiz up to the last one has an answer
        var didFinish = false
        // counter is the index of the current quiz, and didFinish turns true only at lastIndex.
        // With answers [a, b, null], the loop passes indexes 0 and 1, then breaks at 2, so
        // didFinish stays false. A null or empty list also leaves it false.
        var counter = 0
        savedTrivia?.quizList?.let { quizList ->
            for (quiz in quizList) {
                if (quiz.answerId == null) {
                    break
                } else {
                    if (counter == quizList.lastIndex) {
                        didFinish = true
                        break
                    }
                }
                counter++
            }
        }
        // The intent is fixed when bind runs and captured by the click listener. Progress saved
        // later shows only after the row is bound again.
        var intent = TriviaTermsActivity.newInstance(context, trivia)

        // A finished saved trivia with a different id still gets the participate button.
        if (didFinish && savedTrivia?.id == trivia.id) {
            intent = TriviaResultsActivity.newInstance(context)
            if (savedTrivia?.wasSentResult == true) {
                startTrivia.text = context.getString(R.string.see_results)
            } else {
                startTrivia.text = context.getString(R.string.send_results)
            }
        } else {
            startTrivia.text = context.getString(R.string.participate)
        }

        startTrivia.setOnClickListener {
            context.startActivity(intent)

        }
    }
}
