/*
 * Stand-in for the Facebook SDK's access token: the current one is set by a successful login
 * and cleared by logOut.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // The token is held only in memory here, while the SDK also saves it to its cache.
        sCurrent = token;
    }
}
