/*
 * The game's start, played in Robolectric (the app's Android host) as the README's start command:
 * the Application from the manifest, ZXActivity opened with a launch URL on a device that has an
 * ANDROID_ID, then the game's first calls. Game prints what the game received.
 */
package com.meldato.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.meldato.platform.Gamejni;
import com.meldato.third.activity.ZXActivity;
import com.meldato.third.jni.ThirdJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "5f2b9c1d7a3e4b60");
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("zxgame://open?cmd=joinRoom&param=8801"));
        launch.setClass(app, ZXActivity.class);
        ActivityController<ZXActivity> controller = Robolectric.buildActivity(ZXActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("game -> onG2PEventJNI 0 = " + ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_INTO_LOGIN, ""));
        for (int n : new int[]{5, 6, 7, 8, 10, 11, 13, 14}) {
            System.out.println("game -> getValueForEvent " + n + " = " + Gamejni.getValueForEvent(n));
        }
        System.out.println("game -> getValueForEvent 14 again = " + Gamejni.getValueForEvent(14));

        Gamejni.onEvent(Gamejni.eventType.on_copyToClipboard, "hello");
        Gamejni.onEvent(Gamejni.eventType.on_getPasteBoard, "");
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop().destroy();
        System.out.println("game received " + Game.calls().size() + " calls");
    }
}
