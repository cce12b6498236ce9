/*
 * Stand-in for the Play billing library's product details (the stand-in store lists none).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String mDescription;

    public SkuDetails(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
