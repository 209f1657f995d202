/*
 * Wraps android.util.Log under one fixed tag; isDebug is a constant true, so every call logs.
 */
package com.britevel.rxt.mobileapp.utils;

import android.util.Log;

/**
 * Function:打印日志用
 */

public class LogUtils {

    // 日志标签
    public static final String TAG = "LogUtils-SDK";
    // 是否打印日志
    public static final boolean isDebug = true;

    // log error
    public static void e(String logString) {
        // isDebug is a compile-time constant, so setting it to false silences e, i and d together.
        if (isDebug) {
            Log.e(TAG, logString);
        }
    }

    // log info
    public static void i(String logString) {
        if (isDebug) {
            Log.i(TAG, logString);
        }
    }

    // log debug
    public static void d(String logString) {
        if (isDebug) {
            Log.d(TAG, logString);
        }

    }

}
