/*
 * Shows a web page in a full-screen dialog and lets the page's script call into the app. JsBridge
 * is bound to the WebView under "zxsdk", and its share method hands the parsed JSON to
 * ThirdManager.onShareWebview on the UI thread. javaTojs sends script the other way by loading a
 * javascript: URL into the same WebView.
 */
package com.meldato.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldato.third.ThirdManager;

import org.json.JSONObject;

/**
 * Full-screen dialog with a WebView (JavaScript on) that loads the given url. The page reaches the
 * platform through the "zxsdk" JavaScript interface.
 */
public class WebviewDialog extends Dialog {

    private static final String TAG = "WebviewDialog";
    private WebView mWebView;

    public WebviewDialog(Context context, String url) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JsBridge(), "zxsdk");
        setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Loading starts in the constructor, before the dialog is shown.
        mWebView.loadUrl(url);
    }

    /**
     * Without animation the dialog shows and hides at once.
     */
    public void enableAnimation(boolean enable) {
        Window window = getWindow();
        // Passing true leaves the window's animations as they are; only false clears them.
        if (window != null && !enable) {
            window.setWindowAnimations(0);
        }
    }

    /**
     * Runs a "javascript:..." call in the page.
     */
    public void javaTojs(String js) {
        mWebView.loadUrl(js);
    }

    private class JsBridge {
        /**
         * The page asks for a share: shareJson is the share JSON (title, content, url, ...).
         */
        @JavascriptInterface
        public void share(final String shareJson) {
            // JavascriptInterface methods are called on a WebView background thread, so the work
            // is posted to the view's UI thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ThirdManager.onShareWebview(new JSONObject(shareJson));
                    } catch (Exception e) {
                        ZLog.e(TAG, "share json error: " + shareJson);
                    }
                }
            });
        }
    }
}
