package com.cydadex.radios.lared.network.api.model

/**
 * A team of the notification options, keyed by id like competitions.
 */
class Equipo {
    var id: String? = null
    var name: String? = null
    var isEnableByDefault: Boolean = false
}
