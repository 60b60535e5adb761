// Stand-in for Firebase Cloud Messaging's RemoteMessage, read from the extras of the intent that
// delivers it: "from", the notification body under "gcm.notification.body", and every other
// string extra as the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_BODY = "gcm.notification.body";
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals(NOTIFICATION_BODY)) {
                data.put(key, (String) value);
            }
        }
        notification = extras.containsKey(NOTIFICATION_BODY) ? new Notification(extras.getString(NOTIFICATION_BODY)) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
