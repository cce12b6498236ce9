/*
 * Stand-in for the game (the cocos2d-x side, native code that is not here): it records each call
 * the library makes to the game's native methods, in order, and prints one line per call, e.g.
 * "game <- onEventCallBack 5 hello". The calls arrive through ShadowGamejni and ShadowThirdJNI.
 */
package com.meldato.game;

import java.util.ArrayList;
import java.util.List;

public class Game {

    /** One call the game received: the native method's name, its code and its text. */
    public static class Call {
        public final String method;
        public final int code;
        public final String data;

        Call(String method, int code, String data) {
            this.method = method;
            this.code = code;
            this.data = data;
        }

        @Override
        public String toString() {
            return method + " " + code + (data == null ? "" : " " + data);
        }
    }

    private static final List<Call> sCalls = new ArrayList<>();

    static void received(String method, int code, String data) {
        Call call = new Call(method, code, data);
        synchronized (sCalls) {
            sCalls.add(call);
        }
        System.out.println("game <- " + call);
    }

    /** What the game has received so far, oldest first. */
    public static List<Call> calls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    public static void clear() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }
}
