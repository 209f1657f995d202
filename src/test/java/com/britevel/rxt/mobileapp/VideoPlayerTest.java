/*
 * Exercises RS_VideoPlayer, the page's video component, on a Robolectric activity. Each test
 * builds the component through UniHost with a connected Wi-Fi network, and with both stream URLs
 * registered with Robolectric's media player. A JSON source is fed through initSettings and
 * main-looper time is advanced to play it. Assertions read the view's widgets, the on-screen
 * message, popup menus and dialogs, and the events the component sends to the page, in order,
 * through host.events and host.details.
 */
package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.component.nativecomponent.WaterMarkBg;
import com.britevel.rxt.mobileapp.component.unicomponent.RS_VideoPlayer;
import com.britevel.rxt.mobileapp.controller.DefinitionControlView;
import com.britevel.rxt.mobileapp.controller.GestureCustomController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.doikki.videoplayer.player.AbstractPlayer;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * In the source, the quality "原图" maps to HD and "普清" maps to SD.
     */
    static final String HD = "http://media.test/hd.m3u8";
    static final String SD = "http://media.test/sd.m3u8";

    UniHost host;
    RS_VideoPlayer player;
    AndroidVideoView view;

    /**
     * Builds the JSON that initSettings reads. lastLocation is the second to resume at,
     * defaultVideoQuality picks the HD stream, and every number is passed as a string.
     */
    static String source(String type, int lastLocation) {
        return "{\"markString\":\"u-1\",\"type\":\"" + type + "\",\"videoTitle\":\"第一课\",\"lastLocation\":\"" + lastLocation + "\","
                + "\"pdfUrl\":\"" + HD + "\",\"defaultVideoSpeed\":\"1.0倍\",\"defaultVideoQuality\":\"原图\","
                + "\"videoSpeed\":[{\"1.0倍\":\"1.0\",\"1.5倍\":\"1.5\"}],"
                + "\"videoQuality\":[{\"原图\":\"" + HD + "\"},{\"普清\":\"" + SD + "\"}]}";
    }

    /** Robolectric's media player plays the URL, when asked with the app's Referer. */
    static void registerVideo(String url) {
        Context context = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer plays only sources registered with matching headers, so this Referer
        // must equal the one the player sends.
        DataSource source = DataSource.toDataSource(context, Uri.parse(url), Map.of("Referer", "https://learning-portal.example/"));
        // 10_000 ms is the 10-second duration the progress events report. The preparation delay of
        // 0 lets the player prepare at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    static RS_VideoPlayer newPlayer(UniHost host) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The component is built while a connected Wi-Fi network is active.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        registerVideo(HD);
        registerVideo(SD);
        // host.component creates the view and adds it to the activity content, so lookups from the
        // root view reach the control bar and the message.
        return host.component(new RS_VideoPlayer(host.instance, null, null));
    }

    @Before
    public void setUp() {
        host = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        player = newPlayer(host);
        view = player.getHostView();
    }

    void play(String source) {
        player.initSettings(source);
        // One second of looper time lets preparing and starting finish.
        UniHost.idleFor(1000);
    }

    static String message(View view) {
        // Searching from the window root also finds the message after startFullScreen, as in the
        // quality test.
        return ((TextView) view.getRootView().findViewById(R.id.message)).getText().toString();
    }

    /** Opens a menu of the control bar and taps its item. */
    void pick(int menu, String item) throws InterruptedException {
        // Thread.sleep passes real time only and does not move the paused looper clock.
        Thread.sleep(850);
        view.getRootView().findViewById(menu).performClick();
        // The popup's content holds one row per item. Every row whose text matches the item is
        // clicked.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.itemText);
            if (text.getText().toString().equals(item)) {
                text.performClick();
            }
        }
        UniHost.idle();
    }

    void buffer(int times) {
        for (int i = 0; i < times; i++) {
            // Each start/end pair counts as one buffering.
            view.onInfo(AbstractPlayer.MEDIA_INFO_BUFFERING_START, 0);
            view.onInfo(AbstractPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
        UniHost.idle();
    }

    @Test
    public void aMediaSourcePlaysItsDefaultQualityAndReportsEachSecondThenTheEnd() {
        play(source("MEDIA", 3));
        assertEquals(HD, view.getUrl());
        assertTrue(view.isPlaying());
        assertEquals("第一课", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertTrue(view.findViewById(R.id.videoBgView).getBackground() instanceof WaterMarkBg);

        // Two more seconds give two progress events. The first is at second 3 (from lastLocation)
        // with 0 watched, the next at second 4 with 1 watched. The duration of 10 comes from the
        // registered media info.
        UniHost.idleFor(2000);
        assertEquals("您上次播放至该章节的3秒处，正在为您续播", message(view));
        assertEquals(List.of("onProgressChange", "onProgressChange"), host.events);
        assertEquals(Map.of("currentTime", 3, "duration", 10, "durationWatched", 0), host.details.get(0));
        assertEquals(Map.of("currentTime", 4, "duration", 10, "durationWatched", 1), host.details.get(1));

        // Eight more seconds pass the 10-second end.
        UniHost.idleFor(8000);
        assertEquals("onPlaybackDidFinish", host.events.get(host.events.size() - 1));
    }

    @Test
    public void theQualityMenuSwitchesTheStreamAtTheSamePosition() throws Exception {
        play(source("MEDIA", 0));
        // After four seconds of play, the switch must keep position 4. The definition menu is
        // checked in full screen.
        UniHost.idleFor(4000);
        view.startFullScreen();
        assertEquals(View.VISIBLE, view.getRootView().findViewById(R.id.tv_definition).getVisibility());

        pick(R.id.tv_definition, "普清");
        UniHost.idleFor(100);
        assertEquals(SD, view.getUrl());
        assertEquals(4, view.getVideoCurrentPosition());
        assertEquals("已成功切换为：普清", message(view));
        assertTrue(host.events.contains("onDefinitionChange"));
    }

    @Test
    public void fiveBufferingsOfferALowerQualityThenSayItIsTheLowest() throws Exception {
        play(source("MEDIA", 0));
        // Four bufferings give no dialog, and the fifth brings it up.
        buffer(4);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        buffer(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的播放有些卡顿，是否需要切换到低清晰度继续播放？", shadowOf(dialog).getMessage().toString());

        Thread.sleep(850);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UniHost.idle();
        assertEquals(SD, view.getUrl());
        // On SD there is no lower quality, so five more bufferings show the message instead of a
        // dialog.
        buffer(5);
        assertEquals("对不起，已经是最低清晰度了，请检查您的网络是否卡顿~", message(view));
    }

    @Test
    public void theSpeedMenuSetsTheSpeedAndWatchedTimeCountsAtIt() throws Exception {
        play(source("MEDIA", 0));
        pick(R.id.tv_speed, "1.5倍");
        assertEquals("1.5倍", ((TextView) view.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals(VideoView.STATE_PLAYING, view.getCurrentPlayState());

        UniHost.idleFor(4000);
        // Four progress ticks; the watched count trails them by one, and each watched second counts 1.5.
        assertEquals(4, host.events.size());
        assertEquals((int) Math.ceil(3 * 1.5), host.last("onProgressChange").get("durationWatched"));

        // Back at 1.0 the seconds counted at 1.5 stay and each new one adds 1.
        pick(R.id.tv_speed, "1.0倍");
        UniHost.idleFor(3000);
        // At 1.5 the watched values run 0, 1.5→2, 3, 4.5→5, rounded up. Back at 1.0 each second
        // adds 1, giving 6, 7 and 8.
        assertEquals(List.of(0, 2, 3, 5, 6, 7, 8), host.details.stream().map(detail -> detail.get("durationWatched")).toList());
    }

    @Test
    public void aControlBarMadeFromALayoutOpensItsSpeedMenuAndSwitchesSpeed() throws Exception {
        // A plain VideoView with the gesture controller and a DefinitionControlView built through
        // its attribute-set constructor. The view is added to the content so pick finds the bar's
        // tv_speed from the root.
        VideoView plain = new VideoView(host.activity);
        GestureCustomController controller = new GestureCustomController(host.activity);
        plain.setVideoController(controller);
        DefinitionControlView bar = new DefinitionControlView(host.activity, Robolectric.buildAttributeSet().build());
        controller.addControlComponent(bar);
        ((ViewGroup) host.activity.findViewById(android.R.id.content)).addView(plain);
        bar.initVideoSpeedSetting(new LinkedHashMap<>(Map.of("1.0倍", "1.0", "1.5倍", "1.5")), "1.0倍");
        controller.setPlayerState(VideoView.PLAYER_NORMAL);

        // The page's player has no control bar yet, so pick() opens this one's menu.
        pick(R.id.tv_speed, "1.5倍");
        // A height above zero shows that the menu popup was given a size.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getHeight() > 0);
        assertEquals("1.5倍", ((TextView) bar.findViewById(R.id.tv_speed)).getText().toString());
        assertEquals(1.5f, bar.getCurrentSpeed(), 0);
    }

    @Test
    public void disabledSpeedHidesTheMenuAndDisabledDragStopsTheSeekBar() {
        // Both switches are set before the source is played.
        player.setEnableDoubleSpeed(false);
        player.setEnableDragPlay(false);
        play(source("MEDIA", 0));
        assertEquals(View.GONE, view.findViewById(R.id.tv_speed).getVisibility());

        SeekBar seekBar = view.findViewById(R.id.seekBar);
        int progress = seekBar.getProgress();
        // A drag from x=200 to x=400 is consumed, yet the progress stays where it was and the
        // no-drag message shows.
        assertTrue(seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 5, 0)));
        assertTrue(seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 5, 0)));
        assertEquals(progress, seekBar.getProgress());
        assertEquals("该资源禁止拖拽播放", message(view));
    }

    @Test
    public void theTitleBackFiresOnGobackOnceAndTheErrorBackAsWell() {
        play(source("MEDIA", 0));
        UniHost.idleFor(2000);
        view.findViewById(R.id.back).performClick();
        view.release();
        // The back click fires onGoback and the release that follows adds none.
        assertEquals(1, host.events.stream().filter("onGoback"::equals).count());
        assertEquals(false, host.last("onGoback").get("PiPMode"));

        // The second player shares the host, so its onGoback lands in the same events list.
        RS_VideoPlayer other = newPlayer(host);
        other.initSettings(source("MEDIA", 0));
        UniHost.idleFor(1000);
        other.getHostView().onError();
        // The error view's back button is found two parents up from status_btn.
        View errorBack = ((View) other.getHostView().findViewById(R.id.status_btn).getParent().getParent()).findViewById(R.id.back);
        errorBack.performClick();
        assertEquals(2, host.events.stream().filter("onGoback"::equals).count());
    }

    @Test
    public void aPageClosedBeforeItsFirstSourcePlaysReleasesWithoutOnGoback() {
        player.initSettings(source("MEDIA", 0));
        // Half a second is less than the one second play() waits, so the page closes before the
        // source has played.
        UniHost.idleFor(500);
        player.onActivityPause();
        player.onActivityDestroy();
        assertEquals(VideoView.STATE_IDLE, view.getCurrentPlayState());
        assertFalse(host.events.contains("onGoback"));
    }

    @Test
    public void aNewBusinessIdResetsTheReusedViewAndTheSameOneKeepsIt() {
        player.setBusinessId("lesson-1");
        // setBusinessId registers this same view in VideoViewManager under "pip".
        assertSame(view, VideoViewManager.instance().get("pip"));
        play(source("MEDIA", 0));
        // Repeating the same id leaves playback running.
        player.setBusinessId("lesson-1");
        assertTrue(view.isPlaying());

        player.setBusinessId("lesson-2");
        assertFalse(view.isPlaying());
        // A new id stops playback and leaves the view in STATE_START_ABORT.
        assertEquals(VideoView.STATE_START_ABORT, view.getCurrentPlayState());

        // The next lesson gets every control again: the resume message and the error view show.
        play(source("MEDIA", 5));
        UniHost.idleFor(1000);
        assertEquals("您上次播放至该章节的5秒处，正在为您续播", message(view));
        view.onError();
        assertEquals(View.VISIBLE, ((View) view.findViewById(R.id.status_btn).getParent().getParent()).getVisibility());
    }

    @Test
    public void anEmptySourcePlaysNothingButBindsTheListeners() {
        // An empty JSON object starts no playback, yet back still sends exactly one onGoback.
        play("{}");
        assertFalse(view.isPlaying());
        view.findViewById(R.id.back).performClick();
        assertEquals(List.of("onGoback"), host.events);
    }
}
