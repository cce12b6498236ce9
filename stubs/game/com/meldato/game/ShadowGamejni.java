/*
 * Stand-in for the game's native side of com.meldato.platform.Gamejni: a Robolectric shadow that
 * hands each call to Game.
 */
package com.meldato.game;

import com.meldato.platform.Gamejni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Gamejni.class)
public class ShadowGamejni {

    @Implementation
    protected static void onEventCallBack(int event, String data) {
        Game.received("onEventCallBack", event, data);
    }

    @Implementation
    protected static void updateVersion(int progress) {
        Game.received("updateVersion", progress, null);
    }

    @Implementation
    protected static void onNetworkState(int state, int type) {
        Game.received("onNetworkState", state, String.valueOf(type));
    }
}
