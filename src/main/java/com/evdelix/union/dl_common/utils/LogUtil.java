/*
 * Every level checks one static switch that starts off, so nothing is written until enableLog
 * runs. The tests collect the output by filtering on TAG.
 */
package com.evdelix.union.dl_common.utils;

import android.util.Log;

/**
 * Writes the SDK's log through android.util.Log under one tag, only while enabled.
 */
public class LogUtil {
    public static final String TAG = "EvdelixUnion";

    /**
     * Shared by every caller, so disableLog silences all levels at once.
     */
    private static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (enabled) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (enabled) {
            Log.e(TAG, msg);
        }
    }
}
