/*
 * Static typed getters and setters over one private shared preferences file, fetched by name on
 * each call from whatever Context is passed. Every SDK key shares this one namespace.
 */
package com.bradanix.xdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved data, one shared preferences file, by key.
 */
public class SP {

    private static final String NAME = "gamecaff_sdk";

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return sp(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following read
        // in the same process sees the value, but a process death just afterwards can lose it.
        sp(ctx).edit().putString(key, value).apply();
    }

    /**
     * The default is returned only when the key is absent; reading a key stored with another type
     * throws ClassCastException.
     */
    public static int getInt(Context ctx, String key, int defValue) {
        return sp(ctx).getInt(key, defValue);
    }

    public static void putInt(Context ctx, String key, int value) {
        sp(ctx).edit().putInt(key, value).apply();
    }

    public static long getLong(Context ctx, String key, long defValue) {
        return sp(ctx).getLong(key, defValue);
    }

    public static void putLong(Context ctx, String key, long value) {
        sp(ctx).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return sp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context ctx, String key) {
        sp(ctx).edit().remove(key).apply();
    }
}
