/*
 * Checks that ThirdConfigDelegate prefers values from its XML over ones added with put, and how
 * ThirdJNI routes exit, pay-extension, web-extension, login-result, logout and share events. A
 * RecordingDelegate registered mid-test shows how the answers change once a delegate exists and
 * that each event reaches it once, in order.
 */
package com.meldato.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldato.AppTestBase;
import com.meldato.third.jni.ThirdJNI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ThirdRoutingTest extends AppTestBase {

    /** A game's own SDK delegate that records what reaches it. */
    static class RecordingDelegate extends ThirdDelegate implements ThirdLoginInterface, ThirdPayInterface {
        /**
         * The test compares the whole list, so both the order and the count of calls matter.
         */
        final List<String> seen = new ArrayList<>();

        @Override public String getSDKName() { return "rec"; }
        @Override public String getSDKVersion() { return "1.0"; }
        @Override public void onActivity(android.app.Activity activity) { }
        @Override public void onThirdLogin(LoginInfo loginInfo) { }
        @Override public void onThirdPay(PayInfo data) { }
        @Override public boolean onLoginResult(boolean isSuccess, int loginAppID) {
            seen.add("loginResult " + isSuccess + " " + loginAppID);
            // Returns isSuccess unchanged, so the delegate accepts exactly the logins the game
            // reports as successful.
            return isSuccess;
        }
        @Override public void onLogout() { seen.add("logout"); }
        @Override public JSONObject getOrderExt() {
            try {
                // JSONObject.put declares a checked JSONException, hence the catch that returns
                // null.
                return new JSONObject().put("channel", "rec");
            } catch (Exception e) {
                return null;
            }
        }
        @Override public JSONArray getWebExt() { return new JSONArray().put("https://example.com/rec"); }
        /**
         * Returning true is what makes the exit query report thirdExit 1 once this delegate is
         * registered.
         */
        @Override public boolean onExiteGame() { return true; }
    }

    @Test
    public void configReadsTheXmlFirstThenPutJson() throws Exception {
        // onApplication loads the XML config before the JSON puts below.
        ThirdConfigDelegate config = new ThirdConfigDelegate();
        config.onApplication(app);
        config.put("wechat", new JSONObject().put("appid", "from-json").put("secret", 5));
        config.put("custom", new JSONObject().put("key", "v"));
        // The appid put as "from-json" is not returned, so the XML value wins for a key it holds;
        // the numeric secret comes back as the string "5".
        assertEquals("wx0000000000000000", config.getString("wechat", "appid"));
        assertEquals("5", config.getString("wechat", "secret"));
        assertEquals("v", config.getString("custom", "key"));
        // A missing key in a known section and a missing section both give null.
        assertNull(config.getString("custom", "absent"));
        assertNull(config.getString("absent", "key"));
    }

    @Test
    public void exitPayExtWebExtLoginResultAndLogoutRouting() throws Exception {
        launch();
        // With no RecordingDelegate yet, exit reports 0, the pay extension for google is null and
        // the web extension is an empty string.
        assertEquals(0, new JSONObject(ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_EXITE_GAME, "")).getInt("thirdExit"));
        assertNull(ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_PAY_EXT, "{\"sdkName\":\"google\"}"));
        assertEquals("", ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_WEB_EXT, ""));

        RecordingDelegate rec = new RecordingDelegate();
        ThirdManager.addDelegate(rec);
        // Registering the same delegate twice must not double the dispatch: the expected list
        // below has each call once.
        ThirdManager.addDelegate(rec);
        assertEquals(1, new JSONObject(ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_EXITE_GAME, "")).getInt("thirdExit"));
        assertEquals("{\"channel\":\"rec\"}", ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_PAY_EXT, "{\"sdkName\":\"rec\"}"));
        // An sdkName that matches no delegate gives an empty string rather than null.
        assertEquals("", ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_PAY_EXT, "{\"sdkName\":\"other\"}"));
        // org.json escapes '/' as "\/", hence the escaped URL in the expected array.
        assertEquals("[\"https:\\/\\/example.com\\/rec\"]", ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_WEB_EXT, ""));

        // A result of 1 with userID 42 becomes onLoginResult(true, 42); a result of 0 with no
        // userID becomes (false, 0).
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_LOGIN_RESULT, "{\"result\":1,\"userID\":42}");
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_LOGIN_RESULT, "{\"result\":0}");
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_LOGOUT, "");
        // idle() runs anything posted to the main looper before the recorded calls are compared.
        idle();
        List<String> expected = new ArrayList<>();
        expected.add("loginResult true 42");
        expected.add("loginResult false 0");
        expected.add("logout");
        assertEquals(expected, rec.seen);
    }

    @Test
    public void shareWithAnEmptyListDoesNothing() {
        launch();
        // An empty shareList must open no dialog and send no share result.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, "{\"shareList\":[],\"title\":\"video\",\"content\":\"x\"}");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(received("onP2GEventJNI", ThirdJNI.P2G_SHARE_RESULT).isEmpty());
    }
}
