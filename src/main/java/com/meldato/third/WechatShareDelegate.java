/*
 * Plugs WeChat sharing into the third-party delegate framework. onActivity stores the activity and
 * resolves an app id from config, preferring "shareAppid" and falling back to "appid".
 * putShareInfo appends a friend entry and a moments entry to a chooser list; each carries sdkName
 * "wechat" and a target. onShare later reads the share JSON's "mode" and hands url or image shares
 * to the WechatHandle singleton, initialised with the stored activity and app id, so it relies on
 * onActivity having run first. No login or pay delegate is offered.
 */
package com.meldato.third;

import android.app.Activity;
import android.graphics.Bitmap;

import com.meldato.util.DeviceInfo;
import com.meldato.util.Util;
import com.meldato.wxapi.WechatHandle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WechatShareDelegate extends ThirdDelegate implements ThirdShareInterface {

    /**
     * Target values placed in each chooser entry; the chooser copies the chosen one into the share
     * JSON's "target" key, which onShare reads back.
     */
    public static final String MOMENTS = "moments";
    public static final String FEREND = "friend";

    /**
     * Both stay null until onActivity runs.
     */
    private Activity mActivity = null;
    private String mAppid = null;
    public String Tag = "WechatShare::";

    @Override
    public void onActivity(Activity activity) {
        mActivity = activity;

        mAppid = getConfigValue( "shareAppid");

        // An absent or empty "shareAppid" falls back to "appid"; if that is also missing, mAppid
        // keeps whatever getConfigValue returned.
        if(mAppid == null || mAppid.isEmpty()) {
            mAppid = getConfigValue( "appid");
        }
    }

    @Override
    public String getSDKName() {
        return "wechat";
    }

    @Override
    public String getSDKVersion() {
        return "1.3.5";
    }

    /**
     * Fixed at true, so the guard in putShareInfo always passes.
     */
    @Override
    public boolean isShareDis() {
        return true;
    }

    @Override
    public ThirdLoginInterface initLoginDelegate() {
        // A null delegate means this SDK provides no login.
        return null;
    }

    @Override
    public ThirdPayInterface initPayDelegate() {
        return null;
    }

    @Override
    public boolean onShare(ShareInfo shareInfo) {
        try {
            // WechatHandle is initialised on every share, before any key is read from the JSON.
            WechatHandle.getInstance().initWechat(mActivity, mAppid);

            // getString throws JSONException for a missing key, which ends the share in the catch
            // below.
            String mode = shareInfo.shareJson.getString("mode");
            if(mode.equals("url")) {
                String title = shareInfo.shareJson.getString("title");
                String content = shareInfo.shareJson.getString("content");
                String url = shareInfo.shareJson.getString("url");
                String target = shareInfo.shareJson.getString("target");

                Bitmap bmp = null;
                // "icon" is optional; without it the app's own icon is used as the thumbnail.
                if(shareInfo.shareJson.has("icon")) {
                    String iconPath = shareInfo.shareJson.getString("icon");
                    bmp = Util.getBitmap(mActivity, iconPath);
                } else {
                    bmp = DeviceInfo.getAppIcon();
                }

                WechatHandle.getInstance().shareUrl(shareInfo, title, content, url, bmp, target);
            } else if(mode.equals("image")) {
                String target = shareInfo.shareJson.getString("target");
                String image = shareInfo.shareJson.getString("image");
                WechatHandle.getInstance().shareImage(shareInfo, image, target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns true whether or not a share was started, including after a JSON error or an
        // unknown mode.
        return true;
    }

    @Override
    public void putShareInfo(JSONArray shareInfoList) {
        if(!isShareDis()) {
            return;
        }

        try {
            // The friend entry goes in before the moments entry, so the chooser shows its button
            // first.
            JSONObject wechatFriend = new JSONObject();
            wechatFriend.put("sdkName", getSDKName());
            wechatFriend.put("target", FEREND);
            wechatFriend.put("icon", "sdk_ui/share_wechat_friend.png");
            wechatFriend.put("name", "微信好友");
            shareInfoList.put(wechatFriend);

            JSONObject wechatMoments = new JSONObject();
            wechatMoments.put("sdkName", getSDKName());
            wechatMoments.put("target", MOMENTS);
            wechatMoments.put("icon", "sdk_ui/share_wechat_moments.png");
            wechatMoments.put("name", "微信朋友圈");
            shareInfoList.put(wechatMoments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
