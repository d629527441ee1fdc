/*
 * Holds one audio tracking record whose fields Gson maps to snake_case JSON keys through
 * @SerializedName. The nested browser, OS and QoS objects are created along with the record, so
 * they start non-null and callers can fill them in place. The event field starts as the unknown
 * marker and mobile as the app marker until they are set. increaseSequence numbers the successive
 * records of a session, and toString dumps every field, with nested objects printed through their
 * own toString.
 */
package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName

class TrackingAudioInfo {

    @SerializedName("session_id")
    var sessionId: String? = null

    @SerializedName("city")
    var city: String? = null

    @SerializedName("timezone")
    var timezone: String? = null

    @SerializedName("country_code")
    var countryCode: String? = null

    @SerializedName("isp")
    var isp: String? = null

    /**
     * Created eagerly for each record, so it can be filled without a null check and no two records
     * share the same instance.
     */
    @SerializedName("browser")
    var browserVersionInfo = TrackingVersionInfo()

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("os")
    var osVersionInfo = TrackingVersionInfo()

    @SerializedName("mobile")
    var mobile: String = TRACKING_MOBILE

    @SerializedName("referer")
    var referer: String? = null

    @SerializedName("sequence")
    var sequence: Int? = null

    @SerializedName("qos")
    var qosInfo = TrackingQosInfo()

    @SerializedName("streaming_file")
    var streamingFile: String? = null

    @SerializedName("event")
    var event: String = TRACKING_EVENT_UNKNOW

    @SerializedName("bitrate")
    var bitrate: Int? = null

    /**
     * Starts the counter at 1 when it was never set and otherwise adds one, so three calls from
     * null give 1, then 2, then 3.
     */
    fun increaseSequence() {
        sequence = sequence?.plus(1) ?: 1
    }

    override fun toString(): String {
        return "TrackingAudioInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", city='" + city + '\'' +
                ", timezone='" + timezone + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", isp='" + isp + '\'' +
                ", browserVersionInfo=" + browserVersionInfo +
                ", userId='" + userId + '\'' +
                ", osVersionInfo=" + osVersionInfo +
                ", mobile=" + mobile +
                ", referer='" + referer + '\'' +
                ", sequence=" + sequence +
                ", qosInfo=" + qosInfo +
                ", streamingFile='" + streamingFile + '\'' +
                ", event='" + event + '\'' +
                ", bitrate=" + bitrate +
                '}'
    }

    /**
     * Values for the event field; the mobile marker is private, so outside code only sees it
     * through the mobile property.
     */
    companion object {
        const val TRACKING_EVENT_READY = "ready"
        const val TRACKING_EVENT_START = "live_stream_start"
        const val TRACKING_EVENT_PLAYING = "playing"
        const val TRACKING_EVENT_PAUSE = "live_stream_stop"
        const val TRACKING_EVENT_PLAYING_HEARTBEAT = "playing_heartbeat"
        const val TRACKING_EVENT_UNKNOW = "unknow"
        private const val TRACKING_MOBILE = "app"
    }
}
