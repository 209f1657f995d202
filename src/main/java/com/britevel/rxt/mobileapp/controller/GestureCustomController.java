/*
 * A gesture controller with no layout of its own (id 0); setDrag only turns swipe seeking on or
 * off through setCanChangePosition.
 */
package com.britevel.rxt.mobileapp.controller;

import android.content.Context;

import xyz.doikki.videoplayer.controller.GestureVideoController;

/**
 * 手势控制器，控制组件由 AndroidVideoView 添加
 */
public class GestureCustomController extends GestureVideoController {

    public GestureCustomController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * 是否允许滑动手势改变播放进度
     */
    public void setDrag(boolean drag) {
        setCanChangePosition(drag);
    }
}
