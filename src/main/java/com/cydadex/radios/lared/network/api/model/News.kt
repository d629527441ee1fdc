/*
 * BodyItem is one typed block of article content; News holds an article's text fields, its body
 * blocks, media and a free-form property map. An int flag marks each News as a list header or a
 * regular item, read and written through the set and is methods.
 */
package com.cydadex.radios.lared.network.api.model

class BodyItem {
    var type: String? = null

    var content: String? = null


    var thumb: String? = null

}
class News {
    var id: String? = null
    var title: String? = null
    var subtitle: String? = null
    var body: List<BodyItem>? = null
    var thumbUrl: String? = null
    var imageUrl: String? = null
    var time: String? = null
    var programId: String? = null
    var programName: String? = null
    var linkUrl: String? = null

    var mediaItems: MutableList<MediaItem> = ArrayList()
    var audioItem: MediaItem? = null
    /**
     * Defaults to TYPE_ITEM, so a News counts as an item until setTypeHeader is called.
     */
    var type: Int = TYPE_ITEM

    /**
     * Free-form extra values; setAdditionalProperty replaces any earlier value stored under the
     * same name.
     */
    var additionalProperties: MutableMap<String, Any> = HashMap()

    override fun toString(): String {
        return "News" + "{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", body='" + body + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", time='" + time + '\'' +
                ", programId='" + programId + '\'' +
                ", programName='" + programName + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", mediaItems=" + mediaItems +
                ", audioItem=" + audioItem +
                ", type=" + type +
                ", additionalProperties=" + additionalProperties +
                '}'
    }
    fun addMediaItem(mediaItem : MediaItem){
        this.mediaItems.add(mediaItem)
    }
    fun setAdditionalProperty(name: String, value: Any) {
        additionalProperties[name] = value
    }

    fun setTypeHeader() {
        this.type = TYPE_HEADER
    }

    fun setTypeItem() {
        this.type = TYPE_ITEM
    }

    fun isTypeHeader(): Boolean {
        return this.type == TYPE_HEADER
    }
    fun isTypeItem(): Boolean {
        return this.type == TYPE_ITEM
    }
    companion object {
        /**
         * Values 0 and 1 are private, so callers test the kind through isTypeHeader and
         * isTypeItem.
         */
        private const val TYPE_ITEM = 0
        private const val TYPE_HEADER = 1
    }
}
