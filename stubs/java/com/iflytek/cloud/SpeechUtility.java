/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a speech-to-text service; not served by
 * any registry): see SpeechRecognizer.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
