package com.cydadex.radios.lared.network.api.model

/**
 * Images of a content item.
 */
class NoteImage {
    var playerImage: ImageUrls? = null

    /**
     * One image in its desktop and mobile sizes; also the images of a Slider.
     */
    class ImageUrls {
        var desktop: String? = null
        var mobile: String? = null
    }
}
