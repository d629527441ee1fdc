package com.cydadex.radios.lared.util

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

internal class VersionUtilNeedUpdateListener internal constructor(private val remoteConfig: FirebaseRemoteConfig, private val listener: VersionUtil.VersionListener) : OnCompleteListener<Boolean> {

        // Asks for an update when the installed version is below the remote minimum or blacklisted
        override fun onComplete(task: Task<Boolean>) {
            // A failed fetch never reaches the listener.
            if (task.isSuccessful) {
                // The installed version is read from the package; without it nothing is decided.
                val installedVersion = ApplicationInfo.getInfo(null)[ApplicationInfo.KEY_VERSION_NAME] as String? ?: return
                val minVersion = remoteConfig.getString(VersionUtil.KEY_MIN_VERSION)
                val blackList = remoteConfig.getString(VersionUtil.KEY_BLACK_LIST)
                // An empty blacklist splits into one empty entry, which matches no version.
                val list = blackList.split(",")

                // && binds tighter than ||, so a blacklist match alone triggers an update even
                // when minVersion is empty.
                if (minVersion != ""
                        && minVersion != installedVersion
                        && !VersionUtil.isHigherActualVersion(installedVersion, minVersion)
                        || list.contains(installedVersion)
                ) {
                    listener.needsUpdate()
                }
            }
        }
    }
