/*
 * Groups GuideItem entries under one day key, and the companion turns a day number into one of
 * seven fixed key strings.
 */
package com.cydadex.radios.lared.network.api.model

class GuideDayItem {

    var key: String? = null

    /**
     * Starts empty; addItem appends in call order, and nothing here sorts the entries.
     */
    var items: MutableList<GuideItem> = ArrayList()

    fun addItem(item: GuideItem) {
        this.items.add(item)
    }

    /**
     * Prints the key and each GuideItem through its own toString.
     */
    override fun toString(): String {
        return "GuideDayItem{" +
                "key='" + key + '\'' +
                ", items=" + items +
                '}'
    }

    companion object {
        const val KEY_MONDAY = "lunes"
        const val KEY_TUESDAY = "martes"
        const val KEY_WEDNESDAY = "miercoles"
        const val KEY_THURSDAY = "jueves"
        const val KEY_FRIDAY = "viernes"
        const val KEY_SATURDAY = "sabado"
        const val KEY_SUNDAY = "domingo"

        // Day numbers start at Monday = 1; anything else is Sunday.
        fun getDayKey(dayOfWeek: Int): String {
            // Example: 3 gives "miercoles", while 7, 0 or -1 all fall through to "domingo".
            return when (dayOfWeek) {
                1 -> KEY_MONDAY
                2 -> KEY_TUESDAY
                3 -> KEY_WEDNESDAY
                4 -> KEY_THURSDAY
                5 -> KEY_FRIDAY
                6 -> KEY_SATURDAY
                else -> KEY_SUNDAY
            }
        }
    }
}
