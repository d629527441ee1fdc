/*
 * Exercises parts of the app outside the screen flows: the program guide fragment, each API client
 * against the test backend, the list adapters' binding and clicks, and the player event log. The
 * API answers are collected through one, answer and many, which idle the main looper until the
 * listener fires and then require that it fired only once. Tests that change a backend answer go
 * through override, which records the path so that dropOverrides restores every such path after
 * each test. The guide helpers lay out the list and read each row back as text, with a mark on the
 * highlighted row.
 */
package com.cydadex.radios.lared

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.*
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.fragment.GuideFragment
import com.cydadex.radios.lared.network.*
import com.cydadex.radios.lared.network.api.*
import com.cydadex.radios.lared.network.api.model.*
import com.cydadex.radios.lared.network.api.model.Incident.Type.*
import com.cydadex.radios.lared.player.AudioNoteManager
import com.cydadex.radios.lared.util.FileUtil
import com.cydadex.radios.lared.view.adapter.*
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** Parts no screen of this program shows or calls: the guide, API calls, lists, the debug log. */
@RunWith(RobolectricTestRunner::class)
class UnshownPartsTest : AppTest() {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The paths changed by the current test; JUnit makes a new instance for each test, so the list
     * starts empty every time.
     */
    private val overridden = mutableListOf<String>()

    private fun override(path: String, json: String) = TestBackend.server.override(path, json).also { overridden += path }

    @After
    fun dropOverrides() {
        // Passing null removes the override, so the next test sees the backend's normal answer.
        overridden.forEach { TestBackend.server.override(it, null) }
    }

