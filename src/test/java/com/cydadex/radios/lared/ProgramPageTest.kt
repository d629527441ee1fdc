/*
 * Checks the program page and the content client behind it. One test loads a program page from
 * TestBackend and walks through its rows, slider pages, pull-to-refresh and home button. Other
 * tests call HomeContentFragment.addHeaders directly, send ContentApiClient.checkResponse requests
 * of each type to a working backend and to an unreachable one, and open a slider page from
 * MainActivity. Listeners built here write into the shared got map, keyed by request type, so a
 * test waits until the map holds one entry per request it sent.
 */
package com.cydadex.radios.lared

import android.os.Looper
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.cydadex.radios.lared.activity.*
import com.cydadex.radios.lared.fragment.*
import com.cydadex.radios.lared.network.*
import com.cydadex.radios.lared.network.api.ContentApiClient
import com.cydadex.radios.lared.network.api.ContentApiClient.RequesType
import com.cydadex.radios.lared.network.api.model.*
import com.cydadex.radios.lared.view.adapter.SliderPageAdapter
import com.cydadex.radios.lared.view.adapter.viewHolder.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProgramPageTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun content(type: String, title: String? = null) = Content().also { it.type = type; it.title = title }

    /** What each listener got: the first title, or the error's message. */
    private val got = HashMap<RequesType, String?>()

    /**
     * JUnit builds a new test instance for each test, so got starts empty each time and gains one
     * key per answered request type.
     */
    private fun contents(t: RequesType) = object : RequestEntityListListener<Content> {
        override fun onResponse(entityList: List<Content>) { got[t] = entityList[0].title }
        override fun onError(exception: RequestException) { got[t] = exception.message }
    }
    /**
     * Slider and single-content answers use their own listener types, so they get separate
     * builders with fixed keys.
     */
    private fun sliders() = object : RequestEntityListListener<Slider> {
        override fun onResponse(entityList: List<Slider>) { got[RequesType.SLIDER] = entityList[0].title }
        override fun onError(exception: RequestException) { got[RequesType.SLIDER] = exception.message }
    }
    private fun note() = object : RequestEntityListener<Content> {
        override fun onResponse(entity: Content) { got[RequesType.CONTENT] = entity.title }
        override fun onError(exception: RequestException) { got[RequesType.CONTENT] = exception.message }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun programPageShowsItsSlidersHeadersRailsAndFooter() {
        val activity = Robolectric.buildActivity(ProgramActivity::class.java, ProgramActivity.newIntent(app, "101")).setup().get()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_notes)
        val list = activity.homeContentFragment!!.requireView() as RecyclerView
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i) }
        // The wait ends when refreshing has stopped and row 4, the second rail, has bound its two
        // items. By then the rows exist for the class check that follows.
        assertTrue(idleUntil { !refresh.isRefreshing && row(4)?.itemView?.findViewById<RecyclerView>(R.id.rail_recycler_view)?.adapter?.itemCount == 2 })
        // A header sits before each rail, as addHeaders produces, with the slider first and the
        // footer last.
        assertEquals(listOf(SliderViewHolder::class, NotesHeaderHolder::class, RailViewHolder::class, NotesHeaderHolder::class,
                RailViewHolder::class, FooterViewHolder::class), (0 until list.adapter!!.itemCount).map { row(it)!!::class })
        assertEquals("LO ÚLTIMO DE PRIMERA MAÑANA", (row(1) as NotesHeaderHolder).title.text.toString())
        val pager = row(0)!!.itemView.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("La entrevista del día", pager.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        // A slider page opens its note as an activity from the program page.
        pager.getChildAt(0).findViewById<View>(R.id.root_container).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        // The id and the share URL are compared as one pair so that a failure shows both.
        assertEquals("n101" to "http://radio.example/notas/n101", next.getStringExtra("EXTRA_NEWS_ID") to next.getStringExtra("EXTRA_SHARE_URL"))

        // Pulling down reloads: the spinner runs until the rows are back.
        refresh.isRefreshing = true
        // The test reaches the refresh listener through the private mListener field by reflection
        // and calls onRefresh as a pull would. isRefreshing is set first, as after a real pull.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(idleUntil { !refresh.isRefreshing })

        // The home menu item, which is the action bar's up arrow, must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addHeadersPutsAHeaderBeforeEachRail() {
        // Each RAIL gets a HEADER in front of it that copies its title, so s, a, b, c becomes s,
        // a, a, b, b, c. SLIDER and CONTENT pass through alone.
        val rows = HomeContentFragment().addHeaders(listOf(content("SLIDER", "s"), content("RAIL", "a"),
                content("RAIL", "b"), content("CONTENT", "c")))
        assertEquals(listOf("SLIDER", "HEADER", "RAIL", "HEADER", "RAIL", "CONTENT"), rows.map { it.type })
        assertEquals(listOf("s", "a", "a", "b", "b", "c"), rows.map { it.title })
    }

    @Test
    fun checkResponseLogsInThenReissuesTheRequestOfItsType() {
        // The overloads take the id in different places: after the context for PROGRAM_ITEM and
        // CONTENT_GROUP, and before it for SLIDER and CONTENT.
        ContentApiClient.checkResponse(app, RequesType.HOME, contents(RequesType.HOME))
        ContentApiClient.checkResponse(app, RequesType.PROGRAM, contents(RequesType.PROGRAM))
        ContentApiClient.checkResponse(app, "105", RequesType.PROGRAM_ITEM, contents(RequesType.PROGRAM_ITEM))
        ContentApiClient.checkResponse(app, "g104", RequesType.CONTENT_GROUP, contents(RequesType.CONTENT_GROUP))
        ContentApiClient.checkResponse("destacados", app, RequesType.SLIDER, sliders())
        ContentApiClient.checkResponse("n102", app, RequesType.CONTENT, note())
        // Six requests use six keys, so a map of size 6 means each listener has answered.
        assertTrue(idleUntil { got.size == 6 })
        assertEquals(mapOf(RequesType.HOME to "Destacados", RequesType.PROGRAM to "Primera mañana",
                RequesType.PROGRAM_ITEM to "Podcasts", RequesType.CONTENT_GROUP to "El clásico, minuto a minuto",
                RequesType.SLIDER to "La entrevista del día", RequesType.CONTENT to "El pronóstico comentado"), got)
        // The stored client token must be one the backend issued for the client login, which shows
        // that checkResponse logged in before it reissued the request.
        val token = MyApplication.instance!!.clientAccessToken
        assertEquals("client:lared-android", TestBackend.server.issuedTokens()[token])
    }

    @Test
    fun aFailedClientLoginReachesTheListener() {
        val backend = System.getProperty(RequestManager.BACKEND_PROPERTY)
        // Port 1 on loopback makes the login fail to connect. The old value is restored in finally
        // so that later tests reach TestBackend.
        System.setProperty(RequestManager.BACKEND_PROPERTY, "http://127.0.0.1:1")
        try {
            ContentApiClient.checkResponse(app, "101", RequesType.PROGRAM_ITEM, contents(RequesType.PROGRAM_ITEM))
            ContentApiClient.checkResponse("destacados", app, RequesType.SLIDER, sliders())
            ContentApiClient.checkResponse("n101", app, RequesType.CONTENT, note())
            assertTrue(idleUntil { got.size == 3 })
            // All three listener kinds report the same message, so the set collapses to one entry.
            assertEquals(setOf("Request failed"), got.values.toSet())
        } finally {
            System.setProperty(RequestManager.BACKEND_PROPERTY, backend)
        }
    }

    @Test
    fun aSliderTapOutsideTheProgramPageStacksTheNoteFragment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val slider = Slider().also { it.contentId = "n104"; it.link = "http://radio.example/notas/n104" }
        // With MainActivity as the host, the tap is expected to put NoteDetailFragment on the back
        // stack and to start no activity.
        val page = SliderPageAdapter(listOf(slider), main).instantiateItem(FrameLayout(main), 0)
        page.findViewById<View>(R.id.root_container).performClick()
        // A fragment commit runs later on the main looper, so the looper is idled before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle()
        val note = main.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(note is NoteDetailFragment)
        assertEquals("n104", note!!.requireArguments().getString(NoteDetailFragment.EXTRA_NOTE_ID))
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
