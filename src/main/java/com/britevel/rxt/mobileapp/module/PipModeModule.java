/*
 * Passes picture-in-picture player events from in-app broadcasts to JavaScript callbacks
 * registered by the page. Each of the four JS methods stores its callback and then registers one
 * shared BroadcastReceiver for BROADCAST_ACTION_PIP_MODE, if none is registered yet. The receiver
 * reads ACTION_TYPE and the timing extras and picks the stored callback that matches.
 * pipModeParamsCallback wraps the values in a {"detail": {...}} object and invokes that callback.
 * The callback fields are read when a broadcast arrives, so a callback set after the receiver
 * exists still gets events, and the receiver is unregistered when the host activity is destroyed.
 */
package com.britevel.rxt.mobileapp.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.sentry.Sentry;

public class PipModeModule extends UniModule {
    public static final String SOURCE = "SOURCE";
    public static final String ACTION_TYPE_ON_PROGRESS_CHANGE = "ACTION_TYPE_ON_PROGRESS_CHANGE";
    public static final String ACTION_TYPE_ON_WINDOW_RESUME = "ACTION_TYPE_ON_WINDOW_RESUME";
    public static final String ACTION_TYPE_ON_WINDOW_CLOSE = "ACTION_TYPE_ON_WINDOW_CLOSE";
    public static final String ACTION_TYPE_ON_PLAY_COMPLETE = "ACTION_TYPE_ON_PLAY_COMPLETE";
    public static final String DURATION_WATCH = "DURATION_WATCH";
    public static final String DURATION = "DURATION";
    public static final String CURRENT_TIME = "CURRENT_TIME";
    public static final String BROADCAST_ACTION_PIP_MODE = "BROADCAST_ACTION_PIP_MODE";
    public static final String ACTION_TYPE = "ACTION_TYPE";

    /**
     * One receiver shared by all four registration methods; it stays null until the first of them
     * runs, which lets registerReceiver register only once.
     */
    BroadcastReceiver mReceiver;
    /**
     * Each callback field is null until its JS method is called; events for a null callback are
     * dropped in pipModeParamsCallback.
     */
    UniJSCallback mCallback_onProgressChange;
    UniJSCallback mCallback_onWindowResume;
    UniJSCallback mCallback_onWindowClose;
    UniJSCallback mCallback_onPlayComplete;

    @UniJSMethod(uiThread = true)
    public void videoPlayer_OnProgressChange(UniJSCallback callback) {
        // Calling this again replaces the earlier callback, so only the latest one receives
        // progress events.
        mCallback_onProgressChange = callback;
        registerReceiver();
    }

    @UniJSMethod(uiThread = true)
    public void videoPlayer_onWindowResume(UniJSCallback callback) {
        mCallback_onWindowResume = callback;
        registerReceiver();
    }

    @UniJSMethod(uiThread = true)
    public void videoPlayer_onWindowClose(UniJSCallback callback) {
        mCallback_onWindowClose = callback;
        registerReceiver();
    }

    @UniJSMethod(uiThread = true)
    public void videoPlayer_onPlayComplete(UniJSCallback callback) {
        mCallback_onPlayComplete = callback;
        registerReceiver();
    }

    /**
     * 注册广播
     * 监听公共方法回调
     */
    private void registerReceiver() {
        // Whichever registration method runs first creates and registers the receiver; later calls
        // only swap callbacks.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String actionType = intent.getStringExtra(ACTION_TYPE);
                    // Broadcasts without an action type are ignored before any extras are read.
                    if (TextUtils.isEmpty(actionType)) {
                        return;
                    }
                    // Missing extras default to 0, so an event without timing data still reaches
                    // the page with zeros.
                    int duration = intent.getIntExtra(DURATION, 0);
                    float durationWatch = intent.getFloatExtra(DURATION_WATCH, 0);
                    int currentTime = intent.getIntExtra(CURRENT_TIME, 0);
                    // Watched time arrives as a float and is rounded up, e.g. 12.2 becomes 13.
                    // Action types other than the four constants match no branch and are ignored.
                    if (actionType.equals(ACTION_TYPE_ON_PROGRESS_CHANGE)) {
                        // 播放进度变化
                        pipModeParamsCallback(currentTime, duration, (int) Math.ceil(durationWatch), mCallback_onProgressChange, ACTION_TYPE_ON_PROGRESS_CHANGE);
                    } else if (actionType.equals(ACTION_TYPE_ON_WINDOW_RESUME)) {
                        // 窗口恢复
                        String source = intent.getStringExtra(SOURCE);
                        // Only the resume event passes a source; getStringExtra gives null when
                        // the extra is absent, so the varargs array then holds one null element.
                        pipModeParamsCallback(currentTime, duration, (int) Math.ceil(durationWatch), mCallback_onWindowResume, ACTION_TYPE_ON_WINDOW_RESUME, source);
                    } else if (actionType.equals(ACTION_TYPE_ON_WINDOW_CLOSE)) {
                        // 关闭小窗
                        pipModeParamsCallback(currentTime, duration, (int) Math.ceil(durationWatch), mCallback_onWindowClose, ACTION_TYPE_ON_WINDOW_CLOSE);
                    } else if (actionType.equals(ACTION_TYPE_ON_PLAY_COMPLETE)) {
                        // 播放完成
                        pipModeParamsCallback(currentTime, duration, (int) Math.ceil(durationWatch), mCallback_onPlayComplete, ACTION_TYPE_ON_PLAY_COMPLETE);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BROADCAST_ACTION_PIP_MODE);
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps don't reach it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mUniSDKInstance.getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mUniSDKInstance.getContext().registerReceiver(mReceiver, filter);
            }
        }
    }

    /**
     * 小窗回调参数
     *
     * @param currentTime    当前播放时间
     * @param duration       视频总时长
     * @param durationWatch  真实学习时长
     * @param callback       页面回调
     * @param callbackName   回调名称
     * @param source         备用参数 待定
     */
    public void pipModeParamsCallback(int currentTime, int duration, int durationWatch, UniJSCallback callback, String callbackName, String... source) {
        // With no callback registered for this event, nothing is built or sent.
        if (callback == null) {
            return;
        }
        try {
            JSONObject detailJson = new JSONObject();
            detailJson.put("currentTime", currentTime);
            detailJson.put("duration", duration);
            detailJson.put("durationWatched", durationWatch);
            System.out.println("学习记录  BroadcastReceiver: " + "currentTime = " + currentTime + " duration = " + duration + " durationWatched = " + durationWatch);
            // source is varargs, so omitting it yields an empty array rather than null; "sources"
            // is therefore set for every event, and is empty except for resume.
            if (source != null) {
                detailJson.put("sources", source);
            }
            JSONObject resultJson = new JSONObject();
            resultJson.put("detail", detailJson);
            System.out.println("pipModeParamsCallback: " + callbackName + " details: " + resultJson.toJSONString());
            // invokeAndKeepAlive keeps the JS callback usable, so the same callback can receive
            // repeated progress events.
            callback.invokeAndKeepAlive(resultJson);
        } catch (Exception e) {
            // Errors are logged and reported to Sentry instead of escaping into the broadcast
            // dispatch.
            Log.e("", e.getMessage(), e);
            Sentry.captureException(e);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // The guard skips unregistering when no JS method ever registered the receiver.
        if (mReceiver != null) {
            mUniSDKInstance.getContext().unregisterReceiver(mReceiver);
        }
    }

}
