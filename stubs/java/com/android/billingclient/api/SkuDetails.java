/*
 * Stand-in for the Play billing library's product details (the stand-in store lists none).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private String mDescription;

    public String getDescription() {
        return mDescription;
    }
}
