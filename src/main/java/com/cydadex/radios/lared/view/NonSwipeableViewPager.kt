/*
 * Puts ViewPager's own touch handling behind a flag that starts true. While the flag is false,
 * both touch overrides return false without consulting the superclass, so a drag can never start a
 * page change.
 */
package com.cydadex.radios.lared.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swipe paging can be turned off, so pages change only from code
 * (setCurrentItem).
 */
class NonSwipeableViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var swipePagingEnabled = true

    fun setSwipePagingEnabled(enabled: Boolean) {
        swipePagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The && short-circuits: while paging is disabled, the superclass never receives the
        // event.
        return swipePagingEnabled && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return swipePagingEnabled && super.onTouchEvent(ev)
    }
}
