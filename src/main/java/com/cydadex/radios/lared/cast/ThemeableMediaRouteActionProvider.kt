package com.cydadex.radios.lared.cast

import android.content.Context
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton

/**
 * Custom MediaRouteActionProvider that allows theming the icon to match the application theme.
 */
class ThemeableMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {
    /**
     * Every button this provider creates is tinted through ThemeableMediaRouteButton.
     */
    override fun onCreateMediaRouteButton(): MediaRouteButton {
        return ThemeableMediaRouteButton(context)
    }
}
