/*
 * Singleton that moves the video view registered under "pip" into a system overlay window and
 * back. Starting detaches the view from its page, wraps it with a cover and a close button and
 * adds the frame to the window manager; mIsShowing makes repeated starts and removals do nothing.
 * A cover tap reopens the page set by setActClass and broadcasts the view's figures;
 * stopFloatWindow releases the player before the window goes, while
 * removeFloatWindowWithoutVideoPlayer only takes the window away.
 */
package com.britevel.rxt.mobileapp.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.module.PipModeModule;

import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * 小窗播放：把标记为 "pip" 的播放器移到悬浮窗中继续播放
 */
public class PIPManager {

    private static PIPManager instance;
    /**
     * Page class to reopen; while null, a cover tap only sends the broadcast.
     */
    private Class<?> mActClass;
    private FrameLayout mFloatView;
    private boolean mIsShowing;

    private PIPManager() {
    }

    public static synchronized PIPManager getInstance() {
        if (instance == null) {
            instance = new PIPManager();
        }
        return instance;
    }

    /**
     * 记录点击小窗时要回到的页面
     */
    public void setActClass(Class<?> actClass) {
        mActClass = actClass;
    }

    public boolean isStartFloatWindow() {
        return mIsShowing;
    }

    private AndroidVideoView getVideoView() {
        // Looked up afresh on each call, so it returns whatever is registered under "pip" at that
        // moment.
        return (AndroidVideoView) VideoViewManager.instance().get("pip");
    }

    public void startFloatWindow() {
        if (mIsShowing) {
            return;
        }
        AndroidVideoView videoView = getVideoView();
        Context context = videoView.getContext().getApplicationContext();
        // A view can have only one parent, so addView below would throw IllegalStateException if
        // it still sat in the page.
        Utils.removeViewFromParent(videoView);
        mFloatView = new FrameLayout(context);
        // Child order matters: video at 0, cover at 1 above it, close at 2 on top in the top end
        // corner.
        mFloatView.addView(videoView);
        // A cover over the video takes the taps that bring the page back.
        View cover = new View(context);
        cover.setOnClickListener(v -> backToActivity());
        mFloatView.addView(cover);
        ImageView close = new ImageView(context);
        close.setImageResource(xyz.doikki.videocontroller.R.drawable.dkplayer_ic_action_close);
        close.setOnClickListener(v -> stopFloatWindow());
        mFloatView.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));

        // Half the screen width at 9:16 with integer division: a 1080 px wide screen gives a 540 x
        // 303 window.
        int width = context.getResources().getDisplayMetrics().widthPixels / 2;
        // TYPE_APPLICATION_OVERLAY from Android O, TYPE_PHONE before; either needs the
        // draw-over-apps permission. FLAG_NOT_FOCUSABLE leaves key input with the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        getWindowManager().addView(mFloatView, params);
        // Set only after addView returns, so a failed add leaves the flag false.
        mIsShowing = true;
    }

    private WindowManager getWindowManager() {
        // Uses mFloatView, so it works only after startFloatWindow has built the frame.
        return (WindowManager) mFloatView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void resume() {
        getVideoView().resume();
    }

    /**
     * 关闭小窗：播放器在悬浮时释放，再移除悬浮窗
     */
    public void stopFloatWindow() {
        if (!mIsShowing) {
            return;
        }
        getVideoView().release();
        removeFloatWindowWithoutVideoPlayer();
    }

    /**
     * 只移除悬浮窗，播放器留给接回它的页面
     */
    public void removeFloatWindowWithoutVideoPlayer() {
        if (!mIsShowing) {
            return;
        }
        // removeAllViews first frees the video view of its parent so another layout can add it;
        // removeViewImmediate then drops the window at once.
        mFloatView.removeAllViews();
        getWindowManager().removeViewImmediate(mFloatView);
        mIsShowing = false;
    }

    public void reset() {
        mActClass = null;
    }

    private void backToActivity() {
        Context context = mFloatView.getContext();
        if (mActClass != null) {
            Intent intent = new Intent(context, mActClass);
            // NEW_TASK is needed to start an activity from a non-activity context;
            // REORDER_TO_FRONT brings a running instance forward instead of making a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
        AndroidVideoView videoView = getVideoView();
        // Sent whether or not a page was started, with figures read from the view at tap time; the
        // window stays open.
        Intent intent = new Intent(PipModeModule.BROADCAST_ACTION_PIP_MODE);
        intent.putExtra(PipModeModule.ACTION_TYPE, PipModeModule.ACTION_TYPE_ON_WINDOW_RESUME);
        intent.putExtra(PipModeModule.SOURCE, videoView.getSource());
        intent.putExtra(PipModeModule.DURATION, videoView.getVideoDuration());
        intent.putExtra(PipModeModule.DURATION_WATCH, videoView.getVideoDurationWatched());
        intent.putExtra(PipModeModule.CURRENT_TIME, videoView.getVideoCurrentPosition());
        context.sendBroadcast(intent);
    }
}
