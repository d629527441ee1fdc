// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a started service that turns
// a delivered message intent (RECEIVE or MESSAGING_EVENT; its extras are the message bundle)
// into onMessageReceived, and a NEW_TOKEN intent (extra "token") into onNewToken. Tests may also
// call those methods directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
        // hook
    }

    public void onNewToken(String token) {
        // hook
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if ((ACTION_RECEIVE.equals(intent.getAction()) || ACTION_MESSAGING_EVENT.equals(intent.getAction()))
                    && extras != null) {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /** Not a bound service. */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
