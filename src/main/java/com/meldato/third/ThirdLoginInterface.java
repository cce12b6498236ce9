/*
 * Hooks that a login delegate implements. ThirdDelegate calls them through its ...Dis methods and
 * falls back to defaults when no delegate exists.
 */
package com.meldato.third;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ThirdLoginInterface {

    /**
     * LoginInfo only ever reports 0, 1 or 2; RESULT_LOGOUT never comes from LoginInfo.
     */
    final class ThirdLoginResult{
        public static final int RESULT_SUCCESS  = 0;    //登录成功
        public static final int RESULT_CANCEL   = 1;    //取消登录
        public static final int RESULT_FAILED   = 2;    //登录失败
        public static final int RESULT_LOGOUT   = 3;    //登出
    }

    void onThirdLogin(final LoginInfo loginInfo);

    void onBindResult(final JSONObject jsRet);

    boolean onLoginResult(boolean isSuccess, int loginAppID);

    void onLogout();

    boolean isAutoLogin();

    boolean isShowLoginView();

    boolean isShowBindingPhone();

    String getLoginBtnImg();

    JSONArray getWebExt();

    String getSdkSubType();
}
