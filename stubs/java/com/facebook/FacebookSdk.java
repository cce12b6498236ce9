/*
 * Stand-in for the Facebook SDK (com.facebook, a sign-in service): login is a request for result
 * (LoginManager) whose answer CallbackManager turns into the registered callback. No server.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
