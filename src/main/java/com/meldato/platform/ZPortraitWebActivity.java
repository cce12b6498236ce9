/*
 * Shows a URL in a WebviewDialog over an otherwise empty activity. When the dialog is dismissed,
 * the activity finishes and tells native code through onEventCallBack, with on_openWebviewVertical
 * and the JSON {"cmd":0}. The URL travels through the static mUrl, so startActivity must set it
 * before the activity starts. A later call overwrites it for any instance that has not started
 * yet.
 */
package com.meldato.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.meldato.util.WebviewDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZPortraitWebActivity extends Activity {

    private static String mUrl;
    private WebviewDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page is shown once; coming back to the activity keeps it.
        if (mDialog != null)
            return;

        WebviewDialog dialog = new WebviewDialog(this, mUrl);
        dialog.enableAnimation(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ZPortraitWebActivity.this.finish();
                try {
                    JSONObject root = new JSONObject();
                    root.put(ZStartParam.ParamKeys.METHOD, 0);
                    Gamejni.onEventCallBack(Gamejni.eventType.on_openWebviewVertical, root.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
        // Stored only after show(), and the early return at the top of onStart depends on it being
        // set.
        mDialog = dialog;

    }

    public static void startActivity(Activity context, String url) {
        mUrl = url;
        context.startActivity(new Intent(context, ZPortraitWebActivity.class));
    }

}
