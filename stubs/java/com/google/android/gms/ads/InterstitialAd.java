/*
 * Stand-in for the Google Mobile Ads SDK's interstitial: loadAd loads it (onAdLoaded on the main
 * thread); show() plays it through: opened, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private ResponseInfo mResponseInfo;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        // This loads with no ad unit id set, while the SDK throws IllegalStateException then.
        mHandler.post(() -> {
            mLoaded = true;
            mResponseInfo = new ResponseInfo();
            if (mListener != null) mListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        if (mListener != null) {
            mListener.onAdOpened();
            mListener.onAdClosed();
        }
    }
}
