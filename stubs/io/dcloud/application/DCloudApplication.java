// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: the application class
// that the runtime's apps extend.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
