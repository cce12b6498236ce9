/*
 * Wraps a Play Billing client for one Activity. Every request is a Runnable that runs at once
 * while the service is connected; otherwise it is handed to a new startConnection and runs from
 * that connection's OK setup callback. The constructor's first connection reports
 * onBillingClientSetupFinished. Purchase results reach onPurchasesUpdated because this object is
 * registered as the client's listener, and consume results go to onConsumeFinished.
 * mIsServiceConnected is the only shared state: it is set true on an OK setup and false on a
 * disconnect.
 */
package com.meldato.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Holds the billing client connection. Each request waits for the connection (made again when
 * it was lost), and the outcomes go to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Receives every outcome. The manager keeps one for its whole life and calls it from the
     * billing client's callbacks.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * True only between an OK setup answer and a disconnect. executeServiceRequest reads it to
     * choose between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected = false;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Registering this object as the PurchasesUpdatedListener is what routes launchBillingFlow
        // results into onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // The first connection's success is the only path to onBillingClientSetupFinished. A setup
        // answer other than OK reports nothing to the listener.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * Only an OK answer reaches the listener; a cancel or an error is only logged.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // An OK code with a null list falls through to the last branch and is logged as an unknown
        // result.
        if (resultCode == BillingResponse.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (resultCode == BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Nothing is returned here; the outcome of the flow arrives later in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * The caller's listener goes straight to the client, so SKU details bypass the
     * BillingUpdatesListener.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    /**
     * The token and response code reach onConsumeFinished whatever the code is, so checking for
     * success is left to the listener.
     */
    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        mBillingUpdatesListener.onConsumeFinished(token, responseCode);
                    }
                });
            }
        });
    }

    /**
     * The Runnable runs only if setup answers OK; on any other answer it is dropped. A disconnect
     * only clears the flag, so the next request reconnects.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * While disconnected, the request is deferred into a new connection attempt and runs from its
     * setup callback, so it may run later or not at all.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }
}
