/*
 * Routes the host framework's share requests to Google Mobile Ads: onShare reads the request
 * JSON's title and shows a banner, a rewarded video or one of two interstitials. onActivity must
 * run first, since it stores the activity and a screen scale. The ads are then built on the first
 * request by init and released by onDestroy, after which a later request rebuilds them. The latest
 * ShareInfo is shared state: closing an interstitial, or closing a video after a reward was
 * granted, calls its shareSucceed two seconds later. Rewarded videos reload after every start and
 * close, and each load picks a random unit.
 */
package com.meldato.sdk;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.meldato.third.ShareInfo;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdShareInterface;

import java.util.Date;
import java.util.Random;

public class AdMobDelegate extends ThirdDelegate implements ThirdShareInterface, RewardedVideoAdListener {

	final private static String TAG = "admob";
	private static final String APP_ID = "YOUR_ADMOB_APP_ID";

	private InterstitialAd mInterstitialAd;
	private InterstitialAd mInterstitialAdDaySign;
	private RelativeLayout mLayout;
	private AdView mAdView;
	final String BANNER_DDZ_END = "YOUR_BANNER_AD_UNIT_ID";
	final String BANNER_DYJ_FOLD = "YOUR_BANNER_AD_UNIT_ID";
	final String BANNER_DDZ_EARN = "YOUR_BANNER_AD_UNIT_ID";
	private RewardedVideoAd mRewardedVideoAd;
	final String VIDEO_BANKRUPT = "YOUR_VIDEO_BANKRUPT_AD_UNIT_ID";//破产视频
	final String VIDEO_DAY_SIGN = "YOUR_VIDEO_DAY_SIGN_AD_UNIT_ID";//每日签到视频
	final String VIDEO_LUCKY_WHEEL = "YOUR_VIDEO_LUCKY_WHEEL_AD_UNIT_ID";//幸运转盘视频
	final String VIDEO_ADVERTISE = "YOUR_VIDEO_ADVERTISE_AD_UNIT_ID";//广告赠送视频
	final String INTER_ROUND_BOX = "YOUR_INTER_ROUND_BOX_AD_UNIT_ID";//轮间宝箱插屏
	final String INTER_DAY_SIGN = "YOUR_INTER_DAY_SIGN_AD_UNIT_ID";//每日签到插屏

	private boolean mInited = false;
	private Activity mActivity;
	private ShareInfo mShareInfo;
	/**
	 * Screen height divided by 1280, used only to scale the mid banner's top margin; a 1920 px
	 * tall screen gives 1.5, so the margin becomes 180 * 1.5 = 270 px.
	 */
	private double mScaleY;
	/**
	 * Set when a video was asked for before one had loaded, so that the next
	 * onRewardedVideoAdLoaded shows it at once.
	 */
	private boolean mIsPreloadShow = false;
	/**
	 * Cleared when a video opens, set by onRewarded and checked on close, so success is reported
	 * only for a reward earned during that viewing.
	 */
	private boolean mVideoRewarded = false;
	/**
	 * lastTime and currTime back the 500 ms guard in showVideo against repeated video requests.
	 */
	private long lastTime = 0L;
	private long currTime = 0L;

	@Override
	public void onActivity(Activity activity) {
		mActivity = activity;

		DisplayMetrics metrics = new DisplayMetrics();
		// Uses the default display's full pixel height, so this runs on the activity passed in
		// before any ad is built.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScaleY = metrics.heightPixels / 1280.0;
	}


	// 初始化
	private void init() {
		// Every show path calls init, so this flag makes later calls reuse the same ads; only
		// onDestroy clears it.
		if (mInited) {
			return;
		}
		mInited = true;
		//保持屏幕
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MobileAds.initialize(mActivity, APP_ID);

		mInterstitialAd = new InterstitialAd(mActivity);
		mInterstitialAd.setAdUnitId(INTER_ROUND_BOX);
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				Log.e(TAG, "mInterstitialAd:" + ", className: " + mInterstitialAd.getResponseInfo().getMediationAdapterClassName());
			}

			@Override
			public void onAdClosed() {
				// An interstitial shows once, so a new load starts on close so that the next
				// request has one ready.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
				if (mShareInfo != null) {
					// Reports success to whichever request was stored last in mShareInfo, not to
					// the request that opened this ad.
					delaySendShareSuccess();
				}
			}

