/*
 * Stand-in for the Play billing library's purchase: the store's JSON and its signature.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws org.json.JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * Only purchaseToken is read here; Play billing first checks token.
     */
    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken");
    }
}
