/*
 * Shows a message strip over the player. It starts hidden, comes to the front when playback
 * reports an error, and hides again when playback returns to idle. showMsg can also show any
 * non-empty text for two seconds. A handler on the main looper owns the delayed hide, and both the
 * error path and showMsg clear its queue so an older timer cannot hide newer content.
 */
package com.britevel.rxt.mobileapp.controller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevel.rxt.mobileapp.R;
import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

public class MyMsgView extends LinearLayout implements IControlComponent {

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread.
     */
    private Handler mHandler;
    private ControlWrapper mControlWrapper;
    private TextView msgTxt;
    /**
     * Set only by the first constructor. The attribute-based one leaves it null.
     */
    private AndroidVideoView mAndroidVideoView;
    public MyMsgView(Context context, AndroidVideoView androidVideoView) {
        super(context);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_message_view, this, true);
        msgTxt = findViewById(R.id.message);
        mAndroidVideoView = androidVideoView;
        mHandler = new Handler(context.getMainLooper());
    }
    public MyMsgView(Context context, AttributeSet attrs) {
        super(context,attrs);
        setVisibility(GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dkplayer_layout_message_view, this, true);
        msgTxt = findViewById(R.id.message);
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        // The wrapper is only stored here.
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
        // The error strip shows whatever text msgTxt already holds, since nothing on this path
        // sets it.
        if (playState == VideoView.STATE_ERROR) {
            this.bringToFront();
            // Cancelling any pending hide keeps the error visible until playback goes idle.
            mHandler.removeCallbacksAndMessages(null);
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

    public void showMsg(String msg)
    {
        // Null or empty text leaves the strip and any pending hide as they are.
        if (TextUtils.isEmpty(msg))
            return;
        setVisibility(VISIBLE);
        msgTxt.setText(msg);
        // Each call cancels the pending hide and schedules its own, so the newest message stays
        // 2000 ms. An error shown meanwhile cancels it too.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);

            }
        },2000);
    }

}
