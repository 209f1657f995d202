/*
 * Error overlay for the player: hidden at first, it comes to the front and shows when the play
 * state turns to error and hides again on idle, while other states leave it as it is. Retry hides
 * it and asks the controller to replay; back runs MyTitleView.goBack with the listener set here,
 * so both back buttons act alike.
 */
package com.britevel.rxt.mobileapp.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.britevel.rxt.mobileapp.R;
import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 播放出错时显示：重试重新播放，返回与标题栏的返回相同
 */
public class MyErrorView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private MyTitleView.VideoViewHandleListener mListener;

    public MyErrorView(Context context, AndroidVideoView androidVideoView) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.layout_error_view, this, true);
        findViewById(R.id.status_btn).setOnClickListener(v -> {
            setVisibility(GONE);
            // Needs attach to have run before the button is tapped, as the wrapper is only stored
            // there.
            mControlWrapper.replay(false);
        });
        // The listener is read at tap time, so setting it after construction still counts; a null
        // listener only skips the report.
        findViewById(R.id.back).setOnClickListener(v -> MyTitleView.goBack(androidVideoView, mListener));
    }

    public void setVideoViewHandleListener(MyTitleView.VideoViewHandleListener listener) {
        mListener = listener;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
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
        if (playState == VideoView.STATE_ERROR) {
            bringToFront();
            setVisibility(VISIBLE);
        } else if (playState == VideoView.STATE_IDLE) {
            setVisibility(GONE);
        }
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
