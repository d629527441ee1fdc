/*
 * Robolectric tests of the weather feature against the local test backend. They cover the weather
 * card in MainActivity's home feed, the city search in LocationActivity, and the full
 * WeatherFragment screen. A picked city flows from the card's click, through the started
 * LocationActivity, and back into the same card. Every check that depends on loaded data is
 * wrapped in idleUntil and its result asserted true. Tests that replace one backend answer with
 * TestBackend.server.override drop it again in a finally block, because the override stays on the
 * shared server object and would otherwise reach the tests that run after them.
 */
package com.cydadex.radios.lared

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cydadex.radios.lared.activity.LocationActivity
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.fragment.WeatherFragment
import com.cydadex.radios.lared.network.api.model.Forecast
import com.cydadex.radios.lared.network.api.model.WeatherInfo
import com.cydadex.radios.lared.view.adapter.viewHolder.WeatherViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WeatherTest : AppTest() {

    /**
     * Returns the text of the TextView with this id under root as a plain String, so assertions
     * can compare it with String literals.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The weather row of the home feed inside the live screen; scrolls the feed on while not in sight. */
    private fun weatherCard(activity: MainActivity): WeatherViewHolder? {
        // A null feed gives null here, so the caller's idleUntil condition is false on this pass.
        val list = homeFeed(activity) ?: return null
        // Only rows laid out at the moment are children of the RecyclerView, so the card is found
        // only while it is on screen; the first WeatherViewHolder found wins.
        for (i in 0 until list.childCount) {
            val holder = list.getChildViewHolder(list.getChildAt(i))
            if (holder is WeatherViewHolder) return holder
        }
        // Scrolls half a screen so that a later call can reach rows further down; this call still
        // returns null even if the scroll brings the card into view.
        list.scrollBy(0, list.height / 2)
        return null
    }

    /** Types [query] in the search field and presses the keyboard's search key. */
    private fun search(screen: LocationActivity, query: String) {
        val edit = screen.findViewById<EditText>(R.id.location_toolbar_edit)
        edit.setText(query)
        // TextView.onEditorAction calls the field's OnEditorActionListener, just as pressing the
        // keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Looked up again on every call, so childCount always reflects the list as it is laid out now.
     */
    private fun rows(screen: LocationActivity) = screen.findViewById<RecyclerView>(R.id.location_recycler_view)

    @Test
    fun weatherCardShowsTheCityAndAPickedCity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // idleUntil yields only a Boolean, so the holder that met the condition is captured here
        // for the checks that follow.
        var found: WeatherViewHolder? = null
        assertTrue(idleUntil { weatherCard(activity)?.also { found = it }?.currentTempText?.text?.toString() == "18º" })
        val card = found!!
        assertEquals("Buenos Aires", card.cityText!!.text.toString())

        card.cityContainer!!.performClick()
        // The click is expected to start an activity; Robolectric records the intent and
        // nextStartedActivity returns it. Building LocationActivity from that intent passes along
        // whatever extras the card put in it.
        val intent = shadowOf(activity).nextStartedActivity
        val screen = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
        // A lowercase, unaccented fragment is expected to match exactly one city.
        search(screen, "cord")
        assertTrue(idleUntil { rows(screen).childCount == 1 })
        // Tapping the only row picks that city and is expected to finish the search screen.
        rows(screen).getChildAt(0).performClick()
        assertTrue(screen.isFinishing)
        // The same holder, captured before the search, must change in place to the picked city and
        // its temperature.
        assertTrue(idleUntil { card.cityText!!.text.toString() == "Córdoba" && card.currentTempText!!.text.toString() == "21º" })
        assertTrue(idleUntil { card.forecast1TempText!!.text.toString() == "24º/10º" })
    }

    @Test
    fun weatherScreenMergesLocationConditionsAndForecast() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = WeatherFragment()
        // commitNow creates the fragment's view at once, so the requireView call that follows does
        // not throw.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        // Waits for both the last forecast slot and the humidity line, so the checks after it do
        // not read views that are only partly filled.
        assertTrue(idleUntil { text(root, R.id.weather_forecast_3_temp_text).isNotEmpty() && text(root, R.id.humidity) == "Humedad: 55%" })
        assertEquals("Buenos Aires", text(root, R.id.weather_city_text))
        assertEquals("18º", text(root, R.id.weather_current_temperature))
        assertEquals("SOLEADO", text(root, R.id.weather_current_conditions_text))
        assertNotNull(root.findViewById<ImageView>(R.id.weather_current_icon).drawable)
        // Day 0 heads the screen (min first), days 1-3 fill the slots (max first).
        assertEquals("▼11º ▲19º", text(root, R.id.min_max_temperature).trim())
        assertEquals("21º/12º", text(root, R.id.weather_forecast_1_temp_text))
        assertEquals("17º/10º", text(root, R.id.weather_forecast_3_temp_text))
        assertTrue(text(root, R.id.weather_forecast_1_day_text).isNotEmpty())

        // A key chosen later replaces the location, the conditions and the days.
        fragment.setLocationKey("1003")
        // The first slot changing to the new values is the signal that the new key's answers have
        // arrived; the city and the header are read only after that.
        assertTrue(idleUntil { text(root, R.id.weather_forecast_1_temp_text) == "19º/11º" })
        assertEquals("Rosario", text(root, R.id.weather_city_text))
        assertEquals("▼10º ▲18º", text(root, R.id.min_max_temperature).trim())

        // merge keeps what the other side lacks and takes a non-empty day list.
        val info = WeatherInfo().apply { city = "A"; currentTemperature = "1" }
        info.merge(WeatherInfo().apply { currentTemperature = "2"; forecasts = mutableListOf(Forecast()) })
        // The other side's city is null, so "A" stays. Its currentTemperature is "2", so it
        // replaces "1". Its forecast list has one entry, so that list is taken.
        assertEquals("A", info.city)
        assertEquals("2", info.currentTemperature)
        assertEquals(1, info.forecasts!!.size)
    }

    @Test
    fun searchShowsMatchesEmptiesOnNoMatchAndClears() {
        val screen = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        val clear = screen.findViewById<View>(R.id.location_toolbar_clear_button)
        search(screen, "buenos")
        // The clear button must show as soon as there is text, before any results arrive.
        assertEquals(View.VISIBLE, clear.visibility)
        assertTrue(idleUntil { rows(screen).childCount == 1 })
        // "zzz" matches no city, so the list must empty rather than keep the earlier row.
        search(screen, "zzz")
        assertTrue(idleUntil { rows(screen).childCount == 0 })
        clear.performClick()
        assertEquals("", screen.findViewById<EditText>(R.id.location_toolbar_edit).text.toString())
        // Clearing the field must also hide the button again.
        assertEquals(View.GONE, clear.visibility)
    }

    @Test
    fun aForecastOfTwoDaysFillsOneRowAndLeavesTheOthersBlankOnTheCardAndTheScreen() {
        val path = "api.accuweather.com/forecasts/v1/daily/5day/1001"
        // Only two days are served for key 1001. Day 0 (11/19) feeds the header and day 1 (21/12)
        // feeds slot 1, which shows "21º/12º"; slots 2 and 3 have no data.
        TestBackend.server.override(path, """{"DailyForecasts": [
            {"Date": "{{day0}}", "Temperature": {"Minimum": {"Value": 11}, "Maximum": {"Value": 19}}, "Day": {"Icon": 1}},
            {"Date": "{{day1}}", "Temperature": {"Minimum": {"Value": 12}, "Maximum": {"Value": 21}}, "Day": {"Icon": 2}}]}""")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            var found: WeatherViewHolder? = null
            assertTrue(idleUntil { weatherCard(activity)?.also { found = it }?.forecast1TempText?.text?.toString() == "21º/12º" })
            val card = found!!
            // Slots with no day must be blank; stale text left in a reused row would fail this
            // check.
            assertEquals(listOf("", ""), listOf(card.forecast2TempText!!, card.forecast3DayText!!).map { it.text.toString() })
            // The weather screen too.
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val fragment = WeatherFragment()
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            assertTrue(idleUntil { text(fragment.requireView(), R.id.weather_forecast_1_temp_text) == "21º/12º" })
            assertEquals("", text(fragment.requireView(), R.id.weather_forecast_3_temp_text))
        } finally {
            TestBackend.server.override(path, null)
        }
    }

    @Test
    fun anOddConditionsAnswerLeavesTheTemperatureBlank() {
        val path = "api.accuweather.com/currentconditions/v1/1001"
        // Clears the log first, so the search on the WeatherFragment tag sees only this test's
        // entries.
        ShadowLog.clear()
        // An empty array stands where the conditions object is expected.
        TestBackend.server.override(path, "[]")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            var found: WeatherViewHolder? = null
            // The forecast still fills, which shows that the bad conditions answer does not stop
            // the rest of the card.
            assertTrue(idleUntil { weatherCard(activity)?.also { found = it }?.forecast1TempText?.text?.toString() == "21º/12º" })
            assertTrue(idleUntil { ShadowLog.getLogsForTag("WeatherFragment").any { it.msg.contains("Invalid response format") } })
            val card = found!!
            assertEquals("Buenos Aires", card.cityText!!.text.toString())
            // With no usable conditions, the temperature stays blank and no icon is set.
            assertEquals("", card.currentTempText!!.text.toString())
            assertNull(card.currentIcon!!.drawable)
        } finally {
            TestBackend.server.override(path, null)
        }
    }
}
