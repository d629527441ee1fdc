/*
 * Holds one match's live state: teams, scores, period, officials and Incident events, with
 * null-safe getters for id and incidents.
 */
package com.cydadex.radios.lared.network.api.model

import java.util.Date

class MinutoAMinuto {

    var id: String? = null
        get() = if (field == null) "" else field
    var dateTime: Date? = null
    var tournament: String? = null
    var stadium: String? = null
    var homeName: String? = null
    var homeImage: String? = null
    var homeScore: String? = null
    var homePenaltiesScore: String? = null
    var awayName: String? = null
    var awayImage: String? = null
    var awayScore: String? = null
    var awayPenaltiesScore: String? = null
    var image: String? = null
    var imageEndDate: Date? = null
    var tournamentLogo: String? = null
    var description: String? = null
    var winner: String? = null
    var matchTime: Int = 0
    var period: String? = null
    var aggregate: String? = null
    var incidents: List<Incident>? = null
        get() = if (field == null) ArrayList<Incident>() else field
    var referees: List<Person>? = null

    /**
     * Returns the first referee whose type is exactly "Main", case-sensitive; returns null when
     * the list is null, empty or has no match.
     */
    fun findMainReferee(): Person? {
        if (referees != null && referees!!.size > 0) {
            for (referee in referees!!) {
                if (referee.type == "Main") {
                    return referee
                }
            }
        }
        return null
    }

    companion object {

        const val HOME_WINNER = "home"
        const val awayWinner = "away"
        const val FINAL_PERIOD = "FINAL"
    }
}
