/*
 * Drives the QR code module through a Robolectric activity. scanCode starts the scanner activity;
 * the test feeds a generated QR image either into the camera preview callback or into the album
 * pick result. It then hands the scanner's result back through onActivityResult and checks what
 * the page callback received. Other tests cover the refused-permission notice, the free-storage
 * report and how user info becomes the Sentry user. JUnit builds a new instance per test, so setUp
 * gives each test its own host, module and callback.
 */
package com.britevel.rxt.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.britevel.rxt.mobileapp.module.QRcodeModule;
import com.britevel.rxt.mobileapp.utils.ResultBean;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.protocol.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class QRcodeTest {
    UniHost host;
    QRcodeModule module;
    /**
     * Its results list starts empty in each test. handBack reads only index 0, so a test that
     * scans twice must clear the list in between.
     */
    UniHost.Callback callback = new UniHost.Callback();
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The activity is fully set up, and host.module gives the module the host's UniSDKInstance
        // before any call is made on it.
        host = new UniHost(Robolectric.buildActivity(MainActivity.class).setup().get());
        module = host.module(new QRcodeModule());
    }

    /**
     * The result is a square matrix, size by size, where true is a dark module. The UTF-8 hint
     * lets Chinese text survive the round trip through the decoder.
     */
    static BitMatrix qr(String text, int size) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    /** Opens the scanner as scanCode does, with the camera's surface up. */
    QRcodeActivity openScanner(boolean selfDel) {
        // Granting these first keeps the scanner from stopping at a permission request, the path
        // that refusedCameraPermissionShowsTheNotice drives instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        module.scanCode(selfDel, callback);
        // Robolectric only records the start, so the recorded intent is built into a real
        // QRcodeActivity by hand.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(QRcodeModule.REQUEST_CODE, started.requestCode);
        QRcodeActivity scanner = Robolectric.buildActivity(QRcodeActivity.class, started.intent).setup().get();
        // Clears the recorded scanCode start so a later getNextStartedActivity returns only what
        // the scanner itself starts.
        shadowOf(app).clearNextStartedActivities();
        SurfaceView surfaceView = scanner.findViewById(R.id.surfaceView);
        SurfaceHolder holder = surfaceView.getHolder();
        // The fake holder never creates a surface on its own, so every registered callback is told
        // by hand. For CaptureHelper this opens the camera and asks for one preview frame.
        for (SurfaceHolder.Callback c : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        return scanner;
    }

    /** The camera sees a QR code holding text. */
    static void showToCamera(QRcodeActivity scanner, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "mCaptureHelper"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is sized to the shorter preview side so it fits in the frame. A 640×480
        // preview, for example, would get a 480 by 480 code.
        BitMatrix code = qr(text, Math.min(size.width, size.height));
        // NV21 is a full-size luma plane followed by chroma at a quarter of the samples, so
        // width*height*3/2 bytes: 640×480 needs 307200 + 153600 = 460800. Only the luma plane is
        // written, and the decoder reads only that.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and everything else 255. The x check keeps columns to
                // the right of the square code white.
                nv21[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // The frame goes to the one-shot callback set by CaptureHelper. It decodes on a new thread
        // and posts the result to the main looper, so await polls for up to 200 × 25 ms = 5 s
        // until the scanner finishes.
        shadowOf(camera).invokePreviewCallback(nv21);
        UniHost.await(scanner::isFinishing);
    }

    ResultBean handBack(QRcodeActivity scanner) {
        ShadowActivity shadow = shadowOf(scanner);
        // The result is delivered as Android would deliver it on return. The 100 checked next is
        // the result code the scanner set.
        module.onActivityResult(QRcodeModule.REQUEST_CODE, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(100, shadow.getResultCode());
        return (ResultBean) callback.results.get(0);
    }

    @Test
    public void aCodeSeenByTheCameraGoesBackToTheCaller() throws Exception {
        QRcodeActivity scanner = openScanner(false);
        showToCamera(scanner, "课程 A-17");

        assertTrue(scanner.isFinishing());
        ResultBean result = handBack(scanner);
        assertEquals("scanCode: ok", result.getErrMsg());
        assertEquals("课程 A-17", result.getResult());
    }

    @Test
    public void urlsAndRedirectCodesGoBackToTheCallerEvenWhenTheScannerRoutes() throws Exception {
        // With selfDel true the scanner routes codes itself (see theScannerOpensWebText...). These
        // two URL shapes still go back to the caller and start no activity.
        QRcodeActivity scanner = openScanner(true);
        showToCamera(scanner, "http://portal.test/urls/AbCd1234");
        assertEquals("http://portal.test/urls/AbCd1234", handBack(scanner).getResult());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // handBack reads only the first result, so the first scan's result is removed before the
        // second scan.
        callback.results.clear();
        scanner = openScanner(true);
        showToCamera(scanner, "http://portal.test/login?redirect=home");
        assertEquals("http://portal.test/login?redirect=home", handBack(scanner).getResult());
    }

    /**
     * Writes a 300×300 PNG into the app cache. With null text the matrix is empty, so the image is
     * all white and holds no code.
     */
    File png(String name, String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? new BitMatrix(300) : qr(text, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void aCodeInAnAlbumImageIsRoutedAndAnImageWithoutOneChangesNothing() throws Exception {
        QRcodeActivity scanner = openScanner(false);
        scanner.findViewById(R.id.album).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The blank image decodes off the main thread and never finishes the scanner, so there is
        // nothing to await. A fixed sleep followed by an idle lets any posted result run before
        // the scanner is checked to still be open.
        shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("blank.png", null))));
        Thread.sleep(500);
        UniHost.idle();
        assertFalse(scanner.isFinishing());

        // With selfDel false the decoded album text goes back to the caller, like a camera scan.
        shadowOf(scanner).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("code.png", "相册里的码"))));
        UniHost.await(scanner::isFinishing);
        assertEquals("相册里的码", handBack(scanner).getResult());
    }

    @Test
    public void theScannerOpensWebTextAsAPageAndOtherTextInTheResultPage() throws Exception {
        QRcodeActivity scanner = openScanner(true);
        showToCamera(scanner, "https://portal.test/course/9");
        Intent web = shadowOf(scanner).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://portal.test/course/9", web.getStringExtra("h5Url"));
        assertEquals("示例平台", web.getStringExtra("title"));

        scanner = openScanner(true);
        showToCamera(scanner, "签到码 42");
        Intent plain = shadowOf(scanner).getNextStartedActivity();
        CodeResultActivity page = Robolectric.buildActivity(CodeResultActivity.class, plain).setup().get();
        assertEquals("扫描结果:签到码 42", ((TextView) page.findViewById(R.id.tv_result)).getText().toString());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
        assertTrue(callback.results.isEmpty());
    }

    @Test
    public void refusedCameraPermissionShowsTheNotice() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Built directly, without scanCode. The activity then asks for the denied permission
        // itself, and the test answers that request with PERMISSION_DENIED.
        QRcodeActivity scanner = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the posted work so the notice view and the toast are in place before they are read.
        UniHost.idle();

        assertEquals(View.VISIBLE, scanner.findViewById(R.id.tv_no_persion).getVisibility());
        assertEquals("没有获取相机权限，该功能无法使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeExternalStorageIsReportedInBytes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // 1000 total blocks, 300 free and 250 available. The expected value uses the 250 available
        // blocks times the block size, not the 300 free ones.
        ShadowStatFs.registerStats(storage, 1000, 300, 250);
        module.getVolumeAvailableCapacity(callback);

        ResultBean.ResultFileBean result = (ResultBean.ResultFileBean) callback.results.get(0);
        assertEquals("ok", result.getErrMsg());
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, result.getResult());
    }

    static User sentryUser() {
        AtomicReference<User> user = new AtomicReference<>();
        // The lambda copies the scope's user out. The result is null when no user was set.
        Sentry.configureScope(scope -> user.set(scope.getUser()));
        return user.get();
    }

    @Test
    public void userInfoBecomesTheSentryUserAndANullMapIsIgnored() {
        // Events are only collected in a list, and none leaves the test.
        UniHost.initSentry();
        Map<String, Object> info = new HashMap<>();
        info.put("account", "zhang.san");
        info.put("nick_name", "张三");
        info.put("tenant_id", "t-9");
        module.saveUserInfo(info);
        // A null map after a valid one must leave the user already set unchanged.
        module.saveUserInfo(null);

        User user = sentryUser();
        assertEquals("zhang.san", user.getId());
        assertEquals("张三", user.getUsername());
        // account and tenant_id are kept as extra data, and nick_name is not among them. The map
        // is read through a reflective call to getUnknown.
        assertEquals(Map.of("account", "zhang.san", "tenant_id", "t-9"), ReflectionHelpers.callInstanceMethod(user, "getUnknown"));
        // Closing resets Sentry's global state so the next test starts without this user.
        Sentry.close();
    }

    @Test
    public void aNonStringUserValueIsCaughtAndSentToSentry() {
        List<SentryEvent> sent = UniHost.initSentry();
        // An Integer under account raises a ClassCastException inside saveUserInfo. The exception
        // is captured as a Sentry event and no user is set.
        module.saveUserInfo(Map.of("account", 12345));

        assertNull(sentryUser());
        assertTrue(sent.get(0).getThrowable() instanceof ClassCastException);
        Sentry.close();
    }
}
