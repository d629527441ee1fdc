package com.cydadex.radios.lared.player

/**
 * Audio focus held by StreamingService. With NO_FOCUS_CAN_DUCK playback may go on at a lower
 * volume; with NO_FOCUS_NO_DUCK it must pause.
 */
enum class AudioFocus {
    NO_FOCUS_NO_DUCK,
    NO_FOCUS_CAN_DUCK,
    FOCUSED
}
