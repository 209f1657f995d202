package com.britevel.rxt.mobileapp.utils;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;

/**
 * Function: 捕获未处理的异常，记录日志并上报 Sentry，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * Makes the one handler and sets it as the default, keeping the handler that was the default
     * before so that it still gets each exception.
     */
    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != instance) {
            instance.mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtils.e("uncaughtException in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
        Sentry.captureException(throwable);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
