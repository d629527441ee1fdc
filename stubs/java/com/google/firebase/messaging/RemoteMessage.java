// Stand-in for Firebase Cloud Messaging's RemoteMessage: a received message, read from the
// message bundle (data keys plus gcm.notification.title/body). Tests build one with
// new RemoteMessage.Builder(to).setNotification(title, body).addData(k, v).build().
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_TO = "google.to";
    private static final String KEY_MESSAGE_ID = "google.message_id";
    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString(KEY_FROM);
    }

    public String getTo() {
        return bundle.getString(KEY_TO);
    }

    public String getMessageId() {
        return bundle.getString(KEY_MESSAGE_ID);
    }

    /** The data payload: every entry that is not a reserved message field. */
    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals(KEY_FROM) && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return Collections.unmodifiableMap(data);
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY))) {
            notification = new Notification(bundle.getString(KEY_TITLE), bundle.getString(KEY_BODY));
        }
        return notification;
    }

    /**
     * Only title and body are kept, unlike the real Notification, which also exposes fields such
     * as the icon, channel id and click action.
     */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder(String to) {
            if (to == null || to.isEmpty()) {
                throw new IllegalArgumentException("Invalid to: " + to);
            }
            bundle.putString(KEY_TO, to);
        }

        public Builder setMessageId(String messageId) {
            bundle.putString(KEY_MESSAGE_ID, messageId);
            return this;
        }

        public Builder addData(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        /**
         * Adds the entries on top of any data already added, whereas the real setData replaces
         * earlier data with the given map.
         */
        public Builder setData(Map<String, String> data) {
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            return this;
        }

        /** Stand-in only: adds a notification payload, as the console or server would send. */
        public Builder setNotification(String title, String body) {
            bundle.putString(KEY_TITLE, title);
            bundle.putString(KEY_BODY, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(bundle);
        }
    }
}
