package com.cydadex.radios.lared.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Access to the Cast route button's icon so callers can tint it.
 */
object CastColorUtil {

    /**
     * The remote-indicator drawable that a MediaRouteButton uses under the MediaRouter theme,
     * wrapped and mutated so tinting it does not change other buttons. Null without a context or
     * when the theme gives no drawable.
     */
    fun getMediaRouteButtonDrawable(context: Context?): Drawable? {
        if (context == null) return null
        val themedContext = ContextThemeWrapper(context, androidx.mediarouter.R.style.Theme_MediaRouter)
        val attributes = themedContext.obtainStyledAttributes(
            null,
            androidx.mediarouter.R.styleable.MediaRouteButton,
            androidx.mediarouter.R.attr.mediaRouteButtonStyle,
            0
        )
        val drawable = try {
            attributes.getDrawable(androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
        } finally {
            attributes.recycle()
        }
        return drawable?.let { DrawableCompat.wrap(it).mutate() }
    }
}
