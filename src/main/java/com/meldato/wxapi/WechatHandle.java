/*
 * Keeps one IWXAPI and at most one pending callback object per request kind. Each send stores its
 * LoginInfo, PayInfo or ShareInfo, and onResp takes that object back out and reports success,
 * cancel or failure to it. If sendReq refuses a request, the slot is cleared and failure is
 * reported at once. WeChat's answers arrive as Intents at the entry activities, which call
 * handleIntent, and the API routes them to onResp. initWechat must run before any send, because
 * every send calls mApi.
 */
package com.meldato.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldato.third.LoginInfo;
import com.meldato.third.PayInfo;
import com.meldato.third.ShareInfo;
import com.meldato.third.WechatShareDelegate;
import com.meldato.util.Util;
import com.meldato.util.ZLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends login, pay and share requests to WeChat and completes the pending LoginInfo, PayInfo or
 * ShareInfo when WeChat's answer comes back through WXEntryActivity or WXPayEntryActivity.
 */
public class WechatHandle implements IWXAPIEventHandler {

    private static final String TAG = "WechatHandle";
    /**
     * Thumbnails are scaled to 150 by 150 pixels before JPEG encoding.
     */
    private static final int THUMB_SIZE = 150;

    private static WechatHandle mInstance = null;

    private IWXAPI mApi = null;
    private String mAppid = null;
    /**
     * Each slot holds only the newest request of its kind. A second login before an answer
     * replaces the first, which then never hears back.
     */
    private LoginInfo mLoginInfo = null;
    private PayInfo mPayInfo = null;
    private ShareInfo mShareInfo = null;

    public static WechatHandle getInstance() {
        if (mInstance == null) {
            mInstance = new WechatHandle();
        }
        return mInstance;
    }

    /**
     * The API is made again only when the appid changes.
     */
    public void initWechat(Activity activity, String appid) {
        // A null appid always rebuilds the API, because it can never equal the stored one.
        if (mApi == null || appid == null || !appid.equals(mAppid)) {
            mAppid = appid;
            mApi = WXAPIFactory.createWXAPI(activity, appid, true);
            mApi.registerApp(appid);
        }
    }

    public void loginWithWechat(LoginInfo loginInfo) {
        mLoginInfo = loginInfo;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state and transaction carry the same value, built by Util.buildTransaction from "login".
        req.state = Util.buildTransaction("login");
        req.transaction = req.state;
        if (!mApi.sendReq(req)) {
            mLoginInfo = null;
            // The slot is cleared before the failure is reported, so a late answer cannot report
            // this request a second time.
            loginInfo.loginFailed("微信登录请求失败");
        }
    }

    /**
     * The order carries WeChat's prepay fields: appid, partnerid, prepayid, package, noncestr,
     * timestamp and sign.
     */
    public void payWithWechat(PayInfo payInfo) {
        try {
            // A missing field throws JSONException before the slot is set, and the PayInfo then
            // gets payFail with a parameter error message.
            JSONObject order = payInfo.order;
            PayReq req = new PayReq();
            req.appId = order.getString("appid");
            req.partnerId = order.getString("partnerid");
            req.prepayId = order.getString("prepayid");
            req.packageValue = order.getString("package");
            req.nonceStr = order.getString("noncestr");
            req.timeStamp = order.getString("timestamp");
            req.sign = order.getString("sign");
            req.transaction = Util.buildTransaction("pay");
            // The PayInfo is stored only after every field has been read, so a bad order never
            // leaves a pay pending.
            mPayInfo = payInfo;
            if (!mApi.sendReq(req)) {
                mPayInfo = null;
                payInfo.payFail("微信支付请求失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            payInfo.payFail("微信支付参数错误");
        }
    }

    public void shareUrl(ShareInfo shareInfo, String title, String content, String url, Bitmap bmp, String target) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = content;
        // A null bitmap gives null thumb data, and the message is sent without a thumbnail.
        msg.thumbData = thumbData(bmp);
        sendShare(shareInfo, msg, "webpage", target);
    }

    public void shareImage(ShareInfo shareInfo, String imagePath, String target) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        // decodeFile gives null for a path it cannot read, and the image is then shared without a
        // thumbnail.
        msg.thumbData = thumbData(BitmapFactory.decodeFile(imagePath));
        sendShare(shareInfo, msg, "img", target);
    }

    private void sendShare(ShareInfo shareInfo, WXMediaMessage msg, String type, String target) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = Util.buildTransaction(type);
        req.message = msg;
        // Only the MOMENTS target posts to the timeline. Any other value, including null, sends to
        // a chat session.
        req.scene = WechatShareDelegate.MOMENTS.equals(target) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mShareInfo = shareInfo;
        if (!mApi.sendReq(req)) {
            mShareInfo = null;
            shareInfo.shareFail();
        }
    }

    private static byte[] thumbData(Bitmap bmp) {
        if (bmp == null) return null;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        return Util.Bitmap2Bytes(thumb, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Called by the entry activities with the Intent WeChat started them with.
     */
    public void handleIntent(Intent intent) {
        // When initWechat has not run, or the Intent holds no WeChat answer, only a warning is
        // logged.
        if (mApi == null || !mApi.handleIntent(intent, this)) {
            ZLog.w(TAG, "no WeChat answer to handle");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        ZLog.i(TAG, "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                // The slot is taken and cleared before any callback, so each pending request is
                // answered at most once. An answer with nothing pending is ignored.
                LoginInfo loginInfo = mLoginInfo;
                mLoginInfo = null;
                if (loginInfo == null) break;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // On success the login reports the authorization code carried by the SendAuth
                    // response.
                    loginInfo.loginSuccessByToken(((SendAuth.Resp) resp).code);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    loginInfo.loginCancel();
                } else {
                    loginInfo.loginFailed(resp.errStr);
                }
                break;
            }
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                PayInfo payInfo = mPayInfo;
                mPayInfo = null;
                if (payInfo == null) break;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    payInfo.paySucceed();
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    payInfo.payCancel();
                } else {
                    payInfo.payFail(resp.errStr);
                }
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                ShareInfo shareInfo = mShareInfo;
                mShareInfo = null;
                if (shareInfo == null) break;
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    shareInfo.shareSucceed();
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    shareInfo.shareCancel();
                } else {
                    shareInfo.shareFail();
                }
                break;
            }
            // Other answer types leave every slot untouched.
            default:
                break;
        }
    }
}
