package com.zalbezo.gp.utils;

import android.util.Log;

/**
 * Log output of the SDK, under one tag.
 */
public class LogUtil {
    private static final String TAG = "ZalbeZoSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
