/*
 * Tests audio notes against the live stream: the note detail screen, how the queue manager
 * reorders and saves its items, toggling one note, and moving from an ended note to the next
 * queued one and then back to live. Before each test, the note manager and the queue are reset and
 * a MainActivity is built. Notes are Content items whose stream URLs point at TestBackend.
 * Playback advances only as playUntil steps the clock, so a note's length decides how many steps
 * it takes.
 */
package com.cydadex.radios.lared

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cydadex.radios.lared.activity.*
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.player.*
import com.google.android.exoplayer2.*
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoteDetailTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val notes get() = AudioNoteManager.instance
    private val queue get() = QueueManager.instance
    private val ids get() = queue.queue.map { it.contentId }

    private fun noteUrl(id: String) = "${TestBackend.server.baseUrl()}/stream.radio-network.example/notes/$id"

    private fun note(id: String) = Content().also { it.contentId = id; it.title = "Nota $id"; it.streamUrl = noteUrl(id) }

    /**
     * Preparing the id that is already loaded toggles it, as the toggle test shows, while a new id
     * replaces the player.
     */
    private fun play(id: String) = notes.prepare(noteUrl(id), id, "Nota $id", false)

    private fun SimpleExoPlayer.uri() = currentMediaItem?.playbackProperties?.uri.toString()

    /**
     * Lets the players' own threads run, the clock moving [stepMs] a step, until [done] holds. Sound
     * plays at the clock's pace (ClockedAudioTrack): a note of 10 s ends after 10 s of steps.
     */
    private fun playUntil(stepMs: Long, done: () -> Boolean) =
        idleUntil(30000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs)); done() }

    /** The live stream as CustomPlayer holds it, ready, and playing or not. */
    private fun livePlayer(playing: Boolean) = SimpleExoPlayer.Builder(app).build().also {
        it.setMediaItem(MediaItem.fromUri("${TestBackend.server.baseUrl()}/stream.radio-network.example/live"))
        it.prepare()
        it.playWhenReady = playing
        // Releasing the old player first leaves this one as the only live player, so later checks
        // on playWhenReady see what the note manager did to it.
        CustomPlayer.instance.release() // the one the live screen may have built
        CustomPlayer.instance.player = it
        // Steps of 1 ms until the stream is ready, so a note started afterwards finds a prepared
        // live player to pause.
        assertTrue(playUntil(1) { it.playbackState == Player.STATE_READY })
    }

    @Before
    fun resetPlayersAndQueue() {
        // The player, uniqueId and the was-playing flag are cleared so that a note from one test
        // cannot decide whether the next test's live stream resumes.
        notes.player?.release()
        notes.player = null
        notes.uniqueId = null
        AudioNoteManager.streamingWasPlaying = false
        queue.queue = mutableListOf()
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @Test
    fun theNoteShowsItsTitleAndPlaysItsAudioOverTheLiveStream() {
        val live = livePlayer(true)
        val intent = NewsDetailActivity.newIntent(app, "n101", "http://radio.example/notas/n101")
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        val tap = { id: Int -> activity.findViewById<View>(id).performClick() }
        assertTrue(idleUntil { text(R.id.noteTitle) == "La entrevista del día" })
        val viewed = FirebaseAnalytics.getInstance(app).loggedEvents.last { it.name == "news_detail_viewed" }
        assertEquals("La entrevista del día", viewed.params.getString("title"))

        tap(R.id.add_to_queue)
        assertTrue(idleUntil { text(R.id.add_to_queue_text) == app.getString(R.string.remove_from_queue) })
        assertEquals(listOf("n101"), ids)
        tap(R.id.add_to_queue)
        assertTrue(idleUntil { text(R.id.add_to_queue_text) == app.getString(R.string.add_to_queue) && ids.isEmpty() })

        tap(R.id.share)
        // The share goes through a chooser, so the real send intent is read from its EXTRA_INTENT.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "http://radio.example/notas/n101", shared.action to shared.getStringExtra(Intent.EXTRA_TEXT))

        tap(R.id.news_detail_audio_play)
        assertEquals(noteUrl("n101"), notes.player!!.uri())
        assertTrue(notes.player!!.playWhenReady && !live.playWhenReady)
        // The total reads 00:10 only after the 10 s note has loaded its duration, which takes
        // clock steps.
        assertTrue(playUntil(1) { text(R.id.news_detail_audio_total) == "00:10" })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.news_detail_audio_pause).visibility)
    }

    @Test
    fun theQueueMovesItsItemsKeepsThePlayingOneAndIsReloaded() {
        listOf("n1", "n2", "n3", "n4", "n5").forEach { queue.addItem(note(it)) }
        // n3 moves from index 2 to the head, and n1 and n2 shift down by one.
        queue.sendToTop("n3")
        assertEquals(listOf("n3", "n1", "n2", "n4", "n5"), ids)
        // cleanUp drops the entries in front of the given id, which here is only n3. An id that is
        // not queued, as in the next call, changes nothing.
        queue.cleanUp("n1")
        assertEquals(listOf("n1", "n2", "n4", "n5"), ids)
        queue.cleanUp("none")
        assertEquals(listOf("n1", "n2", "n4", "n5"), ids)
        // Only the first entry goes: n1 is removed, and later the same call empties a queue of
        // one.
        queue.removeItemsUntil(1)
        assertEquals(listOf("n2", "n4", "n5"), ids)

        play("n101")
        assertTrue(playUntil(1) { notes.player!!.isPlaying })
        // While a note plays, these two removals keep n2 at the head and drop only n4. After play
        // toggles n101 to paused, index 0 does remove n2.
        queue.removeItemFrom(0)
        queue.removeItemFrom(1)
        assertEquals(listOf("n2", "n5"), ids)
        play("n101")
        queue.removeItemFrom(0)
        assertEquals(listOf("n5"), ids)
        queue.cleanUp("n5")
        assertEquals(listOf("n5"), ids)

        // Emptying the in-memory list and reloading preferences brings n5 back, which shows that
        // the queue's last state was saved.
        queue.queue = mutableListOf()
        PreferencesManager.loadPreferences()
        assertEquals(listOf("n5"), ids)
        queue.removeItemsUntil(1)
        assertEquals(emptyList<String>(), ids)

        // Contents are equal by id, also in sets, and never equal to something else.
        assertEquals(1, setOf(note("n1"), note("n1")).size)
        assertFalse(note("n1").equals(null) || note("n1").equals("n1"))
    }

    @Test
    fun theSameNoteTogglesAndTheLiveStreamComesBackOnlyIfItWasPlaying() {
        val live = livePlayer(true)
        play("n101")
        assertTrue(playUntil(1) { notes.player!!.isPlaying })
        assertFalse(live.playWhenReady)
        // Each call with n101 flips the note, and the live stream takes the opposite state because
        // it was playing when the note first started.
        play("n101")
        assertFalse(notes.player!!.playWhenReady)
        assertTrue(live.playWhenReady)
        play("n101")
        assertTrue(notes.player!!.playWhenReady)
        assertFalse(live.playWhenReady)

        notes.pause()
        // Live is stopped by hand here, so pausing n102 later must leave it off.
        live.playWhenReady = false
        val first = notes.player!!
        play("n102")
        // The note played before is released, its playback thread ended.
        assertTrue(idleUntil { !first.playbackLooper.thread.isAlive })
        assertTrue(playUntil(1) { notes.player!!.isPlaying })
        play("n102")
        // The live stream stays off because it was not playing when n102 started.
        assertFalse(notes.player!!.playWhenReady)
        assertFalse(live.playWhenReady)
    }

    @Test
    fun whenANoteEndsTheQueuesNextPlaysThenTheLiveStreamResumes() {
        val live = livePlayer(true)
        listOf("n101", "n102").forEach { queue.addItem(note(it)) }
        // The collector is registered before playback so it records the bus messages from the
        // first start onward.
        val events = UnshownPartsTest.Collector().also { EventBus.getDefault().register(it) }
        play("n101")
        // Steps of 500 ms let the 10 s note run out, and the wait ends once the manager has loaded
        // n102.
        assertTrue(playUntil(500) { notes.uniqueId == "n102" })
        // The ended note is told once, before the next one starts.
        assertEquals(listOf("START_PLAYING", "END_PLAYING", "START_PLAYING"),
                events.events.map { it.message }.filter { it == "START_PLAYING" || it == "END_PLAYING" })
        EventBus.getDefault().unregister(events)
        assertEquals(noteUrl("n102"), notes.player!!.uri())
        // n101 left the queue when n102 started.
        assertEquals(listOf("n102"), ids)
        assertFalse(live.playWhenReady)
        // An empty uniqueId marks that the queue has run out, and only then does the live stream
        // play again.
        assertTrue(playUntil(500) { notes.uniqueId == "" })
        assertEquals(emptyList<String>(), ids)
        assertTrue(live.playWhenReady)
    }
}
