/*
 * Checks start-up behaviour as the game sees it. The tests cover the manifest Application's
 * delegates in the into-login config, launch URL parameters handed over once, the package name
 * value, and network broadcasts that reach the game only while the activity is resumed.
 */
package com.meldato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.meldato.game.Game;
import com.meldato.platform.Gamejni;
import com.meldato.sdk.ZXApplication;
import com.meldato.third.jni.ThirdJNI;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void appStartsWithItsDelegatesAndAnswersIntoLogin() throws Exception {
        assertTrue(app instanceof ZXApplication);
        launch();
        JSONObject config = new JSONObject(ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_INTO_LOGIN, ""));
        // The pay and share lists carry the sdkName of each registered delegate.
        assertEquals("google", config.getJSONArray("pay").getJSONObject(0).getString("sdkName"));
        assertEquals("admob", config.getJSONArray("share").getJSONObject(0).getString("sdkName"));
    }

    @Test
    public void launchUrlParametersAreGivenOnce() throws Exception {
        launch("zxgame://open?cmd=joinRoom&flag&empty=&param=8801");
        // Keys with no value (flag) or an empty value (empty=) are dropped, so four query parts
        // give a JSON object with two keys.
        assertEquals("{\"cmd\":\"joinRoom\",\"param\":\"8801\"}", Gamejni.getValueForEvent(14));
        // Reading value 14 consumes it, and a second read gives null.
        assertNull(Gamejni.getValueForEvent(14));

        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zxgame://open")));
        controller.pause().resume();
        // Resuming with a URL that has no query leaves value 14 empty.
        assertNull(Gamejni.getValueForEvent(14));
    }

    @Test
    public void packageNameIsValueFive() {
        launch();
        assertEquals("com.meldato.third.sdk", Gamejni.getValueForEvent(5));
    }

    @Test
    public void networkChangeReachesTheGameOnlyWhileResumed() {
        launch();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, await("onNetworkState", 1, 5000).code);

        controller.pause();
        Game.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The wait allows for any delay in delivery, so an empty list shows that the paused
        // activity did not forward the broadcast.
        sleep(2500);
        assertTrue(Game.calls().isEmpty());
    }
}
