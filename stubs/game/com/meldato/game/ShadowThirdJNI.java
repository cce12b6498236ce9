/*
 * Stand-in for the game's native side of com.meldato.third.jni.ThirdJNI: a Robolectric shadow
 * that hands each P2G call to Game.
 */
package com.meldato.game;

import com.meldato.third.jni.ThirdJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ThirdJNI.class)
public class ShadowThirdJNI {

    @Implementation
    protected static void onP2GEventJNI(int eventcode, String content) {
        Game.received("onP2GEventJNI", eventcode, content);
    }
}
