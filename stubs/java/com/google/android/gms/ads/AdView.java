/*
 * Stand-in for the Google Mobile Ads SDK's banner view: a plain coloured block of the ad size;
 * loadAd answers onAdLoaded on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private AdSize mAdSize;
    private ResponseInfo mResponseInfo;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        // This loads with no ad size or unit id set, while the SDK throws IllegalStateException
        // then.
        mHandler.post(() -> {
            mResponseInfo = new ResponseInfo();
            if (mListener != null) mListener.onAdLoaded();
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    /** Drops the listener and any pending answer, so the view no longer reaches its activity. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = mAdSize == null ? 0 : (int) (mAdSize.height * density);
        // Width is whatever the parent offers, not the ad width.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }
}
