package com.bradanix.xdsdk;

import android.content.Context;
import android.text.TextUtils;

import com.bradanix.xdsdk.utils.SP;

import java.util.UUID;

public class CustomDeviceIdHelper {

    /**
     * Makes the SDK's own device id once; CometUtility.setPost sends it as guid.
     */
    public static void saveCustomDeviceId(Context ctx) {
        // Only the first call makes an id; later calls keep the saved one until the app's data is
        // cleared.
        if (TextUtils.isEmpty(SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, ""))) {
            SP.putString(ctx, Constants.CUSTOM_DEVICE_ID, UUID.randomUUID().toString());
        }
    }
}
