/*
 * Builds a scrolling feed of Content rows that HomeContentAdapter displays, in one of two modes.
 * When the host is ProgramActivity, loadHome fetches the program's contents by the intent's id,
 * puts a header before each rail and appends a footer. Otherwise it builds a fixed weather, ads
 * and footer list and fetches trivia in the background. loadDetails then walks the list and, for
 * each slider or rail row, fetches its items and patches that row in place by index, notifying
 * LoadHomeListener after each reply. The adapter and the header decoration read the same contents
 * list, so changes to it are followed by a notify call.
 */
package com.cydadex.radios.lared.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.MyApplication
import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.ProgramActivity
import com.cydadex.radios.lared.activity.trivia.TriviaActivity
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.ContentApiClient
import com.cydadex.radios.lared.network.api.TriviaApiClient
import com.cydadex.radios.lared.network.api.model.Content
import com.cydadex.radios.lared.network.api.model.Slider
import com.cydadex.radios.lared.network.api.model.trivia.Trivia
import com.cydadex.radios.lared.view.adapter.HomeContentAdapter
import com.cydadex.radios.lared.view.decoration.HeaderItemDecoration
import com.cydadex.radios.lared.view.model.LiveViewModel

class HomeContentFragment : Fragment() {

    /**
     * Feed rows in display order. The adapter is built over this same list and the header
     * predicate reads it, so it is changed in place and never replaced.
     */
    private val contents = ArrayList<Content>()

    private var mainRecyclerView: RecyclerView? = null
    private var contentAdapter: HomeContentAdapter? = null

    var loadHomeListener: LoadHomeListener? = null

    /**
     * Set once in onCreate from the host activity's type. It chooses which branch loadHome takes.
     */
    private var isContentTypeProgram: Boolean = false

    /**
     * Assigned only when a fetched trivia passes the display check. onTriviaClick dereferences it
     * with !!, so the trivia row needs it set.
     */
    var trivia: Trivia? = null

    /**
     * Shared with the host activity through ViewModelProviders.of(activity). It is assigned only
     * when activity is non-null in onCreate.
     */
    private lateinit var liveViewModel: LiveViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsManager.instance.trackPageView("Detalle Programa", "")

        isContentTypeProgram = activity is ProgramActivity

