/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video: loadAd loads it (answered on the main
 * thread); show() plays it through: opened, started, completed, rewarded, closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedVideoAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener mListener;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // The ad unit id is ignored, so any id loads.
        mHandler.post(() -> {
            mLoaded = true;
            mResponseInfo = new ResponseInfo();
            if (mListener != null) mListener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    /** Drops the listener, any pending answer and the loaded ad. */
    public void destroy(Context context) {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mLoaded = false;
    }

    public void show() {
        if (!mLoaded || mListener == null) return;
        mLoaded = false;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mListener.onRewardedVideoCompleted();
        // This reward carries no type or amount, while the SDK's RewardItem gives both.
        mListener.onRewarded(new RewardItem() {
        });
        mListener.onRewardedVideoAdClosed();
    }
}
