/*
 * Logs a user in through the Facebook SDK and passes the resulting access token to the given
 * LoginInfo. onActivity must run first, because it stores the Activity that auth launches the
 * login from and it initializes the SDK. onThirdLogin calls auth, which registers callbacks on a
 * new CallbackManager and starts the login. The host must then forward activity results to
 * onActivityResult so that the manager can fire onSuccess, onCancel or onError. No payment is
 * offered, because initPayDelegate returns null.
 */
package com.meldato.third;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginDelegate extends ThirdDelegate implements ThirdLoginInterface{
    public String                   Tag = "FacebookLogin::";
    private Activity mActivity          = null;
    private CallbackManager         mCallbackManager = null;
    //
    private static final long           EXPIRES_IN = 2505600L;   //29 day
    @Override
    public String getSDKName() {
        return "facebook";
    }
    @Override
    public String getSDKVersion() {
        return "1.3.5";
    }
    @Override
    public ThirdLoginInterface initLoginDelegate(){
        return this;
    }
    @Override
    public boolean onLoginResult(boolean isLoginSucc, int loginAppID) {
        return isLoginSucc;
    }
    @Override
    public void onActivity(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
    }
    @Override
    public void onThirdLogin(final LoginInfo loginInfo) {
        Log.e(Tag, "facebook onThirdLogin");
        auth(loginInfo);
    }

    @Override
    public ThirdPayInterface initPayDelegate() {
        return null;
    }

    private void auth(final LoginInfo loginInfo)
    {
        Log.e(Tag, "facebook auth: " + loginInfo.toString());
        // Each auth call creates a new manager that replaces the previous one, so onActivityResult
        // always forwards to the manager from the latest login attempt.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The token comes from the SDK's current access token and is passed on
                        // alone, so uid and nickname reach loginComplete as null. logOut then
                        // clears the SDK session.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        String token = accessToken.getToken();
                        loginInfo.loginSuccessByToken(token);
                        LoginManager.getInstance().logOut();
                        Log.e(Tag, "facebook auth, onSuccess");
                    }
                    @Override
                    public void onCancel() {
                        Log.e(Tag, "facebook auth, onCancel");
                        loginInfo.loginCancel();
                    }
                    @Override
                    public void onError(FacebookException error) {
                        Log.e(Tag, "facebook auth, onError: " + error.toString());
                        loginInfo.loginFailed(error.toString());
                    }
                });

        // Requests the public_profile and email read permissions from the Activity stored by
        // onActivity. The outcome arrives later through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList( "public_profile", "email" ));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        // Returns whether the callback manager consumed the result; the manager exists only after
        // auth has run.
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getLoginBtnImg() {
        return "btn_weixin.png";
    }

    @Override
    public void onBindResult(JSONObject bindResult) {
    }

    @Override
    public void onLogout() {
    }
}
