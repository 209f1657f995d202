/*
 * Scans a code either live from the camera through a CaptureHelper or from an image picked in the
 * gallery, then routes the decoded text. Camera results arrive in onResultCallback. Gallery images
 * are decoded on a worker thread and posted to a main-looper handler, so both paths end in
 * getCodeinfo on the main thread. getCodeinfo either opens a follow-up screen or hands the text
 * back to the caller as a ResultBean, and then finishes. The helper only runs the camera properly
 * if it receives this activity's lifecycle and touch events.
 */
package com.britevel.rxt.mobileapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.RegexUtils;
import com.britevel.rxt.mobileapp.utils.LogUtils;
import com.britevel.rxt.mobileapp.utils.ResultBean;
import com.britevel.rxt.mobileapp.utils.UriUtils;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.king.zxing.camera.FrontLightMode;
import com.king.zxing.util.CodeUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.List;

public class QRcodeActivity extends AppCompatActivity implements OnCaptureCallback {

    private CaptureHelper mCaptureHelper;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private ImageView ivTorch;
    /**
     * Finds "/urls/" followed by exactly eight word characters anywhere in the text, e.g.
     * "/urls/ab12cd34"; any match sends the result back to the caller.
     */
    private static final String REGEX_URL = "/urls/\\w{8}";
    private static final String REGEX_PARAMS = "(?<=[?]).+(?=#/)";
    /**
     * Request code for the gallery pick; onActivityResult parses only results carrying this code.
     */
    private static final int REQUEST_CODE_PHOTO = 200;
    private TextView tvNoPer;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_qrcode);

        initUI();
        // Runs after initUI, so the scanner is set up even if permission is denied; denial only
        // shows the hint view and a toast.
        checkCameraPermission();
    }

    private void checkCameraPermission() {
        // Emits true when the camera permission is granted and false otherwise; each branch only
        // toggles the hint view.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                            if (granted) {
                                tvNoPer.setVisibility(View.GONE);
                            } else {
                                tvNoPer.setVisibility(View.VISIBLE);
                                Toast.makeText(this, "没有获取相机权限，该功能无法使用", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
    }

    /**
     * Read from the launching intent's "selfDel" extra, false if absent; when true, plain results
     * are shown inside this app instead of being returned to the caller.
     */
    private boolean selfDel;

    private void initUI() {
        selfDel = getIntent().getBooleanExtra("selfDel", false);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);
        ivTorch = findViewById(R.id.ivTorch);
        ivTorch.setVisibility(View.VISIBLE);
        tvNoPer = findViewById(R.id.tv_no_persion);
        // Created here in onCreate so it already exists when onResume, onPause, onDestroy and
        // onTouchEvent forward to it.
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView, ivTorch);
        mCaptureHelper.setOnCaptureCallback(this);
        mCaptureHelper.onCreate();
        mCaptureHelper.vibrate(true)
                .fullScreenScan(true)//全屏扫码
                .frontLightMode(FrontLightMode.AUTO)//设置闪光灯模式
                .tooDarkLux(45f)//设置亮度阈值
                .brightEnoughLux(100f)//设置足够明亮的亮度阈值
                .supportVerticalCode(false)//支持扫垂直条码，建议有此需求时才使用。
                .supportLuminanceInvert(true)//是否支持识别反色码（黑白反色的码），增加识别率
                .continuousScan(false);//关闭连续扫码

        findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkExternalStoragePermissions();
            }
        });
    }

    @SuppressLint("CheckResult")
    private void checkExternalStoragePermissions() {
        // Both storage permissions are requested together; the boolean is true only if all of them
        // are granted, and only then is the gallery opened.
        new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                            if (granted) {
                                startPhotoCode();
                            } else {
                                Toast.makeText(this, "没有获取存储权限，该功能无法使用", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                parsePhoto(data);
            }
        }
    }

    private void parsePhoto(Intent data) {
        // An empty or null path means the picked image could not be resolved to a file, so nothing
        // happens and no message is shown.
        final String path = UriUtils.getImagePath(this, data);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Decoding the image file runs off the main thread; the text it yields, or null, is posted
        // with what 100 to the main-looper handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = CodeUtils.parseCode(path);
                Message ms = Message.obtain();
                ms.obj = result;
                ms.what = 100;
                handler.sendMessage(ms);
            }
        }).start();
    }

    private void startPhotoCode() {
        // ACTION_PICK on the external image store, limited to image MIME types, returns the chosen
        // image to onActivityResult with REQUEST_CODE_PHOTO.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(innerIntent, REQUEST_CODE_PHOTO);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwarded before the default handling so the helper sees every touch.
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String result) {
        LogUtils.e("扫码结束" + result);
        getCodeinfo(result);
        return true;
    }


    /**
     * Bound to the main looper so getCodeinfo, which starts activities and finishes this one, runs
     * on the UI thread even though the message comes from the decoding thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                String result = (String) msg.obj;
                // no code found in the picked image
                if (result == null) {
                    return;
                }
                getCodeinfo(result);
            }
        }
    };

    /**
     * 识别扫描结果，根据内容（urls、redirect 等）决定跳转页面或返回结果
     */
    private void getCodeinfo(String result) {
        com.blankj.utilcode.util.LogUtils.e("结果   " + result);
        // Routing rule. If the text has no "/urls/" match and no "redirect=", and selfDel is set,
        // it is handled here: text starting with "http://" or "https://" opens in the web page, and
        // anything else goes to the plain result page. In every other case the text is returned to
        // the caller.
        List<String> params = RegexUtils.getMatches(REGEX_URL, result);
        if (params.size() <= 0 && !result.contains("redirect=")) {
           if(selfDel){
               if(result.startsWith("http://")||result.startsWith("https://")){
                   Intent intent=new Intent(this,H5Activity.class);
                   intent.putExtra("h5Url",result);
                   intent.putExtra("title","示例平台");
                   startActivity(intent);
               }else {
                   Intent intent=new Intent(this,CodeResultActivity.class);
                   intent.putExtra("result",result);
                   startActivity(intent);
               }
                // Finishing after either launch takes the scanner off the back stack.
                finish();
            } else {
                ResultBean resultBean = new ResultBean();
                resultBean.setErrMsg("scanCode: ok");
                resultBean.setResult(result);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("respond", resultBean);
                intent.putExtras(bundle);
                // Result code is 100, not RESULT_OK, with the ResultBean serialized under
                // "respond"; the caller has to check for this code.
                setResult(100, intent);
                finish();
            }
        } else {
            ResultBean resultBean = new ResultBean();
            resultBean.setErrMsg("scanCode: ok");
            resultBean.setResult(result);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("respond", resultBean);
            intent.putExtras(bundle);
            setResult(100, intent);
            finish();
        }
    }

}
