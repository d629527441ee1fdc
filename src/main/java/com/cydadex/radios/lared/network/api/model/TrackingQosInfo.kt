/*
 * Groups the buffered and played time counters with the last player state for the QoS part of a
 * tracking record. ExoPlayer's integer state codes become readable names only through
 * setPlayBackState, since the field is private. The state stays null until a known code arrives.
 */
package com.cydadex.radios.lared.network.api.model

import com.google.android.exoplayer2.Player
import com.google.gson.annotations.SerializedName

class TrackingQosInfo {

    @SerializedName("buffered")
    var buffered = TrackingTimeInfo()

    @SerializedName("played")
    var played = TrackingTimeInfo()

    /**
     * Gson still writes this private field to JSON, and apart from that it is only visible through
     * toString.
     */
    @SerializedName("play_back_state")
    private var playBackState: String? = null

    fun setPlayBackState(playBackState: Int) {
        // Codes other than the four Player states are ignored, so the last recognised state is
        // kept.
        when (playBackState) {
            Player.STATE_IDLE -> this.playBackState = PLAYER_STATE_IDLE
            Player.STATE_BUFFERING -> this.playBackState = PLAYER_STATE_BUFFERING
            Player.STATE_ENDED -> this.playBackState = PLAYER_STATE_ENDED
            Player.STATE_READY -> this.playBackState = PLAYER_STATE_READY
        }
    }

    override fun toString(): String {
        return "TrackingQosInfo{" +
                "buffered=" + buffered +
                ", played=" + played +
                ", state=" + playBackState +
                '}'
    }

    /**
     * Text written to the state field for each of the four Player states.
     */
    companion object {
        private const val PLAYER_STATE_READY = "READY"
        private const val PLAYER_STATE_ENDED = "ENDED"
        private const val PLAYER_STATE_BUFFERING = "BUFFERING"
        private const val PLAYER_STATE_IDLE = "IDLE"
    }
}
