/*
 * Checks WeChat login, pay and share end to end. The game's G2P events go in through ThirdJNI, the
 * delegates registered in gameWithWechat send requests that the tests read from WXAPIFactory.SENT,
 * and answer() plays WeChat's reply by starting the matching entry activity. Results reach the
 * game as onP2GEventJNI calls carrying a P2G code and JSON text, which g2p or lastP2G read back.
 * Results that depend on WeChat arrive only after answer(), so tests send, then answer, then wait.
 */
package com.meldato.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldato.AppTestBase;
import com.meldato.third.ThirdListener;
import com.meldato.third.ThirdManager;
import com.meldato.third.WechatLoginDelegate;
import com.meldato.third.WechatPayDelegate;
import com.meldato.third.WechatShareDelegate;
import com.meldato.third.ZXSdk;
import com.meldato.third.activity.ZShareChrooser;
import com.meldato.third.jni.ThirdJNI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WechatTest extends AppTestBase {

    @Before
    public void gameWithWechat() {
        ZXSdk.onApplication(app, new ThirdListener() {
            @Override
            public void registerDelegate() {
                ThirdManager.addDelegate(new WechatLoginDelegate());
                ThirdManager.addDelegate(new WechatPayDelegate());
                ThirdManager.addDelegate(new WechatShareDelegate());
            }
        });
        WXAPIFactory.SENT.clear();
        launch();
    }

    /**
     * Gives the newest request sent; it throws if none was sent.
     */
    private static BaseReq lastSent() {
        return WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    /** Plays the WeChat app: it starts the entry activity with its answer. */
    private void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The answer travels as extras on the entry activity's intent; create() is enough for the
        // entry to read them, and idle() lets posted work run.
        resp.toBundle(bundle);
        Robolectric.buildActivity(entry, new Intent(app, entry).putExtras(bundle)).create();
        idle();
    }

    private JSONObject g2p(int event, String json, int p2g) throws Exception {
        // Calls with this code are counted first, so a result is returned only if this event
        // caused a new one; otherwise null, as when the result waits for WeChat.
        int before = received("onP2GEventJNI", p2g).size();
        ThirdJNI.onG2PEventJNI(event, json);
        idle();
        List<?> after = received("onP2GEventJNI", p2g);
        return after.size() > before ? new JSONObject(received("onP2GEventJNI", p2g).get(after.size() - 1).data) : null;
    }

    private JSONObject lastP2G(int code) throws Exception {
        // Waits up to 1000 for the call with this code and parses its text.
        return new JSONObject(await("onP2GEventJNI", code, 1000).data);
    }

    @Test
    public void loginSendsAnAuthRequestAndTheAnswerCompletesIt() throws Exception {
        g2p(ThirdJNI.G2P_THIRD_LOGIN, "{\"sdkName\":\"wechat\"}", ThirdJNI.P2G_LOGIN_RESULT);
        // The app ID registered with WeChat is the wechat appid from the SDK config.
        assertEquals("wx0000000000000000", WXAPIFactory.registeredAppId);
        assertTrue(lastSent() instanceof SendAuth.Req);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "AUTH-CODE-1";
        // A successful SendAuth answer gives result 0 with the auth code as sdkToken; a user
        // cancel, below, gives result 1.
        answer(WXEntryActivity.class, ok);
        JSONObject result = lastP2G(ThirdJNI.P2G_LOGIN_RESULT);
        assertEquals(0, result.getInt("result"));
        assertEquals("AUTH-CODE-1", result.getString("sdkToken"));

        g2p(ThirdJNI.G2P_THIRD_LOGIN, "{\"sdkName\":\"wechat\"}", ThirdJNI.P2G_LOGIN_RESULT);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXEntryActivity.class, cancel);
        assertEquals(1, lastP2G(ThirdJNI.P2G_LOGIN_RESULT).getInt("result"));
    }

    @Test
    public void boundRefreshTokenIsReusedUntilLogoutOrAFailedLogin() throws Exception {
        // A bind result carrying refresh_token RT-1 makes the next wechat login answer at once
        // with that token and send nothing to WeChat.
        String bind = "{\"sdkName\":\"wechat\",\"result\":0,\"extObj\":{\"refresh_token\":\"RT-1\"}}";
        g2p(ThirdJNI.G2P_BIND_RESULT, bind, ThirdJNI.P2G_LOGIN_RESULT);
        JSONObject at = g2p(ThirdJNI.G2P_THIRD_LOGIN, "{\"sdkName\":\"wechat\"}", ThirdJNI.P2G_LOGIN_RESULT);
        assertEquals("RT-1", at.getString("sdkToken"));
        assertTrue(WXAPIFactory.SENT.isEmpty());

        // After logout the token is gone, and the next login sends an auth request.
        g2p(ThirdJNI.G2P_LOGOUT, "{}", ThirdJNI.P2G_LOGIN_RESULT);
        g2p(ThirdJNI.G2P_THIRD_LOGIN, "{\"sdkName\":\"wechat\"}", ThirdJNI.P2G_LOGIN_RESULT);
        assertEquals(1, WXAPIFactory.SENT.size());

        g2p(ThirdJNI.G2P_BIND_RESULT, bind, ThirdJNI.P2G_LOGIN_RESULT);
        // A G2P_LOGIN_RESULT event also drops the token, so the login after it sends a second
        // request.
        g2p(ThirdJNI.G2P_LOGIN_RESULT, "{\"result\":0}", ThirdJNI.P2G_LOGIN_RESULT);
        g2p(ThirdJNI.G2P_THIRD_LOGIN, "{\"sdkName\":\"wechat\"}", ThirdJNI.P2G_LOGIN_RESULT);
        assertEquals(2, WXAPIFactory.SENT.size());
    }

    @Test
    public void payRequestCarriesTheOrderAndTheAnswerCompletesIt() throws Exception {
        String pay = "{\"sdkName\":\"wechat\",\"payType\":\"2\",\"order\":{\"orderID\":\"W1\",\"appid\":\"wx0000000000000000\","
                + "\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}}";
        // Each order field is copied into the PayReq, and orderID is echoed in the pay result.
        g2p(ThirdJNI.G2P_PAY, pay, ThirdJNI.P2G_PAY_RESULT);
        PayReq req = (PayReq) lastSent();
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("1412000000", req.timeStamp);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
        // A fresh PayResp has errCode 0 and reads as success; ERR_USER_CANCEL below gives result
        // 1.
        answer(WXPayEntryActivity.class, new PayResp());
        JSONObject result = lastP2G(ThirdJNI.P2G_PAY_RESULT);
        assertEquals(0, result.getInt("result"));
        assertEquals("W1", result.getString("orderID"));

        g2p(ThirdJNI.G2P_PAY, pay, ThirdJNI.P2G_PAY_RESULT);
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(WXPayEntryActivity.class, cancel);
        assertEquals(1, lastP2G(ThirdJNI.P2G_PAY_RESULT).getInt("result"));
    }

    /**
     * Depth-first search for the view whose JSON tag names the target; a JSON tag without target
     * throws instead of being skipped.
     */
    private static View button(View v, String target) throws Exception {
        if (v.getTag() instanceof JSONObject && target.equals(((JSONObject) v.getTag()).getString("target"))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View b = button(((ViewGroup) v).getChildAt(i), target);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void chosenTargetGetsTheSharedPage() throws Exception {
        // G2P_INTO_LOGIN returns JSON whose share array is the list the game passes back in its
        // share request.
        JSONArray shareList = new JSONObject(ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_INTO_LOGIN, "")).getJSONArray("share");
        JSONObject share = new JSONObject().put("shareList", shareList).put("mode", "url").put("title", "来一局")
                .put("content", "房间 8801").put("url", "https://example.com/room/8801");
        g2p(ThirdJNI.G2P_SHARE, share.toString(), ThirdJNI.P2G_SHARE_RESULT);

        // With the full list the chooser opens; with one target, in the last test, the request
        // goes out without it.
        ZShareChrooser chooser = (ZShareChrooser) ShadowDialog.getLatestDialog();
        View decor = chooser.getWindow().getDecorView();
        assertTrue(button(decor, "friend") != null);
        View moments = button(decor, "moments");
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at 0,0 passed straight to onTouch is enough to pick the target.
        chooser.onTouch(moments, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();

        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSent();
        // moments maps to the timeline scene, and friend, in the next test, maps to the session
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("来一局", req.message.title);
        assertEquals("https://example.com/room/8801", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        JSONObject result = lastP2G(ThirdJNI.P2G_SHARE_RESULT);
        assertEquals(0, result.getInt("result"));
        // The share result names the chosen target.
        assertEquals("moments", result.getString("target"));
    }

    @Test
    public void singleTargetImageShare() throws Exception {
        File image = new File(app.getFilesDir(), "result.png");
        // The relative path to the project's icon resolves only when tests run from the module
        // folder.
        Files.write(image.toPath(), Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath()));
        JSONObject share = new JSONObject().put("shareList", new JSONArray().put(new JSONObject()
                .put("sdkName", "wechat").put("target", "friend"))).put("mode", "image").put("image", image.getPath());
        g2p(ThirdJNI.G2P_SHARE, share.toString(), ThirdJNI.P2G_SHARE_RESULT);

        SendMessageToWX.Req req = (SendMessageToWX.Req) lastSent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The image goes to WeChat by its file path.
        assertEquals(image.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        answer(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertEquals(0, lastP2G(ThirdJNI.P2G_SHARE_RESULT).getInt("result"));
    }
}
