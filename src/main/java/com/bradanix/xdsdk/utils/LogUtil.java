/*
 * Thin wrappers over android.util.Log; prefixing an empty string makes a null msg print as "null".
 */
package com.bradanix.xdsdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    // 请求地址与参数
    public static void d_permission(String tag, String msg) {
        Log.d(tag, "" + msg);
    }
}
