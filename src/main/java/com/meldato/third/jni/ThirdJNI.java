/*
 * Bridges event codes and string payloads between Java and native code. onP2GEvent logs a payload
 * and hands it to the native method onP2GEventJNI. onG2PEventJNI passes an incoming code and
 * payload to ThirdManager.g2pEvent and returns its string reply.
 */
package com.meldato.third.jni;

import com.meldato.third.ThirdManager;
import com.meldato.util.ZLog;

public class ThirdJNI {

    /**
     * 通知第三方平台结果给游戏
     */
    //支付结果
    public static final int P2G_PAY_RESULT = 0;
    //登陆结果
    public static final int P2G_LOGIN_RESULT = 1;
    //第三方登出
    public static final int P2G_THIRD_LOGOUT = 2;
    //支付结果
    public static final int P2G_PAY_RESULT_EXT = 3;
    //分享结果
    public static final int P2G_SHARE_RESULT = 4;

    /**
     * 接收游戏信息接口  这里不要修改
     */
    public static final int G2P_INTO_LOGIN = 0; //进入登陆界面
    public static final int G2P_PAY = 1; //一键支付
    public static final int G2P_THIRD_LOGIN = 2;    //第三方登陆
    public static final int G2P_LOGIN_RESULT = 3; //登陆结果
    public static final int G2P_RELOGIN = 4;  //lua端重登
    public static final int G2P_LOGOUT = 5;   //lua端登出
    public static final int G2P_EXITE_GAME = 6;   //退出游戏
    public static final int G2P_SHARE = 7;    //分享
    public static final int G2P_PAY_EXT = 8;  //备用一键支付
    public static final int G2P_WEB_EXT = 9; // 对外网页// 扩展
    public static final int G2P_BIND_RESULT = 10; // 邦定结果

    /**
     * Logs the content before forwarding it, so a null content shows as "null" in the log; the
     * code and content reach the native side unchanged.
     */
    public static void onP2GEvent(int eventcode, String content) {
        ZLog.i("ThirdJNI", "onP2GEvent=" + content);
        onP2GEventJNI(eventcode, content);
    }

    public static String onG2PEventJNI(int eventcode, String content) {
        return ThirdManager.g2pEvent(eventcode, content);
    }

    /**
     * Implemented in native code; calling it before the library that provides it is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void onP2GEventJNI(int eventcode, String content);
}
