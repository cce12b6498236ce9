/*
 * Package-private contract for an SDK integration: its name and version, Android lifecycle
 * callbacks, and factories for optional pay and login delegates. ThirdDelegate supplies defaults
 * for every method except getSDKName, getSDKVersion and onActivity, which each concrete
 * integration provides.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

interface ThirdInterface {

    String getSDKName();

    String getSDKVersion();

    ///////////////////////////////////////////////////////////////////////////////
    void onResume(Activity activity);
    void onApplication(Application application);
    void onActivity(Activity activity);
    void onPause(Activity activity);
    void onRestart(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    void onNewIntent(Activity activity, Intent data);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    void onIntoLogin(Activity activity);
    void onStart(Activity activity);
    boolean onExiteGame();
    /*
     * 加载支付接口
     */
    ThirdPayInterface initPayDelegate();
    /*
     * 加载登录接口
     */
    ThirdLoginInterface initLoginDelegate();
}
