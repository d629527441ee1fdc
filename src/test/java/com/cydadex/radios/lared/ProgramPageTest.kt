package com.cydadex.radios.lared

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.activity.NewsDetailActivity
import com.cydadex.radios.lared.activity.ProgramActivity
import com.cydadex.radios.lared.fragment.HomeContentFragment
import com.cydadex.radios.lared.fragment.NoteDetailFragment
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.RequestManager
import com.cydadex.radios.lared.network.api.ContentApiClient
import com.cydadex.radios.lared.network.api.ContentApiClient.RequesType
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.Slider
import com.cydadex.radios.lared.view.adapter.SliderPageAdapter
import com.cydadex.radios.lared.view.adapter.viewHolder.FooterViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.NotesHeaderHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.RailViewHolder
import com.cydadex.radios.lared.view.adapter.viewHolder.SliderViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

    /** What each request type answers after checkResponse, as (kind, first title) or the error. */
    private class Outcome {
        var result: String? = null
        fun list() = object : RequestEntityListListener<Content> {
            override fun onResponse(entityList: List<Content>) { result = "${entityList.size}:${entityList[0].title}" }
            override fun onError(exception: RequestException) { result = exception.message }
        }
        fun sliders() = object : RequestEntityListListener<Slider> {
            override fun onResponse(entityList: List<Slider>) { result = "${entityList.size}:${entityList[0].title}" }
            override fun onError(exception: RequestException) { result = exception.message }
        }
        fun single() = object : RequestEntityListener<Content> {
            override fun onResponse(entity: Content) { result = entity.title }
            override fun onError(exception: RequestException) { result = exception.message }
        }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun programPageShowsItsSlidersHeadersRailsAndFooter() {
        val controller = Robolectric.buildActivity(ProgramActivity::class.java, ProgramActivity.newIntent(app, "101")).setup()
        val activity = controller.get()
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_notes)
        val list = activity.homeContentFragment!!.requireView() as RecyclerView
        idleUntil { !refresh.isRefreshing && list.adapter!!.itemCount == 6 }
        assertTrue(idleUntil { list.findViewHolderForAdapterPosition(4)?.itemView?.findViewById<RecyclerView>(R.id.rail_recycler_view)?.adapter?.itemCount == 2 })
        assertFalse(refresh.isRefreshing)
        val holders = (0 until 6).map { list.findViewHolderForAdapterPosition(it) }
        assertTrue(holders[0] is SliderViewHolder && holders[1] is NotesHeaderHolder && holders[2] is RailViewHolder)
        assertTrue(holders[3] is NotesHeaderHolder && holders[4] is RailViewHolder && holders[5] is FooterViewHolder)
        assertEquals("LO ÚLTIMO DE PRIMERA MAÑANA", (holders[1] as NotesHeaderHolder).title.text.toString())
        val rail = holders[2]!!.itemView.findViewById<RecyclerView>(R.id.rail_recycler_view)
        assertEquals(2, rail.adapter!!.itemCount)
        val pager = holders[0]!!.itemView.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("La entrevista del día", pager.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        // A slider page opens its note as an activity from the program page.
        pager.getChildAt(0).findViewById<View>(R.id.root_container).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        assertEquals("n101", next.getStringExtra("EXTRA_NEWS_ID"))
        assertEquals("http://radio.example/notas/n101", next.getStringExtra("EXTRA_SHARE_URL"))

        // Pulling down reloads: the spinner runs until the rows are back.
        refresh.isRefreshing = true
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(idleUntil { !refresh.isRefreshing })
        assertEquals(6, list.adapter!!.itemCount)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addHeadersPutsAHeaderBeforeEachRail() {
        val rows = HomeContentFragment().addHeaders(listOf(content("SLIDER", "s"), content("RAIL", "a"),
                content("RAIL", "b"), content("CONTENT", "c")))
        assertEquals(listOf("SLIDER", "HEADER", "RAIL", "HEADER", "RAIL", "CONTENT"), rows.map { it.type })
        assertEquals(listOf("s", "a", "a", "b", "b", "c"), rows.map { it.title })
    }

    @Test
    fun checkResponseLogsInThenReissuesTheRequestOfItsType() {
        val outcomes = RequesType.values().associateWith { Outcome() }
        ContentApiClient.checkResponse(app, RequesType.HOME, outcomes.getValue(RequesType.HOME).list())
        ContentApiClient.checkResponse(app, RequesType.PROGRAM, outcomes.getValue(RequesType.PROGRAM).list())
        ContentApiClient.checkResponse(app, "101", RequesType.PROGRAM_ITEM, outcomes.getValue(RequesType.PROGRAM_ITEM).list())
        ContentApiClient.checkResponse(app, "g104", RequesType.CONTENT_GROUP, outcomes.getValue(RequesType.CONTENT_GROUP).list())
        ContentApiClient.checkResponse("destacados", app, RequesType.SLIDER, outcomes.getValue(RequesType.SLIDER).sliders())
        ContentApiClient.checkResponse("n102", app, RequesType.CONTENT, outcomes.getValue(RequesType.CONTENT).single())
        assertTrue(idleUntil { outcomes.values.all { it.result != null } })
        assertEquals(mapOf(RequesType.HOME to "2:Destacados", RequesType.PROGRAM to "6:Primera mañana",
                RequesType.PROGRAM_ITEM to "3:Destacados", RequesType.CONTENT_GROUP to "1:El clásico, minuto a minuto",
                RequesType.SLIDER to "3:La entrevista del día", RequesType.CONTENT to "El pronóstico comentado"),
                outcomes.mapValues { it.value.result })
        val token = MyApplication.instance!!.clientAccessToken
        assertEquals("client:lared-android", TestBackend.server.issuedTokens()[token])
    }

    @Test
    fun aFailedClientLoginReachesTheListener() {
        val backend = System.getProperty(RequestManager.BACKEND_PROPERTY)
        System.setProperty(RequestManager.BACKEND_PROPERTY, "http://127.0.0.1:1")
        try {
            val program = Outcome(); val slider = Outcome(); val note = Outcome()
            ContentApiClient.checkResponse(app, "101", RequesType.PROGRAM_ITEM, program.list())
            ContentApiClient.checkResponse("destacados", app, RequesType.SLIDER, slider.sliders())
            ContentApiClient.checkResponse("n101", app, RequesType.CONTENT, note.single())
            assertTrue(idleUntil { listOf(program, slider, note).all { it.result != null } })
            assertEquals(listOf("Request failed", "Request failed", "Request failed"), listOf(program, slider, note).map { it.result })
        } finally {
            System.setProperty(RequestManager.BACKEND_PROPERTY, backend)
        }
    }

    @Test
    fun aSliderTapOutsideTheProgramPageStacksTheNoteFragment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val slider = Slider().also { it.contentId = "n104"; it.link = "http://radio.example/notas/n104" }
        val page = SliderPageAdapter(listOf(slider), main).instantiateItem(FrameLayout(main), 0)
        page.findViewById<View>(R.id.root_container).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag(SliderPageAdapter(null, main).MAIN_FRAGMENT_CONTENT_TAG) != null }
        val note = main.supportFragmentManager.findFragmentByTag(SliderPageAdapter(null, main).MAIN_FRAGMENT_CONTENT_TAG)
        assertTrue(note is NoteDetailFragment)
        assertEquals("n104", note!!.requireArguments().getString(NoteDetailFragment.EXTRA_NOTE_ID))
        assertEquals(1, main.supportFragmentManager.backStackEntryCount)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
