/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, an ad service served only
 * from Google's repository): ads "load" on loadAd (answered on the main thread, as the SDK does)
 * and show() plays them through at once. Nothing is fetched or drawn but a plain banner block.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Each call makes a new ad here, while the SDK hands back one shared instance.
        return new RewardedVideoAd();
    }
}
