// Stand-in for Kochava's Tracker (an attribution and tracking service, not rebuilt): logs what it is given,
// one line a call, under the tag "Kochava".
package com.kochava.base;

import android.content.Context;
import android.util.Log;

/**
 * Both calls only log, unlike Kochava, whose configure starts tracking and whose sendEvent reports
 * the event.
 */
public class Tracker {
    private static final String TAG = "Kochava";

    public static void configure(Configuration configuration) {
        Log.d(TAG, "configure appGuid=" + configuration.appGuid);
    }

    public static void sendEvent(Event event) {
        Log.d(TAG, "sendEvent " + event);
    }

    public static class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }
    }

    public static class Event {
        private final int type;
        private String level;
        private double price;
        private String currency;
        private String name;

        public Event(int type) {
            this.type = type;
        }

        public Event setLevel(String level) {
            this.level = level;
            return this;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Event setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            return "type=" + type + " level=" + level + " price=" + price + " currency=" + currency + " name=" + name;
        }
    }
}
