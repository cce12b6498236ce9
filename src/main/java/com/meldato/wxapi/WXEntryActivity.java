/*
 * Passes each Intent that WeChat delivers to WechatHandle and finishes at once, so no screen is
 * ever shown.
 */
package com.meldato.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * WeChat starts this activity with its login or share answer.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatHandle.getInstance().handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        WechatHandle.getInstance().handleIntent(intent);
        finish();
    }
}
