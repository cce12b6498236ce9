/*
 * Connects the host framework's payment request to Google Play Billing through BillingManager and
 * reports each purchase to a server. onActivity builds the manager with an UpdateListener, which
 * gets its setup, purchase and consume callbacks. onThirdPay stores the order id and notify URL
 * from the order JSON and starts the purchase flow for the order's code. Each purchase that
 * arrives is consumed, and its JSON and signature are posted with the stored order id on a
 * background thread until the reply contains "success". mOrderId and mNotifyUrl hold the values
 * from the latest onThirdPay.
 */
package com.meldato.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.meldato.billing.BillingManager;
import com.meldato.billing.BillingProvider;
import com.meldato.third.PayInfo;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdPayInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleDelegate extends ThirdDelegate implements ThirdPayInterface, BillingProvider {

	private BillingManager mBillingManager;
	private UpdateListener mUpdatelistener;
	/**
	 * Points to this object; the listener reaches the manager through it.
	 */
	private BillingProvider mBillingProvider;
	private String mOrderId;
	private String mNotifyUrl;

	@Override
	public void onActivity(Activity activity) {

		// Set before the manager is built, since the listener's callbacks go through it.
		mBillingProvider = this;
		mUpdatelistener = new UpdateListener();
		mBillingManager = new BillingManager(activity,mUpdatelistener);

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		return super.onActivityResult(requestCode,resultCode,data);
	}

	private class UpdateListener implements BillingManager.BillingUpdatesListener{

		@Override
		public void onBillingClientSetupFinished() {
			Log.e("GoogleDelegate", "onBillingClientSetupFinished");

			// The list stays empty, so no SKU ids are sent; any details returned are only logged.
			List<String> skuList = new ArrayList<String>();

			mBillingProvider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
					// A non-OK response is logged and nothing else happens.
					if (responseCode != BillingClient.BillingResponse.OK) {
						Log.e("GoogleDelegate", "responseCode != BillingClient.BillingResponse.OK");
						return;
					} else {
						if (skuDetailsList != null && skuDetailsList.size() > 0) {
							for (SkuDetails skuDetails : skuDetailsList){
								Log.e("GoogleDelegate", "SkuDetails:" + skuDetails.getDescription());
							}
						}
					}
				}
			});
		}

		@Override
		public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
			if(result == BillingClient.BillingResponse.OK){
				Log.e("GoogleDelegate", "consume success. token is: " + token);
			}else{
				Log.e("GoogleDelegate", "consume failed. token is: " + token);
			}
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchaseList) {

			Log.e("GoogleDelegate", "updateListener onPurchasesUpdated() purchaseList size: " + purchaseList.size());
			for (Purchase purchase : purchaseList){
				final String  data  = purchase.getOriginalJson();

				// Consumption is started before the server is told; its result reaches
				// onConsumeFinished, which only logs it.
				mBillingProvider.getBillingManager().consumeAsync(purchase.getPurchaseToken());

				try{
					Map<String,String> params = new HashMap();
					// Each purchase in the list is sent with the same order id, the one stored by
					// the latest onThirdPay.
					params.put("orderId",mOrderId);
					params.put("purcharse_data",data);
					params.put("purcharse_sign",purchase.getSignature());
					new Thread(
							new Runnable() {
								@Override
								public void run() {
									try {
										//失败自动重推
										for (int i=0;i<10;i++) {
											String result =  httpPost(mNotifyUrl,params);
											// Any reply containing "success" counts as accepted.
											if (result.contains("success")) {
												break;
											}
											Thread.sleep(1000*10*(i+1));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					).start();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		public String httpPost(String url, Map<String, String> params) throws UnsupportedEncodingException {
			Log.d("third google, url:","third google, url:"+url);
			Log.d("third google params:","third google, params:"+params.toString());

			StringBuffer buffer = new StringBuffer();
			HttpURLConnection connection = null;
			String data = null;
			if (params != null) {
				// Builds key=value pairs joined by "&", with the values URL-encoded as UTF-8 and
				// the keys left as written; {a: "1 2"} becomes "a=1+2&" and then "a=1+2".
				for (Map.Entry<String, String> entry : params.entrySet()) {
					buffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"))
							.append("&");
				}
				if (buffer.length() > 0) {
					// Drops the trailing "&"; an empty map gives an empty body.
					data = buffer.substring(0, buffer.length() - 1);
				} else {
					data = buffer.toString();
				}
			}
			System.out.println("url: "+url);
			System.out.println("data: "+data);
			try {
				// A failed connect or write is only printed, and the response is read anyway.
				try {
					URL conUrl = new URL(url);
					connection = (HttpURLConnection) conUrl.openConnection();
					connection.setRequestMethod("POST");
					// 为Http请求设置参数.
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setUseCaches(false);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
					out.write(data);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
			}

			// Each response line is kept with a "\n" after it; a read error keeps what was read so
			// far, and an empty string comes back if nothing was.
			StringBuffer resultData = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String ss;
				while ((ss = reader.readLine()) != null) {
					resultData.append(ss).append("\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
			return resultData.toString();
		}
	}

	@Override
	public void onThirdPay(PayInfo payInfo) {

		try{
			String code = payInfo.order.getString("code");
			mOrderId = payInfo.order.getString("orderID");
			mNotifyUrl = payInfo.order.getString("notifyUrl");
			// The order's code is used as the in-app product id for the purchase flow.
			mBillingProvider.getBillingManager().initiatePurchaseFlow(code,BillingClient.SkuType.INAPP);
		}catch(Exception e){
			// A missing order key or a failed purchase start ends in payFail, and no purchase flow
			// runs.
			payInfo.payFail("站点支付参数错误");
		}

	}

	@Override
	public BillingManager getBillingManager() {
		return mBillingManager;
	}

	@Override
	public String getSDKName() {
		return "google";
	}

	@Override
	public String getSDKVersion() {
		return "1.2.2";
	}

	@Override
	public ThirdPayInterface initPayDelegate() {
		// This delegate serves as its own payment interface.
		return this;
	}
}
