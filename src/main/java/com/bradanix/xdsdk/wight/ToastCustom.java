/*
 * Wraps a standard Android toast behind a private constructor; makeText builds it with the given
 * text and duration, and show displays it.
 */
package com.bradanix.xdsdk.wight;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's toast.
 */
public class ToastCustom {

    private final Toast toast;

    private ToastCustom(Toast toast) {
        this.toast = toast;
    }

    public static ToastCustom makeText(Context context, String msg, int duration) {
        return new ToastCustom(Toast.makeText(context, msg, duration));
    }

    public void show() {
        toast.show();
    }
}
