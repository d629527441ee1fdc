/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a system
 * notification that opens MainActivity. onMessageReceived hands every message to sendNotification.
 * That method builds the notification and, on Android O and later, registers the channel named by
 * default_notification_channel_id before posting. Every notification is posted under the fixed
 * NOTIFICATION_ID, so a new message replaces one still showing.
 */
package com.cydadex.radios.lared.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.activity.MainActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        val FIREBASE_NOTIFICATION_CHANEL_ID = "firebase_channel"
        val NOTIFICATION_ID = 10
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        sendNotification(remoteMessage);

    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
        // A message without a notification payload (data only) returns here and shows nothing.
        val notification = remoteMessage.notification?: return

        val intent = Intent(this, MainActivity::class.java)
        // These flags make the intent a launcher-style start of MainActivity. NEW_TASK is set
        // because the intent is built from a service context rather than an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

        val notificationBuilder = NotificationCompat.Builder(this,
                getString(R.string.default_notification_channel_id))
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(notification.body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_stat_app)

        // The accent color is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.color = ContextCompat.getColor(this, R.color.colorAccent);
        }

        // On O and later a notification posted to a channel that does not exist is not shown.
        // Calling createNotificationChannel again with the same id does not create a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.channel_name)
            val channelDescription = getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(getString(R.string.default_notification_channel_id), channelName, importance).apply {
                description = channelDescription
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // Because the id is fixed, a later message overwrites the earlier notification instead of
        // adding another.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notificationBuilder.build())


    }
}
