/*
 * Logs at info level under a fixed tag or the class's simple name; String.valueOf turns a null
 * message into the text "null".
 */
package com.zentalix.zb.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SuperEye";

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), String.valueOf(msg));
    }
}
