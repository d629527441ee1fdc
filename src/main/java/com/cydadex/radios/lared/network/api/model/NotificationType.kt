package com.cydadex.radios.lared.network.api.model

/**
 * A notification type; subscribed as a topic when enabled by default.
 */
class NotificationType {
    var id: String? = null
    var name: String? = null
    var isEnableByDefault: Boolean = false
}
