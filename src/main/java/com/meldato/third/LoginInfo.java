/*
 * Turns each login outcome into one call of the abstract loginComplete, which a subclass
 * implements to report it. Success passes uid, token and nickname, and the nickname lands in the
 * ext slot. Cancel and failure pass null ids together with a message.
 */
package com.meldato.third;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.sdk.R;

import org.json.JSONObject;

public abstract class LoginInfo {

    public final void loginSuccess(final String uid, final String token, final String nickname) {
        loginSuccess(uid, token, nickname, null);
    }
    public final void loginSuccess(final String uid, final String token, final String nickname, final JSONObject extInfos)
    {
        loginComplete(ThirdLoginInterface.ThirdLoginResult.RESULT_SUCCESS, uid, token, null, nickname, extInfos);
    }
    public final void loginSuccessByToken(final String token){
        // For example, loginSuccessByToken("t") becomes loginComplete(0, null, "t", null, null,
        // null).
        loginSuccess(null, token, null);
    }
    public final void loginSuccessByOpenID(final String openID){
        loginSuccess(openID, null, null);
    }

    public final void loginCancel() {
        loginComplete(ThirdLoginInterface.ThirdLoginResult.RESULT_CANCEL, null, null, PlatformUtils.getString(R.string.loginCancel), null, null);
    }
    public final void loginFailed(final String msg) {
        // A null or empty message is replaced with the same resource string that cancel uses.
        loginComplete(ThirdLoginInterface.ThirdLoginResult.RESULT_FAILED, null, null, msg==null||msg.isEmpty()?PlatformUtils.getString(R.string.loginCancel):msg, null, null);
    }
    /////////
    public JSONObject               reqJson    = null;     //请求json
    public LoginInfo(final JSONObject reqJson) { this.reqJson = reqJson; }
    public abstract void loginComplete(final int result, final String openID, final String token, final String msg, final String ext, final JSONObject loginExt);
}
