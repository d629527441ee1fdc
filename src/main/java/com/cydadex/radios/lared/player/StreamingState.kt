package com.cydadex.radios.lared.player

/**
 * Playback state of the live stream as StreamingService sees it.
 */
enum class StreamingState {
    PLAYING,
    STOPPED
}
