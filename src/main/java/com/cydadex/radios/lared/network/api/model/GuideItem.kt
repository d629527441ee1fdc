/*
 * A guide slot whose sort order compares start times.
 */
package com.cydadex.radios.lared.network.api.model

/**
 * One guide slot. Items order by start time ("HHMM"), numerically when both starts are numbers.
 */
class GuideItem : Comparable<GuideItem> {
    var start: String? = null
    var title: String? = null
    var finish: String? = null
    var key: String? = null

    override fun compareTo(other: GuideItem): Int {
        val thisStart = start?.toIntOrNull()
        val otherStart = other.start?.toIntOrNull()
        // Numbers compare as ints, so 930 sorts before 1000. Otherwise the strings compare, with
        // null taken as empty, so a null start sorts first.
        if (thisStart != null && otherStart != null) {
            return thisStart.compareTo(otherStart)
        }
        return (start ?: "").compareTo(other.start ?: "")
    }

    override fun toString(): String {
        return "GuideItem{" +
                "start='" + start + '\'' +
                ", title='" + title + '\'' +
                ", finish='" + finish + '\'' +
                ", key='" + key + '\'' +
                '}'
    }
}
