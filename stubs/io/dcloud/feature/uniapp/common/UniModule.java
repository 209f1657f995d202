// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: the base of native
// modules. The host sets mUniSDKInstance and forwards the page activity's results and end.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
