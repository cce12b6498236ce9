/*
 * Passes the Application and a new ZThirdManager to ZXSdk.onApplication at process start, before
 * any activity is created.
 */
package com.meldato.sdk;

import android.app.Application;

import com.meldato.third.ZXSdk;

/**
 * The game's Application: registers the third-party delegates and reads their config.
 */
public class ZXApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ZXSdk.onApplication(this, new ZThirdManager());
    }
}
