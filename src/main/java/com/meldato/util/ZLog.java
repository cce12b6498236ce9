/*
 * Sends error, warning and info lines both to android.util.Log and to WriteLog2's file, unless
 * setCloseLog(true) has turned logging off.
 */
package com.meldato.util;

import android.util.Log;

/**
 * Log wrapper: lines go to android.util.Log while logging is on, and also to WriteLog2's file
 * once it has been started.
 */
public class ZLog {

    /**
     * Static and shared by every caller. When true, nothing reaches either the system log or the
     * file.
     */
    private static boolean mCloseLog = false;

    public static void setCloseLog(boolean closeLog) {
        mCloseLog = closeLog;
    }

    public static void e(String tag, String msg) {
        if (mCloseLog) return;
        Log.e(tag, msg);
        WriteLog2.getInstance().write("E", tag, msg);
    }

    public static void w(String tag, String msg) {
        if (mCloseLog) return;
        Log.w(tag, msg);
        WriteLog2.getInstance().write("W", tag, msg);
    }

    public static void i(String tag, String msg) {
        if (mCloseLog) return;
        Log.i(tag, msg);
        WriteLog2.getInstance().write("I", tag, msg);
    }
}
