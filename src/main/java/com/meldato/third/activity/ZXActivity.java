/*
 * A Cocos2d-x activity that connects its lifecycle to ZXSdk and runs a phone-state permission step
 * at startup. onCreate calls ZXSdk.onCreate and lets content use the display cutout on Android P
 * and later. On API 23 to 28 it then requests READ_PHONE_STATE from a background thread. On other
 * versions it calls permissionFinish at once. permissionFinish ends in ZXSdk.onPermissionRequsted,
 * either directly when every permission is already held or, after the system dialog, queued onto
 * the GL thread. Each lifecycle callback calls super and then the matching ZXSdk method.
 */
package com.meldato.third.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.ZXSdk;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZXActivity extends Cocos2dxActivity {

    /**
     * Runs on different threads depending on the path: the background thread when nothing needs
     * requesting, the GL thread after a permission result, the UI thread on other API levels.
     */
    public void permissionFinish() {
        Log.i("ZXActivity", "ZXActivity:permissionFinish, call ZXSdk.onPermissionRequested");
        ZXSdk.onPermissionRequsted();
    }

    /**
     * Overloads Activity.requestPermissions(String[], int); outside API 23 to 28 it does nothing,
     * not even permissionFinish.
     */
    public void requestPermissions(final String[] permissions) {
        Log.i("ZXActivity", "ZXActivity:requestPermissions");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            List<String> permissionList = new ArrayList<>();
            for (final String p : permissions) {
                // Only permissions not yet granted are requested; if READ_PHONE_STATE is already
                // granted the list is empty and permissionFinish runs right away.
                if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(p);
                }
            }

            if (permissionList.isEmpty()) {
                permissionFinish();
            } else {
                // Request code 0; onRequestPermissionsResult does not check the code.
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 0);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                            final int[] grantResults) {

        // Grant results are not examined, so a denial also leads to permissionFinish.
        Log.i("ZXActivity", "ZXActivity:onRequestPermissionsResult, requestCode = "+requestCode);

        // call permissionFinish inside GLThread
        this.getGLSurfaceView().queueEvent(new Runnable() {
            @Override
            public void run() {
                permissionFinish();
            }
        });
        Log.i("ZXActivity", "ZXActivity:this.hasWindowFocus: "+this.hasWindowFocus());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        ZXSdk.onCreate(this);

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 设置使用刘海区
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the cutout area along the short screen edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
    	}

        Log.i("ZXSdk", "ZXSdkThirdManager.onActivity, package name: "+this.getPackageName());
        // The same API range as in requestPermissions, so the else branch covers versions where
        // requestPermissions would do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            final String[] permissions = {
                    Manifest.permission.READ_PHONE_STATE
            };
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The request is made off the UI thread after 100 ms; if the sleep is
                        // interrupted, the catch skips the request, and permissionFinish is not
                        // reached.
                        Thread.sleep(100);
                        requestPermissions(permissions);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            permissionFinish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZXSdk.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZXSdk.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZXSdk.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZXSdk.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZXSdk.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZXSdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        this.setIntent(intent);

        ZXSdk.onNewIntent(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PlatformUtils.onActivityResult is called here only when ZXSdk reports the result as
        // handled; super.onActivityResult is never called.
        if(ZXSdk.onActivityResult(requestCode,resultCode, data)) {
            PlatformUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

}
