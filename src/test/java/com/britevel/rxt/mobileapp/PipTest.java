/*
 * Robolectric tests of the floating small window. setUp puts a player on MainActivity, gives it a
 * business id and a media source, and registers progress, completion, close and resume callbacks
 * on a PipModeModule; startFloating grants the overlay permission and taps the pip button. The
 * tests follow the view into the window, the events sent while floating, the window's cover and
 * close children, a second player with the same id taking the view back, and a refused permission.
 * tearDown closes any window and ends the player after each test.
 */
package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.component.unicomponent.RS_VideoPlayer;
import com.britevel.rxt.mobileapp.module.PipModeModule;
import com.britevel.rxt.mobileapp.utils.PIPManager;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PipTest {
    /**
     * Kept as a field so the resume check can compare against the same string.
     */
    static final String SOURCE = VideoPlayerTest.source("MEDIA", 0);

    UniHost host;
    RS_VideoPlayer player;
    AndroidVideoView view;
    PipModeModule module;
    UniHost.Callback progress = new UniHost.Callback();
    UniHost.Callback complete = new UniHost.Callback();
    UniHost.Callback close = new UniHost.Callback();
    UniHost.Callback resume = new UniHost.Callback();

    @Before
    public void setUp() {
        host = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        player = VideoPlayerTest.newPlayer(host);
        view = player.getHostView();
        // Set before the source; theNextPlayerTakesTheFloatingViewBack gives the next player this
        // same id.
        player.setBusinessId("lesson-1");
        player.initSettings(SOURCE);
        UniHost.idleFor(1000);
        module = host.module(new PipModeModule());
        module.videoPlayer_OnProgressChange(progress);
        module.videoPlayer_onPlayComplete(complete);
        module.videoPlayer_onWindowClose(close);
        module.videoPlayer_onWindowResume(resume);
    }

    @After
    public void tearDown() {
        PIPManager.getInstance().stopFloatWindow();
        player.onActivityDestroy();
    }

    ViewGroup startFloating() {
        ShadowSettings.setCanDrawOverlays(true);
        view.findViewById(R.id.pip).performClick();
        UniHost.idle();
        // After the tap the parent is PIPManager's floating frame: video at 0, cover at 1, close
        // at 2.
        return (ViewGroup) view.getParent();
    }

    static JSONObject detail(UniHost.Callback callback, int index) {
        // Each recorded result is a JSONObject with its payload under "detail".
        return ((JSONObject) callback.results.get(index)).getJSONObject("detail");
    }

    @Test
    public void thePipButtonMovesThePlayingViewIntoTheWindow() {
        ViewGroup window = startFloating();

        assertTrue(PIPManager.getInstance().isStartFloatWindow());
        // Not the activity's content frame, so the view has left the page.
        assertNotSame(host.activity.findViewById(android.R.id.content), window);
        assertTrue(view.isPlaying());
        // Moving into the window is reported as onGoback with PiPMode true.
        assertEquals(true, host.last("onGoback").get("PiPMode"));
    }

    @Test
    public void floatingProgressReachesThePageAndTheCallbackStaysAlive() {
        startFloating();
        UniHost.idleFor(2000);

        // The progress callback must stay kept alive; after 2000 ms of floating two results have
        // arrived, and the second must match this JSON string exactly, key order included.
        assertTrue(progress.keptAlive);
        assertEquals(2, progress.results.size());
        assertEquals("{\"currentTime\":1,\"duration\":10,\"durationWatched\":1,\"sources\":[]}",
                detail(progress, 1).toJSONString());
    }

    @Test
    public void theWindowsTapBringsThePageBackAndItsCloseEndsIt() {
        ViewGroup window = startFloating();
        // Child 1 is the cover: it starts MainActivity again and sends the resume broadcast, whose
        // sources hold SOURCE.
        window.getChildAt(1).performClick();
        UniHost.idle();

        Intent back = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertArrayEquals(new String[]{SOURCE}, detail(resume, 0).getObject("sources", String[].class));

        // Child 2 is the close button: the window goes and the close callback fires once.
        window.getChildAt(2).performClick();
        UniHost.idle();
        assertFalse(PIPManager.getInstance().isStartFloatWindow());
        assertEquals(1, close.results.size());
    }

    @Test
    public void theNextPlayerTakesTheFloatingViewBack() {
        startFloating();
        UniHost next = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        RS_VideoPlayer nextPlayer = next.component(new RS_VideoPlayer(next.instance, null, null));
        nextPlayer.setBusinessId("lesson-1");

        // A new player with the same business id gets the very same view out of the window, still
        // playing.
        assertSame(view, nextPlayer.getHostView());
        assertFalse(PIPManager.getInstance().isStartFloatWindow());
        assertTrue(view.isPlaying());
    }

    @Test
    public void completionWhileFloatingReachesThePageAndClosesTheWindow() {
        startFloating();
        // Long enough for play to finish while floating; completion is reported once and the
        // window closes.
        UniHost.idleFor(11_000);

        assertEquals(1, complete.results.size());
        assertFalse(PIPManager.getInstance().isStartFloatWindow());
    }

    @Test
    public void refusedOverlayPermissionShowsTheMessageAndNothingFloats() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        view.findViewById(R.id.pip).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // next.
        UniHost.await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent bridge = shadowOf(host.activity).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        // Cancelling the settings screen stands for the user refusing the permission.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        UniHost.idle();

        assertFalse(PIPManager.getInstance().isStartFloatWindow());
        assertEquals("请打开悬浮窗权限后使用小窗功能", VideoPlayerTest.message(view));
    }
}
