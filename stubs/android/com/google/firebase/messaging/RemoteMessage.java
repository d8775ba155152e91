// Stand-in for Firebase Cloud Messaging's RemoteMessage: data and notification read from the message's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String TITLE_KEY = "gcm.notification.title";
    private static final String BODY_KEY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Only title and body are dropped here; the real getData also drops reserved keys such
            // as those starting google. or gcm.
            if (!key.equals(TITLE_KEY) && !key.equals(BODY_KEY) && bundle.getString(key) != null) {
                data.put(key, bundle.getString(key));
            }
        }
        String title = bundle.getString(TITLE_KEY);
        String body = bundle.getString(BODY_KEY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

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
}
