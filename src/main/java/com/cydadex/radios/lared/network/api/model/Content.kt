/*
 * Gson fills these nullable fields from JSON, with @SerializedName renaming the snake_case keys;
 * contentGroups nests further Content, and identity comes from contentId alone.
 */
package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName
import com.cydadex.radios.lared.network.api.model.trivia.Trivia

class Content {
    @SerializedName("content_id")
    var contentId: String? = null
    var title: String? = null
    var description: String? = null
    var type: String? = null
    var images: NoteImage? = null
    @SerializedName("publishing_date")
    var publishingDate: Long? = null
    var streaming: Audio? = null
    @SerializedName("stream_url")
    var streamUrl: String? = null
    @SerializedName("rich_description")
    var richDescription: String? = null
    var link: String? = null
    var id: String? = null
    var trivia: Trivia? = null
    var name: String? = null
    val sliders = ArrayList<Slider>()
    var contentGroups : ArrayList<Content> = ArrayList()
    var parentPosition : Int? = null

    /**
     * Kotlin's toString on a null contentId gives the text "null", so every Content without an id
     * shares that uniqueId and all such items compare equal.
     */
    val uniqueId: String
        get() = contentId.toString()

    /**
     * Equality looks only at uniqueId; every other field is ignored. Anything that is not a
     * Content is not equal.
     */
    override fun equals(otherObject: Any?): Boolean {
        val other = otherObject as? Content ?: return false
        return uniqueId == other.uniqueId
    }

    /**
     * Hashes the same key that equals compares, so HashSet and HashMap treat equal items as one.
     */
    override fun hashCode(): Int = uniqueId.hashCode()

}
