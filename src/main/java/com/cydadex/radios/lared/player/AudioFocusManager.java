/*
 * Bridges system audio focus to a small listener interface: requestFocus and abandonFocus register
 * and release this object with the AudioManager for the music stream, and the system then calls
 * onAudioFocusChange, which turns each focus event into a gained or lost callback on the listener
 * passed at construction.
 */
package com.cydadex.radios.lared.player;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager mAudioManager;
    private AudioFocusManagerListener mListener;

    public AudioFocusManager(Context context, AudioFocusManagerListener listener) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mListener = listener;
    }

    /**
     * True only when the system grants focus immediately; any other result, such as a failed
     * request, gives false.
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A null listener is allowed, and focus events are then dropped.
        if (mListener == null) {
            return;
        }
        // Any other focus value, such as a transient gain, falls through and is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mListener.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mListener.onLostAudioFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                mListener.onLostAudioFocus(false);
                break;
        }
    }

    public interface AudioFocusManagerListener {
        void onGainedAudioFocus();
        void onLostAudioFocus(boolean canDuck);
    }
}
