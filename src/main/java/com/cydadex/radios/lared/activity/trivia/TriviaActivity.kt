/*
 * Runs a timed quiz screen. onCreate takes a Trivia from the launching Intent and reconciles it
 * with the copy kept by PreferencesManager, so a reopened quiz keeps its start time and answers.
 * It then builds one page per question and opens the first unanswered one. Answers arrive from the
 * pages through onSelected, which stores them, refreshes the counter strip and shows the next
 * button, the only way to change page. A Handler loop redraws the elapsed time until the last
 * question is answered or the screen is destroyed, and the final next press opens the results
 * screen.
 */
package com.cydadex.radios.lared.activity.trivia

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.fragment.trivia.TriviaQuestionFragment
import com.cydadex.radios.lared.network.api.model.trivia.QuizOption
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.util.ImageWrapper
import com.cydadex.radios.lared.view.NonSwipeableViewPager
import com.cydadex.radios.lared.view.adapter.FragmentsPagesAdapter
import com.cydadex.radios.lared.view.adapter.OptionSelection
import com.cydadex.radios.lared.view.adapter.TriviaOptionsCountAdapter

import java.util.Calendar
import java.util.concurrent.TimeUnit

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Extras key shared by newInstance and onCreate.
 */
const val TRIVIA_PARAM = "trivia_param"

class TriviaActivity : AppCompatActivity(), OptionSelection {

    companion object{
        /**
         * Builds the launch Intent; onCreate reads the value back with getSerializableExtra, so
         * the Trivia travels as a Serializable.
         */
        fun newInstance(context: Context, trivia: Trivia):Intent{
            val intent = Intent(context, TriviaActivity::class.java)
            intent.putExtra(TRIVIA_PARAM, trivia)
            return intent
        }
    }

    lateinit var trivia: Trivia
    lateinit var pagesAdapter: FragmentsPagesAdapter
    /**
     * Assigned only in setupOptionsCount when quizList is non-null; every later use sits inside a
     * quizList non-null branch.
     */
    lateinit var optionsCountAdapter: TriviaOptionsCountAdapter
    /**
     * Non-null only while the timer runs; stopTimer clears it.
     */
    var handler: Handler? = null
    var thread: Thread? = null
    private val triviaBackground: ImageView by lazy { findViewById(R.id.triviaBackground) }
    private val logoTopRight: ImageView by lazy { findViewById(R.id.logoTopRight) }
    private val timeTextView: TextView by lazy { findViewById(R.id.timeTextView) }
    private val optionsCountRecyclerView: RecyclerView by lazy { findViewById(R.id.optionsCountRecyclerView) }
    private val viewPager: NonSwipeableViewPager by lazy { findViewById(R.id.viewPager) }
    private val viewKonfetti: KonfettiView by lazy { findViewById(R.id.viewKonfetti) }
    private val nextButton: Button by lazy { findViewById(R.id.nextButton) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trivia)

        intent?.also {
            trivia = it.getSerializableExtra(TRIVIA_PARAM) as Trivia

            val savedTrivia = PreferencesManager.getTrivia()
            // A new or different quiz gets a fresh start time; the same id keeps the stored copy,
            // including its start time and recorded answers.
            if (savedTrivia == null || savedTrivia.id != trivia.id) {
                trivia.startDate = Calendar.getInstance().time
                Log.d("debug trivia", "updated start date")
                PreferencesManager.saveTrivia(trivia)
            }
            // Reloads the stored copy so the screen works on saved progress rather than the
            // Intent's; relies on saveTrivia having stored it just before.
            trivia = PreferencesManager.getTrivia()!!
            // displayData runs before setupOptionsCount because the latter reads the pager
            // position that displayData sets.
            displayData()

        }

        actionBar?.title = trivia.title
        ImageWrapper.load(this, trivia.background?.url, triviaBackground)
        ImageWrapper.load(this, trivia.topLogo?.url, logoTopRight)
        setupViewPager()

