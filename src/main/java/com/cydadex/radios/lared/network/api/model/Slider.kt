package com.cydadex.radios.lared.network.api.model

/**
 * One slider page. A contentId makes the page open that note; link is its share URL.
 */
class Slider {
    var contentId: String? = null
    var link: String? = null
    var title: String? = null
    var description: String? = null
    var images: NoteImage.ImageUrls? = null
}
