package com.cydadex.radios.lared.network.api.model

import com.google.gson.annotations.SerializedName

/**
 * Both time counters start as fresh zeroed instances, so "buffered" and "played" are always
 * present in the output.
 */
class TrackingQosInfo {

    @SerializedName("buffered")
    var buffered = TrackingTimeInfo()

    @SerializedName("played")
    var played = TrackingTimeInfo()

    /**
     * Stays null until a recognised code arrives, and by default Gson leaves null fields out of
     * the JSON.
     */
    @SerializedName("play_back_state")
    private var playBackState: String? = null

    // Player states: 1 idle, 2 buffering, 3 ready, 4 ended
    fun setPlayBackState(playBackState: Int) {
        // Codes outside 1 to 4 are ignored, so the last recognised state is kept.
        when (playBackState) {
            1 -> this.playBackState = PLAYER_STATE_IDLE
            2 -> this.playBackState = PLAYER_STATE_BUFFERING
            4 -> this.playBackState = PLAYER_STATE_ENDED
            3 -> this.playBackState = PLAYER_STATE_READY
        }
    }

    override fun toString(): String {
        return "TrackingQosInfo{" +
                "buffered=" + buffered +
                ", played=" + played +
                ", state=" + playBackState +
                '}'.toString()
    }

    companion object {
        private const val PLAYER_STATE_READY = "READY"
        private const val PLAYER_STATE_ENDED = "ENDED"
        private const val PLAYER_STATE_BUFFERING = "BUFFERING"
        private const val PLAYER_STATE_IDLE = "IDLE"
    }
}
