/*
 * Shows one trivia quiz, with its title in a text view and its options in a vertical list run by
 * TriviaOptionsAdapter. The quiz travels in the fragment arguments. onCreate reads it back and
 * onCreateView binds it, handing the fragment's activityListener to the adapter at that point.
 * refreshAdapter later swaps in a new quiz without rebuilding the view.
 */
package com.cydadex.radios.lared.fragment.trivia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.api.model.trivia.Quiz
import com.cydadex.radios.lared.view.adapter.OptionSelection
import com.cydadex.radios.lared.view.adapter.TriviaOptionsAdapter

private const val QUIZ = "quiz"

class TriviaQuestionFragment : Fragment() {

    /**
     * Only onCreate sets this, from the arguments, so the fragment must be built through
     * newInstance before its view is created.
     */
    lateinit var quiz: Quiz
    var optionsRecyclerView: RecyclerView? = null
    var activityListener: OptionSelection? = null
    var adapter: TriviaOptionsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            quiz = it.getSerializable(QUIZ) as Quiz
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_trivia_question, container, false)

        optionsRecyclerView = view.findViewById(R.id.optionsRecyclerView)
        val title = view.findViewById<TextView>(R.id.title)

        title.text = quiz.title
        optionsRecyclerView?.run {
            layoutManager = LinearLayoutManager(activity)
        }

        adapter = TriviaOptionsAdapter(quiz, requireContext())
        adapter?.run {
            // The listener is copied once, when the view is built, so activityListener must be
            // assigned before then. Later changes to the fragment's field do not reach this
            // adapter.
            activityListener = this@TriviaQuestionFragment.activityListener
        }
        optionsRecyclerView?.adapter = adapter

        return view
    }

    fun refreshAdapter(quiz: Quiz) {
        this.quiz = quiz
        // Before the view exists, adapter is null, so only the field is updated and onCreateView
        // binds the new quiz later.
        adapter?.quiz = quiz
        adapter?.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun newInstance(quiz: Quiz) =
                TriviaQuestionFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(QUIZ, quiz)
                    }
                }
    }
}
