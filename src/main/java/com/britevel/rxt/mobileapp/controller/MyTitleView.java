/*
 * Title bar for the player with back, title and pip buttons. It shows and hides with the
 * controller, playing the controller's animation when one is given, and ignores play, player,
 * progress and lock changes. The pip click action belongs to the caller. The static goBack is also
 * used by MyErrorView, so both back buttons share one routine and one listener type.
 */
package com.britevel.rxt.mobileapp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britevel.rxt.mobileapp.R;
import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * 标题栏：返回、标题和小窗按钮，随控制器显示和隐藏
 */
public class MyTitleView extends FrameLayout implements IControlComponent {

    private final AndroidVideoView mAndroidVideoView;
    private final TextView mTitle;
    private final View mPip;
    private VideoViewHandleListener mListener;

    public MyTitleView(Context context, AndroidVideoView androidVideoView) {
        super(context);
        mAndroidVideoView = androidVideoView;
        // Stays hidden until the controller first reports itself visible.
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.layout_title_view, this, true);
        mTitle = findViewById(R.id.title);
        mPip = findViewById(R.id.pip);
        // mListener is read at tap time, so the listener may be set after construction.
        findViewById(R.id.back).setOnClickListener(v -> goBack(mAndroidVideoView, mListener));
    }

    /**
     * Back leaves full screen first; otherwise the view is marked as left by its back button and
     * the listener gets its figures.
     */
    static void goBack(AndroidVideoView videoView, VideoViewHandleListener listener) {
        if (videoView.isFullScreen()) {
            // When no activity is found, the orientation is left alone but full screen still ends.
            Activity activity = PlayerUtils.scanForActivity(videoView.getContext());
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            videoView.stopFullScreen();
            // A back tap in full screen ends here, so it neither flags the back click nor reaches
            // the listener.
            return;
        }
        videoView.setClickBackBtn(true);
        if (listener != null) {
            // isPipMode is false because this is a plain back, not a move into the small window.
            listener.onBackClick(videoView.getVideoCurrentPosition(), videoView.getVideoDuration(),
                    videoView.getVideoDurationWatched(), false);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setPipClickListener(View.OnClickListener listener) {
        mPip.setOnClickListener(listener);
    }

    public void setVideoViewHandleListener(VideoViewHandleListener listener) {
        mListener = listener;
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
        setVisibility(isVisible ? VISIBLE : GONE);
        // A null animation just switches visibility.
        if (anim != null) {
            startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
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

    public interface VideoViewHandleListener {
        void onBackClick(int currentTime, int duration, float durationWatched, boolean isPipMode);
    }
}
