/*
 * Loading overlay for the player controller: a frame holding one centered ProgressBar that shows
 * only while the play state is preparing or buffering and is removed from layout for every other
 * state. Controller visibility, player mode, progress and lock changes are ignored, so the spinner
 * follows the play state alone.
 */
package com.britevel.rxt.mobileapp.component.nativecomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 准备和缓冲时显示加载圈，其他状态隐藏
 */
public class MyPrepareView extends FrameLayout implements IControlComponent {

    public MyPrepareView(Context context) {
        super(context);
        // Hidden until the first play-state callback, so nothing spins before playback begins.
        setVisibility(GONE);
        addView(new ProgressBar(context), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Any other state, error included, hides it.
        boolean loading = playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_BUFFERING;
        setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