        setupOptionsCount()
        setupTimer()
    }


    fun setupTimer(){
        handler = Handler()

        // Each run redraws the time and reschedules itself 1 ms later, so the text refreshes about
        // as often as the main thread allows; it stops only when stopTimer removes pending
        // callbacks and nulls handler, which turns both calls into no-ops.
        val runnable = object : Runnable{
            override fun run() {
                handler?.post {
                    updateTimerText(false)
                }
                handler?.postDelayed(this, 1)
            }
        }

        // First redraw comes one second after the screen opens.
        handler?.postDelayed(runnable, 1000)

    }
    /**
     * With useEndDate true, the saved end time freezes the final reading, falling back to now if
     * none is stored.
     */
    fun updateTimerText(useEndDate: Boolean){
        trivia.startDate?.also {
            val endTimeMs = if(useEndDate) PreferencesManager.getTrivia()?.endDateMs
                ?: System.currentTimeMillis() else System.currentTimeMillis()
            val elapsedMs = endTimeMs - it.time
            // Example: 65432 ms elapsed gives 65 seconds and 432 ms, shown as "65" and "432";
            // seconds are not folded into minutes, and %02d only pads, so 7 becomes "07". Nothing
            // updates when startDate is null.
            val seconds =  TimeUnit.MILLISECONDS.toSeconds(elapsedMs)
            val ms = elapsedMs - TimeUnit.SECONDS.toMillis(seconds)
            val strMs = String.format("%03d", ms)
            val strSeconds = String.format("%02d", seconds)
            timeTextView.text = getString(R.string.timer, strSeconds, strMs)

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        stopTimer()
    }

    fun stopTimer(){

        // Passing null removes every pending callback, including the self-rescheduling runnable.
        handler?.removeCallbacksAndMessages(null)
        handler = null

    }

    fun setupOptionsCount(){
        // Horizontal strip with one entry per question; the adapter is told which question is
        // current through viewPagerPosition.
        optionsCountRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        trivia.quizList?.also { quizList->
            optionsCountAdapter = TriviaOptionsCountAdapter(quizList, this)
            optionsCountAdapter.viewPagerPosition = viewPager.currentItem
            optionsCountRecyclerView.adapter = optionsCountAdapter
        }

    }

    fun setupViewPager(){
        viewPager.clipToPadding = false
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // With clipToPadding off, this side padding leaves part of the neighbouring pages visible;
        // a 1080 px wide display gives 108 px on each side, with 80 px between pages.
        val space = metrics.widthPixels/10

        viewPager.pageMargin = 80
        viewPager.setPadding(space, 0, space, 0)

    }



    /**
     * Called by a question page when an option is tapped; since paging is button-only, the answer
     * belongs to the page currently shown.
     */
    override fun onSelected(position: Int, selectedOption: QuizOption) {

        if(selectedOption.isRight == true){

            // Streams squares and circles from just above the view, spanning 50 px past each edge,
            // at 300 particles per second for 500 ms; each particle lives up to 2 s.
            viewKonfetti.build()
                    .addColors(Color.YELLOW, Color.GREEN, Color.RED)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.Square, Shape.Circle)
                    .addSizes(Size(12))
                    .setPosition(-50f, viewKonfetti.width + 50f, -50f, -50f)
                    .streamFor(300, 500L)
        }

        // Records the chosen option on the current question in memory.
        trivia.quizList?.also{quizList ->
            quizList[viewPager.currentItem]?.answerId = selectedOption.id
        }
        nextButton.visibility = Button.VISIBLE
        val fragment = pagesAdapter.getItem(viewPager.currentItem) as? TriviaQuestionFragment
        trivia.quizList?.also {
            // The page redraws with its answer, and the answered question is persisted.
            it[viewPager.currentItem]?.let { quiz ->
                fragment?.refreshAdapter(quiz)
                PreferencesManager.updateTriviaLastAnswered(quiz)
            }

        }

        trivia.quizList?.also { quizList->
            optionsCountAdapter.quizList = quizList
            optionsCountAdapter.viewPagerPosition = viewPager.currentItem

            optionsCountAdapter.notifyDataSetChanged()


            // Answering the last question ends timing: the loop stops, the end time is stored, and
            // the text is redrawn from that stored end time so it stops moving.
            if(viewPager.currentItem == quizList.size - 1){
                stopTimer()
                PreferencesManager.updateTriviaEndTime()
                updateTimerText(true)
            }

        }
    }

    /**
     * Adds the close item handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_trivia, menu)
        return true
    }

    /**
     * Left empty so Back does nothing. The close menu item closes the screen instead.
     */
    override fun onBackPressed() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            R.id.close ->{
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    fun displayData(){
        val listFragments = ArrayList<TriviaQuestionFragment>()
        val listTitles = ArrayList<String>()
        // Stays hidden until an option is selected on the current page.
        nextButton.visibility = Button.GONE

        trivia.quizList?.also { quizList ->
            quizList.forEach { question->
                val triviaQuestionFragment = TriviaQuestionFragment.newInstance(question)
                // Lets each page report selections back through onSelected.
                triviaQuestionFragment.activityListener = this@TriviaActivity
                listFragments.add(triviaQuestionFragment)
                listTitles.add(question.title ?: "")
            }

            pagesAdapter = FragmentsPagesAdapter(supportFragmentManager, listFragments, listTitles)

            viewPager.adapter = pagesAdapter
            // Swiping is off, so only the next button changes pages.
            viewPager.setSwipePagingEnabled(false)

            // First unanswered question, or the last one when all are answered
            var position = 0
            // Example: with four questions and answers on 0 and 1, position is 2; with three
            // questions all answered, it is 2; an empty list leaves 0.
            for((index, quiz) in quizList.withIndex()){
                if (quiz.answerId == null){
                    position = index
                    break
                }
                position = index
            }

            viewPager.setCurrentItem(position, true)



            nextButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {

                    // Stops new confetti but lets pieces already falling finish.
                    viewKonfetti.stopGracefully()

                    // On the last page the button opens the results screen and closes this one,
                    // leaving it out of the back stack.
                    if(viewPager.currentItem == listFragments.size - 1){
                        finish()
                        startActivity(TriviaResultsActivity.newInstance(this@TriviaActivity))
                    } else {

                        // Moving on to the last question, the button becomes send.
                        if (viewPager.currentItem == listFragments.size - 2){
                            nextButton.text = getString(R.string.send)
                        }
                        nextButton.visibility = Button.GONE
                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                        // Keeps the counter strip's highlight on the newly shown question.
                        optionsCountAdapter.viewPagerPosition = viewPager.currentItem
                        optionsCountAdapter.notifyDataSetChanged()
                    }

                }
            })
        }
    }
}
