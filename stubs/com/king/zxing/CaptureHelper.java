// Stand-in for ZXingLite 1.x (com.king.zxing), which no registry serves: opens the camera
// (android.hardware.Camera) on the SurfaceView, decodes its preview frames with com.google.zxing
// off the main thread and hands the text to the OnCaptureCallback. The scan settings are kept.
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.king.zxing.camera.FrontLightMode;
import com.king.zxing.util.CodeUtils;

import java.io.IOException;

public class CaptureHelper implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureHelper";

    private final Activity mActivity;
    private final SurfaceView mSurfaceView;
    private final View mTorchView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnCaptureCallback mOnCaptureCallback;
    private Camera mCamera;
    private boolean mHasSurface;
    private boolean mDone;

    private boolean vibrate;
    private boolean fullScreenScan;
    /**
     * In this stub frontLightMode, the two lux values and supportVerticalCode are only stored. In
     * ZXingLite they drive the light-sensor torch switching and the decoding of rotated codes.
     */
    private FrontLightMode frontLightMode = FrontLightMode.AUTO;
    private float tooDarkLux;
    private float brightEnoughLux;
    private boolean supportVerticalCode;
    private boolean supportLuminanceInvert;
    private boolean continuousScan;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View torchView) {
        mActivity = activity;
        mSurfaceView = surfaceView;
        mTorchView = torchView;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        mOnCaptureCallback = callback;
    }

    public void onCreate() {
        mSurfaceView.getHolder().addCallback(this);
        if (mTorchView != null) {
            mTorchView.setOnClickListener(v -> setTorch(!v.isSelected()));
        }
    }

    public void onResume() {
        mDone = false;
        if (mHasSurface) {
            openCamera(mSurfaceView.getHolder());
        }
    }

    public void onPause() {
        closeCamera();
    }

    public void onDestroy() {
        closeCamera();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** A tap focuses the camera again. */
    public boolean onTouchEvent(MotionEvent event) {
        if (mCamera != null && event.getAction() == MotionEvent.ACTION_UP) {
            mCamera.autoFocus(null);
            return true;
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                return;
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera not opened", e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void setTorch(boolean on) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mTorchView.setSelected(on);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        boolean alsoInverted = supportLuminanceInvert;
        new Thread(() -> {
            // This stub decodes the whole frame on a new thread per frame. ZXingLite decodes on
            // its own decode thread and, unless fullScreenScan is set, only the part inside the
            // viewfinder frame.
            Result result = CodeUtils.decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false), alsoInverted);
            mMainHandler.post(() -> onDecoded(result));
        }).start();
    }

    private void onDecoded(Result result) {
        if (mCamera == null || mDone) {
            return;
        }
        if (result != null) {
            mDone = !continuousScan;
            if (vibrate) {
                ((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
            }
            if (mOnCaptureCallback != null) {
                mOnCaptureCallback.onResultCallback(result.getText());
            }
        }
        // The next frame is asked for while scanning goes on.
        if (!mDone && mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        this.frontLightMode = mode;
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        this.tooDarkLux = lux;
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        this.brightEnoughLux = lux;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean support) {
        this.supportVerticalCode = support;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean support) {
        this.supportLuminanceInvert = support;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuous) {
        this.continuousScan = continuous;
        return this;
    }
}