    @Test
    fun guideShowsTodaySortedWithTheCurrentProgramAndAnotherDayOnTap() {
        // Index i matches Calendar.DAY_OF_WEEK − 1 (Sunday is 1, so it is index 0) and the
        // guide_button_i ids that day() looks up.
        val days = listOf("domingo", "lunes", "martes", "miercoles", "jueves", "viernes", "sabado")
        val cal = Calendar.getInstance()
        val today = cal[Calendar.DAY_OF_WEEK] - 1
        // The time as an hhmm number, so 14:05 becomes 1405, which compares directly with the
        // start times 0, 600 and 1200.
        val now = cal[Calendar.HOUR_OF_DAY] * 100 + cal[Calendar.MINUTE]
        val guide = JSONObject()
        // Every day gets a single 08:00 show named after the day; then today's entry is replaced
        // by three shows listed out of order, so the rows check sorting.
        days.forEach { guide.put(it, JSONObject().put("0800", JSONObject().put("programa", it))) }
        guide.put(days[today], JSONObject("""{"1200":{"programa":"C"},"0000":{"programa":"A"},"0600":{"programa":"B"}}"""))
        override(GUIDE, guide.toString())
        val view = showGuide()
        val list = view.findViewById<RecyclerView>(R.id.guide_recycler_view)
        assertTrue(idleUntil { list.adapter!!.itemCount == 3 })
        // The last show that has already started: at 1405 all three start times are ≤ now, so this
        // gives 3 − 1 = 2 and the 12:00 row is highlighted; 0 ≤ now always holds, so the result is
        // never below 0.
        val current = listOf(0, 600, 1200).count { it <= now } - 1
        assertEquals(listOf("00:00 A", "06:00 B", "12:00 C").mapIndexed { i, r -> if (i == current) "$r *" else r }, rows(list))
        assertEquals(listOf(today), selectedDays(view))

        // The next day, where Saturday (6) wraps round to Sunday (0).
        val other = (today + 1) % 7
        day(view, other).performClick()
        // Another day lists its own single show, with no highlight.
        assertEquals(listOf("08:00 ${days[other]}"), rows(list))
        assertEquals(listOf(other), selectedDays(view))

        // With an empty guide the error view shows, and tapping a day then shows the empty-guide
        // toast.
        override(GUIDE, "{}")
        val empty = showGuide()
        assertTrue(idleUntil { empty.findViewById<View>(R.id.content_error).visibility == View.VISIBLE })
        day(empty, other).performClick()
        assertEquals(ctx.getString(R.string.guide_empty_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun apiCallsAnswerWhatTheCodeParses() {
        val shows = listOf(one<Program> { GuideApiClient.getCurrentShow(ctx, it) },
                one<Program?> { LiveNowApiClient.getCurrentShow(ctx, it) }).map { it as Program }
        // Both clients report the same current show; GuideApiClient's fields must also be
        // non-null.
        assertEquals(shows[0].let { listOf(it.title!!, it.subtitle!!, it.time!!) }, shows[1].let { listOf(it.title, it.subtitle, it.time) })

        // With the default answer the message is the in-app one; with isLocal false it is the
        // outside one.
        fun stream() = (one<Streaming?> { IsLocalApiClient.isLocal(ctx, CorrectStreamingListener(ctx, it)) } as Streaming).messageText
        assertEquals("Hola, te escucho desde la app", stream())
        override(IS_LOCAL, """{"isLocal": false}""")
        assertEquals("Hola, te escucho desde afuera", stream())
        override(IS_LOCAL, "[]")
        // An answer that is not an object still counts as local when passed to the plain listener.
        assertEquals(true, one<Boolean> { IsLocalApiClient.isLocal(ctx, it) })

        val news = many<News> { NewsApiClient.getNews(ctx, -1, it) }
        assertEquals(listOf("5001", "5002", "5003"), news.map { it.id })
        // file() keeps only the text after the last slash, so host and folder changes do not
        // affect these checks.
        assertEquals(listOf("5001-r.jpg", "5001.jpg", "Primera mañana"), news[0].let { listOf(file(it.thumbUrl), file(it.imageUrl), it.programName) })
        assertEquals(listOf("5003"), many<News> { NewsApiClient.getProgramNews(ctx, "104", 0, it) }.map { it.id })
        val detail = one<News> { NewsApiClient.getNewsDetail(ctx, "5001", it) } as News
        assertEquals(listOf("text garaje", "imagen 5001-cuerpo.jpg", "script social-post", "jwplayer notes/5001"),
                detail.body!!.map { it.type + " " + Regex("garaje|5001-cuerpo.jpg|social-post|notes/5001").find(it.content!!)?.value })
        assertEquals(listOf("0 5001-r.jpg 5001.jpg", "1 5001-video.jpg watch?v=biblio5001"), detail.mediaItems.map { "${it.type} ${file(it.imageUrl)} ${file(it.linkUrl)}" })
        assertTrue(detail.audioItem!!.type == 2 && detail.audioItem!!.linkUrl!!.endsWith("notes/5001"))

        val programs = many<Program> { ProgramsApiClient.getPrograms(ctx, it) }
        assertEquals(listOf(6, "Primera mañana", "101-cuadrada.jpg", "101.jpg", "101"),
                programs[0].let { listOf(programs.size, it.title, file(it.thumbUrl), file(it.imageUrl), it.programId) })

        val match = one<MinutoAMinuto?> { MinutoAMinutoApiClient.getMinutoAMinuto(ctx, it) } as MinutoAMinuto
        assertEquals(listOf("901", "Liga Profesional - Fecha 5", "Árbitro"), listOf(match.id, match.tournament, match.findMainReferee()?.lastName))
        assertEquals(listOf(GOAL, YELLOW_CARD, PENALTY_GOAL, SUBSTITUTION, SUBSTITUTION, GOAL), match.incidents!!.map { it.typeEnum })
        override("api.radio-network.example/access-manager/matches/current", """[{"isStaging": true, "mam": "x"}]""")
        // A list holding only a staging entry gives an error, not a match.
        assertEquals("There are not valid mam", (one<MinutoAMinuto?> { MinutoAMinutoApiClient.getMinutoAMinuto(ctx, it) } as Exception).message)

        assertEquals(listOf("SLIDER", "RAIL"), many<Content> { ContentApiClient.getHome(ctx, it) }.map { it.type })
        assertEquals("programas/101.jpg", many<Content> { ContentApiClient.getPrograms(ctx, it) }[0].images!!.playerImage!!.mobile)

        // An answer the code can't read is an error, and only an error.
        listOf("static.radio-app.example/2.0/public/articles/page/267", "static.radio-app.example/2.0/public/articles/groups/104",
                "static.radio-app.example/2.0/public/articles/5001", "static.radio-network.example/2.0/public/articles/page/254").forEach { override(it, "{}") }
        listOf(answer<News> { NewsApiClient.getNews(ctx, -1, it) }, answer<News> { NewsApiClient.getProgramNews(ctx, "104", 0, it) },
                one<News> { NewsApiClient.getNewsDetail(ctx, "5001", it) }, answer<Program> { ProgramsApiClient.getPrograms(ctx, it) })
                .forEach { assertEquals("Invalid response format", (it as RequestException).message) }
    }

    @Test
    fun listsBindTheirItems() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val parent = FrameLayout(activity)
        val item = News().apply { title = "T"; subtitle = "S"; programName = "P"; time = "ayer"; linkUrl = "http://radio.example/n/1"; thumbUrl = "th"; imageUrl = "im" }
        var picked = -1
        // Builds a one-item NewsAdapter with the given layout size and header setting, then
        // creates and binds the holder for pos.
        fun news(size: Int, header: Boolean, pos: Int): View {
            val adapter = NewsAdapter(activity, listOf(item), size, object : NewsAdapter.OnNewsItemSelectedListener {
                override fun onNewsItemSelected(position: Int) { picked = position }
            }).apply { setHeaderEnabled(header) }
            return adapter.createViewHolder(parent, adapter.getItemViewType(pos)).also { adapter.bindViewHolder(it, pos) }.itemView
        }
        // Texts of the given ids, then the image's Glide model and its height in dp (pixels /
        // density).
        fun row(v: View, vararg ids: Int) = ids.map { text(v, it) } + v.findViewById<ImageView>(R.id.news_item_image)
                .let { listOf(glideModel(it), it.layoutParams.height / activity.resources.displayMetrics.density) }
        val small = news(NewsAdapter.LAYOUT_SIZE_SMALL, false, 0)
        // The small row loads the thumbnail at 72 dp.
        assertEquals(listOf("T", "ayer", "th", 72f), row(small, R.id.news_item_title, R.id.news_item_time))
        small.findViewById<View>(R.id.news_item_share_button).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Sharing opens a chooser that wraps a send intent whose text is the item's link.
        assertEquals(item.linkUrl, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("P", "S", "im", 180f), row(news(NewsAdapter.LAYOUT_SIZE_BIG, false, 0), R.id.news_item_program, R.id.news_item_subtitle))
        // With the header on, position 0 is the header: an empty title, no image load, 220 dp
        // high.
        assertEquals(listOf("", null, 220f), row(news(NewsAdapter.LAYOUT_SIZE_SMALL, true, 0), R.id.news_item_title))
        news(NewsAdapter.LAYOUT_SIZE_SMALL, true, 1).also { assertEquals("T", text(it, R.id.news_item_title)) }.performClick()
        // The item sits at position 1 behind the header, yet the listener gets 0, its index in the
        // list.
        assertEquals(0, picked)

        val media = MediaItem().apply { imageUrl = "m" }
        var clicked: MediaItem? = null
        val page = MediaPagerAdapter(activity, listOf(media), object : MediaPagerAdapter.OnClickMediaPager {
            override fun onClickMedia(mediaItem: MediaItem) { clicked = mediaItem }
        }).instantiateItem(parent, 0)
        assertEquals("m", glideModel(page.findViewById(R.id.media_item_image)))
        page.performClick()
        assertSame(media, clicked)

        picked = -1
        val grid = ProgramsGridAdapter(activity, object : ProgramsGridAdapter.OnItemSelectedListener { override fun onItemSelected(position: Int) { picked = position } },
                listOf(Gson().fromJson("{images:{playerImage:{mobile:'programas/101.jpg'}}}", Content::class.java)))
        val tile = grid.createViewHolder(parent, 0).also { grid.bindViewHolder(it, 0) }
        // The relative image path is prefixed with the media host before loading.
        assertEquals("https://media-assets.example/programas/101.jpg", glideModel(tile.image))
        tile.view.performClick()
        assertEquals(0, picked)

        // The queue: the playing row with its bar, every other item, then the clear row.
        val queued = QueueAdapter(listOf("q1", "q2").map { Content().apply { contentId = it; title = it } }.toMutableList(), activity)
                .apply { seekBarMax = 100000; seekBarProgress = 45000 }
        // Marks q1 as playing, so its row gets the seek bar; the shared singleton is reset
        // straight after binding so it is not left set.
        AudioNoteManager.instance.uniqueId = "q1"
        val shown = (0 until queued.itemCount).map { p -> queued.createViewHolder(parent, queued.getItemViewType(p)).also { queued.bindViewHolder(it, p) } }
        AudioNoteManager.instance.uniqueId = null
        assertEquals(listOf("q1", "q2"), shown.filterIsInstance<QueueAdapter.QueueViewHolder>().map { it.title.text.toString() })
        // Two queued items plus the clear row give three positions.
        assertTrue(shown.last() is QueueAdapter.ClearListViewHolder)
        assertEquals(45000, (shown[0] as QueueAdapter.QueueViewHolder).seekBar!!.progress)

        val logs = LogsAdapter(activity, listOf("a log line"))
        assertEquals("a log line", logs.createViewHolder(parent, 0).also { logs.bindViewHolder(it, 0) }.logTextView.text.toString())

        val incidents = Gson().fromJson("""[{"timeMin":12,"type":"GOAL","position":"HOME","playerName":"Pérez"},
            {"timeMin":63,"type":"SUBSTITUTION","position":"AWAY","playerOnName":"Sosa","playerOffName":"Ruiz"}]""", Array<Incident>::class.java)
        val events = EventsDetailMinutoAMinutoAdapter(incidents.toList(), activity)
        val rows = (0..1).map { p ->
            val h = events.createViewHolder(parent, events.getItemViewType(p)).also { events.bindViewHolder(it, p) }
            // Horizontal gravity, visibility, minute, player name, and the visibility and text of
            // the player-off label.
            listOf(h.rootContainer.gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK, h.rootContainer.visibility,
                    h.eventTime.text.toString(), h.playerName.text.toString(), h.eventPlayerOff.visibility, h.eventPlayerOff.text.toString())
        }
        // HOME rows align to the start and AWAY rows to the end; a substitution shows the player
        // coming on as the name and the player going off below, and a goal hides that label.
        assertEquals(listOf(listOf(Gravity.START, View.VISIBLE, "12'", "Pérez", View.GONE, ""),
                listOf(Gravity.END, View.VISIBLE, "63'", "Sosa", View.VISIBLE, "Ruiz")), rows)
    }

    /**
     * Registered on the default EventBus to gather every MessageEvent posted while it is
     * registered.
     */
    class Collector {
        val events = mutableListOf<MessageEvent>()
        @Subscribe fun on(event: MessageEvent) { events += event }
    }

    @Test
    fun playerEventIsPostedAndWrittenToTheLogFile() {
        FileUtil.lastLogFile = ""
        val collector = Collector().also { EventBus.getDefault().register(it) }
        EventBusSenderManager.sendPlayerEvent("play button tapped")
        // Subscribers default to the posting thread, so the event has arrived before post returns
        // and unregistering at once loses nothing.
        EventBus.getDefault().unregister(collector)
        val event = collector.events.single()
        assertEquals("new event", event.message)
        // A timestamp in "yyyy-MM-dd HH:mm:ss" form followed by the text that was passed in.
        assertTrue(event.data!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d play button tapped")))
        val file = File(FileUtil.lastLogFile)
        assertEquals("LogsTestStreaming", file.parentFile!!.name)
        // The same line is appended to a file in the LogsTestStreaming folder.
        assertEquals(event.data, file.readLines().last())
    }

    private fun showGuide(): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = GuideFragment()
        // commitNow attaches the fragment at once, so its view exists when returned.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /** Rows as "hour title", " *" when highlighted. */
    private fun rows(list: RecyclerView): List<String> {
        // Measuring and laying out makes the RecyclerView create a holder for every row; 1600 px
        // is tall enough for these short lists.
        list.measure(0, 0)
        list.layout(0, 0, 480, 1600)
        // A highlighted row has a background of this color.
        val lit = ContextCompat.getColor(list.context, R.color.ligthGray)
        return (0 until list.adapter!!.itemCount).map {
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            text(row, R.id.guide_item_hour) + " " + text(row, R.id.guide_item_title) + if ((row.background as? ColorDrawable)?.color == lit) " *" else ""
        }
    }

    /**
     * The day buttons are looked up by name, guide_button_0 to guide_button_6, in the same order
     * as the days list.
     */
    private fun day(view: View, i: Int) = view.findViewById<Button>(ctx.resources.getIdentifier("guide_button_$i", "id", ctx.packageName))

    private fun selectedDays(view: View) = (0..6).filter { day(view, it).isSelected }

    private fun file(url: String?) = url!!.substringAfterLast('/')

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Glide keeps its request in this view tag; the request's private model field holds what was
     * passed to load, and the result is null when nothing was loaded.
     */
    private fun glideModel(image: ImageView): Any? = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
            ?.let { r -> r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r) }

    /** The answer (entity or exception) the call gives, which must be its only one. */
    private fun <T> one(call: (RequestEntityListener<T>) -> Unit): Any? {
        // Every callback is kept, so a second answer would fail the size check instead of being
        // lost.
        val answers = mutableListOf<Any?>()
        call(object : RequestEntityListener<T> {
            override fun onResponse(entity: T) { answers += entity }
            override fun onError(exception: RequestException) { answers += exception }
        })
        assertTrue(idleUntil { answers.isNotEmpty() })
        assertEquals(1, answers.size)
        return answers[0]
    }

    /**
     * Adapts a list listener to one, returning either the list or the RequestException.
     */
    private fun <T> answer(call: (RequestEntityListListener<T>) -> Unit) = one<List<T>> { l ->
        call(object : RequestEntityListListener<T> {
            override fun onResponse(entityList: List<T>) = l.onResponse(entityList)
            override fun onError(exception: RequestException) = l.onError(exception)
        })
    }

    /**
     * An error answer fails here with a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> many(call: (RequestEntityListListener<T>) -> Unit) = answer(call) as List<T>

    companion object {
        // Backend paths that several checks override and restore.
        const val GUIDE = "guide.example/services/grilla/radio"
        const val IS_LOCAL = "api.radio-network.example/services/geo/isLocal"
    }
}
