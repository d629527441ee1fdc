/*
 * Application subclass that sets up SDKs, notification topics, analytics and a process lifecycle
 * observer at startup, and exposes itself through a static instance. It caches the Preferences
 * object that PreferencesManager builds. On the first read of preferences, the getter asks
 * loadPreferences to fill the cache, and loadPreferences writes the result back through the setter
 * on instance. Because loadPreferences reaches SharedPreferences through instance, instance must
 * be assigned before preferences is first read, and onCreate keeps that order.
 */
package com.cydadex.radios.lared

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.cydadex.radios.lared.network.FirebaseController
import com.cydadex.radios.lared.network.api.model.Preferences
import com.cydadex.radios.lared.util.AppLifecycleListener
import com.cydadex.radios.lared.util.NotificationsUtils

class MyApplication : Application() {

    private var preferencesStore: Preferences? = null

    /* App Lifecycle Listener */
    var lifecycleListener: AppLifecycleListener? = null

    /**
     * Null when no preferences, client token or access token is stored, since every step of the
     * chain is nullable.
     */
    val clientAccessToken: String?
        get() = preferences?.clientToken?.accessToken

    var preferences: Preferences?
        get() {
            if (preferencesStore == null) {
                // Fills preferencesStore only indirectly, because loadPreferences assigns the
                // result to MyApplication.instance, not to this object directly.
                PreferencesManager.loadPreferences()
            }
            return preferencesStore
        }
        set(preferences) {
            preferencesStore = preferences
        }

    override fun onCreate() {
        super.onCreate()

        FacebookSdk.sdkInitialize(this)
        AppEventsLogger.activateApp(this)

        // Set singleton instance
        instance = this

        // Load preferences
        preferences

        // Subscribe to notification topics
        NotificationsUtils.instance.subscribeDefaultTopics(this)

        FirebaseController.getInstance().suscribeAppTopics(this)

        // Initialize analytics
        AnalyticsManager.instance.initialize(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // App lifecycle changes listener
        lifecycleListener = AppLifecycleListener(this)
        // The !! holds because the listener was assigned on the line above.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener!!)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate runs, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this)
    }

    companion object {
        val FLAVOR_LA_RED = "laRed"
        val BUILD_TYPE_STAGING = "staging"
        val BUILD_TYPE_RELEASE = "release"
        val BUILD_TYPE_DEBUG = "debug"
        val SHARED_PREFERENCES_NAME = "sharedPreferences"
        val WAS_MIGRATED_TO_FIREBASE = "wasMigratedToFirebase"

        private const val DOWLOAD_CONTENT_DIRECTORY = "downloads"

        /**
         * Null until onCreate assigns it. The !! accesses in the other objects depend on it being
         * set.
         */
        var instance: MyApplication? = null
            private set
    }
}
