// Stand-in for the Facebook SDK's FacebookSdk: remembers that it was initialized.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static boolean initialized;

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize " + context.getPackageName());
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
