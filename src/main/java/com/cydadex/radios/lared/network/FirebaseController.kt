/*
 * Manages Firebase Cloud Messaging topic subscriptions through one shared instance.
 * suscribeAppTopics builds topics from the version name and code that ApplicationInfo returns,
 * adds two fixed topics, and passes each one to subscribeToTopic. getSubscribedTopics first
 * fetches the messaging token asynchronously. It then queues a Volley POST through RequestManager
 * to the Instance ID info endpoint and reports the subscribed topic names to the listener.
 */
package com.cydadex.radios.lared.network

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.cydadex.radios.lared.R
import com.cydadex.radios.lared.util.ApplicationInfo
import org.json.JSONObject

class FirebaseController {

    companion object {
        /**
         * Created eagerly with the companion, so getInstance always returns this same object.
         */
        private val instance = FirebaseController()

        fun getInstance(): FirebaseController {
            return instance
        }
    }

    fun suscribeAppTopics(context: Context) {
        val appInfo = ApplicationInfo.getInfo(context)
        val versionName = appInfo[ApplicationInfo.KEY_VERSION_NAME]
        val versionCode = appInfo[ApplicationInfo.KEY_VERSION_CODE]

        // Each version topic is subscribed only when ApplicationInfo supplied that key. The two
        // fixed topics below are subscribed regardless.
        versionName?.let { versionNameString ->
            val topic = context.getString(R.string.versionNameTopic, versionNameString)
            subscribeToTopic(topic)
        }

        versionCode?.let { versionCodeString ->
            val topic = context.getString(R.string.versionCodeTopic, versionCodeString)
            subscribeToTopic(topic)
        }

        subscribeToTopic("platform_android")
        subscribeToTopic("release")
    }

    /**
     * Queries the Instance ID info endpoint for the topics the current token is subscribed to.
     */
    fun getSubscribedTopics(
            context: Context?,
            listener: RequestEntityListener<Iterator<String>?>
    ) {
        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.token.addOnCompleteListener(object : OnCompleteListener<String> {
            override fun onComplete(task: Task<String>) {

                // If the token task failed, the method returns without calling either listener
                // callback.
                if (!task.isSuccessful) {
                    return
                }

                val infoUrl = "https://iid.googleapis.com/iid/info/" + task.result + "?details=true"
                val request = object : StringRequest(Request.Method.POST, infoUrl,
                        Response.Listener<String?> { response ->
                            response?.let { jsonString ->
                                try {
                                    val json = JSONObject(jsonString)
                                    // The topic names are the keys of rel.topics. A reply without
                                    // that path, or text that is not valid JSON, gives onResponse
                                    // null rather than onError. A null body calls neither
                                    // callback.
                                    if (json.has("rel") && json.getJSONObject("rel").has("topics")) {
                                        val topics = json.getJSONObject("rel")
                                                .getJSONObject("topics")
                                        listener.onResponse(topics.keys())
                                    } else {
                                        listener.onResponse(null)
                                    }
                                } catch (e: Exception) {
                                    listener.onResponse(null)
                                }
                            }
                        }, Response.ErrorListener { listener.onError(RequestException(it)) }) {
                    override fun getHeaders(): MutableMap<String, String> {
                        return hashMapOf("Authorization" to "key=SERVER_KEY_PLACEHOLDER")
                    }
                }

                // The request is queued only from inside the token callback, so the listener fires
                // after both asynchronous steps complete. The context passed to RequestManager may
                // be null.
                RequestManager.getInstance(context).addToRequestQueue(request)
            }
        })
    }

    fun subscribeToTopic(topic: String) {
        // Exceptions thrown while starting the subscription are printed and logged to Crashlytics
        // instead of propagating. The completion result is ignored.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener {}
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().log(ex.toString())
        }
    }

    fun unSuscribeFromTopic(topic: String) {
        // Unlike subscribeToTopic, this method catches no exceptions, and it likewise ignores the
        // completion result.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener {}
    }
}
