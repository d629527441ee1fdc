package com.cydadex.radios.lared.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Forced-update check against Remote Config: a minimum version and a comma-separated blacklist of
 * versions.
 */
object VersionUtil {
    const val KEY_MIN_VERSION = "android_min_version"
    const val KEY_BLACK_LIST = "android_version_blacklist"

    interface VersionListener {
        fun needsUpdate()
    }

    /**
     * Fetches and activates Remote Config; VersionUtilNeedUpdateListener then calls
     * listener.needsUpdate() when the installed version is too old or blacklisted. A failed fetch
     * reports nothing.
     */
    fun needUpdateApp(listener: VersionListener) {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(VersionUtilNeedUpdateListener(remoteConfig, listener))
    }

    /**
     * True when current is at least min, comparing dot-separated numbers one by one ("1.10" is
     * above "1.9"; "1.1" equals "1.1.0"). A non-numeric part counts as 0.
     */
    fun isHigherActualVersion(current: String, min: String): Boolean {
        val currentParts = current.trim().split(".").map { it.trim().toIntOrNull() ?: 0 }
        val minParts = min.trim().split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(currentParts.size, minParts.size)) {
            val currentPart = currentParts.getOrElse(i) { 0 }
            val minPart = minParts.getOrElse(i) { 0 }
            if (currentPart != minPart) return currentPart > minPart
        }
        return true
    }
}
