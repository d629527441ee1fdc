package com.cydadex.radios.lared.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Opens the hidden debug dialog when the player screen is held for
 * SimplePlayerFragment.LONG_CLICK_DURATION ms: a press posts LongPressDebugRunnable, and
 * releasing or cancelling the press withdraws it.
 */
class HiddenDebugInfoTouchListener(private val fragment: SimplePlayerFragment) : View.OnTouchListener {

    private val longPressRunnable = LongPressDebugRunnable(this)

    fun getFragment(): SimplePlayerFragment {
        return fragment
    }

    /**
     * Consumes the press so that its release also arrives here.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                fragment.isLongPress = true
                view.removeCallbacks(longPressRunnable)
                view.postDelayed(longPressRunnable, fragment.LONG_CLICK_DURATION.toLong())
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                fragment.isLongPress = false
                view.removeCallbacks(longPressRunnable)
                true
            }
            else -> true
        }
    }
}
