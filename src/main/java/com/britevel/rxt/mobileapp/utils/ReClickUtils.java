/*
 * Debounces clicks with one timestamp shared by all callers.
 */
package com.britevel.rxt.mobileapp.utils;

/**
 * Function: 抑制重复点击
 */
public class ReClickUtils {

    private static long lastClickTime;

    /**
     * 是否快速点击(800ms将会不响应这个次点击)
     * @return 快速点击为 true
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Example: clicks at 1000 and 1500 ms; the second returns true and lastClickTime stays
        // 1000, so a click at 1800 is accepted.
        if ( time - lastClickTime < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
