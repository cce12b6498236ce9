/*
 * Static entry points that the host application and activity call to drive the SDK. onApplication
 * runs at app start: it initialises JLibrary, lets an optional listener register delegates, makes
 * sure ThirdManager has a config delegate, then passes the application to that delegate and to
 * ThirdManager. onCreate initialises DeviceInfo first and then hands the activity to
 * PlatformUtils, ThirdManager and NetworkManager. The lifecycle methods forward each event to
 * ThirdManager and then PlatformUtils, printing rather than rethrowing any exception.
 * onActivityResult gives PlatformUtils the first chance to handle a result.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.meldato.platform.PlatformUtils;
import com.meldato.util.DeviceInfo;
import com.meldato.util.NetworkManager;

public class ZXSdk {

    public static void onDeviceInfo(Activity activity) {
        // The logs on either side make it possible to tell whether DeviceInfo.init returned.
        Log.i("ZXSdk", "ZXSdkbefore DeviceInfo.init");
        DeviceInfo.init(activity);
        Log.i("ZXSdk", "ZXSdkafter DeviceInfo.init");
    }

    public static void onPermissionRequsted() {
        // Called from ZXActivity.permissionFinish once the phone-state permission step ends.
        DeviceInfo.gainImeiAndOthers();
    }

    public static void onCreate(Activity activity) {

        // DeviceInfo is set up before the platform and third-party layers receive the activity.
        onDeviceInfo(activity);

        PlatformUtils.onCreate(activity);
        Log.i("ZXSdk", "ZXSdkPlatformUtils.onCreate");

        ThirdManager.onActivity(activity);
        Log.i("ZXSdk", "ZXSdkThirdManager.onActivity");

        NetworkManager.ListenSingalStrength(activity);
        Log.i("ZXSdk", "ZXSdkNetworkManager.ListenSingalStrength");
    }

    public final static boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // Returns true if either layer handled the result; ThirdManager only sees results that
        // PlatformUtils did not consume.
        if(PlatformUtils.onActivityResult(requestCode, resultCode, data)) {
            return true;
        }

        return ThirdManager.onActivityResult(requestCode, resultCode, data);
    }

    public final static void onApplication(Application application, ThirdListener listener) {
        Log.i("ZXSdk", "ZXSdk:onApplication");

        try {
            // A failure here is caught on its own, so delegate registration and config setup still
            // run.
            JLibrary.InitEntry(application.getApplicationContext());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(listener != null) {
                // The listener is optional and runs before the config delegate is checked, so it
                // can install its own.
                listener.registerDelegate();
            }

            ThirdConfigDelegate configDelegate = ThirdManager.getConfigDelegate();
            // An existing config delegate is kept; only a missing one is replaced with a default
            // ThirdConfigDelegate.
            if(configDelegate == null) {
                configDelegate = new ThirdConfigDelegate();
                ThirdManager.setConfigDelegate(configDelegate);
            }

            // The config delegate receives the application before ThirdManager does.
            configDelegate.onApplication(application);
            ThirdManager.onApplication(application);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Activity activity) {
        try {
            // Both calls share one try, so an exception from ThirdManager skips PlatformUtils for
            // this event; the other forwarders below behave the same way.
            ThirdManager.onPause(activity);
            PlatformUtils.onPause(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(Activity activity) {
        try {
            ThirdManager.onResume(activity);
            PlatformUtils.onResume(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStart(Activity activity) {
        try {
            ThirdManager.onStart(activity);
            PlatformUtils.onStart(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onStop(Activity activity) {
        try {
            ThirdManager.onStop(activity);
            PlatformUtils.onStop(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        try {
            ThirdManager.onNewIntent(activity, intent);
            PlatformUtils.onNewIntent(activity, intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRestart(Activity activity) {
        try {
            ThirdManager.onRestart(activity);
            PlatformUtils.onRestart(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onDestroy(Activity activity) {
        try {
            ThirdManager.onDestroy(activity);
            PlatformUtils.onDestroy(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
