/*
 * Base for Robolectric tests that drive the app like a device. Each test starts with the game's
 * recorded calls cleared and a fixed ANDROID_ID. launch builds ZXActivity through its full
 * lifecycle, and await pumps the main looper until the game has received a given method and code.
 * After each test, reflection empties ThirdManager's static delegate list, which would otherwise
 * keep the registrations of the previous test's Application.
 */
package com.meldato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.meldato.game.Game;
import com.meldato.third.ThirdManager;
import com.meldato.third.activity.ZXActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a phone does (the Application from the manifest, then ZXActivity) and waits
 * for what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected ActivityController<ZXActivity> controller;
    protected ZXActivity activity;

    @Before
    public void setUpDevice() {
        // Clearing Game first keeps a test from seeing calls recorded by an earlier test.
        Game.clear();
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets device-value tests compare it exactly.
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The library's delegates are static: each test's Application registers its own. */
    @After
    public void forgetDelegates() throws Exception {
        delegates().clear();
    }

    /** ThirdManager's registered delegates. */
    protected static List<?> delegates() throws Exception {
        Field f = ThirdManager.class.getDeclaredField("mThirdDelegates");
        f.setAccessible(true);
        // The static field is read with a null receiver. Clearing the returned list empties the
        // live registry itself.
        return (List<?>) f.get(null);
    }

    /** The first view of this type in the tree under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The search is pre-order with children in index order, so the root wins if it matches;
        // otherwise the first match along that walk is returned. No match gives null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected ZXActivity launch() {
        return launch(null);
    }

    protected ZXActivity launch(String url) {
        Intent intent = new Intent(app, ZXActivity.class);
        if (url != null) {
            // With a URL, the launch Intent is a VIEW Intent carrying that data, like the one an
            // opened link would send.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        // setup drives create, start, resume and visible, so the activity is resumed when this
        // returns.
        controller = Robolectric.buildActivity(ZXActivity.class, intent).setup();
        activity = controller.get();
        // Idling runs anything the activity posted to the main looper during startup.
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<Game.Call> received(String method, int code) {
        List<Game.Call> out = new ArrayList<>();
        for (Game.Call c : Game.calls()) {
            if (c.method.equals(method) && c.code == code) out.add(c);
        }
        return out;
    }

    /** Runs the main looper until the game has received this call, or fails after timeoutMs. */
    protected static Game.Call await(String method, int code, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            List<Game.Call> calls = received(method, code);
            // When several matching calls have arrived, the newest one is returned.
            if (!calls.isEmpty()) return calls.get(calls.size() - 1);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not receive " + method + " " + code + "; it got " + Game.calls());
            }
            // The short sleep gives work on other threads time to progress between looper runs.
            sleep(20);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
