/*
 * Wraps AndroidVideoView as a uni-app component. Each "sources" prop value is queued, and a
 * main-thread runnable that checks every second plays only the newest one, once the player is
 * neither preparing nor prepared. MEDIA, AUDIO, XFX and HUNDUN sources configure the player and
 * attach listeners that forward progress, definition-change, completion and go-back callbacks to
 * JS as events carrying a "detail" map. Any other type releases the player, opens PDFActivity or
 * H5Activity, and listens for progress broadcasts from that screen. The host view is registered in
 * VideoViewManager under "pip", so a later instance can reuse it, and lifecycle hooks leave
 * playback alone while a float window runs.
 */
package com.britevel.rxt.mobileapp.component.unicomponent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.britevel.rxt.mobileapp.H5Activity;
import com.britevel.rxt.mobileapp.PDFActivity;
import com.britevel.rxt.mobileapp.bean.VideoInfoBean;
import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.utils.LogUtils;
import com.britevel.rxt.mobileapp.utils.PIPManager;
import com.britevel.rxt.mobileapp.utils.Utils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class RS_VideoPlayer extends UniComponent<AndroidVideoView> {

    /**
     * This field is static and set from the component context when the host view is created.
     * onActivityDestroy uses it to restore portrait orientation, and it is cleared there only when
     * no float window is running.
     */
    public static Activity staticActivity;
    public static final String ACTION_TYPE = "ACTION_TYPE";
    public static final String ACTION_TYPE_PLAY = "ACTION_TYPE_PLAY";
    /**
     * This receiver is non-null only between registerReceiver and unRegisterReceiver, and it is
     * set back to null after unregistering.
     */
    BroadcastReceiver mReceiver;
    public static final String ACTION_TYPE_FINISH = "ACTION_TYPE_FINISH";

    /**
     * This is the intent action the receiver filters on. The ACTION_TYPE extra then chooses
     * between progress handling and finish handling.
     */
    public static final String BROADCAST_ACTION_FILE_MODE = "BROADCAST_ACTION_FILE_MODE";
    /**
     * These values are compared with VideoInfoBean.getType(). DOCUMENT opens PDFActivity, and
     * every type not sent to the player, such as EXCEL, IMAGE or URL, opens H5Activity.
     */
    final String DOCUMENT = "DOCUMENT";
    final String EXCEL = "EXCEL";
    final String MEDIA = "MEDIA";
    final String AUDIO = "AUDIO";
    final String HUNDUN = "HUNDUN";
    final String XFX = "XFX";
    final String IMAGE = "IMAGE";
    final String URL = "URL";
    /**
     * The handler is bound to the main looper, so playSourceRunnable, and every host-view call it
     * makes, runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    // 播放视频源队列，线程安全
    BlockingQueue<String> sourceQueue = new LinkedBlockingQueue<>();

    String localSource = "{\n" +
            "\t\"markString\": \"min\",\n" +
            "\t\"type\": \"MEDIA\",\n" +
            "\t\"pdfUrl\": \"http:\\/\\/media.example\\/static\\/http\\/M00\\/00\\/58\\/CgA0P2CjXjKEcW-7AAAAAFm7WVs082.pdf\",\n" +
            "\t\"defaultVideoSpeed\": \"1.0倍\",\n" +
            "\t\"defaultVideoQuality\": \"原图\",\n" +
            "\t\"videoTitle\": \"今天吃什么\",\n" +
            "\t\"lastLocation\": \"3\",\n" +
            "\t\"videoSpeed\": [{\n" +
            "\t\t\"1.0倍\": \"1.0\",\n" +
            "\t\t\"1.2倍\": \"1.2\",\n" +
            "\t\t\"1.5倍\": \"1.5\"\n" +
            "\t}],\n" +
            "\t\"videoQuality\": [{\n" +
            "\t\t\"原图\": \"http://media.example/rxt-dev-mstatic/bladex/media/_convert/c254cad69a4f305a5eeab29a137856e4_c/index.m3u8\"\n" +
            "\t}, {\n" +
            "\t\t\"普清\": \"http://media.example/rxt-dev-mstatic/bladex/media/_definition/c254cad69a4f305a5eeab29a137856e4_480/index.m3u8\"\n" +
            "\t}, {\n" +
            "\t\t\"高清\": \"http://media.example/rxt-dev-mstatic/bladex/media/_definition/c254cad69a4f305a5eeab29a137856e4_720/index.m3u8\"\n" +
            "\t}]\n" +
            "}";

    public RS_VideoPlayer(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData componentData) {
        super(instance, parent, type, componentData);
    }

    public RS_VideoPlayer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected AndroidVideoView initComponentHostView(Context context) {
        // The cast requires that the component be created with an Activity context.
        staticActivity = (Activity) context;
        // setBusinessId registers the view under "pip". If such a view exists and is not flagged
        // for clearing, it is detached from its old parent and reused, so its player state carries
        // over to this instance.
        AndroidVideoView oldVideoView = (AndroidVideoView) VideoViewManager.instance().get("pip");
        // The first check of the source queue runs after 1000 ms. The runnable then reposts itself
        // every second until onActivityDestroy removes it.
        handler.postDelayed(playSourceRunnable, 1000);
        if (oldVideoView != null && !oldVideoView.isNeedClear()) {
            Utils.removeViewFromParent(oldVideoView);
            return oldVideoView;
        }
        return new AndroidVideoView(context);
    }

    @UniComponentProp(name = "enableSpeedPlay")
    public void setEnableDoubleSpeed(boolean enableSpeedPlay) {
        // The setter runs when disabling, or when enabling while the feature is currently off. For
        // example, passing true while it is already on is skipped, and passing false is always
        // applied.
        if (!enableSpeedPlay || !getHostView().isEnableSpeedPlay()) {
            getHostView().setEnableSpeedPlay(enableSpeedPlay);
        }
    }

    @UniComponentProp(name = "enableDragPlay")
    public void setEnableDragPlay(boolean enableDragPlay) {
        if (!enableDragPlay || !getHostView().isEnableDragPlay()) {
            getHostView().setEnableDragPlay(enableDragPlay);
        }
    }


    @UniComponentProp(name = "businessId")
    public void setBusinessId(String businessId) {
        // A non-empty old id means the view already carried content, so the float window is
        // removed. If the new id differs, the player is also paused and reset before the new id is
        // stored. With the same id, playback continues.
        String oldBusinessId = getHostView().getBusinessId();
        if (!TextUtils.isEmpty(oldBusinessId)) {
            PIPManager.getInstance().removeFloatWindowWithoutVideoPlayer();
            if (!oldBusinessId.equals(businessId)) {
                getHostView().pause();
                getHostView().addDisplay();
                getHostView().resetVideoPlayer();
            }
        }
        getHostView().setBusinessId(businessId);
        // Afterwards the registry holds only this view under "pip", which is what the next
        // initComponentHostView looks up.
        VideoViewManager.instance().removeAll();
        VideoViewManager.instance().add(getHostView(), "pip");
    }


    @UniComponentProp(name = "preparing")
    public void setPrepared(boolean prepared) {

    }

    @UniComponentProp(name = "sources")
    public void initSettings(String source) {
        // The source is not played immediately. playSourceRunnable picks it up within about a
        // second.
        sourceQueue.add(source);
    }

    /**
     * 播放视频源
     *
     * @param source
     */
    private void playSource(String source) {
        LogUtils.e("sources-source:" + source);
        // An empty source or "{}" carries no new content. Listeners are rebound to this instance
        // only when the view is not flagged for clearing, such as a reused "pip" view, while the
        // go-back listener is always set.
        if (TextUtils.isEmpty(source) || source.equals("{}")) {
            if (!getHostView().isNeedClear()) {
                getHostView().removeOnPlayListener();
                getHostView().removeDefinitionChangeListener();
                addOnPlayEvent();
                addOnDefinitionChangeEvent();
            }
            addGobackEvent();
            return;
        }

        // The raw JSON is stored on the view, then parsed into VideoInfoBean to read its type, URL
        // and title.
        getHostView().setSource(source);
        VideoInfoBean videoInfoBean = JSON.parseObject(source, VideoInfoBean.class);
        if (videoInfoBean.getType().equals(MEDIA) || videoInfoBean.getType().equals(AUDIO)
                || videoInfoBean.getType().equals(XFX) || videoInfoBean.getType().equals(HUNDUN)) {//视频
            // Watched time is reset and the old listeners are removed before the new ones are
            // added. This keeps progress from the previous source out of this source's events, and
            // initSetting then loads the bean.
            getHostView().resetDurationWatched();
            getHostView().removeOnPlayListener();
            getHostView().removeDefinitionChangeListener();
            addOnPlayEvent();
            addOnDefinitionChangeEvent();
            getHostView().initSetting(videoInfoBean);
            addGobackEvent();
            return;
        }
        // For non-player types, the player is stopped and released first. The receiver is
        // registered before the activity is started so that its broadcasts reach this component.
        handleDocumentTypeWhenPlaying();
        registerReceiver();
        // 文件类型 DOCUMENT EXCEL
        if (videoInfoBean.getType().equals(DOCUMENT)) {
            Intent intent = new Intent(getContext(), PDFActivity.class);
            // Both screens get their URL from the pdfUrl field: PDFActivity under the key
            // "pdfUrl", and H5Activity under the key "h5Url".
            intent.putExtra("pdfUrl", videoInfoBean.getPdfUrl());
            intent.putExtra("title", videoInfoBean.getVideoTitle());
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), H5Activity.class);
            intent.putExtra("h5Url", videoInfoBean.getPdfUrl());
            intent.putExtra("title", videoInfoBean.getVideoTitle());
            getContext().startActivity(intent);
        }
    }

    private Runnable playSourceRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies before any repost keeps a single scheduled instance of the
            // runnable.
            handler.removeCallbacks(playSourceRunnable);
            if (sourceQueue.isEmpty()) {
                handler.postDelayed(playSourceRunnable, 1000);
                return;
            }
            // 播放器准备中（1）或已准备（2）时等待
            if (getHostView().getCurrentPlayState() == VideoView.STATE_PREPARING || getHostView().getCurrentPlayState() == VideoView.STATE_PREPARED) {
                System.out.println("当前的播放状态: " + getHostView().getCurrentPlayState() + ", 等待中...");
                handler.postDelayed(playSourceRunnable, 1000);
                return;
            }
            String lastSource = "";
            // Only the newest source is played. For example, a queue of [A, B, C] leads to
            // playSource(C), and A and B are dropped.
            while (!sourceQueue.isEmpty()) {
                lastSource = sourceQueue.poll();
                System.out.println("播放视频源队列: " + lastSource);
            }

            playSource(lastSource);
            handler.postDelayed(playSourceRunnable, 1000);
        }
    };


    private void addOnPlayEvent() {
        getHostView().setOnPlayListener(new AndroidVideoView.OnPlayListener() {
            @Override
            public void onPlay(int currentTime, int duration, float durationWatched) {
                Map<String, Object> params = new HashMap<>();
                params.put("currentTime", currentTime);
                params.put("duration", duration);
                // Watched duration is rounded up to a whole number, so 12.1 becomes 13.
                params.put("durationWatched", (int) Math.ceil(durationWatched));
                System.out.println("---学习记录  onProgressChange: currentTime = " + currentTime + " duration = " + duration + " durationWatched = " + params.get("durationWatched"));
                Map<String, Object> dataJson = new HashMap<>();
                dataJson.put("detail", params);
                // The event payload has the shape {"detail": {currentTime, duration,
                // durationWatched}}. onPlayComplete sends the same shape as onPlaybackDidFinish.
                fireEvent("onProgressChange", dataJson);

            }

            @Override
            public void onPlayComplete(int currentTime, int duration, float durationWatched) {
                Map<String, Object> params = new HashMap<>();
                params.put("currentTime", currentTime);
                params.put("duration", duration);
                params.put("durationWatched", (int) Math.ceil(durationWatched));
                System.out.println("学习记录  onPlaybackDidFinish: currentTime = " + currentTime + " duration = " + duration + " durationWatched = " + params.get("durationWatched"));
                Map<String, Object> dataJson = new HashMap<>();
                dataJson.put("detail", params);
                fireEvent("onPlaybackDidFinish", dataJson);
            }
        });
    }

    private void addOnDefinitionChangeEvent() {

        // The definition-change callback uses the same payload and fires onDefinitionChange.
        getHostView().setDefinitionChangeListener((currentTime, duration, durationWatched) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("currentTime", currentTime);
            params.put("duration", duration);
            params.put("durationWatched", (int) Math.ceil(durationWatched));
            System.out.println("学习记录  onDefinitionChange: currentTime = " + currentTime + " duration = " + duration + " durationWatched = " + params.get("durationWatched"));
            Map<String, Object> dataJson = new HashMap<>();
            dataJson.put("detail", params);
            fireEvent("onDefinitionChange", dataJson);
        });
    }

    private void addGobackEvent() {

        getHostView().setVideoViewHandleListener((currentTime, duration, durationWatched, isPipMode) -> {
            Map<String, Object> params = new HashMap<>();
            params.put("currentTime", currentTime);
            params.put("duration", duration);
            params.put("durationWatched", (int) Math.ceil(durationWatched));
            System.out.println("学习记录  onGoback: currentTime = " + currentTime + " duration = " + duration + " durationWatched = " + params.get("durationWatched"));
            // The go-back event adds a PiPMode flag to the same payload. After firing, it
            // unregisters the document receiver.
            params.put("PiPMode", isPipMode);
            Map<String, Object> dataJson = new HashMap<>();
            dataJson.put("detail", params);
            fireEvent("onGoback", dataJson);
            unRegisterReceiver();
        });
    }

    private void unRegisterReceiver() {
        // The null check and the reset to null make repeated calls a no-op.
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    // 注册广播接收器
    private void registerReceiver() {
        // Any earlier receiver is dropped first, so only one is registered at a time across
        // repeated document sources.
        unRegisterReceiver();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A PLAY broadcast is reported as onProgressChange and a FINISH broadcast as
                // onDefinitionChange. Both use fixed values of currentTime 1 and duration 0, and
                // take durationWatched from the extra, defaulting to 0.
                String actionType = intent.getStringExtra(ACTION_TYPE);
                if (actionType.equals(ACTION_TYPE_PLAY)) {
                    int durationWatched = intent.getIntExtra("durationWatched", 0);
                    Map<String, Object> params = new HashMap<>();
                    params.put("currentTime", 1);
                    params.put("duration", 0);
                    params.put("durationWatched", durationWatched);
                    Map<String, Object> dataJson = new HashMap<>();
                    dataJson.put("detail", params);
                    fireEvent("onProgressChange", dataJson);
                } else if (actionType.equals(ACTION_TYPE_FINISH)) {
                    int durationWatched = intent.getIntExtra("durationWatched", 0);
                    Map<String, Object> params = new HashMap<>();
                    params.put("currentTime", 1);
                    params.put("duration", 0);
                    params.put("durationWatched", durationWatched);
                    Map<String, Object> dataJson = new HashMap<>();
                    dataJson.put("detail", params);
                    fireEvent("onDefinitionChange", dataJson);
                }
            }

        };
        IntentFilter filter = new IntentFilter(BROADCAST_ACTION_FILE_MODE);
        // On Android 13 (TIRAMISU) and above, the overload that takes flags is used with
        // RECEIVER_NOT_EXPORTED, so only broadcasts from this app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(mReceiver, filter);
        }
    }

    private void handleDocumentTypeWhenPlaying() {
        // Before a document screen opens, this exits full screen, pauses if the player is playing,
        // clears the need-back flag and releases the player.
        if (getHostView().isFullScreen()) {
            getHostView().stopFullScreen();
        }
        // 正在播放（3）时先暂停
        if (getHostView().getCurrentPlayState() == VideoView.STATE_PLAYING) {
            getHostView().pause();
        }
        getHostView().setNeedBack(false);
        getHostView().release();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        getHostView().resume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // While a float window is active, playback is not paused, so it keeps running outside the
        // page.
        if (!PIPManager.getInstance().isStartFloatWindow()) {
            getHostView().pause();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Polling is stopped first so that the runnable does not run against the queue dropped on
        // the next line.
        handler.removeCallbacks(playSourceRunnable);
        sourceQueue = null;
        unRegisterReceiver();
        // While a float window runs, the view, its "pip" registry entry and the static activity
        // are kept so playback survives. Otherwise, portrait orientation is restored, the player
        // is released and the registry is cleared.
        if (!PIPManager.getInstance().isStartFloatWindow()) {
            if (staticActivity != null) {
                staticActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getHostView().release();
            VideoViewManager.instance().removeAll();
            staticActivity = null;
        }
        super.onActivityDestroy();
    }
}
