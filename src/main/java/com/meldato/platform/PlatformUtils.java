/*
 * Static bridge between the game code (reached through Gamejni) and Android services: it handles
 * image picking, camera capture and cropping, QR scanning, web dialogs, app install and launch,
 * clipboard, vibration, alarm-based local notifications, and audio recording with speech-to-text.
 * onCreate must run first, because it calls init, which stores the Activity and Handler that
 * almost every other method uses. Activity results must be forwarded to onActivityResult. Image
 * and QR requests share the static mCallback, mIsCutImage and mIsOnActivtyResult fields, so only
 * one such request can be pending at a time. Results return either as a Message to a
 * PlatformCallback or as a string sent through Gamejni.onEventCallBack.
 */
package com.meldato.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.meldato.platform.qrcode.CaptureActivity;
import com.meldato.platform.qrcode.Config;
import com.meldato.platform.recordAudio.ZAudioRecorder;
import com.meldato.platform.recordAudio.ZMediaRecorder;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.third.ifly.ZIFLYTool;
import com.meldato.third.sdk.R;
import com.meldato.util.APNUtil;
import com.meldato.util.DeviceInfo;
import com.meldato.util.Util;
import com.meldato.util.WebviewDialog;
import com.meldato.util.WriteLog2;

import io.kvh.media.amr.convertwav.Amr2wav;
import io.kvh.media.amr.convertwav.Wav2amr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtils {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, and any
	 * other code is left for the host activity.
	 */
	private static final int FROM_CAMERA = 100;
	private static final int FROM_PHOTO = 102;
	private static final int IMAGE_CUT = 103;
	private static final int QR_CAMERA = 104;
	/**
	 * Subfolder under the writable path that holds the picture folder; getZstarEnvironmentPath
	 * builds the same folder name.
	 */
	private static final String GAME_SD_PATH = "/zxhdyl/";
	
	/**
	 * Set only by init, so any method that dereferences it throws NullPointerException if it runs
	 * before onCreate.
	 */
	private static Activity mActivity;
	private static QWYXUpdateManager manager;
	/**
	 * Registered in onStart, unregistered in onStop, and silenced between onPause and onResume.
	 */
	private static ZNetWorkReceiver mNetworkReceiver = new ZNetWorkReceiver();

	/**
	 * Gate for onActivityResult: set just before each picker, camera, crop or QR activity is
	 * started, and cleared after a handled result; while false, every result is passed through
	 * untouched.
	 */
	private static boolean mIsOnActivtyResult = false;
	/**
	 * Built in init on the calling thread, which therefore needs a Looper; used for the delayed
	 * crop launch and for alarm scheduling.
	 */
	private static Handler mHandler = null;
	/**
	 * Read only in init, so it has to be set before onCreate to keep the log from starting.
	 */
	public static boolean closeBug = false;
	private static final String picture_path ="zstar/";
	private static final String picture_name ="zxhead.png";
	private static final String NATIVE_PUSH_ACTION = "zstar.game.nativepush";
	/**
	 * Chosen per request; if true, a picked or captured image goes through the crop activity
	 * before the callback fires.
	 */
	private static boolean mIsCutImage = false;
	/**
	 * Holds one pending callback; a new request overwrites it, and it is cleared after delivery so
	 * each result is reported once.
	 */
	private static PlatformCallback mCallback = null;
	private static int mCustomEvent = 0; // 自定义消息，0表示不触发消息
	/**
	 * Holds at most one web dialog; openWebview dismisses the old one before it creates another.
	 */
	private static WebviewDialog mWebView = null;
	
	/**
	 * Image results come back with msg.obj set to the saved file's Uri, and QR results with
	 * msg.obj set to the decoded String.
	 */
	public interface PlatformCallback
	{
		/**
		 * handleMessage
		 * @param msg void
		 */
		public void handleMessage(Message msg);
	}
    /**
     * Order matters: the Activity must be stored before checkNetWork, which builds its dialog from
     * mActivity.
     */
    protected static void init(Activity activity)
    {
		if(!closeBug){
			WriteLog2.getInstance().startLog();
		}
		mActivity = activity;
		Log.e("PlatformUtils", "PlatformUtils, mActivity = " + mActivity.toString());
		mHandler = new Handler();
		checkNetWork();
	}
    
	
	public static String getString(int resId)
	{
		return Util.getString(mActivity, resId);
	}
    
	public static void logInfo(String info)
	{
		Log.i("PlatformUtils", "PlatformUtils:" + info);
	}
	
    /**
     * Shows a modal dialog only when no network is available; the user can open system settings or
     * end the process.
     */
    private static void checkNetWork()
	{
		//检查网络状态并弹出对话框
		if (!APNUtil.isNetworkAvailable(mActivity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("网络未连接,请设置网络");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.settings.SETTINGS");
					// Request code 0 is not in onActivityResult's switch, so that result reaches
					// the default branch or the early return and is never consumed here.
					mActivity.startActivityForResult(intent, 0);
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the whole process at once, without normal Activity teardown.
					System.exit(0);
				}
			});
			builder.show();
		}
	}
	
	/**
	 * 注册接收
	 */
	private static void registerReceiver() {
		// Failures are only printed, so a registration error never breaks onStart.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			mActivity.registerReceiver(mNetworkReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消服务接收器
	 */
	private static void unregisterReceiver() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; it is caught here, so a second onStop is harmless.
			mActivity.unregisterReceiver(mNetworkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
    /**
     * openPhoto
     * @param cutImage void
     */
    public static final void openPhoto(boolean cutImage, PlatformCallback callback)
    {
		// Request state is stored on the caller's thread before the intent is posted to the UI
		// thread; the result is processed under FROM_PHOTO.
		mIsCutImage = cutImage;
		mCallback = callback;
		mCustomEvent = Gamejni.eventType.on_openPhoto;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				logInfo("openPhoto..");
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				intent.putExtra("return-data", true);
				// Must be set before the activity starts, otherwise onActivityResult drops the
				// result.
				mIsOnActivtyResult = true;
				mActivity.startActivityForResult(intent, FROM_PHOTO);
			}
		});
    }
    
    /**
     * openCamera
     * @param cutImage void
     */
    protected static final void openCamera(boolean cutImage, PlatformCallback callback)
    {
    	// requestCamera returns true on API 23 and above, so on those devices this shows its toast
    	// and returns without launching the camera.
    	if(requestCamera())
    	{
    		logInfo("openCamera, 相机未授权");
    		return;
    	}
    	
    	logInfo("openCamera, 相机已授权");
    	mCallback = callback;
		mIsCutImage = cutImage;
		mCustomEvent = Gamejni.eventType.on_openCamera;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				logInfo("openCamera..");
	        	final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        	intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        	intent.putExtra("return-data", false);
	        	// The camera app writes the full image to the fixed picture file, which is a
	        	// content Uri on API 24+, so no bitmap comes back in the result data.
	        	intent.putExtra(MediaStore.EXTRA_OUTPUT, getExtraPicPath(true));
				mIsOnActivtyResult = true;
	        	mActivity.startActivityForResult(intent, FROM_CAMERA);
			}
		});
    }
    
    /**
     * getExtraPicPath
     * @return Uri
     */
    protected static final Uri getExtraPicPath(boolean mkdir)
    {
    	// Always the same file, zxhead.png, under the writable path plus zxhdyl/zstar/, so each
    	// capture or crop overwrites the previous one.
    	String path = getEnvironmentPath() + GAME_SD_PATH + picture_path;
    	
    	File pictureFile = new File(path, picture_name);
    	File file = new File(path);

    	// The directory is created whatever the argument is; the result of mkdirs is ignored.
    	if(!file.exists()) 
    		file.mkdirs();
    	Uri uri;
    	// The flag chooses the Uri type, not whether a directory is made: true on API 24+ gives a
    	// FileProvider content Uri, otherwise a file Uri. Callers pass false when they need
    	// uri.getPath() to be a real filesystem path.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mkdir)
    	{
    		// getUriForFile throws IllegalArgumentException if no provider with this authority
    		// covers the file's directory.
    		String authority = mActivity.getPackageName() + ".fileprovider";
    		logInfo("authority:" + authority);
			uri = FileProvider.getUriForFile(mActivity, authority, pictureFile);
		} else
			uri = Uri.fromFile(pictureFile);
    	return uri;
    }
    
    /**
     * Builds a square crop request (aspect 1:1, output 200x200) that returns the cropped Bitmap in
     * the "data" extra, which the IMAGE_CUT branch reads.
     */
    private static Intent getImageClipIntent(Uri uri) 
    { 
		Intent intent = null; 
		logInfo("getImageClipIntent:" + uri.toString());
		intent = new Intent("com.android.camera.action.CROP"); 
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		intent.setDataAndType(uri, "image/*");         
		intent.putExtra("crop", "true");         
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		intent.putExtra("outputX", 200); 
		intent.putExtra("outputY", 200);        
		intent.putExtra("scale", true); 
		intent.putExtra("scaleUpIfNeeded", true); 
		intent.putExtra("return-data", true);         
		intent.putExtra("noFaceDetection", true); // no face detection
		
		return intent; 
	}   
	
	/**
	 * requestCamera
	 * @return true if the camera is not supported (Android 6.0 and above), false otherwise
	 */
	public static boolean requestCamera() {
		logInfo("requestCamera: v1");
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
       {
				Toast.makeText(mActivity, "抱歉，该机型上暂不支持打开相机！", Toast.LENGTH_SHORT).show();
				ret = true;
       } 
 		return ret;
	}
	
	/**
	 * requestPermistion
	 * @return boolean
	 */
	public static boolean requestPermistion()
	{
		logInfo("requestPermistion: v3");
        return true;
	}
	
	/**
	 * onActivityResult
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return boolean
	 */
	public static final boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// With no pending request, results go back to the host activity.
		if(!mIsOnActivtyResult)
			return false;
		if(!requestPermistion())
			return false;
		
		logInfo("requestCode=" + requestCode
				+ "/resultCode=" + resultCode 
				+ "/data=" + data);
		switch (requestCode) {
		case FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(mActivity, "拍摄成功", Toast.LENGTH_SHORT).show();
				// Recomputes the same Uri that openCamera handed to the camera, so it points at
				// the image just written.
				final Uri uri = getExtraPicPath(true);
				if(uri != null)
				{
					if(mIsCutImage)
						mHandler.postDelayed(new Runnable() {
							public void run() {
								final Intent intent = getImageClipIntent(uri);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								mIsOnActivtyResult = true;
								mActivity.startActivityForResult(intent, IMAGE_CUT);
							}
						}, 100);
					else {
						saveCallbackPhoto(uri);
					}
				}
			}
			break;

		case FROM_PHOTO:
            if (resultCode == Activity.RESULT_OK) {

            	// For the gallery, the picked image's Uri comes from the result data instead of
            	// the fixed file.
            	final Uri uri = data.getData();
				logInfo("openPhoto suc");
            	//启动系统裁剪
            	if(uri != null)
            	{
        			if(mIsCutImage)
            			mHandler.postDelayed(new Runnable() {
            				public void run() {
            					final Intent intent = getImageClipIntent(uri);
            					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            					mIsOnActivtyResult = true;
                				mActivity.startActivityForResult(intent, IMAGE_CUT);
            				}
            			}, 100);
        			else
        				saveCallbackPhoto(uri);
            	}
            }

			break;
		case IMAGE_CUT:
			if (resultCode == Activity.RESULT_OK) { 
				if (data != null) {
					// The crop activity returns the 200x200 Bitmap here because return-data was
					// requested; without it, the branch ends with no callback.
					Bitmap bmp = data.getParcelableExtra("data");
					if(bmp == null)
						break;
					logInfo("bm w.."+ bmp.getWidth() + ".." + bmp.getHeight());
					// false gives a file Uri, so uri.getPath() below is a real filesystem path.
					Uri uri = getExtraPicPath(false);
					FileOutputStream fos;
				    File writeTo = new File(uri.getPath());
				    logInfo("uri.getPath:" + uri.getPath());
					logInfo("uri:"+uri.toString());
				    if(writeTo.exists())
				    	logInfo("new File(uri.getPath() exists");
				    else
				    	logInfo("new File(uri.getPath() not exists");
					try {
						ParcelFileDescriptor parcelFileDescriptor = null;
	        			// On API 24+ the file is opened for writing ("w") through the
	        			// ContentResolver; older versions write to the path directly.
	        			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
	        			{
	        				parcelFileDescriptor = mActivity
	        					    .getContentResolver()
	        					    .openFileDescriptor(uri, "w");
	        				
	        				FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();    
	        				fos = new FileOutputStream(fd);
	        			} else
	        				fos = new FileOutputStream(writeTo);

						// JPEG at quality 60 is written to the fixed file; the descriptor is
						// closed after the stream so the data is flushed first.
						bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
						fos.flush();
						fos.close();
						if(parcelFileDescriptor != null)
							parcelFileDescriptor.close();
						// The callback receives the file Uri, and any exception in this block
						// skips it entirely.
						if(null != mCallback)
						{
							final Message msg = new Message();
							msg.obj = uri;
							logInfo("image cut uri = " + uri.toString());
							mCallback.handleMessage(msg);
							mCallback = null;
						}
					} catch (Throwable e) {
						logInfo("exception catched: " + e.toString());
						e.printStackTrace();
					}
				}
			}
			break;
		case QR_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				if(data != null)
				{

					// The scan text is read from the "qr_text" extra; a null result or missing
					// data leaves the callback unchanged.
					final String qrText = data.getStringExtra("qr_text");
					logInfo("qr_text="+qrText);
					if(mCallback != null)
					{
						final Message msg = new Message();
						msg.obj = qrText;
						mCallback.handleMessage(msg);
						mCallback = null;
					}
				}
			}
			break;
		// Unknown request codes return false without touching the gate, so a pending request stays
		// open.
		default:
			return false;
		}
		// Reached for every handled code, whether the result was OK or canceled.
		mIsOnActivtyResult = false;
		return true;
    }
    
	/**
	 * saveCallbackPhoto
	 * @param data
	 */
	private static void saveCallbackPhoto(Uri data)
	{
		try {
			final Bitmap bmp = Util.getBitmapFormUri(mActivity, data);
			final Uri uri = getExtraPicPath(false);
			final File file = new File(uri.getPath());
			// Deleting first means the FileOutputStream starts from an empty file.
			if(file.exists())
				file.delete();
			final FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			if(null != mCallback)
			{
				final Message msg = new Message();
				msg.obj = uri;
				mCallback.handleMessage(msg);
				mCallback = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * installAPK
	 * @param file
	 */
	public static void installAPK(File file)
	{
		// A missing file does nothing and gives no feedback.
		if (!file.exists()) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Android 7 and later refuse file:// Uris in an Intent: the installer reads a content:// Uri.
		Uri uri = Uri.parse("file://" + file.toString());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// On API 24+ the read grant added above lets the installer open the content Uri.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mActivity.startActivity(intent); 
	}
	
	/**
	 * callPhone
	 * @param phone
	 * @return void
	 */
	public static void callPhone(String phone)
	{
		// An empty string is ignored and null throws. ACTION_DIAL only opens the dialer with the
		// number filled in; it does not place the call.
		if(phone.length() > 0)
		{
			final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		}
	}
	
	/**
	 * copyToClipboard
	 * @param content
	 */
	public static void copyToClipboard(String content)
	{
		final ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); //得到剪贴板管理器
		// Uses the legacy text ClipboardManager; setText replaces whatever was on the clipboard.
		cmb.setText(content);
	}
	
	/**
	 * updateApp
	 * @param dstUrl
	 * @return void
	 */
	protected static void updateApp(final String dstUrl)
	{
		// The update manager is created and started on the UI thread; the field keeps the last
		// instance referenced.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				manager = new QWYXUpdateManager(mActivity);
				manager.UpdateClient(dstUrl);
			}
		});
	}
	
	/**
	 * onVibrator
	 * @return void
	 */
	public static void onVibrator() {
		// 手机震动
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 400, 100, 400 }; // OFF/ON/OFF/ON...
		// A repeat index of -1 plays the pattern once: wait 100 ms, vibrate 400 ms, wait 100 ms,
		// vibrate 400 ms.
		vibrator.vibrate(pattern, -1);
	}
	
	/**
	 * isInstalled
	 * @return boolean
	 */
	public static boolean isInstalled(String packageName)
	{
		final PackageManager manager = mActivity.getPackageManager();
        try {
        	// getPackageInfo throws NameNotFoundException when the package is unknown, and that
        	// becomes false.
        	manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        return true;
	}

	/**
	 * runApp
	 * @param uri
	 * @return boolean
	 */
	public static boolean runApp(final String uri)
	{
		// Always returns true at once, because the launch runs later on the UI thread; a failure
		// there, such as no app for the Uri, is only printed.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(uri));
					mActivity.startActivity(intent);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return true;
	}
	
	/**
	 * openPortraitWebview
	 * @param url
	 * @return void
	 */
	public static void openPortraitWebview(final String url)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ZPortraitWebActivity.startActivity(mActivity, url);
			}
		});
	}
	/**
	 * Does nothing when no web dialog is open; String.valueOf turns a null message into the text
	 * "null". For example, it's is sent as platformToJsFunction('it\'s').
	 */
	public static void androidTojs(String Msg){
		if(mWebView != null){
			// escape the message so it stays inside the single-quoted JS string
			String safeMsg = String.valueOf(Msg).replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			String testJsFunction = "javascript:platformToJsFunction('"+safeMsg+"');";//platformToJsFunction为js中的测试函数，message为参数
			mWebView.javaTojs(testJsFunction);
		}

	}

	/**
	 * Dismissing fires the listener set in openWebview, so the game receives an on_openWebview
	 * event with {"cmd":0}.
	 */
	public static void closeWebDialog(){
		if(mWebView != null){
			mWebView.dismiss();
			mWebView = null;
		}
	}
	/**
	 * openWebview
	 * @param url
	 * @return void
	 */
	public static void openWebview(final String url)
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Dismissing the old dialog fires its own listener, so the game sees a close event
				// before the new dialog opens.
				if(mWebView != null){
					mWebView.dismiss();
					mWebView = null;
				}
				mWebView = new WebviewDialog(mActivity,url);
				mWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						try {
							// Every dismissal, whether by user or code, sends {"cmd":0} under
							// on_openWebview.
							JSONObject resjson = new JSONObject();
							resjson.put("cmd",0);
							Gamejni.onEventCallBack(Gamejni.eventType.on_openWebview,resjson.toString());
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				mWebView.show();
			}
		});
	}

	/**
	 * openBrowser
	 * @param url
	 * @return void
	 */
	public static void openBrowser(final String url)
	{
		// Like runApp: the view intent is sent on the UI thread, and a missing handler is only
		// printed.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					mActivity.startActivity(intent);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * requestPhoneStatePermission
	 */
	public static void requestPhoneStatePermission()
	{
		// Below API 23, permissions are granted at install, so nothing is requested; the request
		// result, with code 0, is not handled here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				String[] permissionList = new String[]{Manifest.permission.READ_PHONE_STATE};
				mActivity.requestPermissions(permissionList, 0);
			}
		}
	}

	public static void openQRcamera(PlatformCallback callback)
	{
		mCallback = callback;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// This is a check that the camera can be opened: Camera.open throws when the
					// camera is busy or unavailable, or returns null when no back camera exists
					// (then release throws), and both cases lead to the toast. Releasing right
					// away leaves the camera free for CaptureActivity.
					Camera camera = Camera.open();
					camera.release();
					Intent intent = new Intent();
					intent.setClass(mActivity, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("cameraId", Config.BACK_CAMERA);
					intent.putExtra("orientation", 0);

					mActivity.startActivityForResult(intent, QR_CAMERA);
					// The result is delivered later on this same UI thread, so the flag is set
					// before onActivityResult can see it.
					mIsOnActivtyResult = true;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, R.string.cameraNotOpend, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * setSpeakerPhone
	 * @param on  true : 扬声器  false: 听筒
	 */
	public static void setSpeakerPhone(boolean on)
	{
		AudioManager audioManager =(AudioManager)mActivity.getSystemService (Context.AUDIO_SERVICE);
		// true routes audio to the loudspeaker, false to the earpiece.
		audioManager.setSpeakerphoneOn(on);
	}


	 /**
	  * Must be the first call into this class, since init sets the Activity and Handler.
	  */
	 public static void onCreate(Activity mainActivity) 
    {	
    	PlatformUtils.init(mainActivity);
	}

	public static void onDestroy(Activity mainActivity)
	{
	}

   /**
    * Paired with onStart: the network receiver and the power registration are both removed here
    * and added back there.
    */
   public static void onStop(Activity mainActivity)
   {
	   try 
	   {
		   unregisterReceiver();
		   DeviceInfo.unRegisteredPower();
	   } catch (Exception e) 
	   {
		   e.printStackTrace();
	   }
   }

   public static void onStart(Activity mainActivity)
   {
	   try {
		   registerReceiver();
		   DeviceInfo.registeredPower();
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }

	public static void onRestart(Activity mainActivity) {
   }
    
   public static void onNewIntent(Activity mainActivity, final Intent intent) 
   {
   }
   
   /**
    * The receiver stays registered while paused but is told to stay silent until onResume.
    */
   public static void onPause(Activity mainActivity) {
	   try {
		   mNetworkReceiver.setSilence(true);
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
   }

	public static void onResume(Activity mainActivity) {
		// Unsilences the receiver, then parses start parameters from the Activity on each resume.
		try {
			mNetworkReceiver.setSilence(false);

			ZStartParam.parse(mainActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
    
   /**
    * The result goes through an on_getPasteBoard event instead of a return value; an empty string
    * is sent when the clipboard has no text.
    */
   public static void getPasteBoardText()
   {
		final ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		String retStr = "";
		if(cmb.hasText())
		{
			CharSequence charSequence = cmb.getText();
			if(charSequence != null)
				retStr = charSequence.toString();
		}
	   Gamejni.onEventCallBack(Gamejni.eventType.on_getPasteBoard, retStr);
   }
   
	/**
	 * saveToPhotos
	 * @param sourceFile
	 */
	public static void saveToPhotos(File sourceFile)
	{
		try {
		    String pictureName = sourceFile.getName();
			// Copies into the shared Pictures folder, keeping the source file name. The scanner
			// broadcast afterwards makes the copy show up in the gallery.
			String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/zstar/";
			
			// mkdirs creates the shared Pictures/zstar folder and any missing parents.
			File fpath = new File(savePath);
			if(!fpath.exists())
				fpath.mkdirs();

			File destFile = new File(savePath, pictureName);
			// execute copy
			if(!destFile.exists())
				destFile.createNewFile();
		    Util.copyFileToPath(sourceFile,destFile);
		    if(!destFile.exists()) {
		    	Toast.makeText(mActivity, "未找到要保存的图片", Toast.LENGTH_LONG).show();
				return;
			}
		    // 插入到手机相册  
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
		    Uri uri = Uri.fromFile(destFile);  
		    intent.setData(uri);  
		    mActivity.sendBroadcast(intent); 
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	 /**
		 * getEnvironmentPath
		 * @return String
		 */
	 public static final String getEnvironmentPath()
	 {
		 // All game files live under the Cocos2d-x writable path.
		 return Cocos2dxHelper.getCocos2dxWritablePath();
	 }

	 public static final String getZstarEnvironmentPath()
	 {
		 // Same subfolder as GAME_SD_PATH.
		 return  getEnvironmentPath() + "/zxhdyl/";
	 }

	 /**
	  * Returns null when the key is absent or lookup fails; a missing metaData bundle throws
	  * NullPointerException, which is caught and also yields null.
	  */
	 public static final String getApplicationMetaData(String key)
	 {
		 try {
			 ApplicationInfo appInfo = mActivity.getPackageManager()
					 .getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
			 return appInfo.metaData.getString(key);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return null;
	 }

	 /**
	  *nativePushMsg
	  * @param title 本地通知标题
	  * @param msg 本地通知内容，这个是显示在通知栏里的消息内容
	  * @param time 本地通知时间
	  */
	 public static final void nativePushMsg(final String title, final String msg, long time)
	 {
		 mHandler.post(new Runnable() {
			 @Override
			 public void run() {
				 try {
					 AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
					 Intent broadcast = new Intent();
					 broadcast.setAction(NATIVE_PUSH_ACTION);
					 broadcast.putExtra("title", title);
					 broadcast.putExtra("content", msg);
					 PendingIntent pIntent = PendingIntent.getBroadcast(mActivity, 0, broadcast, PendingIntent.FLAG_UPDATE_CURRENT);
					 am.set(AlarmManager.RTC_WAKEUP, time, pIntent);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 });
	 }

	 /**
	  * Cancels by matching action and request code 0, so it removes the single alarm nativePushMsg
	  * scheduled, whatever id is passed.
	  */
	 public static final void delNativePushMsg(final int id) {
		 mHandler.post(new Runnable() {
			 @Override
			 public void run() {
				 try {
					 AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
					 Intent broadcast = new Intent();
					 broadcast.setAction(NATIVE_PUSH_ACTION);
					 PendingIntent pIntent = PendingIntent.getBroadcast(mActivity, 0, broadcast,PendingIntent.FLAG_UPDATE_CURRENT);
					 am.cancel(pIntent);
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 });
	 }

	 /**
	  * Converts the AMR file to WAV bytes in memory and hands them to the local recognizer. It
	  * returns true once recognition starts; the result arrives later as an on_stopAudioRecording
	  * event, where "state" is always 1 and "text" is present only on success.
	  */
	 public static  boolean iflyAmr2Text(File amrFile)
	 {
	 	 try {
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 Amr2wav.convertAmrStream(amrFile,baos);
			 ZIFLYDelegate.getInstance().iflyStartLocalListener(baos.toByteArray(), new ZIFLYTool.iflyA2tListener() {
				 @Override
				 public void onComplete(int state, String text, File wavFile) {
					 try {
						 JSONObject resjson = new JSONObject();
						 resjson.put("state", 1);
						 resjson.put("filename", wavFile == null ? "" : wavFile.getPath());
						 if (state == ZIFLYTool.kIFLYSuccess) {
							 resjson.put("text", text);
						 }
						 Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, resjson.toString());

					 } catch (Exception e) {
						 e.printStackTrace();
					 }
				 }

				 @Override
				 public void onVolume(int volume) {

				}
			});
			 return true;
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		return false;
	 }

   /**
    * Same flow as iflyAmr2Text, but the raw file bytes go straight to the recognizer without
    * conversion.
    */
   public static  boolean iflyPCM2Text(File pcmFile)
   {
   	 try {
   		 byte[] data = Util.getFileBytes(pcmFile);
   		 ZIFLYDelegate.getInstance().iflyStartLocalListener(data, new ZIFLYTool.iflyA2tListener() {
   			 @Override
   			 public void onComplete(int state, String text, File wavFile) {
   				 try {
   					 JSONObject resjson = new JSONObject();
   					 resjson.put("state", 1);
   					 resjson.put("filename", wavFile == null ? "" : wavFile.getPath());
   					 if (state == ZIFLYTool.kIFLYSuccess) {
   						 resjson.put("text", text);
   					 }
   					 Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, resjson.toString());

   				 } catch (Exception e) {
   					 e.printStackTrace();
   				 }
   			 }

   			 @Override
   			 public void onVolume(int volume) {

			}
		});
   		 return true;
   	 } catch (Exception e) {
   		 e.printStackTrace();
   	 }
   	return false;
    }

	/**
	 * On a successful recording, iflyPCM2Text sends the final event. If the recording fails or
	 * recognition cannot start, the recorder's own state and file are reported instead. Volume
	 * updates go out as on_startAudioRecording.
	 */
	public static void audioRecordStart(String timeStr)
	{
		ZAudioRecorder.ZAudioRecordListener zAudioRecordListener = new ZAudioRecorder.ZAudioRecordListener() {
			@Override
			public void onUpdate(int vol) {
				Gamejni.onEventCallBack(Gamejni.eventType.on_startAudioRecording,""+vol);
			}

			@Override
			public void onComplete(int state, File file) {
				if(state == ZAudioRecorder.kRecordSuccess && iflyPCM2Text(file)){
					logInfo("recordStart-audio 2 text");
				} else {
					try {
						JSONObject resjson = new JSONObject();
						resjson.put("state", state);
						resjson.put("filename", file == null ? "" : file.getPath());
						Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, resjson.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// timeStr is whole seconds, e.g. "15" becomes 15000 ms; a non-numeric string throws
		// NumberFormatException back to the caller.
		int timeMS = Integer.parseInt(timeStr) * 1000;
		ZAudioRecorder.getInstance().recordStart("tempRecord.pcm",timeMS,zAudioRecordListener);
	}

	public static void audioRecordStop()
	{
		ZAudioRecorder.getInstance().recordComplete();
	}

	/**
	 * The AMR version of audioRecordStart: a successful recording goes through iflyAmr2Text;
	 * otherwise the recorder state is reported.
	 */
	public static void mediaRecordStart(String timeStr)
	{
		ZMediaRecorder.ZMediaRecordListener zMediaRecordListener  = new ZMediaRecorder.ZMediaRecordListener() {
			@Override
			public void onUpdate(int vol) {
				Gamejni.onEventCallBack(Gamejni.eventType.on_startAudioRecording,""+vol);
			}

			@Override
			public void onComplete(int state, File file) {
				if(state == ZMediaRecorder.kRecordSuccess && iflyAmr2Text(file)){
					logInfo("recordStart-audio 2 text");
				} else {
					try {
						JSONObject resjson = new JSONObject();
						resjson.put("state", state);
						resjson.put("filename", file == null ? "" : file.getPath());
						Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, resjson.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		int timeMS = Integer.parseInt(timeStr) * 1000;
		ZMediaRecorder.getInstance().recordStart("tempRecord.amr", timeMS,zMediaRecordListener);
	}

	public static void mediaRecordStop()
	{
		ZMediaRecorder.getInstance().recordComplete();
	}

	/**
	 * Without record permission on API 23+, it asks for it and at once reports state 0 with a
	 * prompt text, then returns without recording.
	 */
	public static void iflyRecordStart(String timeStr)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				String[] permissionList = new String[]{Manifest.permission.RECORD_AUDIO};
				mActivity.requestPermissions(permissionList, 0);

				try {
					JSONObject resjson = new JSONObject();
					resjson.put("state", 0);
					resjson.put("filename", "");
					resjson.put("text", "请打开录音权限再试");
					Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, resjson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
		ZIFLYTool.iflyA2tListener iflyA2tListener = new ZIFLYTool.iflyA2tListener() {
		 @Override
		 public void onComplete(int state, String text, File wavFile) {
		 	try {
				// The recognized WAV is converted to tempRecord.amr in the same folder, replacing
				// any earlier file; a null wavFile throws, which is caught, and no event is sent.
				File amrFile = new File(wavFile.getParent(),"tempRecord.amr");
				if(amrFile.exists()){
					amrFile.delete();
				}
				Wav2amr.convertWav(wavFile, amrFile);
				JSONObject resjson = new JSONObject();
				resjson.put("state", state);
				resjson.put("filename", amrFile.getPath());
				resjson.put("text", text);
				Gamejni.onEventCallBack(Gamejni.eventType.on_stopAudioRecording, resjson.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }

		 @Override
		 public void onVolume(int volume) {
		 	Gamejni.onEventCallBack(Gamejni.eventType.on_startAudioRecording,""+volume);
		 }
	 	};
		// Same seconds-to-milliseconds conversion as the other recorders.
		int timeMS = Integer.parseInt(timeStr) * 1000;
		ZIFLYDelegate.getInstance().iflyStartListener("tempRecord.wav",timeMS,iflyA2tListener);
	}

	public static void iflyRecordStop()
	{
		ZIFLYDelegate.getInstance().iflyStop();
	}

	/**
	 * Playback completion is reported as on_playAudioSpeech, carrying the state, file name and
	 * message from the player.
	 */
	public static void playAudio(String file){

		ZMediaRecorder.getInstance().play(file, new ZMediaRecorder.PlayCompleteCallback() {
			@Override
			public void onCompletion(int state,String fileName, String msg) {
				try {
					JSONObject resjson = new JSONObject();
					resjson.put("state", state);
					resjson.put("fileName", fileName);
					resjson.put("msg", msg);
					Gamejni.onEventCallBack(Gamejni.eventType.on_playAudioSpeech, resjson.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
