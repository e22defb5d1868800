// Stand-in for the Facebook SDK's AppEventsLogger (an ad and tracking service, not rebuilt): logs each event it
// is given, under the tag "AppEventsLogger".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored, leaving appId null; the SDK reads the app's id instead.
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String appId, AccessToken token) {
        // The token is ignored; the SDK attributes events to it.
        return new AppEventsLogger(appId);
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "app " + appId + " event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.d(TAG, "app " + appId + " event " + eventName + " value " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        for (String key : parameters.keySet()) {
            params.append(' ').append(key).append('=').append(parameters.get(key));
        }
        Log.d(TAG, "app " + appId + " event " + eventName + " params" + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d(TAG, "app " + appId + " purchase " + amount + " " + currency.getCurrencyCode());
    }
}
