/*
 * Returns the system's ANDROID_ID, or else a random UUID that is stored in SP under DEVICE_UUID.
 */
package com.bradanix.xdsdk;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bradanix.xdsdk.utils.SP;

import java.util.UUID;

public class DeviceHelper {

    private static final String DEVICE_UUID = "DEVICE_UUID";

    /**
     * The device's ANDROID_ID; where the device gives none, an id made once and kept.
     */
    public static String getDeviceID(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the saved UUID; only the first such call
        // creates and saves one, so later calls return the same value.
        if (TextUtils.isEmpty(id)) {
            id = SP.getString(ctx, DEVICE_UUID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SP.putString(ctx, DEVICE_UUID, id);
            }
        }
        return id;
    }
}
