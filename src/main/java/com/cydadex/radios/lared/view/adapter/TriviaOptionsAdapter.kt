/*
 * Lists the options of one quiz question in a RecyclerView and styles each one from quiz.answer.
 * Before an answer exists, every option is plain, black and clickable. Once quiz.answer is set and
 * the list is rebound, the chosen option is marked right or incorrect, the correct option is also
 * marked, and clicks are removed. The adapter implements OptionSelection and passes itself to each
 * holder, so a tap travels from the holder through onSelected to activityListener.
 */
package com.cydadex.radios.lared.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.trivia.Quiz
import com.cydadex.radios.lared.network.api.model.trivia.QuizOption

class TriviaOptionsAdapter(var quiz: Quiz, var context: Context) : RecyclerView.Adapter<TriviaOptionsAdapter.TriviaOptionViewHolder>(), OptionSelection {
    /**
     * Receives option taps relayed by onSelected; while null, taps are dropped.
     */
    var activityListener: OptionSelection? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TriviaOptionViewHolder {
        val triviaOptionView: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_trivia_option_item, parent, false)
        return TriviaOptionViewHolder(triviaOptionView)
    }

    override fun onBindViewHolder(viewHolder: TriviaOptionViewHolder, position: Int) {
        // Binding is skipped when there are no options, which matches getItemCount returning 0 in
        // that case.
        if (quiz.quizOptions != null) {
            viewHolder.bind(
                quiz, quiz.answer, position, this,
                context
            )
        }
    }

    override fun getItemCount(): Int {
        return quiz.quizOptions?.size ?: 0
    }

    class TriviaOptionViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        fun bind(
            quiz: Quiz,
            answer: QuizOption?,
            position: Int,
            listener: OptionSelection,
            context: Context
        ) {
            val option = quiz.quizOptions?.get(position)

            // Options are matched by id. For example, if the answer has id 3 and isRight false,
            // option 3 gets the incorrect background, while an option with isRight true gets the
            // right background from the branch below.
            if (answer != null && answer.id == option?.id) {
                if(answer.isRight == true) {
                    itemView.findViewById<TextView>(R.id.optionItem).background = ContextCompat.getDrawable(context,
                        R.drawable.bg_rounded_selected_right_button
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.optionItem).background = ContextCompat.getDrawable(context,
                        R.drawable.bg_rounded_selected_incorrect_button
                    )
                }

                itemView.findViewById<TextView>(R.id.optionItem).setTextColor(Color.WHITE)
            } else if (answer != null){
                // Once answered, also reveal the correct option
                if(option?.isRight == true) {
                    itemView.findViewById<TextView>(R.id.optionItem).background = ContextCompat.getDrawable(context,
                        R.drawable.bg_rounded_selected_right_button
                    )
                    itemView.findViewById<TextView>(R.id.optionItem).setTextColor(Color.WHITE)
                }
            } else {
                // Resetting both background and text color matters because recycled views may
                // still carry an earlier highlight.
                itemView.findViewById<TextView>(R.id.optionItem).background = ContextCompat.getDrawable(context,
                    R.drawable.bg_rounded_button
                )
                itemView.findViewById<TextView>(R.id.optionItem).setTextColor(Color.BLACK)
            }

            itemView.findViewById<TextView>(R.id.optionItem).text = option?.title

            // Only unanswered questions accept taps; clearing the listener stops a recycled view
            // from reporting a second choice.
            if (answer == null) {
                itemView.findViewById<TextView>(R.id.optionItem)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A missing option at this position sends no callback.
                            option?.let { listener.onSelected(position, it) }
                        }
                    })
            } else {
                itemView.findViewById<TextView>(R.id.optionItem).setOnClickListener(null)
            }
        }
    }

    override fun onSelected(position: Int, selectedOption: QuizOption) {
        // Relays holder taps to the activity-level listener.
        activityListener?.onSelected(position, selectedOption)
    }
}
