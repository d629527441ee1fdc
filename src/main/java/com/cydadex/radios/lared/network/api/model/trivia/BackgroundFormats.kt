/*
 * Serializable holder for a background's thumbnail and small formats plus a URL.
 */
package com.cydadex.radios.lared.network.api.model.trivia

import java.io.Serializable

class BackgroundFormats : Serializable {

    var thumbnail: Format? = null

    var small: Format? = null

    var url: String? = null

}
