/*
 * Carries a message string, an optional content id and an optional formatted data line, and
 * defines the audio-player event names as AudioNoteEvents.
 */
package com.cydadex.radios.lared.network.api.model

class MessageEvent
/**
 * MessageEvent constructor.
 *
 * @param message message string.
 */
/**
 * MessageEvent constructor.
 *
 * @param message message string.
 * @param contentId content id.
 */
@JvmOverloads
constructor(
    /** message.  */
    val message: String, val contentId: String? = ""
) {
    // Formatted player-log line, set by EventBusSenderManager.
    var data: String? = null

    enum class AudioNoteEvents(private val text: String) {
        START_PLAYING("START_PLAYING"),
        STOP_PLAYING("STOP_PLAYING"),
        END_PLAYING("END_PLAYING"),
        ADDED_TO_QUEUE("ADDED_TO_QUEUE"),
        REMOVED_FROM_QUEUE("REMOVED_FROM_QUEUE"),
        CLEANED_QUEUE("CLEANED_QUEUE"),
        TIME_CHANGED("TIME_CHANGED"),
        SENT_TO_TOP("SENT_TO_TOP"),
        PLAYER_ERROR("PLAYER_ERROR"),
        AUDIO_CHANGED("AUDIO_CHANGED");

        /**
         * Returns the text, which matches the constant name for every entry.
         */
        override fun toString(): String {
            return text
        }

        companion object {

            /**
             * Looks up by text; an unknown string returns null, so callers must handle a missing
             * match.
             */
            fun findByValue(name: String): AudioNoteEvents? {
                for (v in AudioNoteEvents.values()) {
                    if (v.text == name) {
                        return v
                    }
                }
                return null
            }
        }

    }

    companion object {
        private val TAG = MessageEvent::class.java.simpleName
    }
}
