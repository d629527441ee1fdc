/*
 * Describes one match event with its minute, side and players, and turns the raw type string into
 * a Type constant.
 */
package com.cydadex.radios.lared.network.api.model

class Incident {
    var timeMin: Int? = null
    var type: String? = null
    var position: String? = null
    var playerName: String? = null
    var playerOnName: String? = null
    var playerOffName: String? = null


    enum class Type private constructor(code: String) {
        SUBSTITUTION("SUBS"),
        YELLOW_CARD("YC"),
        SECOND_YELLOW_CARD("Y2C"),
        RED_CARD("RC"),
        GOAL("G"),
        PENALTY_GOAL("PG"),
        OTHER("");

        companion object {

            /**
             * Matches against constant names, so "YELLOW_CARD" gives YELLOW_CARD, while null or
             * any unmatched string gives OTHER and never null.
             */
            fun findByName(name: String?): Type {
                for (v in values()) {
                    if (v.name == name) {
                        return v
                    }

                }
                return OTHER
            }
        }
    }

    /**
     * Recomputed on every read from the current type.
     */
    val typeEnum: Incident.Type
        get() = Type.findByName(this.type)

    companion object {
        const val POSITION_HOME = "HOME"
        const val POSITION_AWAY = "AWAY"
    }
}
