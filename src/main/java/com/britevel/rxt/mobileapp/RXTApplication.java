/*
 * Keeps a static reference to the running application, set in onCreate after the parent's setup,
 * and initialises the crash handler with the application context.
 */
package com.britevel.rxt.mobileapp;

import com.britevel.rxt.mobileapp.utils.CrashHandler;

import io.dcloud.application.DCloudApplication;

public class RXTApplication extends DCloudApplication {
    static RXTApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance(getApplicationContext());
    }

    public static RXTApplication getInstance() {
        return instance;
    }
}
