package com.cydadex.radios.lared.util

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

internal class VersionUtilNeedUpdateListener<TResult> internal constructor(private val remoteConfig: FirebaseRemoteConfig, private val listener: VersionUtil.VersionListener) : OnCompleteListener<Boolean> {

        // Asks for an update when the installed version is below the remote minimum or blacklisted
        override fun onComplete(task: Task<Boolean>) {
            // A failed fetch never reaches the listener.
            if (task.isSuccessful) {
                val minVersion = remoteConfig.getString(VersionUtil.KEY_MIN_VERSION)
                val blackList = remoteConfig.getString(VersionUtil.KEY_BLACK_LIST)
                // An empty blacklist splits into one empty entry, which matches no version.
                val list = blackList.split(",")

                // && binds tighter than ||, so a blacklist match alone triggers an update even
                // when minVersion is empty.
                if (minVersion != ""
                        && minVersion != "1.1.1"
                        && !VersionUtil.isHigherActualVersion("1.1.1", minVersion)
                        || list.contains("1.1.1")
                ) {
                    listener.needsUpdate()
                }
            }
        }
    }
