/*
 * Registers only FacebookLoginDelegate through ZXSdk.onApplication before launching, then asks for
 * a Facebook login and answers the activity the SDK started with hand-built results. An access
 * token, an error extra and a cancel map to login results 0, 2 and 1 sent back to the game.
 */
package com.meldato.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.meldato.AppTestBase;
import com.meldato.game.Game;
import com.meldato.third.jni.ThirdJNI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookLoginTest extends AppTestBase {

    @Before
    public void gameWithFacebook() {
        // The listener's registerDelegate adds the Facebook delegate; this setup does that before
        // launch().
        ZXSdk.onApplication(app, new ThirdListener() {
            @Override
            public void registerDelegate() {
                ThirdManager.addDelegate(new FacebookLoginDelegate());
            }
        });
        launch();
    }

    /** The game asks for a Facebook login; the login request the SDK started is returned. */
    private ShadowActivity.IntentForResult login() {
        // The sdkName field selects the Facebook delegate; idle() runs posted work so the login
        // activity has been started before it is fetched.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_THIRD_LOGIN, "{\"sdkName\":\"facebook\"}");
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void tokenAnswerLogsTheGameInAndTheSdkOut() throws Exception {
        ShadowActivity.IntentForResult request = login();
        // An access_token extra counts as success: the token comes back unchanged as sdkToken, and
        // no current AccessToken may remain afterwards.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "EAAB-token-1"));
        JSONObject result = new JSONObject(await("onP2GEventJNI", ThirdJNI.P2G_LOGIN_RESULT, 1000).data);
        assertEquals(0, result.getInt("result"));
        assertEquals("facebook", result.getString("sdkName"));
        assertEquals("EAAB-token-1", result.getString("sdkToken"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void errorFailsTheLoginAndCancelEndsIt() throws Exception {
        ShadowActivity.IntentForResult request = login();
        // RESULT_OK carrying an error extra still fails the login, with result 2 and the error
        // text inside msg.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("error", "net::ERR_TIMED_OUT"));
        JSONObject result = new JSONObject(await("onP2GEventJNI", ThirdJNI.P2G_LOGIN_RESULT, 1000).data);
        assertEquals(2, result.getInt("result"));
        assertTrue(result.getString("msg").contains("net::ERR_TIMED_OUT"));

        request = login();
        // Game.clear() drops the game calls recorded so far, leaving the cancel result below as
        // the only login result on record.
        Game.clear();
        // A cancel with null data gives result 1 and the loginCancel string.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        result = new JSONObject(await("onP2GEventJNI", ThirdJNI.P2G_LOGIN_RESULT, 1000).data);
        assertEquals(1, result.getInt("result"));
        assertEquals(app.getString(com.meldato.third.sdk.R.string.loginCancel), result.getString("msg"));
    }
}
