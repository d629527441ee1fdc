// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the registration token is random,
// made once per install and kept in the app's SharedPreferences. Topic subscriptions are kept in
// a set; when the system property lared.backend is set they are also sent to that server
// (POST/DELETE ${lared.backend}/iid.googleapis.com/iid/v1/<token>/rel/topics/<topic>) on a
// background thread, and the returned Task completes with the server's answer.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final String URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();
    private final ExecutorService topicExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "fcm-topics");
        t.setDaemon(true);
        return t;
    });

    private FirebaseMessaging() {
    }

    /**
     * Makes the instance without consulting FirebaseApp, unlike the real getInstance, which reads
     * the default FirebaseApp and throws when none is initialized; here FirebaseApp is first
     * needed when currentToken runs.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        try {
            return Tasks.forResult(currentToken());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    /** Stand-in only: the topics this install is subscribed to. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }

    private Task<Void> changeTopic(String topic, boolean subscribe) {
        String name = topic != null && topic.startsWith(TOPIC_PREFIX) ? topic.substring(TOPIC_PREFIX.length()) : topic;
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        String backend = System.getProperty("lared.backend");
        // With no backend property the change goes only to the local set, no token is read, and
        // the task is already complete; the real SDK sends each subscription change to the FCM
        // server and completes later.
        if (backend == null || backend.isEmpty()) {
            applyTopic(name, subscribe);
            return Tasks.forResult(null);
        }
        String token = currentToken();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        topicExecutor.execute(() -> {
            try {
                send(backend, token, name, subscribe);
                applyTopic(name, subscribe);
                source.setResult(null);
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private void applyTopic(String name, boolean subscribe) {
        synchronized (topics) {
            if (subscribe) {
                topics.add(name);
            } else {
                topics.remove(name);
            }
        }
    }

    private static void send(String backend, String token, String topic, boolean subscribe) throws IOException {
        String base = backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend;
        URL url = new URL(base + "/iid.googleapis.com/iid/v1/" + token + "/rel/topics/" + topic);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(subscribe ? "POST" : "DELETE");
            if (subscribe) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (body != null) {
                body.close();
            }
            if (code < 200 || code >= 300) {
                throw new IOException("Topic " + (subscribe ? "subscribe" : "unsubscribe")
                        + " failed for " + topic + ": HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
    }

    private synchronized String currentToken() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // The token is random characters made on the device and kept until the app's data is
            // cleared; the real SDK gets its token from the FCM registration service.
            token = randomChars(11) + ":APA91b" + randomChars(134);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static String randomChars(int n) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(URL_SAFE.charAt(random.nextInt(URL_SAFE.length())));
        }
        return sb.toString();
    }
}
