/*
 * Drives the trivia flow against the test backend. The live screen's home feed shows a trivia
 * card, and the card leads to the terms, then the question pager, then the results screen; each
 * screen is reached by starting the activity the previous one asked for. Progress is read back
 * from PreferencesManager, which the quiz writes after every answer, and savedTrivia seeds that
 * same store so a test can begin mid-quiz or after the end. The other tests cover a stale trivia
 * token, a trivia endpoint that keeps failing, the send button's validation and a refused send,
 * resuming a half-answered quiz, and counting right answers.
 */
package com.cydadex.radios.lared

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.os.Looper
import androidx.viewpager.widget.ViewPager
import java.time.Duration
import java.util.Date
import org.robolectric.RuntimeEnvironment
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.activity.trivia.TriviaActivity
import com.cydadex.radios.lared.activity.trivia.TriviaResultsActivity
import com.cydadex.radios.lared.activity.trivia.TriviaTermsActivity
import com.cydadex.radios.lared.fragment.dialog.SimpleDialogFragment
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.util.TriviaUtil
import com.cydadex.radios.lared.view.adapter.viewHolder.TriviaViewHolder
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TriviaTest : AppTest() {

    /**
     * Parses the same resource the backend serves, so expected ids match what the app fetched;
     * each call returns a fresh copy, so edits made by one caller never reach the next.
     */
    private fun backendTrivia(): Trivia = Gson().fromJson(
            javaClass.getResourceAsStream("/backend/trivia.json")!!.reader(), Trivia::class.java)

    /** Starts the activity that [from] asked to start, as the system would. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Robolectric queues the activities a screen starts, and this takes the oldest one off the
        // queue, so each call consumes exactly one start; if nothing was started the intent is
        // null and the next line throws.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // setup() runs create, start, resume and visible, so the returned screen is laid out and
        // its views can take clicks.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The trivia card at the top of the live screen's home feed, once it is bound. */
    private fun triviaCard(main: MainActivity): TriviaViewHolder {
        // The feed loads asynchronously, so position 0 is polled until it is bound as a
        // TriviaViewHolder; any other holder type there also keeps it waiting until idleUntil's
        // default five seconds run out.
        var card: TriviaViewHolder? = null
        assertTrue(idleUntil {
            card = homeFeed(main)?.findViewHolderForAdapterPosition(0) as? TriviaViewHolder
            card != null
        })
        return card!!
    }

    /** The backend's trivia as saved after answering [answers] (null: unanswered). */
    private fun savedTrivia(vararg answers: Int?): Trivia = backendTrivia().apply {
        // Answers are set by index, so fewer values than questions leave the later questions
        // untouched and more values throw.
        answers.forEachIndexed { i, a -> quizList!![i].answerId = a }
        // A fixed start, and an end 12345 ms after it, which the results screen shows as "12:345";
        // the end is set only when every question has a non-null answer, as the quiz does after
        // its last answer.
        startDate = Date(1000000000)
        if (answers.size == quizList!!.size && null !in answers) endDateMs = 1000012345
        // Saved so that the screens under test load it from PreferencesManager; the object is also
        // returned for callers that change it further.
        PreferencesManager.saveTrivia(this)
    }

    @Test
    fun cardTermsQuestionsResultsAndSend() {
        // The controller is kept so that the live screen can be paused and resumed later, which
        // makes the card show the new state.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val card = triviaCard(main)
        assertEquals(main.getString(R.string.participate), card.startTrivia.text)
        card.startTrivia.performClick()
        val terms = next(main, TriviaTermsActivity::class.java)
        terms.findViewById<Button>(R.id.startButton).performClick()
        val quiz = next(terms, TriviaActivity::class.java)
        val nextButton = quiz.findViewById<Button>(R.id.nextButton)
        // Right on the first two questions, wrong on the last one.
        val picks = listOf(12, 21, 31)
        // Each round expects the pager on question i with the next button hidden until an option
        // is picked.
        picks.forEachIndexed { i, optionId ->
            assertEquals(i, quiz.findViewById<ViewPager>(R.id.viewPager).currentItem)
            assertEquals(View.GONE, nextButton.visibility)
            // The options live in the page fragment's own list, so the click goes to the row whose
            // adapter position matches the picked option id.
            val options = quiz.pagesAdapter.getItem(i).requireView().findViewById<RecyclerView>(R.id.optionsRecyclerView)
            val position = quiz.trivia.quizList!![i].quizOptions!!.indexOfFirst { it.id == optionId }
            options.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.optionItem).performClick()
            assertEquals(View.VISIBLE, nextButton.visibility)
            // The answer is saved at once, the end time only after the last one.
            val saved = PreferencesManager.getTrivia()!!
            assertEquals(optionId, saved.quizList!![i].answerId)
            // endDateMs stays null until the last answer, so this holds only on the third round.
            assertEquals(i == picks.lastIndex, saved.endDateMs != null)
            nextButton.performClick()
            // Idling lets the pager move on, or the results screen start, before the next round
            // checks currentItem.
            shadowOf(Looper.getMainLooper()).idle()
        }
        val results = next(quiz, TriviaResultsActivity::class.java)
        results.findViewById<EditText>(R.id.nameAndLastName).setText("Ana Pérez")
        results.findViewById<EditText>(R.id.email).setText("ana@example.com")
        results.findViewById<Button>(R.id.sendButton).performClick()
        // Sending goes over the network, so the test waits for the thank-you view instead of
        // checking right away.
        assertTrue(idleUntil { results.findViewById<View>(R.id.thanksLayout).visibility == View.VISIBLE })
        // The backend keeps every submitted result in order; the last one is this send, with 2
        // right answers from the picks and the trivia id taken from the served data.
        val sent = TestBackend.server.triviaResults().last()
        assertEquals("2", sent.get("Correctas").asString)
        assertEquals("ana@example.com", sent.get("Email").asString)
        assertEquals("7", sent.get("IDTrivia").asString)
        // Back on the home feed the card offers the results, which open on the thank-you view.
        results.findViewById<Button>(R.id.goLive).performClick()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.see_results), triviaCard(main).startTrivia.text)
        // The card is fetched again because the feed may have bound a new holder after resuming.
        triviaCard(main).startTrivia.performClick()
        val again = next(main, TriviaResultsActivity::class.java)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.thanksLayout).visibility)
        assertEquals("Ana Pérez", again.findViewById<TextView>(R.id.completedName).text.toString())
    }

    @Test
    fun homeFeedReplacesAFailingTokenAndOffersSendingAFinishedTrivia() {
        // A token the backend will not accept; after the feed loads, the stored token must have
        // been replaced.
        PreferencesManager.saveTriviaToken("stale")
        // All three answered, so endDateMs is set and the trivia is finished but not sent, and the
        // card offers sending it.
        savedTrivia(12, 22, 33)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val card = triviaCard(main)
        assertTrue(PreferencesManager.triviaToken != "stale")
        assertEquals(main.getString(R.string.send_results), card.startTrivia.text)
        card.startTrivia.performClick()
        val results = next(main, TriviaResultsActivity::class.java)
        // endDateMs minus startDate from savedTrivia: 1000012345 − 1000000000 = 12345 ms, shown as
        // seconds:milliseconds.
        assertEquals("12:345", results.findViewById<TextView>(R.id.timeTextView).text.toString())
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.sendResultsLayout).visibility)
    }

    @Test
    fun aTriviaThatKeepsFailingIsNotAskedForAgainAndAgain() {
        // Counts the tokens the backend has handed out whose value starts with "trivia:".
        val triviaTokens = { TestBackend.server.issuedTokens().values.count { it.startsWith("trivia:") } }
        val before = triviaTokens()
        // An empty list means the trivia endpoint answers with no trivia; the finally block
        // removes the override so that later tests get the normal answer.
        TestBackend.server.override("data.radio-network.example/trivias", "[]")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // The condition never holds, so this idles the full two seconds, giving the screen
            // time to repeat requests.
            idleUntil(2000) { false }
            // Exactly one new trivia token in that time: the empty answer does not lead to fresh
            // token requests.
            assertEquals(before + 1, triviaTokens())
        } finally {
            TestBackend.server.override("data.radio-network.example/trivias", null)
        }
    }

    @Test
    fun sendIsEnabledOnlyForANameAndAValidEmailAndAFailedSendShowsTheDialog() {
        savedTrivia(12, 22, 33)
        val results = Robolectric.buildActivity(TriviaResultsActivity::class.java).setup().get()
        val name = results.findViewById<EditText>(R.id.nameAndLastName)
        val email = results.findViewById<EditText>(R.id.email)
        val send = results.findViewById<Button>(R.id.sendButton)
        // The button tracks both fields: an empty name, or an email without a domain, keeps it
        // off, and clearing the name later turns it off again.
        assertFalse(send.isEnabled)
        name.setText("Ana")
        assertFalse(send.isEnabled)
        email.setText("ana@")
        assertFalse(send.isEnabled)
        email.setText("ana@example.com")
        assertTrue(send.isEnabled)
        name.setText("")
        assertFalse(send.isEnabled)
        name.setText("Ana")
        // No trivia token: the backend refuses the result.
        PreferencesManager.deleteTriviaToken()
        val before = TestBackend.server.triviaResults().size
        send.performClick()
        assertTrue(idleUntil { results.supportFragmentManager.fragments.any { it is SimpleDialogFragment } })
        // Nothing was recorded, the form stays on screen, and wasSentResult is null or false.
        assertEquals(before, TestBackend.server.triviaResults().size)
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.sendResultsLayout).visibility)
        assertTrue(PreferencesManager.getTrivia()!!.wasSentResult != true)
    }

    @Test
    fun reopeningResumesAtTheFirstUnansweredQuestionAndTimesFromTheSavedStart() {
        // Five seconds before now, with the milliseconds of now dropped, so the start lies 5 to 6
        // seconds in the past.
        val start = Date(System.currentTimeMillis() / 1000 * 1000 - 5000)
        // Question one answered and the others open; the fixed start written by savedTrivia is
        // then replaced with this one and saved again.
        savedTrivia(12, null, null).also { it.startDate = start; PreferencesManager.saveTrivia(it) }
        // The intent carries an unanswered copy of the trivia, yet the quiz is expected to resume
        // from the saved answers, at index 1.
        val intent = TriviaActivity.newInstance(RuntimeEnvironment.getApplication(), backendTrivia())
        val quiz = Robolectric.buildActivity(TriviaActivity::class.java, intent).setup().get()
        assertEquals(1, quiz.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals(View.GONE, quiz.findViewById<View>(R.id.nextButton).visibility)
        // Reopening keeps the saved start instead of restarting the clock.
        assertEquals(start, PreferencesManager.getTrivia()!!.startDate)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The timer is expected to show five or six whole seconds: the start lies 5 to 6 seconds
        // back, and one more second of looper time runs before this check.
        assertTrue(quiz.findViewById<TextView>(R.id.timeTextView).text.matches(Regex("0[56]:\\d{3}")))
    }

    @Test
    fun rightAnswerCountCountsOnlyRightAnswers() {
        // The first test shows that 12 and 21 are right and 31 is wrong, and the second line here
        // shows 33 is right, so (12, 22, null) has only one right answer and an unanswered
        // question adds nothing.
        assertEquals(1, TriviaUtil.getRightAnswerCount(savedTrivia(12, 22, null)))
        assertEquals(3, TriviaUtil.getRightAnswerCount(savedTrivia(12, 21, 33)))
    }
}
