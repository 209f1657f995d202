/*
 * Adds quality and playback-speed pop-up menus, a watermark background and an optional seek-bar
 * lock to the library's on-demand control bar. Callers feed label maps through
 * initVideoQualitySetting and initVideoSpeedSetting. Each of these fills its pop-up with one row
 * per entry in map order and tags each row with its position. The row click listeners use that
 * position to move the highlight and update the bar's label, then hand the chosen URL to
 * OnRateSwitchListener or set the player's speed. Player-state callbacks show the quality label
 * only in full screen and resize both pop-ups from heights cached at construction, and hiding the
 * bar dismisses both pop-ups.
 */
package com.britevel.rxt.mobileapp.controller;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.britevel.rxt.mobileapp.R;
import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.component.nativecomponent.WaterMarkBg;
import com.britevel.rxt.mobileapp.utils.ReClickUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import xyz.doikki.videocontroller.component.VodControlView;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class DefinitionControlView extends VodControlView {

    /**
     * Label for the current quality. While its text is empty, initVideoQualitySetting still builds
     * the menu, and setting the text stops further builds.
     */
    private TextView mQualityText;
    private TextView mSpeedText;
    /**
     * Quality label to video URL. It is cleared and refilled on every initVideoQualitySetting
     * call, while mQualityList keeps the labels, in the same order, from the call that built the
     * menu.
     */
    private LinkedHashMap<String, String> mQualityData;    //保存清晰度和链接
    private List<String> mQualityList;    //清晰度列表
    private LinearLayout mPopLayoutForQuality;
    private PopupWindow mPopupWindowForQuality;

    /**
     * Speed label to a value string that must parse as a float. It is the caller's map object
     * itself, not a copy.
     */
    private LinkedHashMap<String, String> mSpeedData;    //保存倍速和倍速
    private List<String> mSpeedList;    //倍速列表
    private LinearLayout mPopLayoutForSpeed;
    private PopupWindow mPopupWindowForSpeed;

    private View mVideoBgView;
    private SeekBar seekBar;

    private OnRateSwitchListener mOnRateSwitchListener;
    private DragListen mDragListen;

    private boolean mEnableSpeedPlay = true;

    /**
     * Child position of the highlighted row in mPopLayoutForQuality. switchDefinition restyles the
     * row at this position before marking the new one, so it must point at a built row.
     */
    private int mCurIndexQuality; //默认选择清晰度,一定要是视频的第几个
    /**
     * Pop-up heights applied in onPlayerStateChanged. Both come from one cached screen width in
     * initWindowWidth.
     */
    private int windowHeight_smallScreen = 0;
    private int windowHeight_fullScreen = 0;
    /**
     * Child position of the highlighted speed row. getCurrentSpeed also reads the value of this
     * row.
     */
    private int mCurIndexSpeed;

    /**
     * When this is null, switchSpeed skips its play-state update.
     */
    private AndroidVideoView mVideoView;

    public DefinitionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each pop-up is its own window sized to its content. With a background drawable set and
        // outside touches enabled, a tap outside closes it, and turning clipping off lets it
        // extend past the screen edge.
        mPopupWindowForQuality = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //布局
        mPopLayoutForQuality = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindowForQuality.setContentView(mPopLayoutForQuality);
        mPopupWindowForQuality.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindowForQuality.setOutsideTouchable(true);
        mPopupWindowForQuality.setClippingEnabled(false);

        // These views come from the layout named by getLayoutId, which the superclass inflates
        // before this body runs.
        mQualityText = findViewById(R.id.tv_definition);
        mQualityText.setOnClickListener(v -> showQualityMenu());

        //速度部分
        mPopupWindowForSpeed = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopLayoutForSpeed = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindowForSpeed.setContentView(mPopLayoutForSpeed);
        mPopupWindowForSpeed.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindowForSpeed.setOutsideTouchable(true);
        mPopupWindowForSpeed.setClippingEnabled(false);

        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedText.setOnClickListener(v -> showSpeedMenu());

        mVideoBgView = findViewById(R.id.videoBgView);
        seekBar = findViewById(R.id.seekBar);
        // Runs last so both cached heights are ready before the first player-state callback.
        initWindowWidth();
    }

    public DefinitionControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPopupWindowForQuality = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //布局
        mPopLayoutForQuality = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindowForQuality.setContentView(mPopLayoutForQuality);
        mPopupWindowForQuality.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindowForQuality.setOutsideTouchable(true);
        mPopupWindowForQuality.setClippingEnabled(false);

        mQualityText = findViewById(R.id.tv_definition);
        mQualityText.setOnClickListener(v -> showQualityMenu());

        //速度部分
        mPopupWindowForSpeed = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopLayoutForSpeed = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindowForSpeed.setContentView(mPopLayoutForSpeed);
        mPopupWindowForSpeed.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindowForSpeed.setOutsideTouchable(true);
        mPopupWindowForSpeed.setClippingEnabled(false);

        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedText.setOnClickListener(v -> showSpeedMenu());

        mVideoBgView = findViewById(R.id.videoBgView);
        seekBar = findViewById(R.id.seekBar);
        initWindowWidth();
    }

    /**
     * Only this constructor sets mVideoView.
     */
    public DefinitionControlView(Context context, AndroidVideoView videoView) {
        super(context);
        mPopupWindowForQuality = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //布局
        mPopLayoutForQuality = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindowForQuality.setContentView(mPopLayoutForQuality);
        mPopupWindowForQuality.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindowForQuality.setOutsideTouchable(true);
        mPopupWindowForQuality.setClippingEnabled(false);

        mQualityText = findViewById(R.id.tv_definition);
        mQualityText.setOnClickListener(v -> showQualityMenu());
        //速度部分
        mPopupWindowForSpeed = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopLayoutForSpeed = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindowForSpeed.setContentView(mPopLayoutForSpeed);
        mPopupWindowForSpeed.setBackgroundDrawable(new ColorDrawable(0x80000000));
        mPopupWindowForSpeed.setOutsideTouchable(true);
        mPopupWindowForSpeed.setClippingEnabled(false);

        mSpeedText = findViewById(R.id.tv_speed);
        mSpeedText.setOnClickListener(v -> showSpeedMenu());

        mVideoBgView = findViewById(R.id.videoBgView);
        seekBar = findViewById(R.id.seekBar);
        mVideoView = videoView;

        initWindowWidth();

    }

    private void initWindowWidth()
    {
        // SPUtils returns -1 for a missing key, and 0 is treated the same way. The display width
        // is therefore measured once, in whatever orientation the display has then, and reused
        // from preferences afterwards.
        if (SPUtils.getInstance().getInt("size") == 0 || SPUtils.getInstance().getInt("size") == -1) {
            WindowManager windowManager = PlayerUtils.getWindowManager(getContext().getApplicationContext());
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point size = new Point();
            defaultDisplay.getSize(size);
            // For a display 1080 pixels wide: 1080*9 = 9720 is an int, dividing it by 16.0f gives
            // 607.5, and the cast truncates that to 607. The full-screen height is 1080.
            windowHeight_smallScreen = (int) (size.x*9/16.0f);
            windowHeight_fullScreen = size.x;
            SPUtils.getInstance().put("size", windowHeight_fullScreen);
        }
        else
        {
            windowHeight_smallScreen = (int) (SPUtils.getInstance().getInt("size")*9/16.0f);
            windowHeight_fullScreen = SPUtils.getInstance().getInt("size");
        }
    }
    /**
     * 显示清晰度
     */
    private void showQualityMenu() {
        // UNSPECIFIED specs give the content its natural size before it is shown. The x offset
        // lines the pop-up's right edge up with the bar's right edge. The negative y offset of
        // content height plus bar height lifts it from below the bar to just above it.
        mPopLayoutForQuality.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopupWindowForQuality.showAsDropDown(this, this.getWidth() - mPopLayoutForQuality.getMeasuredWidth(), -(mPopLayoutForQuality.getMeasuredHeight() + this.getMeasuredHeight()));
    }

    private void showSpeedMenu() {
        // Same placement as the quality menu, measured from the speed pop-up's content.
        mPopLayoutForSpeed.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopupWindowForSpeed.showAsDropDown(this, this.getWidth() - mPopLayoutForSpeed.getMeasuredWidth(), -(mPopLayoutForSpeed.getMeasuredHeight() + this.getMeasuredHeight()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_definition_control_view;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        // Hiding the bar also closes any open menu, so no pop-up stays over the video on its own.
        if (!isVisible) {
            mPopupWindowForQuality.dismiss();
            mPopupWindowForSpeed.dismiss();
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        switch (playerState) {
            // The quality selector appears only in full screen. Popup heights follow the cached
            // heights from initWindowWidth.
            case VideoView.PLAYER_FULL_SCREEN:
                mQualityText.setVisibility(View.VISIBLE);
                mPopupWindowForQuality.setHeight(windowHeight_fullScreen);
                mPopupWindowForSpeed.setHeight(windowHeight_fullScreen);
                break;
            default:
                mQualityText.setVisibility(View.GONE);
                mPopupWindowForQuality.setHeight(windowHeight_smallScreen);
                mPopupWindowForSpeed.setHeight(windowHeight_smallScreen);
                break;
        }
        // Reapplied on each screen-mode change so the choice stored by setDragAndSpeed is kept.
        mSpeedText.setVisibility(mEnableSpeedPlay ? View.VISIBLE : View.GONE);
    }

    public void initVideoQualitySetting(LinkedHashMap<String, String> qualityData,  String defaultQuality) {
        if (mQualityData == null)
            mQualityData = new LinkedHashMap<>();
        // Refilled even when the menu is not rebuilt below, so switchDefinition looks URLs up in
        // the latest map. qualityData must not be null, because putAll reads it.
        mQualityData.clear();
        mQualityData.putAll(qualityData);

        // 菜单只在清晰度文字为空时构建一次
        if (mQualityText == null || !TextUtils.isEmpty(mQualityText.getText()))
            return;

        mQualityList = new ArrayList<>();
        // Entries are walked in the LinkedHashMap's insertion order, which fixes each label's row
        // position and its tag.
        List<Map.Entry<String, String>> rates = new ArrayList<>(qualityData.entrySet());
        ListIterator<Map.Entry<String, String>> ratesListIterator = rates.listIterator(0);
        int index = 0;
        mPopLayoutForQuality.removeAllViews();
        while (ratesListIterator.hasNext()) {
            Map.Entry<String, String> next = ratesListIterator.next();
            mQualityList.add(next.getKey());
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);
            TextView itemTextView = itemView.findViewById(R.id.itemText);
            itemTextView.setText(next.getKey());
            // The tag equals the position in mQualityList and the child index in
            // mPopLayoutForQuality. Click handling relies on all three matching.
            itemTextView.setTag(index);
            itemTextView.setOnClickListener(mQualityItemOnClickListener);

            ImageView cornImg = itemView.findViewById(R.id.roundImg);
            // Only the entry equal to defaultQuality is enlarged and marked. If none matches, no
            // row is marked and mCurIndexQuality keeps its earlier value, which is 0 on first use.
            if (next.getKey().equals(defaultQuality))//设定默认
            {
                itemTextView.setTextSize(16);
                mCurIndexQuality = index;
                cornImg.setVisibility(VISIBLE);
            }
            mPopLayoutForQuality.addView(itemView);
            index++;
        }

        // A non-empty label closes the build-once check above. An empty defaultQuality leaves it
        // open for the next call.
        mQualityText.setText(defaultQuality);

    }

    public void initVideoSpeedSetting(LinkedHashMap<String, String> speedData,  String defaultSpeed) {
        // Assigned before both checks, so it is replaced, even with null, when the menu is not
        // rebuilt.
        mSpeedData = speedData;

        // 菜单只在倍速文字为空时构建一次
        if (mSpeedText == null || !TextUtils.isEmpty(mSpeedText.getText()))
            return;
        if (null == speedData)
            return;
        mSpeedList = new ArrayList<>();
        List<Map.Entry<String, String>> rates = new ArrayList<>(speedData.entrySet());
        ListIterator<Map.Entry<String, String>> ratesListIterator = rates.listIterator(0);
        int index = 0;
        mPopLayoutForSpeed.removeAllViews();
        while (ratesListIterator.hasNext()) {
            Map.Entry<String, String> next = ratesListIterator.next();
            mSpeedList.add(next.getKey());
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);
            TextView itemTextView = itemView.findViewById(R.id.itemText);
            itemTextView.setText(next.getKey());
            // As in the quality menu, the tag equals both the position in mSpeedList and the child
            // index in mPopLayoutForSpeed.
            itemTextView.setTag(index);
            itemTextView.setOnClickListener(mSpeedItemOnClickListener);

            ImageView cornImg = itemView.findViewById(R.id.roundImg);
            // If defaultSpeed matches no key, no row is marked and mCurIndexSpeed keeps its
            // earlier value.
            if (next.getKey().equals(defaultSpeed))//设定默认
            {
                itemTextView.setTextSize(16);
                mCurIndexSpeed = index;
                cornImg.setVisibility(VISIBLE);
            }
            mPopLayoutForSpeed.addView(itemView);
            index++;
        }

        // Setting the label stops later calls from rebuilding the speed rows, unless defaultSpeed
        // is empty.
        mSpeedText.setText(defaultSpeed);

    }

    public void initMarkString(String markString) {

        // A WaterMarkBg built from markString becomes the background of the view behind the video.
        mVideoBgView.setBackground(new WaterMarkBg(markString));

    }

    public void setDragAndSpeed(boolean enableDrag, boolean enableSpeed) {
        // Stored so that onPlayerStateChanged keeps applying this choice after each state change.
        mEnableSpeedPlay = enableSpeed;
        mSpeedText.setVisibility(enableSpeed ? View.VISIBLE : View.GONE);

        if (!enableDrag) {
            // Consumes every touch, so the seek bar cannot be dragged. onDrag fires for each event
            // of a gesture, not once per gesture. Passing true later removes this listener.
            seekBar.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mDragListen != null)
                        mDragListen.onDrag();

                    return true;
                }
            });
        } else {
            seekBar.setOnTouchListener(null);
        }
    }

    private View.OnClickListener mQualityItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that ReClickUtils reports as too fast are dropped.
            if (ReClickUtils.isFastClick()) {
                return;
            }
            int index = (int) v.getTag();
            // Tapping the row that is already selected leaves everything as it is, including the
            // open pop-up.
            if (mCurIndexQuality == index) {
                return;
            }
            switchDefinition(mQualityList.get(index));
            // switchDefinition moves mCurIndexQuality to the new item.
            mPopupWindowForQuality.dismiss();
        }
    };

    public void switchDefinition(String quality) {

        // The menu must already be built, since mQualityList is read here. An unknown label leaves
        // positionIndex at 0, so the first row gets highlighted while the URL lookup below still
        // uses the given key. With rows A, B, C, the highlight on row 0 and quality C, row 0 drops
        // to size 12 and loses its mark, row 2 grows to size 16 and gets it, and mCurIndexQuality
        // becomes 2.
        int positionIndex = 0;
        for (int i = 0; i < mQualityList.size(); i++) {
            if (quality.equals(mQualityList.get(i))) {
                positionIndex = i;
                break;
            }
        }

        //更改mPopLayoutForQuality显示
        ((TextView) mPopLayoutForQuality.getChildAt(mCurIndexQuality).findViewById(R.id.itemText)).setTextSize(12);
        mPopLayoutForQuality.getChildAt(mCurIndexQuality).findViewById(R.id.roundImg).setVisibility(INVISIBLE);

        ((TextView) mPopLayoutForQuality.getChildAt(positionIndex).findViewById(R.id.itemText)).setTextSize(16);
        mPopLayoutForQuality.getChildAt(positionIndex).findViewById(R.id.roundImg).setVisibility(VISIBLE);
        mCurIndexQuality = positionIndex;

        //设置mQualityText
        mQualityText.setText(mQualityList.get(positionIndex));

        //换清晰
        mControlWrapper.hide();
        // The bar is hidden and its progress updates stop before the listener starts the source
        // change.
        mControlWrapper.stopProgress();

        // The URL of the key exactly as passed in. It is null when the key is not in mQualityData.
        String path = mQualityData.get(quality);   //拿到url
        if (null != mOnRateSwitchListener) {
            mOnRateSwitchListener.onRateChange(path, mQualityList.get(positionIndex));
        }

    }

    /**
     * Receives the URL and label of a newly chosen quality. Changing the actual source is left to
     * the listener.
     */
    public interface OnRateSwitchListener {
        void onRateChange(String path, String name);
    }

    private View.OnClickListener mSpeedItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ReClickUtils.isFastClick()) {
                return;
            }
            int index = (int) v.getTag();
            // Tapping the current speed row does nothing. Otherwise the old row is restyled
            // through mCurIndexSpeed before that index moves to the new row.
            if (mCurIndexSpeed == index) {
                return;
            }
            //更改mPopLayoutForSpeed显示
            ((TextView) mPopLayoutForSpeed.getChildAt(mCurIndexSpeed).findViewById(R.id.itemText)).setTextSize(12);
            mPopLayoutForSpeed.getChildAt(mCurIndexSpeed).findViewById(R.id.roundImg).setVisibility(INVISIBLE);

            ((TextView) mPopLayoutForSpeed.getChildAt(index).findViewById(R.id.itemText)).setTextSize(16);
            mPopLayoutForSpeed.getChildAt(index).findViewById(R.id.roundImg).setVisibility(VISIBLE);

            //设置mSpeedText
            mSpeedText.setText(mSpeedList.get(index));

            // The row's map value is parsed, so a row whose value is "1.5" sets a speed of 1.5f.
            switchSpeed(Float.parseFloat(mSpeedData.get(mSpeedList.get(index))));
            mPopupWindowForSpeed.dismiss();
            // Updated only at the end, because the restyling above still needs the previous row's
            // position.
            mCurIndexSpeed = index;   //获取视频当前播放是第几个
        }
    };

    private void switchSpeed(float speed) {
        // The speed goes through the controller wrapper. A play-state update then follows only
        // when an AndroidVideoView was given at construction.
        mControlWrapper.setSpeed(speed);
        if (mVideoView != null)
            mVideoView.setPlayState(VideoView.STATE_PLAYING);
    }

    public void setOnRateSwitchListener(OnRateSwitchListener l) {
        mOnRateSwitchListener = l;
    }

    /**
     * Called for every touch on a seek bar that setDragAndSpeed has locked.
     */
    public interface DragListen {
        void onDrag();
    }

    public void setDragListen(DragListen l) {
        mDragListen = l;
    }

    public String getLowerQualityVideoSource(String currentQuality)
    {

        // mQualityList must be built before this is called.
        int positionIndex = 0;
        for (int i = 0; i < mQualityList.size(); i++) {
            if (currentQuality.equals(mQualityList.get(i))) {
                positionIndex = i+1;
                break;
            }
        }
        // Returns the key after currentQuality in map order, not a URL. With keys A, B, C: B gives
        // C, C gives null, and an unknown key leaves positionIndex at 0, so it gives A.
        if (positionIndex > mQualityList.size()-1)
            return null;

        return mQualityList.get(positionIndex);
    }

    /**
     * Returns the parsed value of the highlighted speed row. If defaultSpeed matched no row, that
     * is the first entry's value.
     */
    public float getCurrentSpeed()
    {
        // This needs initVideoSpeedSetting to have built the menu first.
        return Float.parseFloat(mSpeedData.get(mSpeedList.get(mCurIndexSpeed)));
    }

}
