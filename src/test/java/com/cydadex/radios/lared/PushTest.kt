/*
 * Tests push handling by handing FCM-style intents to MyFirebaseMessagingService and reading the
 * shadow NotificationManager, and also checks topic lookup through FirebaseController. A message
 * with a notification title and body posts one notification that opens MainActivity, and a second
 * such message replaces it rather than adding another. A message with only data fields posts
 * nothing. Topic names come from TestBackend's topic list for the token, and an info answer with
 * no topics gives null.
 */
package com.cydadex.radios.lared

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.cydadex.radios.lared.activity.MainActivity
import com.cydadex.radios.lared.network.FirebaseController
import com.cydadex.radios.lared.network.RequestEntityListener
import com.cydadex.radios.lared.network.RequestException
import com.cydadex.radios.lared.receiver.MyFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Delivers a message as FCM does: a MESSAGING_EVENT intent whose extras are the message. */
    private fun deliver(vararg fields: Pair<String, String>) {
        // Each pair becomes a string extra, the form in which FCM carries fields such as
        // gcm.notification.title.
        val extras = Bundle().apply { fields.forEach { putString(it.first, it.second) } }
        val intent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(extras)
        // create and startCommand run the service as the system would, so the message goes through
        // FirebaseMessagingService's own intent handling first.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun aMessageShowsItsNotificationAndTheNextReplacesIt() {
        deliver("gcm.notification.title" to "Último momento", "gcm.notification.body" to "Arranca el programa")
        val n = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.default_notification_channel_id), n.channelId)
        assertEquals("Último momento", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Arranca el programa", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        assertEquals(R.drawable.ic_stat_app, n.smallIcon.resId)
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), n.color)
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)

        deliver("gcm.notification.title" to "Otra", "gcm.notification.body" to "Segunda")
        // single() would fail if the first notification were still there, so the second has taken
        // its place.
        assertEquals("Otra", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aDataOnlyMessageShowsNothing() {
        deliver("tipo" to "noticias", "id" to "42")
        assertEquals(0, notifications.size())
    }

    @Test
    fun subscribedTopicsComeFromTheTopicInfoEndpoint() {
        val token = FirebaseMessaging.getInstance().token.result
        // Subscriptions made at startup reach the backend later, so the test waits for them before
        // asking for the names.
        assertTrue(idleUntil { TestBackend.server.topicsFor(token).containsAll(listOf("platform_android", "release")) })
        assertTrue(topicNames()!!.containsAll(listOf("platform_android", "release", "enable_notifications")))

        // An info answer without topic data must make getSubscribedTopics give the listener null.
        TestBackend.server.override("iid.googleapis.com/iid/info/$token", "{\"application\": \"com.cydadex.radios.lared\"}")
        assertNull(topicNames())
    }

    private fun topicNames(): List<String>? {
        // answer starts as the marker none so the wait can tell "no response yet" apart from a
        // null list, which is stored as the string null.
        var answer: Any = "none"
        FirebaseController.getInstance().getSubscribedTopics(app, object : RequestEntityListener<Iterator<String>?> {
            override fun onResponse(entity: Iterator<String>?) { answer = entity?.asSequence()?.toList() ?: "null" }
            override fun onError(exception: RequestException) {}
        })
        assertTrue(idleUntil { answer != "none" })
        @Suppress("UNCHECKED_CAST")
        return (answer as? List<String>)
    }
}
