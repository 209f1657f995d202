// Stand-in for ZXingLite 1.x (com.king.zxing), which no registry serves: when the flash lights.
package com.king.zxing.camera;

public enum FrontLightMode {
    ON, AUTO, OFF
}
