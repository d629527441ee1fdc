/*
 * Shows one status icon per quiz in a list. Answered quizzes show ok or error depending on whether
 * the answer is right. Unanswered quizzes show active when at viewPagerPosition and available
 * otherwise. The position is read during binding, so changing it only takes effect after the list
 * is rebound.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.trivia.Quiz
import com.cydadex.radios.lared.network.api.model.trivia.QuizOption

class TriviaOptionsCountAdapter(var quizList: ArrayList<Quiz>, var context: Context) : RecyclerView.Adapter<TriviaOptionsCountAdapter.TriviaOptionsCountViewHolder>() {
    /**
     * Index of the quiz currently shown in the pager, compared with each adapter position. With a
     * value of 2, an unanswered quiz 2 is active, an unanswered quiz 3 is available, and a wrongly
     * answered quiz 0 shows error.
     */
    var viewPagerPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TriviaOptionsCountViewHolder {
        val triviaOptionView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_trivia_count_item, parent, false)
        return TriviaOptionsCountViewHolder(triviaOptionView, this.context)
    }

    override fun onBindViewHolder(viewHolder: TriviaOptionsCountViewHolder, position: Int) {
        viewHolder.bind(quizList.get(position).answer, viewPagerPosition, position)
    }

    override fun getItemCount(): Int {
        return quizList.size
    }

    class TriviaOptionsCountViewHolder(item: View, var context: Context): RecyclerView.ViewHolder(item) {
        var countImage: ImageView = itemView.findViewById<ImageView>(R.id.countImage)

        fun bind(answer: QuizOption?, viewPagePosition: Int, adapterPosition: Int) {
            if(answer != null) {
                // A null isRight is treated as wrong.
                if(answer.isRight?: false) {
                    countImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ok_4x))
                } else {
                    countImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.error_4x))
                }
            } else {
                // An answer takes precedence, so the current quiz shows ok or error once answered
                // rather than active.
                if (viewPagePosition == adapterPosition) {
                    countImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_4x))
                } else {
                    countImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.available_4x))
                }
            }
        }
    }
}