        activity?.let {
            liveViewModel = ViewModelProviders.of(it).get(LiveViewModel::class.java)
            // The fragment is the lifecycle owner. Each change of the MAM flag goes to the
            // adapter, which is still null until onCreateView runs.
            liveViewModel.isShowingMAM().observe(this, Observer {
                contentAdapter?.mamVisibilityChanged(it)
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_home_content, container, false)

        mainRecyclerView = rootView.findViewById(R.id.main_recycler_view)

        mainRecyclerView?.layoutManager = LinearLayoutManager(activity)

        // Needs an attached activity; throws if activity is null.
        contentAdapter = HomeContentAdapter(contents, activity!!)
        mainRecyclerView?.isNestedScrollingEnabled = true
        mainRecyclerView?.adapter = contentAdapter

        mainRecyclerView?.let {
            // A position counts as a header only when it lies inside the list and that row's type
            // is header. With 3 rows, positions 3 and -1 return false instead of throwing.
            val headerItemDecoration = HeaderItemDecoration(it) { itemPosition ->
                itemPosition >= 0 && contents.size > itemPosition && contents[itemPosition].type == HomeContentAdapter.CONTENT_TYPE_HEADER
            }
            it.addItemDecoration(headerItemDecoration)
        }

        // Runs on every view creation, so the feed is rebuilt whenever the view is recreated.
        loadHome()
        return rootView
    }

    fun loadHome() {
        if (isContentTypeProgram) {
            // Without the program id extra, no request is made and the listener is never told that
            // loading finished.
            val programId = activity?.intent?.extras?.getString(ProgramActivity.EXTRA_PROGRAM_ID)
            if (programId != null) {
                ContentApiClient.getProgram(activity, programId, object : RequestEntityListListener<Content> {
                    override fun onResponse(entityList: List<Content>) {
                        contents.clear()
                        val footerContent = Content()
                        footerContent.type = HomeContentAdapter.CONTENT_TYPE_FOOTER
                        // Headers and rails go in before the footer. loadDetails then fetches
                        // slider and rail bodies by their positions in this final list.
                        contents.addAll(addHeaders(entityList))
                        contents.add(footerContent)
                        loadDetails()
                    }

                    override fun onError(exception: RequestException) {
                        // A failed program request still notifies the listener once.
                        loadHomeListener?.onLoadFinish()
                    }
                })
            }
        } else {
            // Cleared first so a recreated view rebuilds the feed instead of appending to it. Trivia
            // arrives asynchronously and is later inserted at index 0; weather, ads and footer are
            // appended right away.
            contents.clear()
            loadTrivia()
            addWeather()
            addAds()
            addFooter()
            loadDetails()
        }
    }

    fun refreshAdapter() {
        contentAdapter?.notifyDataSetChanged()
    }

    fun loadTrivia() {
        // If the stored token is absent or empty, a token is requested first. Otherwise trivia is
        // fetched directly, with one retry allowed.
        if (PreferencesManager.triviaToken == null || PreferencesManager.triviaToken == "") {
            TriviaApiClient.getTriviaToken(requireContext(), object : RequestEntityListener<String> {
                override fun onError(exception: RequestException) {}

                override fun onResponse(entity: String) {
                    PreferencesManager.saveTriviaToken(entity)
                    if (!isAdded) {
                        return
                    }
                    // Retry is disabled here so that a failure with a fresh token cannot loop back
                    // into another token request.
                    getTriviaData(false)
                }
            })
        } else {
            getTriviaData()
        }
    }

    fun getTriviaData(retryWithNewToken: Boolean = true) {
        TriviaApiClient.getTrivia(requireContext(), object : RequestEntityListener<Trivia> {
            override fun onError(exception: RequestException) {
                if (!isAdded || !retryWithNewToken) {
                    return
                }
                // A failed fetch discards the token and starts over once with a new one. If that
                // token request or the fetch with the new token fails, the chain stops silently.
                PreferencesManager.deleteTriviaToken()
                loadTrivia()
            }

            override fun onResponse(entity: Trivia) {
                if (!isAdded) {
                    return
                }
                // Trivia is shown when its isEnabled flag is true. In any build whose
                // BUILD_TYPE_RELEASE is not "release", it is shown whatever the flag says.
                if (entity.isEnabled != null && entity.isEnabled!! || MyApplication.BUILD_TYPE_RELEASE != "release") {
                    trivia = entity
                    addTrivia()
                    contentAdapter?.notifyDataSetChanged()
                }
            }
        })
    }

    fun onTriviaClick() {
        startActivity(TriviaActivity.newInstance(requireContext(), trivia!!))
    }

    fun addTrivia() {
        val content = Content()
        content.type = HomeContentAdapter.CONTENT_TYPE_TRIVIA
        content.trivia = trivia
        // Index 0 puts it above weather, ads and footer even though it arrives after them. Each
        // call inserts another trivia row.
        contents.add(0, content)
    }

    fun addFooter() {
        val content = Content()
        content.type = HomeContentAdapter.CONTENT_TYPE_FOOTER
        contents.add(content)
    }

    fun addWeather() {
        val content = Content()
        content.type = HomeContentAdapter.CONTENT_TYPE_WEATHER
        contents.add(content)
    }

    fun addAds() {
        val content = Content()
        content.type = HomeContentAdapter.CONTENT_TYPE_ADS
        contents.add(content)
    }

    /**
     * The loop captures each row's index. The callbacks later write into contents at that index,
     * so they rely on the list keeping its order until they return.
     */
    fun loadDetails() {
        contentAdapter?.notifyDataSetChanged()
        var index = 0
        for (content in contents) {
            if (content.type == ContentApiClient.TYPE_SLIDER) {
                // Slider and rail rows need a non-null id here; !! throws otherwise.
                loadSlider(content.id!!, index)
            } else if (content.type == ContentApiClient.TYPE_RAIL) {
                getContentGroup(content.id!!, index)
            }
            index++
        }
    }

    /**
     * For input [slider, railA, railB] the result is [slider, header(A), railA, header(B), railB].
     * Each header copies only the rail's title.
     */
    fun addHeaders(contents: List<Content>): List<Content> {
        val list = ArrayList<Content>()
        for (content in contents) {
            if (content.type == ContentApiClient.TYPE_RAIL) {
                val headerContent = Content()
                headerContent.type = HomeContentAdapter.CONTENT_TYPE_HEADER
                headerContent.title = content.title
                list.add(headerContent)
            }
            list.add(content)
        }
        // Returns a read-only copy, which loadHome copies again into contents.
        return list.toList()
    }

    private fun loadSlider(sliderId: String, parentPos: Int) {
        ContentApiClient.getSlider(activity, sliderId, object : RequestEntityListListener<Slider> {
            override fun onResponse(entityList: List<Slider>) {
                // The row's sliders are replaced, not appended to, so loading the same row again
                // does not duplicate slides.
                contents[parentPos].sliders.clear()
                contents[parentPos].sliders.addAll(entityList)
                contentAdapter?.notifyItemChanged(parentPos)

                // Fires once per slider or rail reply, success or error. With N such rows the
                // listener fires N times.
                loadHomeListener?.onLoadFinish()
            }

            override fun onError(exception: RequestException) {
                loadHomeListener?.onLoadFinish()
            }
        })
    }

    private fun getContentGroup(railId: String, position: Int) {
        // Unlike loadSlider, this makes no request when the fragment has no activity.
        activity?.let {
            ContentApiClient.getContentGroup(it, railId, object : RequestEntityListListener<Content> {
                override fun onResponse(entityList: List<Content>) {
                    for (content in entityList) {
                        // Each child is tagged with the index of its rail row in contents.
                        content.parentPosition = position
                    }
                    contents[position].contentGroups.clear()
                    contents[position].contentGroups.addAll(entityList)
                    contentAdapter?.notifyItemChanged(position)

                    loadHomeListener?.onLoadFinish()
                }

                override fun onError(exception: RequestException) {
                    loadHomeListener?.onLoadFinish()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebinds all rows on every resume.
        contentAdapter?.notifyDataSetChanged()
    }

    /**
     * Set by the host. onLoadFinish is called after each slider or rail reply and after a failed
     * program fetch; trivia replies never call it.
     */
    interface LoadHomeListener {
        fun onLoadFinish()
    }
}
