/*
 * Stand-in for the cocos2d-x engine's helper: the writable path is the activity's files folder,
 * known once the engine's activity has been created (null before, as in the engine).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static String sFileDirectory = null;

    static void init(Activity activity) {
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sFileDirectory;
    }
}
