/*
 * On the first run, subscribes the device to a base notification topic and then to the
 * notification-type and competition topics that the server marks as enabled by default. Each topic
 * name is a prefix followed by the item id.
 */
package com.cydadex.radios.lared.util

import android.content.Context

import com.cydadex.radios.lared.PreferencesManager
import com.cydadex.radios.lared.network.FirebaseController
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.network.api.NotificationOptionsApiClient
import com.cydadex.radios.lared.network.api.model.MyNotificationOptions

class NotificationsUtils {

    companion object {
        val instance = NotificationsUtils()
        val TEAM_PREFIX = "equipo_"
        val COMPETITION_PREFIX = "competencia_"
        val NOTIFICATION_TYPES_PREFIX = "tipo_notificacion_"
        val NOTIFICATION_ENABLED_KEY = "enable_notifications"
        val WAS_MIGRATED = "was_migrated"

    }

    fun subscribeDefaultTopics(context: Context) {

        // Everything below is skipped once the first-run flag has been saved.
        if (PreferencesManager.isFirstRun()) {
            FirebaseController.getInstance()
                    .subscribeToTopic(NOTIFICATION_ENABLED_KEY)

            NotificationOptionsApiClient.getNotificationOptions(context,
                    object : RequestEntityListener<MyNotificationOptions> {
                        override fun onResponse(notificationOptions: MyNotificationOptions) {
                            // A null list skips the loop; a type with id 3 becomes the topic
                            // "tipo_notificacion_3".
                            notificationOptions.tipos?.forEach {
                                if (it.isEnableByDefault) {
                                    val topic = NOTIFICATION_TYPES_PREFIX + it.id
                                    FirebaseController.getInstance().subscribeToTopic(topic)
                                }
                            }
                            notificationOptions.competencias?.forEach {
                                if (it.isEnableByDefault) {
                                    val topic = COMPETITION_PREFIX + it.id!!
                                    FirebaseController.getInstance().subscribeToTopic(topic)
                                }
                            }
                        }

                        // Failures are ignored, so no default type or competition topics are
                        // subscribed when the request fails.
                        override fun onError(exception: RequestException) {

                        }
                    })
            // Saved right after the request is issued, whether or not onResponse or onError is
            // called later.
            PreferencesManager.saveFirstRun()
        }
    }
}
