package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.britevel.rxt.mobileapp.component.nativecomponent.AndroidVideoView;
import com.britevel.rxt.mobileapp.component.unicomponent.RS_VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    static final String HD = "http://media.test/hd.m3u8";
    static final String SD = "http://media.test/sd.m3u8";
    static final String SOURCE = "{\"markString\":\"u-1\",\"type\":\"MEDIA\",\"videoTitle\":\"第一课\",\"lastLocation\":\"0\","
            + "\"defaultVideoSpeed\":\"1.0倍\",\"defaultVideoQuality\":\"原图\","
            + "\"videoSpeed\":[{\"1.0倍\":\"1.0\",\"1.5倍\":\"1.5\"}],"
            + "\"videoQuality\":[{\"原图\":\"" + HD + "\"},{\"普清\":\"" + SD + "\"}]}";

    UniHost host;
    RS_VideoPlayer player;
    AndroidVideoView view;

    static void registerVideo(String url, int durationMs) {
        Context context = RuntimeEnvironment.getApplication();
        DataSource source = DataSource.toDataSource(context, Uri.parse(url), Map.of("Referer", "https://learning-portal.example/"));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Before
    public void setUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        registerVideo(HD, 10_000);
        registerVideo(SD, 10_000);
        host = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        player = host.component(new RS_VideoPlayer(host.instance, null, null));
        view = player.getHostView();
    }

    @Test
    public void playsTheDefaultQualityAndReportsProgressThenTheEnd() {
        player.initSettings(SOURCE);
        UniHost.idleFor(1000);
        System.out.println("state " + view.getCurrentPlayState() + " url " + view.getUrl());
        UniHost.idleFor(3000);
        System.out.println("events " + host.events + host.details);
        UniHost.idleFor(8000);
        System.out.println("events " + host.events + host.details);
    }
}
