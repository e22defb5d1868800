// Stand-in for TapDB's TyrantdbGameTracker (a tracking service, not rebuilt): logs what it is given, one line a
// call, under the tag "TapDB".
package com.xindong.tyrantdb;

import android.content.Context;
import android.util.Log;

/**
 * Every method only logs its arguments; unlike TapDB, nothing is reported to a tracking service.
 */
public class TyrantdbGameTracker {
    private static final String TAG = "TapDB";

    public enum TGTUserType {
        TGTTypeRegistered
    }

    public enum TGTUserSex {
        TGTSexMale, TGTSexFemale, TGTSexUnknown
    }

    public static void setHost(String host) {
        Log.d(TAG, "setHost " + host);
    }

    public static void init(Context context, String appId, String channel, String version, boolean debug) {
        Log.d(TAG, "init appId=" + appId + " channel=" + channel + " version=" + version + " debug=" + debug);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        Log.d(TAG, "setUser " + userId + " " + type + " " + sex + " age=" + age + " name=" + name);
    }

    public static void setServer(String server) {
        Log.d(TAG, "setServer " + server);
    }

    public static void setLevel(int level) {
        Log.d(TAG, "setLevel " + level);
    }

    public static void onChargeOnlySuccess(String orderId, String product, long amount, String currency,
                                           long virtualCurrency, String payment) {
        Log.d(TAG, "onChargeOnlySuccess order=" + orderId + " product=" + product + " amount=" + amount
                + " currency=" + currency + " virtualCurrency=" + virtualCurrency + " payment=" + payment);
    }
}
