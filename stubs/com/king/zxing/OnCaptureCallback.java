// Stand-in for ZXingLite 1.x (com.king.zxing), which no registry serves: receives the text that
// the capture helper decoded.
package com.king.zxing;

public interface OnCaptureCallback {
    boolean onResultCallback(String result);
}
