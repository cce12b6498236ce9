/*
 * Stand-in for the Google Mobile Ads SDK's response info: the stand-in is its own adapter.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return MobileAds.class.getName();
    }
}
