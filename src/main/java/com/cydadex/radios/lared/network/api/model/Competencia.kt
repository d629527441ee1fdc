package com.cydadex.radios.lared.network.api.model

/**
 * A competition; subscribed as a topic when enabled by default.
 */
class Competencia {
    var id: String? = null
    var name: String? = null
    var isEnableByDefault: Boolean = false
}
