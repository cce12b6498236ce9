/*
 * Drives in-game web pages through Gamejni.onEvent, the path the game uses, and checks the shown
 * dialogs and the calls the game gets back. Opening a page shows a WebviewDialog. Replacing,
 * closing or dismissing a page is reported to the game through onEventCallBack, with code 10 for
 * the dialog page and 14 for the portrait activity. Each test calls launch() first so a host
 * activity exists.
 */
package com.meldato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.meldato.AppTestBase;
import com.meldato.platform.Gamejni;
import com.meldato.platform.ZPortraitWebActivity;
import com.meldato.third.ThirdListener;
import com.meldato.third.ThirdManager;
import com.meldato.third.WechatShareDelegate;
import com.meldato.third.ZXSdk;
import com.meldato.third.activity.ZShareChrooser;
import com.meldato.third.jni.ThirdJNI;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WebviewTest extends AppTestBase {

    /**
     * Finds the page's WebView by searching the dialog's view tree.
     */
    static WebView webViewOf(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void pageOpensTakesJsCallsAndEveryCloseIsReported() throws Exception {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_openWebview, "https://example.com/a.html");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first instanceof WebviewDialog && first.isShowing());
        assertEquals("https://example.com/a.html", shadowOf(webViewOf(first)).getLastLoadedUrl());

        // A second open replaces the first dialog, and the closed first page is reported with cmd
        // 0.
        Gamejni.onEvent(Gamejni.eventType.on_openWebview, "https://example.com/b.html");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(!first.isShowing() && second.isShowing());
        assertEquals(0, new JSONObject(await("onEventCallBack", 10, 1000).data).getInt("cmd"));

        // The text is passed inside single quotes, so an apostrophe is escaped with a backslash
        // and double quotes pass unchanged.
        Gamejni.onEvent(Gamejni.eventType.on_jsFuncCallback, "it's \"on\"");
        assertEquals("javascript:platformToJsFunction('it\\'s \"on\"');", shadowOf(webViewOf(second)).getLastLoadedUrl());

        Gamejni.onEvent(Gamejni.eventType.on_closeWebview, "");
        idle();
        assertTrue(!second.isShowing());
        // Two code-10 calls in all: one for the replaced page and one for this close.
        assertEquals(2, received("onEventCallBack", 10).size());
    }

    @Test
    public void portraitPageFinishesItsActivityWhenClosed() throws Exception {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_openWebviewVertical, "https://example.com/rules.html");
        // The portrait page runs in its own ZPortraitWebActivity, which the test builds from the
        // intent the library started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZPortraitWebActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ZPortraitWebActivity> portrait = Robolectric.buildActivity(ZPortraitWebActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/rules.html", shadowOf(webViewOf(dialog)).getLastLoadedUrl());
        int shown = ShadowDialog.getShownDialogs().size();
        // A full pause-to-resume cycle must not show the dialog again.
        portrait.pause().stop().restart().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Dismissing the dialog finishes the activity and reports code 14 to the game.
        dialog.dismiss();
        idle();
        assertTrue(portrait.get().isFinishing());
        assertEquals(0, new JSONObject(await("onEventCallBack", 14, 1000).data).getInt("cmd"));
    }

    @Test
    public void pageShareGoesThroughTheCachedShareList() throws Exception {
        ZXSdk.onApplication(app, new ThirdListener() {
            @Override
            public void registerDelegate() {
                ThirdManager.addDelegate(new WechatShareDelegate());
            }
        });
        launch();
        // G2P_INTO_LOGIN is sent first so the share list exists before the page asks to share.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_INTO_LOGIN, "");
        Gamejni.onEvent(Gamejni.eventType.on_openWebview, "https://example.com/share.html");
        WebView page = webViewOf(ShadowDialog.getLatestDialog());

        // The page's JavaScript bridge is registered as zxsdk; its share, given no shareList, must
        // still open the chooser.
        Object bridge = shadowOf(page).getJavascriptInterface("zxsdk");
        Method share = bridge.getClass().getMethod("share", String.class);
        share.setAccessible(true);
        share.invoke(bridge, "{\"mode\":\"url\",\"title\":\"来玩\",\"content\":\"一起\",\"url\":\"https://example.com\"}");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ZShareChrooser);
    }
}
