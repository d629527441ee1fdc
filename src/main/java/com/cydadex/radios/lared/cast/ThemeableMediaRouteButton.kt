/*
 * Media route button that reads a tint color from the ThemeableMediaRouteButton styleable and
 * applies it to its remote indicator drawable with a color filter. setRemoteIndicatorDrawable
 * records each drawable it is given, and applyColorToRemoteIndicator tints that recorded drawable
 * and sets it again.
 */
package com.cydadex.radios.lared.cast

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.mediarouter.app.MediaRouteButton
import com.cydadex.radios.lared.R

class ThemeableMediaRouteButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.mediaRouteButtonStyle
) : MediaRouteButton(context, attrs, defStyleAttr) {

    private val color: Int
    private var originalDrawable: Drawable? = null

    init {

        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.ThemeableMediaRouteButton,
            defStyleAttr,
            0
        )
        // The tint falls back to 0 when the theme sets no color.
        color = ta.getColor(R.styleable.ThemeableMediaRouteButton_mediaRouteButtonTint, 0)
        // The TypedArray must be recycled once the color is read and not touched afterwards.
        ta.recycle()

        applyColorToRemoteIndicator()
    }

    private fun applyColorToRemoteIndicator() {
        originalDrawable?.let {
            // SRC_ATOP keeps the drawable's shape and alpha and paints its pixels with the color.
            it.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            setRemoteIndicatorDrawable(it)
        }
    }

    override fun setRemoteIndicatorDrawable(d: Drawable) {
        // The drawable is recorded so applyColorToRemoteIndicator has something to tint.
        originalDrawable = d
        super.setRemoteIndicatorDrawable(d)
    }
}
