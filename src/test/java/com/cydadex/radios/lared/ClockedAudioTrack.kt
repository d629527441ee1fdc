package com.cydadex.radios.lared

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import kotlin.math.min

/**
 * The device's sound output in the tests (robolectric.properties). Robolectric's own AudioTrack counts
 * every frame as played the moment it is written, so an endless stream never has sound pending and
 * ExoPlayer never stays ready on it. This one plays what it was given at the pace of the looper clock.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var sinceMs = 0L

    @Implementation
    override fun play() {
        super.play()
        sinceMs = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) playedMs += now - sinceMs
        sinceMs = now
        return min(super.getPlaybackHeadPosition().toLong(), playedMs * track.sampleRate / 1000).toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedMs = 0
    }
}
