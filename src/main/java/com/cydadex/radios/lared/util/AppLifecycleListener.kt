package com.cydadex.radios.lared.util

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observes the process lifecycle (ProcessLifecycleOwner) and records whether the app has any
 * started activity. StreamingService reads isInBackground to decide whether a stop may release the
 * shared player. The context is the application that registers it; only lifecycle events are
 * needed, so it is not kept.
 */
class AppLifecycleListener(@Suppress("UNUSED_PARAMETER") context: Context) : LifecycleEventObserver {

    /**
     * False until the first ON_STOP, so the app counts as foreground while it starts.
     */
    var isInBackground = false
        private set

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> isInBackground = false
            Lifecycle.Event.ON_STOP -> isInBackground = true
            else -> Unit
        }
    }
}
