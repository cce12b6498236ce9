/*
 * Wechat login delegate that caches a refresh token and its issue time in private
 * SharedPreferences. When login is requested within the validity window, it reuses the cached
 * token instead of opening Wechat; otherwise it starts a fresh Wechat login. Bind results store or
 * clear the token, and a failed login or a logout clears it. onActivity must run first, because it
 * loads the cache and saving needs the activity.
 */
package com.meldato.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.meldato.wxapi.WechatHandle;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatLoginDelegate extends ThirdDelegate implements ThirdLoginInterface {
	public String Tag = "WechatLogin::";
	
	private Activity mActivity =null;
	private String mAppid =null;

	/**
	 * Validity window in seconds, compared with the whole-second age of the saved login time.
	 */
	private static final long EXPIRES_IN = 2505600;

	private final String PRE_FILE = "wechat_login_info";
	private long mWechatLoginTime =0;
	private String mWechatRefresh_token =null;



	@Override
	public void onActivity(Activity activity) {
		mActivity=activity;

		// The login-specific id wins, and the shared appid key is the fallback when it is null or
		// empty.
		mAppid=getConfigValue("loginAppid");
		if(mAppid==null|| mAppid.isEmpty())
			mAppid=getConfigValue("appid");

		loadLoginInfo(mActivity);
	}

	@Override
	public void onThirdLogin(LoginInfo data) {
		// For example, a token saved with login time T is reused while now minus T is at most
		// 2505600 seconds, which is 29 days; after that, or when there is no token, a new Wechat
		// login starts.
		if(mWechatRefresh_token !=null && (System.currentTimeMillis()/1000-mWechatLoginTime)<=EXPIRES_IN){
			data.loginSuccessByToken(mWechatRefresh_token);
		}else{
			// Reset so that the next saveLoginInfo stamps the time of this new login.
			mWechatLoginTime =0;
			WechatHandle.getInstance().initWechat(mActivity,mAppid);
			WechatHandle.getInstance().loginWithWechat(data);
		}
	}

	@Override
	public void onBindResult(JSONObject jsoData) {
		try {
			// A missing result reads as -1 and clears the cache. A success without ext object
			// refresh_token throws and leaves the cache untouched.
			int result = jsoData.optInt(ThirdManager.JsonKey.RESULT, -1);
			if(result == 0){
				saveLoginInfo(jsoData.getJSONObject(ThirdManager.JsonKey.EXT_OBJ).getString("refresh_token"));
			}else{
				saveLoginInfo(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onLoginResult(boolean success, int errorCode) {
		if(!success) {
			saveLoginInfo(null);//登录失败，清理本地refresh_token
		}
		return false;
	}


	@Override
	public void onLogout() {
		saveLoginInfo(null);
	}

	/**
	 * The time is stamped only when it is zero, so re-saving a token keeps the original login time
	 * and does not extend the window. A null token clears both fields and writes zero and null.
	 */
	private void saveLoginInfo(String refresh_token) {
		if(mWechatLoginTime ==0)
			mWechatLoginTime =System.currentTimeMillis()/1000;
		mWechatRefresh_token =refresh_token;
		if(refresh_token==null) {
			mWechatLoginTime=0;
			mWechatRefresh_token =null;
		}

		SharedPreferences spChecker = mActivity.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spChecker.edit();
		editor.putLong("lastLoginTime", mWechatLoginTime);
		editor.putString("refresh_token", refresh_token);
		editor.commit();
	}

	private void loadLoginInfo(Activity activity) {
		SharedPreferences spChecker = activity.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
		mWechatLoginTime = spChecker.getLong("lastLoginTime", 0);
		mWechatRefresh_token = spChecker.getString("refresh_token", null);
	}



	@Override
	public String getSDKName() {
		return "wechat";
	}
	@Override
	public String getSDKVersion() {
		return "1.3.5";
	}
	@Override
	public ThirdPayInterface initPayDelegate() {
		return null;
	}
	@Override
	public ThirdLoginInterface initLoginDelegate() {
		return this;
	}

    @Override
    public String getLoginBtnImg() {
        return "btn_weixin.png";
    }
}
