/*
 * Wraps one share request's JSON and reports the outcome through the abstract shareComplete. Each
 * call passes a ThirdShareResult code together with the shareJson given to the constructor.
 * ThirdDelegate.onThirdShareDis supplies a subclass that forwards both to
 * ThirdManager.shareComplete.
 */
package com.meldato.third;

import org.json.JSONObject;

public abstract class ShareInfo {
    public static class ThirdShareResult{
        public static final int SHARE_SUCCESS   = 0;   //分享成功
        public static final int SHARE_CANCEL    = 1;   //取消
        public static final int SHARE_FIALED    = 2;   //分享失败
    }
    protected abstract void shareComplete(final int result, final JSONObject instance);
    public final void shareSucceed(){
        shareComplete(ThirdShareResult.SHARE_SUCCESS, shareJson);
    }
    public final void shareFail(){
        shareComplete(ThirdShareResult.SHARE_FIALED, shareJson);
    }
    public final void shareCancel(){
        shareComplete(ThirdShareResult.SHARE_CANCEL, shareJson);
    }
    //////
    public JSONObject               shareJson    = null;     //分享json
    public ShareInfo(final JSONObject shareJson) { this.shareJson = shareJson; }

}
