/*
 * Plays a course video described by a VideoInfoBean, with quality, speed and drag controls, resume
 * from the last saved position and picture-in-picture support. initSetting stores the bean, then
 * initVideoView builds the quality map, attaches the controller components and sets the URL, and
 * play starts from the saved position. A state listener and three Handler runnables share the
 * counters: a one-second progress report, a one-second watched-time counter, and a prompt to lower
 * quality after repeated buffering. Progress goes to an OnPlayListener, or is broadcast while the
 * float window runs. release reports back-navigation to the handle listener and stops all pending
 * callbacks.
 */
package com.britevel.rxt.mobileapp.component.nativecomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.britevel.rxt.mobileapp.bean.VideoInfoBean;
import com.britevel.rxt.mobileapp.controller.DefinitionControlView;
import com.britevel.rxt.mobileapp.controller.GestureCustomController;
import com.britevel.rxt.mobileapp.controller.MyErrorView;
import com.britevel.rxt.mobileapp.controller.MyMsgView;
import com.britevel.rxt.mobileapp.controller.MyTitleView;
import com.britevel.rxt.mobileapp.utils.PIPManager;
import com.britevel.rxt.mobileapp.utils.ReClickUtils;
import com.yanzhenjie.permission.AndPermission;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class AndroidVideoView extends VideoView {

    private String mCurrentVideoSource;//当前视频的清晰度
    private DefinitionControlView mDefinitionControlView;

    MyTitleView.VideoViewHandleListener mListener;
    boolean needBack = true;
    private boolean isActivityRunning = true;
    /**
     * Seconds watched, weighted by playback speed; grown by mDurationRunnable and zeroed on
     * completion, by resetDurationWatched and by resetVideoPlayer.
     */
    private float durationWatched = 0;
    private OnPlayListener mOnPlayListener;
    private VideoInfoBean mVideoInfoBean;
    private String mSource;
    private String businessId;
    private PIPManager mPIPManager;
    /**
     * Set to false on the "pip" view when the float window starts and back to true when playback
     * completes there; this class only stores it.
     */
    private boolean isNeedClear = true;
    private boolean isClickBackBtn = false;
    private boolean enableSpeedPlay = true;
    private boolean enableDragPlay = true;
    private long dragTime = 0;//上次提示禁止拖动的时间

    /**
     * Buffering events since the last reset; reaching 5 posts mShowDialogRunnable, which zeroes
     * it, and a quality switch zeroes it too.
     */
    private int mBufferedTimes = 0;
    /**
     * Bound to the looper of the thread that builds the view, so every runnable below runs on that
     * thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private MyMsgView mMsgView;
    private MyErrorView mErrorView;
    private DefinitionChangeListener mDefinitionChangeListener;
    private GestureCustomController mController;
    private MyTitleView mTitleView;
    /**
     * Set by a quality switch so that the next PLAYING state reapplies the definition view's speed
     * if getSpeed() differs from it.
     */
    private boolean mQualityChange = false;

    public AndroidVideoView(Context context) {
        super(context);
        // Title view and controller exist before any VideoInfoBean arrives; the other components
        // wait for initSetting.
        addPublicComponent();
    }

    public AndroidVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPublicComponent();
    }

    public boolean isNeedBack() {
        return needBack;
    }

    public void setNeedBack(boolean needBack) {
        this.needBack = needBack;
    }

    public boolean isClickBackBtn() {
        return isClickBackBtn;
    }

    public void setClickBackBtn(boolean clickBackBtn) {
        isClickBackBtn = clickBackBtn;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public boolean isNeedClear() {
        return isNeedClear;
    }

    public void setNeedClear(boolean needClear) {
        isNeedClear = needClear;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    public boolean isEnableSpeedPlay() {
        return enableSpeedPlay;
    }

    public void setEnableSpeedPlay(boolean enableDoubleSpeed) {
        this.enableSpeedPlay = enableDoubleSpeed;
    }

    public boolean isEnableDragPlay() {
        return enableDragPlay;
    }

    public void setEnableDragPlay(boolean enableDragPlay) {
        // The definition view reads this flag only when addDefinitionVideoView builds it.
        this.enableDragPlay = enableDragPlay;
        if (mController != null) {
            mController.setDrag(enableDragPlay);
        }
    }

    public GestureCustomController getController() {
        return mController;
    }

    /**
     * @return 已观看时长（秒）
     */
    public float getVideoDurationWatched() {
        System.out.println("getVideoDurationWatched:" + durationWatched);
        // Each tick adds the value from getCurrentSpeed, the same value passed to setSpeed, so
        // every second counts at the speed it was played at. For example, 30 ticks at 1.5 make 45.
        return durationWatched;
    }

    /**
     * @return 当前视频总时长（秒）
     */
    public int getVideoDuration() {
        // getDuration is in milliseconds and integer division truncates, so 90500 ms gives 90.
        return (int) (getDuration() / 1000);
    }

    /**
     * @return 当前播放位置（秒）
     */
    public int getVideoCurrentPosition() {
        return (int) (getCurrentPosition() / 1000);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
    }

    /**
     * The bean must be stored before initVideoView reads it, and initVideoView must set the URL
     * before play starts it.
     */
    public synchronized void initSetting(VideoInfoBean videoInfoBean) {
        mVideoInfoBean = videoInfoBean;
        initVideoView();
        play();
    }

    public void play() {
        if (mVideoInfoBean != null) {
            // The saved location is in seconds and skipPositionWhenPlay takes milliseconds, so 125
            // becomes 125000.
            skipPositionWhenPlay(mVideoInfoBean.getLastLocation() * 1000);
            if (mVideoInfoBean.getLastLocation() > 0) {
                // The resume notice appears a second later and omits zero parts: 3725 s gives
                // 1时2分5秒, while 3600 s gives only 1时.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int value = mVideoInfoBean.getLastLocation();
                            String hours = value / 3600 == 0 ? "" : (value / 3600) + "时";
                            String minutes = (value / 60) % 60 == 0 ? "" : (value / 60) % 60 + "分";
                            String seconds = value % 60 == 0 ? "" : value % 60 + "秒";
                            mMsgView.showMsg("您上次播放至该章节的" + hours + minutes + seconds + "处，正在为您续播");
                        } catch (Exception e) {
                            LogUtils.e(e);
                            Sentry.captureException(e);
                        }
                    }
                }, 1000);
            }
        }
        // When the view is already playing, as on a second initSetting, replay(false) restarts it
        // on the new URL instead of startPlay.
        if (isPlaying()) {
            replay(false);
        } else {
            startPlay();
        }
    }

    private void initVideoView() {
        // Keeps the order of the bean's entries; each JSONObject may hold several name-to-URL
        // pairs, and a repeated name overwrites the URL but keeps its first position.
        LinkedHashMap<String, String> videoQualityList = new LinkedHashMap<>();
        for (int i = 0; i < mVideoInfoBean.getVideoQuality().size(); i++) {
            JSONObject object = mVideoInfoBean.getVideoQuality().get(i);
            for (String key : object.keySet()) {
                videoQualityList.put(key, object.getString(key));
            }
        }
        // This name picks the URL at the end of initVideoView, and the low-quality prompt starts
        // its lookup from it.
        mCurrentVideoSource = mVideoInfoBean.getDefaultVideoQuality();
        VideoView.SimpleOnStateChangeListener stateChangeListener = new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_ERROR:
                        Sentry.captureMessage("STATE_ERROR");
                        break;
                    case VideoView.STATE_IDLE:
                        break;
                    case VideoView.STATE_PREPARED:
                        break;
                    case VideoView.STATE_PLAYING:
                        // A needBack set to false elsewhere is restored once playback starts, so a
                        // later release reports again.
                        if (!isNeedBack()) {
                            setNeedBack(true);
                        }
                        if (mQualityChange && getSpeed() != mDefinitionControlView.getCurrentSpeed()) {
                            setSpeed(mDefinitionControlView.getCurrentSpeed());
                            mQualityChange = false;
                        }
                        //视频播放时长监听
                        mHandler.postDelayed(mDurationRunnable, 1000);
                        mHandler.postDelayed(mPlayCallbackRunnable, 1000);
                        break;
                    case VideoView.STATE_PAUSED:
                        mHandler.removeCallbacks(mDurationRunnable);
                        break;
                    case VideoView.STATE_BUFFERING:
                        //记录播放卡顿次数
                        mHandler.removeCallbacks(mDurationRunnable);
                        mBufferedTimes++;
                        if (mBufferedTimes >= 5) {
                            mHandler.post(mShowDialogRunnable);
                        }
                        break;
                    // Restarts the watched-time counter that BUFFERING stopped.
                    case VideoView.STATE_BUFFERED:
                        mHandler.postDelayed(mDurationRunnable, 1000);
                        break;

                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        // In float-window mode, completion is broadcast, the window is torn down
                        // and the "pip" view is marked for clearing; otherwise the OnPlayListener
                        // gets the final figures.
                        if (mPIPManager.isStartFloatWindow()) {
                            sendBroadcastWhenPipMode("ACTION_TYPE_ON_PLAY_COMPLETE");
                            mPIPManager.reset();
                            mPIPManager.stopFloatWindow();
                            AndroidVideoView videoView = (AndroidVideoView) VideoViewManager.instance().get("pip");
                            videoView.setNeedClear(true);
                        } else {
                            if (mOnPlayListener != null) {
                                mOnPlayListener.onPlayComplete(getVideoCurrentPosition(), getVideoDuration(), getVideoDurationWatched());
                            }
                        }
                        // Both paths report first and then zero the watched time and saved
                        // location, so a replay starts at 0 and counts afresh.
                        durationWatched = 0;
                        mVideoInfoBean.setLastLocation(0);
                        break;
                }
            }
        };
        // Clearing first keeps a single state listener when initSetting runs more than once.
        clearOnStateChangeListeners();
        addOnStateChangeListener(stateChangeListener);
        //初始化videoview
        mTitleView.setTitle(mVideoInfoBean.getVideoTitle());
        mTitleView.setPipClickListener(this::checkPermissionAndStartFloatWindow);
        mPIPManager = PIPManager.getInstance();
        // The activity class is recorded only while no float window runs, so the one that opened
        // the window is kept.
        if (!mPIPManager.isStartFloatWindow()) {
            mPIPManager.setActClass(((Activity) getContext()).getClass());
        }
        // An empty URL means first setup or the aftermath of resetVideoPlayer, so every component
        // is added; otherwise only the definition view is rebuilt for the new bean, after pausing.
        if (TextUtils.isEmpty(getUrl())) {
            addControlComponents(videoQualityList);
        } else {
            setPlayState(VideoView.STATE_PAUSED);
            mController.removeControlComponent(mDefinitionControlView);
            addDefinitionVideoView(videoQualityList);
        }
        setEnableAudioFocus(false);
        setUrl(videoQualityList.get(mCurrentVideoSource), getReferer());
    }

    private HashMap<String, String> getReferer() {
        HashMap<String, String> default_headers = new HashMap<>();
        default_headers.put("Referer", "https://learning-portal.example/");
        return default_headers;
    }

    private void addDefinitionVideoView(LinkedHashMap<String, String> videoQualityList) {
        // A new view on each call; the caller removes the old one first, or none exists yet.
        mDefinitionControlView = new DefinitionControlView(getContext(), this);
        mDefinitionControlView.initVideoQualitySetting(videoQualityList, mVideoInfoBean.getDefaultVideoQuality());
        mDefinitionControlView.setOnRateSwitchListener(new DefinitionControlView.OnRateSwitchListener() {
            @Override
            public void onRateChange(String value, String name) {
                // The position in ms is saved before the source changes and restored after replay,
                // and the buffering count restarts so stalls on the old source don't count toward
                // the prompt.
                long sk = getCurrentPosition();
                setUrl(value, getReferer());
                replay(false);
                seekTo(sk);
                mQualityChange = true;
                mBufferedTimes = 0;
                // The next low-quality lookup starts from this name.
                mCurrentVideoSource = name;
                showMsg("已成功切换为：" + name);
                if (mDefinitionChangeListener != null) {
                    mDefinitionChangeListener.onDefinitionChangeListener(getVideoCurrentPosition(), getVideoDuration(), getVideoDurationWatched());
                }
            }
        });
        // Speeds are collected the same way as qualities, keeping order and letting later
        // duplicates overwrite.
        LinkedHashMap<String, String> videoSpeedList = new LinkedHashMap<>();
        for (int i = 0; i < mVideoInfoBean.getVideoSpeed().size(); i++) {
            JSONObject object = mVideoInfoBean.getVideoSpeed().get(i);
            for (String key : object.keySet()) {
                videoSpeedList.put(key, object.getString(key));
            }
        }
        mDefinitionControlView.initVideoSpeedSetting(videoSpeedList, mVideoInfoBean.getDefaultVideoSpeed());
        mDefinitionControlView.initMarkString(mVideoInfoBean.getMarkString());
        mController.addControlComponent(mDefinitionControlView);
        mDefinitionControlView.setDragAndSpeed(enableDragPlay, enableSpeedPlay);
        mDefinitionControlView.setDragListen(new DefinitionControlView.DragListen() {
            @Override
            public void onDrag() {
                // Notices are throttled to one per 2000 ms: drags at 0, 1500 and 2100 ms show the
                // notice at 0 and 2100 only.
                if (System.currentTimeMillis() - dragTime > 2000) {
                    showMsg("该资源禁止拖拽播放");
                    dragTime = System.currentTimeMillis();
                }
            }
        });
    }

    private void addControlComponents(LinkedHashMap<String, String> videoQualityList) {
        addOthersComponent();
        addDefinitionVideoView(videoQualityList);
    }

    private void addOthersComponent() {
        // Reuses the controller created by addPublicComponent.
        if (mController == null) {
            mController = new GestureCustomController(getContext());
        }
        mErrorView = new MyErrorView(getContext(), this);
        MyPrepareView completeView = new MyPrepareView(getContext());
        GestureView gestureView = new GestureView(getContext());
        mMsgView = new MyMsgView(getContext(), this);
        mController.addControlComponent(mErrorView, completeView, gestureView, mMsgView);
    }

    private void addPublicComponent() {
        // Runs once per title view; resetVideoPlayer nulls mTitleView to force a rebuild.
        if (mTitleView == null) {
            mTitleView = new MyTitleView(getContext(), this);
            if (mController == null) {
                mController = new GestureCustomController(getContext());
            }
            mController.addControlComponent(mTitleView);
            setVideoController(mController);
            // During construction mListener is still null, so this takes effect only on a rebuild
            // after setVideoViewHandleListener.
            if (mTitleView != null && mListener != null) mTitleView.setVideoViewHandleListener(mListener);
            mController.setDrag(enableDragPlay);
        }
    }

    /**
     * The error view gets the listener only if it exists at call time; the stored copy is handed
     * to a rebuilt title view.
     */
    public void setVideoViewHandleListener(MyTitleView.VideoViewHandleListener listener) {
        if (mTitleView != null) mTitleView.setVideoViewHandleListener(listener);
        if (mErrorView != null) mErrorView.setVideoViewHandleListener(listener);
        mListener = listener;
    }

    //检测权限（开启小窗口功能）
    public void checkPermissionAndStartFloatWindow(View view) {
        // Asks for the overlay permission. On grant it leaves fullscreen for portrait, starts and
        // resumes the float window, marks the "pip" view not to be cleared and reports back with
        // the float flag true. On denial it shows a notice.
        AndPermission.with(getContext())
                .overlay()
                .onGranted(data -> {
                    if (isFullScreen()) {
                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        stopFullScreen();
                    }
                    mPIPManager.startFloatWindow();
                    mPIPManager.resume();
                    AndroidVideoView pipVideoView = (AndroidVideoView) VideoViewManager.instance().get("pip");
                    pipVideoView.setNeedClear(false);
                    mListener.onBackClick(getVideoCurrentPosition(), getVideoDuration(), getVideoDurationWatched(), true);
                }).onDenied(data -> {
            showMsg("请打开悬浮窗权限后使用小窗功能");
        }).start();
    }

    //访问网络质量差的时候提示用户是否需要切换至低清晰度
    private void showDialog(final String lowerQualityVideoSource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage("您的播放有些卡顿，是否需要切换到低清晰度继续播放？");
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rapid repeat taps are ignored.
                if (ReClickUtils.isFastClick()) {
                    return;
                }
                mDefinitionControlView.switchDefinition(lowerQualityVideoSource);
            }
        });
        builder.setNegativeButton("不需要", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ReClickUtils.isFastClick()) {
                    return;
                }
                dialog.dismiss();
                resume();
            }
        });
        builder.setCancelable(true);
        // Playback was paused before the dialog opened, so cancelling resumes it, as the negative
        // button does.
        builder.setOnCancelListener(dialog -> resume());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private Runnable mShowDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // Zeroed before the lookup, so another five buffering events are needed before the
            // next prompt.
            mBufferedTimes = 0;
            String lowerQualityVideoSource = mDefinitionControlView.getLowerQualityVideoSource(mCurrentVideoSource);
            if (TextUtils.isEmpty(lowerQualityVideoSource)) {
                showMsg("对不起，已经是最低清晰度了，请检查您的网络是否卡顿~");
                return;
            }
            // Pausing also stops both progress loops while the user decides.
            pause();
            showDialog(lowerQualityVideoSource);
        }
    };

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        // Only the first listener is accepted; call removeOnPlayListener before setting another.
        // Setting one starts the progress loop.
        if (mOnPlayListener == null) {
            mOnPlayListener = onPlayListener;
            mHandler.postDelayed(mPlayCallbackRunnable, 1000);
        }
    }

    public void removeOnPlayListener() {
        if (mOnPlayListener != null) {
            mOnPlayListener = null;
            mHandler.removeCallbacks(mPlayCallbackRunnable);
        }
    }

    public void resetDurationWatched() {
        this.durationWatched = 0;
    }

    private Runnable mPlayCallbackRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends when playback stops or the view is released; PLAYING and resume start
            // it again.
            if (isActivityRunning && isPlaying()) {
                if (mPIPManager.isStartFloatWindow()) {
                    sendBroadcastWhenPipMode("ACTION_TYPE_ON_PROGRESS_CHANGE");
                } else {
                    if (mOnPlayListener != null) {
                        mOnPlayListener.onPlay(getVideoCurrentPosition(), getVideoDuration(), getVideoDurationWatched());
                    }
                }
                // Removing before reposting collapses the duplicate posts from PLAYING, resume and
                // setOnPlayListener into one tick per second.
                mHandler.removeCallbacks(mPlayCallbackRunnable);
                mHandler.postDelayed(mPlayCallbackRunnable, 1000);
            }
        }
    };

    private Runnable mDurationRunnable = new Runnable() {
        @Override
        public void run() {
            // Time counts only while an OnPlayListener is set; with no definition view each tick
            // adds 1.
            if (mOnPlayListener != null) {
                if (isActivityRunning && isPlaying()) {
                    durationWatched += mDefinitionControlView == null ? 1 : mDefinitionControlView.getCurrentSpeed();
                    mHandler.removeCallbacks(mDurationRunnable);
                    mHandler.postDelayed(mDurationRunnable, 1000);
                }
            }
        }
    };

    public void removeAllCallbacks() {
        mHandler.removeCallbacks(mPlayCallbackRunnable);
        mHandler.removeCallbacks(mDurationRunnable);
        mHandler.removeCallbacks(mShowDialogRunnable);
    }

    @Override
    public void release() {
        // The close broadcast is sent only while playing in float mode.
        if (isPlaying() && mPIPManager.isStartFloatWindow()) {
            sendBroadcastWhenPipMode("ACTION_TYPE_ON_WINDOW_CLOSE");//点击关闭悬浮窗
        }
        // The listener is told once, here, unless the back button already reported or needBack is
        // false. PLAYING sets needBack back to true.
        if(!isClickBackBtn&&isNeedBack()){
            if (this.isFullScreen()) {
                this.stopFullScreen();
            }
            if (mListener != null) mListener.onBackClick(getVideoCurrentPosition(), getVideoDuration(), getVideoDurationWatched(), false);
        }
        // Nulling the listeners and clearing isActivityRunning stop any runnable that still fires
        // from reporting; removeAllCallbacks drops the pending ones.
        mOnPlayListener = null;
        mDefinitionChangeListener = null;
        isActivityRunning = false;
        removeAllCallbacks();
        super.release();
    }

    private void sendBroadcastWhenPipMode(String actionType) {
        // Positions and duration go out as whole seconds, and watched time as a float.
        Intent intent = new Intent("BROADCAST_ACTION_PIP_MODE");
        intent.putExtra("ACTION_TYPE", actionType);
        intent.putExtra("DURATION", getVideoDuration());
        intent.putExtra("DURATION_WATCH", getVideoDurationWatched());
        intent.putExtra("CURRENT_TIME", getVideoCurrentPosition());
        getContext().sendBroadcast(intent);
    }


    public String getUrl() {
        // mUrl is the field VideoView keeps for the current source.
        return mUrl;
    }

    @Override
    public void pause() {
        // Both loops stop so paused time neither reports nor counts as watched.
        mHandler.removeCallbacks(mPlayCallbackRunnable);
        mHandler.removeCallbacks(mDurationRunnable);
        super.pause();

    }

    @Override
    public void resume() {
        // Undoes the isActivityRunning cleared by release and restarts both loops after one
        // second.
        isActivityRunning = true;
        mHandler.postDelayed(mPlayCallbackRunnable, 1000);
        mHandler.postDelayed(mDurationRunnable, 1000);
        super.resume();
    }

    public interface OnPlayListener {

        void onPlay(int currentPosition, int duration, float duration_watch);

        void onPlayComplete(int currentPosition, int duration, float duration_watch);

    }

    public void setDefinitionChangeListener(DefinitionChangeListener mDefinitionChangeListener) {
        this.mDefinitionChangeListener = mDefinitionChangeListener;
    }

    public void removeDefinitionChangeListener() {
        if (mDefinitionChangeListener != null) {
            mDefinitionChangeListener = null;
        }
    }

    public interface DefinitionChangeListener {
        void onDefinitionChangeListener(int currentPosition, int duration, float durationWatched);
    }

    @Override
    public void addDisplay() {
        super.addDisplay();
    }

    public void resetVideoPlayer() {
        durationWatched = 0;
        // All components are removed and the title view is rebuilt. The URL is cleared, so the
        // next initVideoView adds the other components again as at first setup.
        mUrl = null;
        mController.removeAllControlComponent();
        mTitleView = null;
        addPublicComponent();
        setPlayState(VideoView.STATE_START_ABORT);
    }

    public void showMsg(String msg) {
        // mMsgView is created in addOthersComponent, so this needs initSetting to have run first.
        mMsgView.showMsg(msg);
    }
}
