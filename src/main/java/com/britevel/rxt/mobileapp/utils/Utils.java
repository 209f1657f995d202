/*
 * One static helper that detaches a view from its ViewGroup parent.
 */
package com.britevel.rxt.mobileapp.utils;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    /**
     * 将 view 从它的父布局中移除，没有父布局时不做处理
     */
    public static void removeViewFromParent(View view) {
        // instanceof is also false for a null parent.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
