/*
 * Stand-in for the Play billing library (com.android.billingclient.api, 1.x-style API; served only
 * from Google's repository): a store that connects OK, knows no products, and answers every
 * purchase unpaid (USER_CANCELED, no purchase). Only a test's own call to payNextPurchase makes
 * the next purchase come back OK. Answers are posted to the main thread, as the store's are.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean sPayNext = false;

    /** Test hook: the next purchase is paid. */
    public static void payNextPurchase() {
        sPayNext = true;
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<String> mOwnedTokens = new HashSet<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>()));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = sPayNext;
        sPayNext = false;
        final String sku = params.getSku();
        mHandler.post(() -> {
            if (!paid) {
                mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                return;
            }
            try {
                String token = UUID.randomUUID().toString();
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA." + Math.abs(token.hashCode()));
                json.put("packageName", mContext.getPackageName());
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                String original = json.toString();
                // The signature is a Base64 SHA-256 digest of the JSON, not Play's RSA signature,
                // so checking it against the app's public key fails.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8"));
                mOwnedTokens.add(token);
                mListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(
                        new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP))));
            } catch (Exception e) {
                mListener.onPurchasesUpdated(BillingResponse.ERROR, null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        // Only tokens bought through this client instance are known here, while the store consumes
        // an owned token from any instance.
        final int result = mOwnedTokens.remove(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onConsumeResponse(result, purchaseToken));
    }
}