			@Override
			public void onAdFailedToLoad(int error_code) {
				Log.e(TAG, "mInterstitialAd:onAdFailedToLoad, error code: " + error_code);
			}
		});
		//每日签到插屏广告
		mInterstitialAdDaySign = new InterstitialAd(mActivity);
		mInterstitialAdDaySign.setAdUnitId(INTER_DAY_SIGN);
		mInterstitialAdDaySign.loadAd(new AdRequest.Builder().build());
		mInterstitialAdDaySign.setAdListener(new AdListener() {
			public void onAdLoaded() {
				Log.e(TAG, "mInterstitialAdDaySign:" + ", className: " + mInterstitialAdDaySign.getResponseInfo().getMediationAdapterClassName());
			}

			@Override
			public void onAdClosed() {
				mInterstitialAdDaySign.loadAd(new AdRequest.Builder().build());
				if (mShareInfo != null) {
					delaySendShareSuccess();
				}
			}

			@Override
			public void onAdFailedToLoad(int error_code) {
				Log.e(TAG, "mInterstitialAd:onAdFailedToLoad, error code: " + error_code);
			}
		});

		// One shared rewarded video instance with this class as its listener; the first load
		// starts right away.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		loadVideoAd();
		// A full-size layout added over the activity content gives the banner a parent in which it
		// can be placed at top, bottom or mid.
		mLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams params_layout = new RelativeLayout.LayoutParams
				(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mActivity.addContentView(mLayout, params_layout);
		// A single AdView with one unit serves every banner position; showBanner only moves it and
		// reloads it.
		mAdView = new AdView(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(BANNER_DDZ_END);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.e(TAG, "onAdClosed");
				if (mAdView != null && mLayout != null) {
					// Takes the banner off screen when its ad is closed; showBanner adds it back
					// on the next request.
					mLayout.removeView(mAdView);
				}
			}

			@Override
			public void onAdFailedToLoad(int error_code) {
				Log.e(TAG, "onAdFailedToLoad");
			}

			@Override
			public void onAdLeftApplication() {
				Log.e(TAG, "onAdLeftApplication");
			}

			@Override
			public void onAdOpened() {
				Log.e(TAG, "onAdOpened");
			}

			@Override
			public void onAdLoaded() {
				Log.e(TAG, "onAdLoaded" + ", className: " + mAdView.getResponseInfo().getMediationAdapterClassName());
			}

			@Override
			public void onAdClicked() {
				Log.e(TAG, "onAdClicked");
			}

			@Override
			public void onAdImpression() {
				Log.e(TAG, "onAdImpression");
			}
		});
	}

	//显示插屏广告
	private void showInterstitial(String id) {
		init();
		InterstitialAd interstitialAd;
		// Only content "day_sign" picks the daily sign interstitial; any other value, empty
		// included, uses the round box one.
		if (id.trim().equals("day_sign")) {
			interstitialAd = mInterstitialAdDaySign;
		} else {
			interstitialAd = mInterstitialAd;
		}
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			// No load starts here; the next ad comes only from the reload in the listener's
			// onAdClosed or from a new init.
			Toast.makeText(mActivity, "广告未加载完成，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}

	private void showBanner(String position, String type) {
		init();
		// Removed first so the view is never added while it still has a parent. "close" leaves it
		// removed, and so does an unknown position, though loadAd below still runs for that case.
		mLayout.removeView(mAdView);
		if (position.trim().equals("close")) {
			return;
		} else if (position.trim().equals("top")) {
			RelativeLayout.LayoutParams params_layout = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params_layout.setMargins(5, 5, 5, 5);
			params_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mLayout.addView(mAdView, params_layout);
		} else if (position.trim().equals("bottom")) {
			RelativeLayout.LayoutParams params_layout = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params_layout.setMargins(5, 5, 5, 5);
			params_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayout.addView(mAdView, params_layout);
		} else if (position.trim().equals("mid")) {
			RelativeLayout.LayoutParams params_layout = new RelativeLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Same as "top" but pushed down by 180 reference pixels times mScaleY.
			params_layout.setMargins(5, (int) (mScaleY * 180), 5, 5);
			params_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mLayout.addView(mAdView, params_layout);
		}
		// Each call asks for a fresh banner ad, even when the position has not changed.
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	private void loadVideoAd() {
		// Loading is posted to the UI thread because this is reached from ad callbacks and from
		// init alike.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String[] videoIds = new String[]{VIDEO_LUCKY_WHEEL, VIDEO_BANKRUPT, VIDEO_ADVERTISE};
				// Picks one of three units with equal odds, so the id passed to showVideo never
				// selects the unit and the daily sign video unit is not in the pool.
				int random = new Random().nextInt(videoIds.length);
				mRewardedVideoAd.loadAd(videoIds[random], new AdRequest.Builder().build());
			}
		});
	}

	private void showVideo(String id) {
		init();
		currTime = new Date().getTime();
		// With lastTime 1000 and currTime 1300 the gap is 300 ms, so the call returns; lastTime
		// stays 1000, so the gap is still measured from the last accepted call.
		if (currTime - lastTime < 500) {
			Log.e(TAG, "两次看视频间隔太短，diffTime:" + (currTime - lastTime));
			return;
		} else {
			lastTime = currTime;
		}
		if (mRewardedVideoAd.isLoaded()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRewardedVideoAd.show();
				}
			});
		} else {
			Toast.makeText(mActivity, "广告来的有点迟，晚点再试试吧！", Toast.LENGTH_SHORT).show();
			// The load started below will show the video once it finishes, through
			// onRewardedVideoAdLoaded.
			mIsPreloadShow = true;
			loadVideoAd();
		}
	}

	@Override
	public boolean onShare(ShareInfo shareInfo) {
		Log.e(TAG, "shareInfo:" + shareInfo.shareJson.toString());
		// Stored before dispatch so that the ad listeners report success against this request;
		// each later request replaces it.
		this.mShareInfo = shareInfo;
		try {
			String title = shareInfo.shareJson.getString("title");
			// For "banner", content gives the position and url is passed as the type; "video"
			// ignores content when picking a unit; any other title shows an interstitial.
			if (title.trim().equals("banner")) {
				Log.e(TAG, "admobbanner ad displayed");
				showBanner(shareInfo.shareJson.getString("content"), shareInfo.shareJson.getString("url"));
			} else if (title.trim().equals("video")) {
				showVideo(shareInfo.shareJson.getString("content"));
			} else {
				showInterstitial(shareInfo.shareJson.getString("content"));
			}
		} catch (Exception e) {
			Log.e(TAG, "exception occurs: " + e.toString());
		}

		return true;
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		Log.e(TAG, "onRewardedVideoAdLoaded" + ", className: " + mRewardedVideoAd.getResponseInfo().getMediationAdapterClassName());
		// Shows the video only if showVideo found none ready; a plain preload stays hidden until
		// asked for.
		if (mIsPreloadShow) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRewardedVideoAd.show();
				}
			});
			// Cleared so that later loads are not shown automatically.
			mIsPreloadShow = false;
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {
		// Drops a reward left over from an earlier viewing so that this close is judged on its
		// own.
		mVideoRewarded = false;
		Log.e(TAG, "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoStarted() {
		Log.e(TAG, "onRewardedVideoStarted");
		// Starts loading the next video as soon as this one plays, so that one is likely ready for
		// the next request.
		loadVideoAd();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.e(TAG, "onRewardedVideoAdClosed");
		// Reports success only if onRewarded fired between open and close; a video closed early
		// reports nothing.
		if (mVideoRewarded) {
			mVideoRewarded = false;
			if (mShareInfo != null) {
				Log.e(TAG, "delaySendShareSuccess");
				delaySendShareSuccess();
			}
		}
		// Starts another load when none is ready, for example when the one begun at video start
		// has failed.
		if (!mRewardedVideoAd.isLoaded()) {
			loadVideoAd();
		}
	}


	@Override
	public void onRewarded(RewardItem rewardItem) {
		Log.e(TAG, "onRewarded");
		mVideoRewarded = true;
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		Log.e(TAG, "onRewardedVideoAdLeftApplication");
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errcode) {
		Log.e(TAG, "onRewardedVideoAdFailedToLoad");
		// Shows the raw error code to the user in a short toast.
		Toast.makeText(mActivity, "加载广告失败，请检查网络环境！errcode: " + errcode, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRewardedVideoCompleted() {
		Log.e(TAG, "onRewardedVideoCompleted");
	}

	private void delaySendShareSuccess() {
		if (mShareInfo == null) {
			return;
		}
		// The request that the closed ad belongs to, not one that arrives in the next two seconds.
		final ShareInfo shareInfo = mShareInfo;
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							// Sleeps on a new background thread, so shareSucceed runs two seconds
							// later off the UI thread.
							Thread.sleep(2000);
							shareInfo.shareSucceed();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		).start();
	}

	@Override
	public void onDestroy(Activity activity) {
		// The ads belong to this activity: the next one initializes its own.
		if (mInited) {
			mAdView.destroy();
			mRewardedVideoAd.destroy(activity);
			mInited = false;
		}
	}

	@Override
	public String getSDKName() {
		return TAG;
	}

	@Override
	public String getSDKVersion() {
		return "1.1.0";
	}

	@Override
	public boolean isShareDis() {
		// Always true for this delegate.
		return true;
	}
}
