// Stand-in for Firebase's RemoteMessage: a push message's recipient and data; one built from data has no
// notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * build copies the builder's data into a new message.
 */
public final class RemoteMessage {
    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }

    /**
     * Null for every message, unlike Firebase, which returns the notification part a message
     * carries.
     */
    public Notification getNotification() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{to=" + to + ", data=" + data + "}";
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, new HashMap<>(data));
        }
    }

    /** The notification part of a message (title, body). */
    public static class Notification {
        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
