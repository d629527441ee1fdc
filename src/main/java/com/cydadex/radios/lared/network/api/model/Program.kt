package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName

/**
 * A radio programme. Filled by hand from the programs list, or by Gson from the current-show
 * entries, which use the article key names.
 */
class Program {
    var id: String? = null
    var title: String? = null

    @SerializedName("caption")
    var subtitle: String? = null

    @SerializedName("publicationDate")
    var time: String? = null
    var thumbUrl: String? = null
    var imageUrl: String? = null
    var programId: String? = null

    companion object {
        /**
         * Key of the current programme inside the guide response.
         */
        const val KEY_ACTUAL_PROGRAM = "actual"
    }
}
