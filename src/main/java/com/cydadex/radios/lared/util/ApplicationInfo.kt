package com.cydadex.radios.lared.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.cydadex.radios.lared.MyApplication

/**
 * Name, code and label of the installed app, read from the package manager.
 */
object ApplicationInfo {
    const val KEY_VERSION_NAME = "version_name"
    const val KEY_VERSION_CODE = "version_code"
    const val KEY_LABEL = "label"

    /**
     * Keys: "version_name" (String), "version_code" (Long) and "label" (String). A null context
     * falls back to the application; with neither, or an unknown package, the map is empty.
     */
    fun getInfo(context: Context?): Map<String, Any?> {
        val appContext = context?.applicationContext ?: MyApplication.instance ?: return emptyMap()
        val packageManager = appContext.packageManager
        return try {
            val packageInfo = packageManager.getPackageInfo(appContext.packageName, 0)
            mapOf(
                KEY_VERSION_NAME to packageInfo.versionName,
                KEY_VERSION_CODE to PackageInfoCompat.getLongVersionCode(packageInfo),
                KEY_LABEL to appContext.applicationInfo.loadLabel(packageManager).toString()
            )
        } catch (e: PackageManager.NameNotFoundException) {
            emptyMap()
        }
    }
}
