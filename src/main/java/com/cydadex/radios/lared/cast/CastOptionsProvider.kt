/*
 * Supplies the Cast framework's options. Sessions target the default media receiver, and the media
 * notification opens MainActivity. ExpandedControlsActivity serves as the expanded controller, and
 * no extra session providers are added.
 */
package com.cydadex.radios.lared.cast

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.cydadex.radios.lared.activity.ExpandedControlsActivity
import com.cydadex.radios.lared.activity.MainActivity

/**
 * Cast options: default media receiver, notification and expanded controls.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(MainActivity::class.java.name)
            .build()

        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

        // With the default media receiver, the stock receiver plays whatever MediaInfo it is sent,
        // such as the ones CastHelper builds.
        return CastOptions.Builder()
            .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>? {
        // Returning null means Cast is the only session type offered.
        return null
    }
}
