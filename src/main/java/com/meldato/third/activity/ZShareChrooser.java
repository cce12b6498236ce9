/*
 * A full-screen translucent dialog that shows one tappable button per share target and starts the
 * share when a button is released. showShareDialog stores the activity, target list and share info
 * in static fields and replaces any dialog already open. The constructor builds its layout from
 * those statics, so they must be set before construction, which showShareDialog does. Each button
 * keeps its list entry as its view tag. On release, onTouch writes the entry's "target" into the
 * shared share info, calls ThirdManager.shareToTarget with the entry's sdkName, and dismisses the
 * dialog. A touch that no button consumes reaches onTouchEvent and also dismisses it.
 */
package com.meldato.third.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldato.third.ThirdManager;
import com.meldato.util.DeviceInfo;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZShareChrooser extends Dialog implements View.OnTouchListener {

	/**
	 * Holds the one dialog currently shown; all of these fields are static and shared by every
	 * instance.
	 */
	private static ZShareChrooser mShareDialog = null;
	private static Activity mActivity = null;

	private static JSONArray mSharedList = null;
	/**
	 * onTouch changes this object in place by overwriting its "target" key, so the caller's
	 * JSONObject sees the change.
	 */
	private static JSONObject mShareInfo = null;

	public ZShareChrooser(Context context, int theme) {
		super(context, theme);
		initShareList();
	}

	public static void showShareDialog(Activity activity, JSONArray shareList, JSONObject shareInfo) {
		// A null list shows nothing and leaves the previous dialog and the static fields
		// unchanged.
		if(shareList == null) {
			return;
		}

		ZShareChrooser.mActivity = activity;

		mSharedList = shareList;
		mShareInfo = shareInfo;

		// The open dialog is cancelled before a new one is built, so at most one is shown at a
		// time.
		if(mShareDialog != null) {
			mShareDialog.cancel();
			mShareDialog = null;
		}

		mShareDialog = new ZShareChrooser(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mShareDialog.show();
	}

	private void initShareList() {
		RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Views are created with the static activity rather than the dialog's own context.
		RelativeLayout dialogLayout = new RelativeLayout(mActivity);
		dialogLayout.setBackgroundColor(Color.TRANSPARENT);
		dialogParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setContentView(dialogLayout, dialogParams);

		RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView fullScreenBg = new ImageView(mActivity);
		// Alpha 200 of 255 gives black at about 78% opacity over the whole screen as a dim
		// backdrop.
		int alpha = 200, red = 0, green = 0, blue = 0;
		fullScreenBg.setBackgroundColor(Color.argb(alpha, red, green, blue));
		dialogLayout.addView(fullScreenBg, fullScreenParams);

		RelativeLayout.LayoutParams shareBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A LinearLayout defaults to horizontal, so the buttons sit side by side in list order
		// along the bottom edge.
		LinearLayout shareBox = new LinearLayout(mActivity);
		shareBox.setBackgroundColor(Color.WHITE);
		shareBoxParams.bottomMargin = 0;
		shareBoxParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dialogLayout.addView(shareBox, shareBoxParams);

		// Every button is 90 dp square, and this one params object is reused for all of them.
		RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(DeviceInfo.dip2px(90), DeviceInfo.dip2px(90));

		try {
			// An exception from getJSONObject stops the loop, but the buttons already added stay;
			// entries for which getRelativeBtn returns null are skipped.
			for (int i = 0; i < mSharedList.length(); ++i) {
				JSONObject info = mSharedList.getJSONObject(i);
				RelativeLayout relativeBtn = getRelativeBtn(info);
				if (relativeBtn != null) {
					shareBox.addView(relativeBtn, childParams);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ZLog.e("", "init share list error");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}

	/**
	 * Returns null when "name" or "icon" is missing, so that entry gets no button.
	 */
	private RelativeLayout getRelativeBtn(JSONObject info) {
		String name = null;
		String icon = null;

		try {
			name = info.getString("name");
			icon = info.getString("icon");
		}
		catch (Exception e) {
			e.printStackTrace();
			ZLog.e("", "getRelativeBtn-params is error");
			return null;
		}

		RelativeLayout btn = new RelativeLayout(mActivity);
		btn.setBackgroundColor(Color.WHITE);
		btn.setOnTouchListener(this);
		// The tag holds the whole entry so onTouch can read its sdkName and target.
		btn.setTag(info);

		RelativeLayout.LayoutParams imageBtnParams = new RelativeLayout.LayoutParams(DeviceInfo.dip2px(55), DeviceInfo.dip2px(55));
		ImageView imageBtn = new ImageView(mActivity);
		Bitmap bitmap = Util.getBitmap(mActivity, icon);
		imageBtn.setImageBitmap(bitmap);
		imageBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		imageBtnParams.topMargin = 10;
		imageBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btn.addView(imageBtn, imageBtnParams);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DeviceInfo.dip2px(20));
		TextView textItem = new TextView(mActivity);
		textItem.setText(name);
		textItem.setGravity(Gravity.CENTER);
		textItem.setTextSize(DeviceInfo.dip2px(4));
		textItem.setSingleLine(true);
		textParams.topMargin = 10;
		textParams.leftMargin = 2;
		textParams.rightMargin = 2;
		textParams.bottomMargin = 10;
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btn.addView(textItem, textParams);

		return btn;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// On release the gray highlight set on ACTION_DOWN is cleared before the share runs.
			view.setBackgroundColor(Color.WHITE);

			try {
				JSONObject info = (JSONObject)view.getTag();
				String sdkName = info.getString("sdkName");
				// For a WeChat entry this writes "friend" or "moments", which
				// WechatShareDelegate.onShare reads back.
				mShareInfo.put("target", info.getString("target"));
				ThirdManager.shareToTarget(sdkName, mShareInfo);
			}
			catch (JSONException e) {
				// A missing sdkName or target skips the share, but the dialog is still dismissed.
				e.printStackTrace();
			}

			dismiss();
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(Color.GRAY);
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(Color.WHITE);
		}

		// Consuming every event, including ACTION_DOWN, makes the view receive the matching up or
		// cancel, and keeps the touch from reaching onTouchEvent.
		return true;
	}
}
