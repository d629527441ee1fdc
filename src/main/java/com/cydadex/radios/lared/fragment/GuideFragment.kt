/*
 * Shows a weekly program guide in which seven day buttons choose which day's GuideDayItem fills a
 * RecyclerView. onCreateView wires the buttons and preselects today from Calendar.DAY_OF_WEEK, and
 * onViewCreated then requests the guide from GuideApiClient. On a response, showDay copies that
 * day's sorted items into mGuideItems, the list the adapter shares. For today it also highlights
 * the program on air and scrolls to it. The error view is visible whenever the loaded guide is
 * empty.
 */
package com.cydadex.radios.lared.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.AnalyticsManager
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.network.RequestEntityListListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.GuideApiClient
import com.cydadex.radios.lared.network.api.model.GuideDayItem
import com.cydadex.radios.lared.network.api.model.GuideItem
import com.cydadex.radios.lared.view.adapter.GuideItemAdapter
import com.cydadex.radios.lared.view.decoration.SimpleDividerItemDecoration
import java.util.Calendar
import java.util.Collections

class GuideFragment : Fragment() {

    /**
     * Botones de dia
     */
    private var mButtonBar = ArrayList<Button>()

    /**
     * Starts as an empty list in onCreate, so the click handlers and the error callback can check
     * its size before any response arrives.
     */
    private var mGuide: List<GuideDayItem>? = null

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mGuideItemAdapter: GuideItemAdapter
    /**
     * This same list instance is given to the adapter, and showDay clears and refills it in place
     * before notifying.
     */
    private val mGuideItems = mutableListOf<GuideItem>()

    /**
     * Dia seleccionado (Calendar.DAY_OF_WEEK, 1 a 7)
     */
    private var mSelectedDay: Int = 0

    /**
     * Root view de error
     */
    private var mContentError: View? = null

    companion object {
        private val TAG = GuideFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mGuide = ArrayList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_guide, container, false)

        // Registramos los botones de dia; a recreated view replaces the old ones
        mButtonBar.clear()
        // Button indexes 0 to 6 map to DAY_OF_WEEK 1 to 7, running Sunday to Saturday, so button 0
        // is Sunday.
        mButtonBar.add(0, rootView.findViewById(R.id.guide_button_0))
        mButtonBar.add(1, rootView.findViewById(R.id.guide_button_1))
        mButtonBar.add(2, rootView.findViewById(R.id.guide_button_2))
        mButtonBar.add(3, rootView.findViewById(R.id.guide_button_3))
        mButtonBar.add(4, rootView.findViewById(R.id.guide_button_4))
        mButtonBar.add(5, rootView.findViewById(R.id.guide_button_5))
        mButtonBar.add(6, rootView.findViewById(R.id.guide_button_6))

        mButtonBar.forEach {
            it.setOnClickListener { v ->
                val index = mButtonBar.indexOf(v as Button)
                // Adding one turns the index back into DAY_OF_WEEK, so the button at index 3 shows
                // day 4, Wednesday.
                showDay(index + 1)
                for (i in 0 until mButtonBar.size) {
                    mButtonBar[i].isSelected = i == index
                }
                // With no guide loaded, the list is left unchanged and a toast explains why.
                if (mGuide!!.size == 0) {
                    Toast.makeText(activity, R.string.guide_empty_message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Dia actual
        mSelectedDay = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        // Subtracting one turns DAY_OF_WEEK into a button index, so Monday (2) selects button 1.
        mButtonBar[mSelectedDay - 1].isSelected = true

        // Lista de items
        mRecyclerView = rootView.findViewById(R.id.guide_recycler_view)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.addItemDecoration(SimpleDividerItemDecoration(activity))
        mLayoutManager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = mLayoutManager

        mGuideItemAdapter = GuideItemAdapter(requireContext(), mGuideItems, null)
        mRecyclerView.adapter = mGuideItemAdapter

        // Content Error
        mContentError = rootView.findViewById(R.id.content_error)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The request is sent here so the adapter and layout manager exist before the callback
        // calls showDay.
        requestGuide()
    }

    private fun showDay(day: Int) {
        Log.d(TAG, String.format("showDay: %d", day))
        mSelectedDay = day

        mGuide!!.forEach { item ->
            if (item.key == GuideDayItem.getDayKey(mSelectedDay - 1)) {
                mGuideItems.clear()
                // The day's own list is sorted in place by GuideItem's natural order before it is
                // copied.
                Collections.sort(item.items)
                mGuideItems.addAll(item.items)
                mGuideItemAdapter.notifyDataSetChanged()
            }
        }

        // Si es el dia actual
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        // Only today gets a current-program highlight, while other days clear the selection and
        // scroll to the top.
        if (currentDay == mSelectedDay) {
            // Seleccionar el programa en curso
            val selectedItem = getSelectedItem()
            mGuideItemAdapter.setSelectedPosition(selectedItem)
            // Realizar el scroll de pantalla para mostrar el seleccionado
            mLayoutManager.scrollToPosition(selectedItem)
        } else {
            // Limpiar selector y volver posicion al inicio
            mGuideItemAdapter.clearSelection()
            mLayoutManager.scrollToPosition(0)
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.instance.trackPageView("Pantalla Grilla", "")
    }

    /**
     * Request a la grilla
     */
    private fun requestGuide() {
        Log.d(TAG, "requestGuide")
        GuideApiClient.getGuide(activity, object : RequestEntityListListener<GuideDayItem> {
            override fun onResponse(data: List<GuideDayItem>) {
                Log.d(TAG, "onResponse: $data")
                // Actualizar la grilla del recicler
                mGuide = data
                // Redraws the day chosen in onCreateView or by a click made while the request was
                // pending.
                showDay(mSelectedDay)
                showContentError(mGuide!!.size == 0)
            }

            override fun onError(exception: RequestException) {
                Log.e(TAG, exception.message!!)
                // On failure the guide already loaded is kept, and the error view shows only if
                // that guide is empty.
                showContentError(mGuide!!.size == 0)
            }
        })
    }

    /**
     * Retorna el index del programa en curso en la grilla
     */
    private fun getSelectedItem(): Int {
        // The current time becomes an HHmm integer, so 14:05 turns into "14" + "05" = 1405.
        val hour = String.format("%02d", Calendar.getInstance()[Calendar.HOUR_OF_DAY])
        val minutes = String.format("%02d", Calendar.getInstance()[Calendar.MINUTE])
        val currentTime = (hour + minutes).toInt()
        for (index in 0 until mGuideItems.size) {
            val item = mGuideItems[index]
            // The start text is split at two characters and joined again unchanged, so "1400"
            // parses to 1400.
            val startTime = (item.start?.substring(0, 2) + item.start?.substring(2, item.start?.length ?: 0)).toInt()
            if (currentTime < startTime) {
                Log.d(TAG, String.format("Selected found %d < %d", currentTime, startTime))
                // This relies on the items being in time order: the first program that starts
                // after now ends the search, and the one before it is current. At 1405 with starts
                // 1200, 1400 and 1600, index 2 stops the loop and 1 is returned. If now is earlier
                // than the first start, the result is -1.
                return index - 1
            }
        }
        // When no program starts later, the last one is current, and an empty list gives -1.
        return mGuideItems.size - 1
    }

    /**
     * Mostrar u ocultar el cartel de error
     */
    private fun showContentError(show: Boolean) {
        // mContentError is set in onCreateView, so this must run only after the view has been
        // created.
        mContentError!!.visibility = if (show) View.VISIBLE else View.GONE
    }
}
