package com.cydadex.radios.lared.network.api.model

/**
 * A media entry of a news article: type 0 image, 1 video, 2 audio.
 */
class MediaItem {
    var type: Int = 0
    var imageUrl: String? = null
    var linkUrl: String? = null
}
