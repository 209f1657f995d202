/*
 * Robolectric tests for sources that open a page of their own instead of playing. setUp serves one
 * PDF from a local HTTP server, gives the downloads folder disk room, binds FileDownloader's
 * service in this process and makes a player on a fresh MainActivity; open sets a source, checks
 * which activity the player started and builds it from that intent. The tests cover a document
 * that downloads whole and one that fails, a web page loaded with a Referer, and the
 * durationWatched values the host records while such pages run and after they close.
 */
package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.britevel.rxt.mobileapp.component.unicomponent.RS_VideoPlayer;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    /**
     * 300,000 bytes: all zero except the first, set to '%' in setUp, so the body splits into two
     * halves of 150,000.
     */
    static final byte[] PDF = new byte[300_000];

    HttpServer server;
    String base;
    /**
     * Referer of every request in arrival order, 404s included; null where a request sends none.
     */
    final List<String> referers = new java.util.ArrayList<>();
    UniHost host;
    RS_VideoPlayer player;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PDF[0] = '%';
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            referers.add(exchange.getRequestHeaders().getFirst("Referer"));
            if (!exchange.getRequestURI().getPath().equals("/lesson.pdf")) {
                exchange.sendResponseHeaders(404, -1);
            } else if ("bytes=0-0".equals(exchange.getRequestHeaders().getFirst("Range"))) {
                exchange.getResponseHeaders().add("Content-Range", "bytes 0-0/" + PDF.length);
                exchange.sendResponseHeaders(206, 1);
                exchange.getResponseBody().write(PDF, 0, 1);
            } else {
                // Half now and half a moment later, so that the download shows its progress.
                exchange.sendResponseHeaders(200, PDF.length);
                // Two writes of PDF.length / 2 = 150,000 bytes, from offset 0 and from offset
                // 150,000, together send the whole array because the length is even.
                exchange.getResponseBody().write(PDF, 0, PDF.length / 2);
                exchange.getResponseBody().flush();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // HttpHandler may throw only IOException, so the checked interruption is
                    // wrapped.
                    throw new RuntimeException(e);
                }
                exchange.getResponseBody().write(PDF, PDF.length / 2, PDF.length / 2);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The system's part: room on the disk, and FileDownloader's download service in this process.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        // Any bind to this component name now gets the binder of the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));

        host = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        player = VideoPlayerTest.newPlayer(host);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sets a source as the page does and opens the activity that the player starts. */
    <T extends android.app.Activity> ActivityController<T> open(Class<T> type, String kind, String url) {
        // Puts url in place of VideoPlayerTest.HD only where HD is directly followed by the
        // characters ","default; if there is no such place the source stays unchanged.
        player.initSettings(VideoPlayerTest.source(kind, 0).replace(VideoPlayerTest.HD + "\",\"default", url + "\",\"default"));
        UniHost.idleFor(1000);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from the shadow's queue, so a later open
        // reads a later intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void aDocumentIsDownloadedWholeAndHandedToThePdfViewAndAFailedDownloadSaysSo() throws Exception {
        ActivityController<PDFActivity> controller = open(PDFActivity.class, "DOCUMENT", base + "/lesson.pdf");
        PDFActivity activity = controller.get();
        assertFalse(player.getHostView().isPlaying());
        assertEquals("第一课.pdf", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Waits for the PDF view to become visible, which the test expects only after the download
        // ends.
        UniHost.await(() -> activity.mPDFView.getVisibility() == View.VISIBLE);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "第一课.pdf");
        // Comparing with the whole array shows both halves arrived in order.
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertEquals("https://portal.example/", referers.get(0));
        // A whole percent from 1 up: 50% and 100% pass, while 0% and 05% fail.
        assertTrue(activity.mProgressText.getText().toString().matches("[1-9]\\d*%"));
        assertEquals(View.INVISIBLE, activity.mProgress.getVisibility());

        UniHost.idleFor(2000);
        assertEquals(Map.of("currentTime", 1, "duration", 0, "durationWatched", 3), host.last("onProgressChange"));
        // Closing the page step by step is expected to raise onDefinitionChange, still with
        // durationWatched 3.
        controller.pause().stop().destroy();
        UniHost.idle();
        assertEquals(3, host.last("onDefinitionChange").get("durationWatched"));

        // FileDownloader keeps its state for the process, so the failure is tried in the same test,
        // without the file: one already there counts as downloaded.
        assertTrue(file.delete());
        PDFActivity failing = open(PDFActivity.class, "DOCUMENT", base + "/gone.pdf").get();
        UniHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("附件下载失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, failing.mProgress.getVisibility());
    }

    @Test
    public void aWebSourceOpensThePageWithTheReferer() {
        // No server is needed: only the load the WebView shadow records is checked.
        ActivityController<H5Activity> controller = open(H5Activity.class, "URL", "https://portal.test/lesson.html");
        H5Activity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);

        assertEquals("https://portal.test/lesson.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals(Map.of("Referer", "https://portal.example/"), shadowOf(webView).getLastAdditionalHttpHeaders());
        assertEquals("第一课", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        controller.pause().stop().destroy();
        UniHost.idle();
        assertEquals(1, host.last("onDefinitionChange").get("durationWatched"));
    }

    @Test
    public void aSecondWebSourceReportsEachSecondOnceAndNothingAfterGoback() {
        player.initSettings(VideoPlayerTest.source("MEDIA", 0));
        UniHost.idleFor(1000);
        open(H5Activity.class, "URL", "https://portal.test/one.html").pause().stop().destroy();
        UniHost.idle();
        // Events of the first page end here, so they stay out of the check below.
        int from = host.events.size();
        ActivityController<H5Activity> second = open(H5Activity.class, "URL", "https://portal.test/two.html");
        UniHost.idleFor(2000);
        second.pause().stop().destroy();
        UniHost.idle();
        // Exact list from that mark: 1, 2, 3 while the second page runs and 3 again on close; any
        // extra or missing event fails.
        assertEquals(List.of(1, 2, 3, 3), host.details.subList(from, host.details.size()).stream().map(d -> d.get("durationWatched")).toList());

        // Runs goBack from the player's back button: outside full screen it flags the back click
        // and reports to the listener.
        player.getHostView().findViewById(R.id.back).performClick();
        int size = host.events.size();
        // A page opened again from the same intent after back must add no event: onGoback stays
        // last and the count stays at size.
        Robolectric.buildActivity(H5Activity.class, second.getIntent()).setup().pause().stop().destroy();
        UniHost.idle();
        assertEquals("onGoback", host.events.get(size - 1));
        assertEquals(size, host.events.size());
    }
}
