/*
 * Static hub that relays events between the game side, reached through ThirdJNI, and a registry of
 * ThirdDelegate plugins. Lifecycle calls fan out to every registered delegate, each inside its own
 * try, so one failure does not stop the rest. Requests from the game enter g2pEvent, which posts
 * them to a main-looper Handler for asynchronous work such as pay, login, logout, share and bind,
 * and also answers a few IDs at once with a JSON string. Results go back the other way through
 * payComplete, loginComplete and the other P2G helpers. onActivity must run before anything that
 * reads the current activity, and getThirdConfig must run before a webview share can use the
 * cached share list.
 */
package com.meldato.third;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldato.third.activity.ZShareChrooser;
import com.meldato.third.ext.ZIFLYDelegate;
import com.meldato.third.jni.ThirdJNI;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdManager {

	private static final String TAG = "ThirdManager";

    /**
     * Returns the activity last passed to onActivity; it is null until that first call.
     */
    public static Activity getCurActivity(){
        return mActivity;
    }

    public static ThirdConfigDelegate getConfigDelegate(){
        return mConfigDelegate;
    }

    /**
     * Replaces the default instance created in the field below; callers of getConfigDelegate see
     * whichever delegate was set last.
     */
    public static void setConfigDelegate(ThirdConfigDelegate delegate){
        mConfigDelegate = delegate;
    }
	
	/**
	 * Registration order is dispatch order, so loops that stop at the first match
	 * (onActivityResult, onExiteGame and the SDK-name routing) give earlier delegates priority.
	 */
	private static List<ThirdDelegate> mThirdDelegates = new ArrayList<ThirdDelegate>();

	/**
	 * Duplicates are rejected through contains, so equals decides identity and adding a delegate
	 * that is already present does nothing.
	 */
	public final static void addDelegate(ThirdDelegate delegate)
	{
        if(!mThirdDelegates.contains(delegate))
            mThirdDelegates.add(delegate);
	}
	
    private static ThirdConfigDelegate mConfigDelegate = new ThirdConfigDelegate();

	private static Activity mActivity = null;

	protected ThirdManager(){
	}
	
	/**
	 * In a secondary process the ZIFLY delegate is not registered, and delegates whose
	 * onlyMainProcess returns true are skipped; all other delegates run in every process.
	 */
	protected final static void onApplication(Application app)
	{
		boolean isMainProcess = Util.isMainProcess(app);
		if(!isMainProcess)
			ZLog.e(TAG,"onApplication is not main process="+app.getApplicationInfo().packageName);
		else
			ZLog.e(TAG,"onApplication is main process="+app.getApplicationInfo().packageName);
		// Registering before the loop lets this delegate receive onApplication in the same pass.
		if(isMainProcess)
			addDelegate(ZIFLYDelegate.getInstance());
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				if(delegate.onlyMainProcess()){
					if(isMainProcess)
						delegate.onApplication(app);
				}else{
					delegate.onApplication(app);
				}
			}catch(Exception e){
				ZLog.e("", "onApplication-error-"+delegate);
				e.printStackTrace();
			}
		}
	}
	
	protected final static void onActivity(Activity activity)
	{
		// Stored first, so delegates reacting to onActivity can already reach the activity through
		// getCurActivity.
		mActivity = activity;
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onActivity(activity);
			}catch(Exception e){
				ZLog.e("", "onActivity-error-"+delegate);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true as soon as one delegate claims the result, and the delegates after it are not
	 * called. A delegate that throws counts as not claiming, and the search goes on.
	 */
	protected final static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				if(delegate.onActivityResult(requestCode, resultCode, data))
					return true;
			}catch(Exception e){
				ZLog.e("", "onActivityResult-error-"+delegate);
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * The lifecycle forwarders below share one pattern: call every delegate in registration order,
	 * then log and swallow any exception per delegate.
	 */
	public final static void onPause(Activity activity) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onPause(activity);
			}catch(Exception e){
				ZLog.e("", "onPause-error-"+delegate);
				e.printStackTrace();
			}
		}
	}
	
	public final static void onResume(Activity activity) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onResume(activity);
			}catch(Exception e){
				ZLog.e("", "onResume-error-"+delegate);
				e.printStackTrace();
			}
		}
		
		
	}
	
	public final static void onStart(Activity activity) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onStart(activity);
			}catch(Exception e){
				ZLog.e("", "onStart-error-"+delegate);
				e.printStackTrace();
			}
		}
		
	}
	
	public final static void onStop(Activity activity) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onStop(activity);
			}catch(Exception e){
				ZLog.e("", "onStop-error-"+delegate);
				e.printStackTrace();
			}
		}
		
	}
	
	public final static void onNewIntent(Activity activity, Intent intent) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onNewIntent(activity, intent);
			}catch(Exception e){
				ZLog.e("", "onNewIntent-error-"+delegate);
				e.printStackTrace();
			}
		}
		
	}
	
	public final static void onRestart(Activity activity) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onRestart(activity);
			}catch(Exception e){
				ZLog.e("", "onRestart-error-"+delegate);
				e.printStackTrace();
			}
		}
		
	}
	
	public final static void onDestroy(Activity activity) {
		
		for(ThirdDelegate delegate :mThirdDelegates){
			
			try{
				delegate.onDestroy(activity);
			}catch(Exception e){
				ZLog.e("", "onDestroy-error-"+delegate);
				e.printStackTrace();
			}
		}
	}

    /**
     * Holds the share targets gathered by the last getThirdConfig call; while it is still null,
     * onShareWebview does nothing.
     */
    private static JSONArray mJsoShare = null;//分享列表



    /**
     * Every ID is posted to the main-thread handler first, and a few IDs also get an immediate
     * reply. For example, G2P_INTO_LOGIN both queues onIntoLogin and returns the config JSON built
     * now, while G2P_PAY only queues and returns ret unchanged. IDs the handler does not list are
     * still posted but ignored there.
     */
    public static String g2pEvent(int msgID, String strData){
        Message msg = mHandler.obtainMessage(msgID);
        msg.obj = strData;
        mHandler.sendMessage(msg);
        String ret = "";
        switch (msgID) {
            case ThirdJNI.G2P_INTO_LOGIN:{
                return getThirdConfig();
            }
            case ThirdJNI.G2P_PAY_EXT: {
                return getPayExt(strData);
            }
            case ThirdJNI.G2P_EXITE_GAME: {
                // Answered inline because the caller needs to know right away whether a delegate
                // took over the exit.
                ret = onExiteGame();
                break;
            }
            case ThirdJNI.G2P_WEB_EXT:{
                return getWebExt(strData);
            }
        }

        return ret;
    }

    /**
     * Bound to the main looper, so every dispatch below runs on the UI thread whichever thread
     * called g2pEvent. The casts of msg.obj rely on g2pEvent having stored the string there.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case ThirdJNI.G2P_PAY:
                    onPay((String) msg.obj);
                    break;
                case ThirdJNI.G2P_INTO_LOGIN:
                    onIntoLogin((String) msg.obj);
                    break;
                case ThirdJNI.G2P_LOGIN_RESULT:
                    onLoginResult(( String) msg.obj);
                    break;
                case ThirdJNI.G2P_THIRD_LOGIN:
                    onThirdLogin((String) msg.obj);
                    break;
                case ThirdJNI.G2P_LOGOUT:
                    onLogout();
                    break;
                case ThirdJNI.G2P_SHARE:
                    onShare((String) msg.obj);
                    break;
                case ThirdJNI.G2P_BIND_RESULT:
                    onBindResult((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * strData is not read. Each delegate gets the current activity, which is null if onActivity
     * has not run.
     */
    private static final void onIntoLogin(String strData) {
        for(ThirdInterface thirdLogin :mThirdDelegates){
            try{
                thirdLogin.onIntoLogin(mActivity);
            }catch(Exception e){
                ZLog.e("", "onIntoLogin-error-"+thirdLogin);
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes to the first delegate that accepts third-party login dispatch and has the requested
     * SDK name; the loop stops after it even if it threw. A missing or malformed sdkName ends in
     * the JSONException catch, and no delegate is called.
     */
    private static final void onThirdLogin(String strData) {
        try{
            JSONObject jsonObject = new JSONObject(strData);
            String sdkName = jsonObject.getString(JsonKey.SDK_NAME);
            for (ThirdDelegate thirdDelegate : mThirdDelegates){
                if(!thirdDelegate.isThirdLoginDis())
                    continue;

                if(!thirdDelegate.getSDKName().equals(sdkName))
                    continue;

                try{
                    thirdDelegate.onThirdLoginDis(jsonObject);
                }catch(Exception e){
                    ZLog.e("", "onThirdLogin-error-"+thirdDelegate);
                    e.printStackTrace();
                }

                break;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same routing as onThirdLogin, filtered by the login flag, but any failure, JSON or
     * otherwise, is logged together with the raw input.
     */
    public static final void onBindResult(String strData) {
        try{
            JSONObject jsonObject = new JSONObject(strData);
            String sdkName = jsonObject.getString(JsonKey.SDK_NAME);
            for (ThirdDelegate thirdDelegate : mThirdDelegates){
                if(!thirdDelegate.isThirdLoginDis())
                    continue;

                if(!thirdDelegate.getSDKName().equals(sdkName))
                    continue;

                try{
                    thirdDelegate.onBindResultDis(jsonObject);
                }catch(Exception e){
                    ZLog.e("", "onBindResult-error-"+thirdDelegate);
                    e.printStackTrace();
                }
                break;
            }
        }catch (Exception e) {
            ZLog.e("", "onBindResult-error-"+strData+"/e="+e.toString());
        }
    }

    /**
     * Broadcast: every delegate is told, not only the one that logged in.
     */
    private static final void onLogout() {
        for(ThirdDelegate thirdLogin :mThirdDelegates){
            try{
                thirdLogin.onLogoutDis();
            }catch(Exception e){
                ZLog.e("", "onLogout-error-"+thirdLogin);
                e.printStackTrace();
            }
        }
    }

    /**
     * The raw result string goes unparsed to every delegate, and each one decides whether it
     * concerns it.
     */
    private static final void onLoginResult( String strData){
        for(ThirdDelegate thirdLogin :mThirdDelegates){
            try{
                thirdLogin.onLoginResultDis(strData);
            }catch(Exception e){
                ZLog.e("", "onLoginResult-error-"+thirdLogin);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first non-null array any delegate offers; strData is not used. If no delegate
     * offers one, the fallback at the end is returned.
     */
    private static String getWebExt(String strData){
        try{
            for (ThirdDelegate thirdDelegate : mThirdDelegates) {
                JSONArray webExtDis = thirdDelegate.getWebExtDis();
                if(webExtDis != null ){
                    return webExtDis.toString();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike the other routing methods, this matches on SDK name only, with no dispatch flag. The
     * first match ends the search, so if its getOrderExtDis is null the method returns null rather
     * than the fallback.
     */
    private static String getPayExt(String strData){
        try{
            JSONObject jsonObject = new JSONObject(strData);
            String sdkName = jsonObject.getString(JsonKey.SDK_NAME);
            for (ThirdDelegate thirdDelegate : mThirdDelegates) {
                if(thirdDelegate.getSDKName().equals(sdkName)){
                    JSONObject orderExtDis = thirdDelegate.getOrderExtDis();
                    return orderExtDis==null?null:orderExtDis.toString();
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each delegate appends to shared arrays and may add keys directly to o. For example, two
     * delegates that each add one pay entry and no login entry give an object with a two-item pay
     * array and no login key, because empty arrays are left out.
     */
    private static String getThirdConfig(){
        JSONObject o = new JSONObject();
        try {
            JSONArray arrPay = new JSONArray();
            JSONArray arrLogin = new JSONArray();
            // Rebuilt on every call, which replaces the list that onShareWebview reuses.
            mJsoShare = new JSONArray();
            for(ThirdDelegate delegate :mThirdDelegates){
                // There is one try per delegate, so a delegate that throws midway may have filled
                // the earlier arrays but not the later ones, and the next delegate still runs.
                try {
                    delegate.putPayInfo(arrPay);
                    delegate.putLoginInfo(arrLogin);
                    delegate.putShareInfo(mJsoShare);
                    delegate.putExtInfo(o);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(arrPay.length() > 0)
                o.put(JsonKey.PAY, arrPay);
            if(arrLogin.length() > 0)
                o.put(JsonKey.LOGIN, arrLogin);

            if(mJsoShare.length() > 0)
                o.put(JsonKey.SHARE, mJsoShare);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ZLog.e(TAG, "getThirdConfig"+o.toString());

        return o.toString();
    }

    /**
     * Stops at the first delegate that handles exit. For example, if the second of three delegates
     * returns true the reply is {"thirdExit":1}, and if none does it is {"thirdExit":0}.
     */
    private static final String onExiteGame(){
        String strDis = "";
        boolean dis = false;
        for(ThirdDelegate delegate :mThirdDelegates){
            try{
                if(delegate.onExiteGame()) {
                    dis = true;
                    break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        try{
            JSONObject jObject = new JSONObject();
            jObject.put(JsonKey.THIRD_EXIT, dis == false ? 0 : 1);
            strDis = jObject.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return strDis;
    }

    /**
     * Both the share flag and the SDK name must match, and only the first such delegate is called.
     * A null sdkName throws at equals and ends in the outer catch.
     */
    public static final void shareToTarget(String sdkName, JSONObject data){
        try{
            for (ThirdDelegate delegate : mThirdDelegates){
                if(!delegate.isShareDis())
                    continue;
                if(!sdkName.equals(delegate.getSDKName()))
                    continue;
                try {
                    delegate.onThirdShareDis(data);
                }catch (Exception e){
                    ZLog.e("", "onShare-error-"+delegate);
                    e.printStackTrace();
                }
                break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds the cached share list to the caller's object, which is changed in place, and then takes
     * the normal share path.
     */
    public static final void onShareWebview(JSONObject jsoData){
        if(mJsoShare == null)
            return;
        try{
            jsoData.put(JsonKey.SHARE_LIST, mJsoShare);
            onShare(jsoData.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The list is removed before branching, so the payload passed on carries only share content.
     * Zero entries only logs; one entry copies its target into the payload and shares directly;
     * more than one entry lets the user pick in a dialog.
     */
    private static final void onShare(String strData){
        try{
            JSONObject json = new JSONObject(strData);
            JSONArray shareList = json.getJSONArray(JsonKey.SHARE_LIST);
            json.remove(JsonKey.SHARE_LIST);
            if(shareList.length() <= 0 ){
                ZLog.e("", "onShare-share list is 0");
            }else if(shareList.length() == 1){
                JSONObject shareItem = shareList.getJSONObject(0);
                json.put(JsonKey.TARGET, shareItem.getString(JsonKey.TARGET));
                shareToTarget(shareItem.getString(JsonKey.SDK_NAME), json);
            }else{
                ZShareChrooser.showShareDialog(mActivity, shareList, json);
                return;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Both the order object and sdkName are required; if either is missing, nothing is dispatched.
     * payType is read inside the per-delegate try, so if it is absent the failure is logged as a
     * delegate error.
     */
    private static final void onPay(String strData) {
        try{
            JSONObject jsoPayInfo = new JSONObject(strData);
            JSONObject jsoOrder = jsoPayInfo.getJSONObject(JsonKey.ORDER);
            String sdkName = jsoPayInfo.getString(JsonKey.SDK_NAME);
            for(ThirdDelegate delegate :mThirdDelegates){
                if(!delegate.isThirdPayDis())
                    continue;
                if(!sdkName.equals(delegate.getSDKName()))
                    continue;
                try {
                    delegate.onThirdPayDis(jsoPayInfo.getString(JsonKey.PAY_TYPE), jsoOrder);
                }catch (Exception e){
                    ZLog.e("", "onPay-error-"+delegate);
                    e.printStackTrace();
                }
                break;
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs the payment outcome and sends it to the game as P2G_PAY_RESULT. A null msg becomes an
     * empty string, and a null ext is dropped because org.json's put removes a key when given
     * null.
     */
    public static final void payComplete(int errcode, String sdkName, String payType, String orderID, String msg, JSONObject ext) {
        try {
            JSONObject o = new JSONObject();
            o.put(JsonKey.PAY_TYPE, payType);
            o.put(JsonKey.SDK_NAME, sdkName);
            o.put(JsonKey.ORDER_ID, orderID);
            o.put(JsonKey.RESULT, errcode);
            o.put(JsonKey.MSG, msg == null ? "" : msg);
            o.put(JsonKey.EXT, ext);
            ThirdJNI.onP2GEvent(ThirdJNI.P2G_PAY_RESULT, o.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Unlike payComplete, msg is not defaulted, so a null msg, like any other null field, is left
	 * out of the JSON.
	 */
	public static final void loginComplete(int errcode, String sdkName, String openID, String accessToken, String msg, String sdkSubType, String ext) {
		try {
			JSONObject o = new JSONObject();
			o.put(JsonKey.RESULT, errcode);
			o.put(JsonKey.SDK_NAME, sdkName);
			o.put(JsonKey.OPENID, openID);
			o.put(JsonKey.ACCESSTOKEN, accessToken);
			o.put(JsonKey.SDK_SUBTYPE, sdkSubType);
			o.put(JsonKey.EXT, ext);
			o.put(JsonKey.MSG, msg);
			ThirdJNI.onP2GEvent(ThirdJNI.P2G_LOGIN_RESULT, o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static final void payResultExt(String sdkName, String payType, JSONObject ext)
    {
        try {
            JSONObject o = new JSONObject();
            o.put(JsonKey.SDK_NAME, sdkName);
            o.put(JsonKey.PAY_TYPE, payType);
            o.put(JsonKey.EXT, ext);
            ThirdJNI.onP2GEvent(ThirdJNI.P2G_PAY_RESULT_EXT, o.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Carries no payload; only the event ID matters.
     */
    public static final void thirdLogout(){
        ThirdJNI.onP2GEvent(ThirdJNI.P2G_THIRD_LOGOUT, "");
    }

    /**
     * Writes the result into the caller's object in place before sending it.
     */
    public static final void shareComplete(int result, JSONObject jsoShareInfo) {
        try {

            jsoShareInfo.put(JsonKey.RESULT, result);
            ThirdJNI.onP2GEvent(ThirdJNI.P2G_SHARE_RESULT, jsoShareInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Key names for the JSON exchanged with the game side and with delegates; changing a value
     * breaks whichever side reads that key.
     */
    public interface JsonKey{
        String RESULT = "result";
        String OPENID = "openID";
        String ACCESSTOKEN = "sdkToken";
        String EXT = "ext";
        String SDK_SUBTYPE = "sdkSubType";
        String SDK_NAME = "sdkName";
        String MSG = "msg";
        String CODE = "code";

        String SDK_VERSION = "sdkVersion";
        String NAME = "name";

        String MODE = "mode";

        String EXT_OBJ = "extObj";

        String PAY = "pay";
        String LOGIN = "login";
        String CLOSE_FUNC = "closeFunc";
        String ICCID = "ICCID";
        String SMS_RESULT = "smsResult";
        String PROP_ID = "propID";
        String PROP_NAME = "propName";
        String USER_ID = "userID";
        String SHARE = "share";

        String PAY_RESULT_EXT = "payResultExt";
        String PAY_TYPE = "payType";

        String ORDER_ID = "orderID";

        String IS_SHOW_LOGIN_VIEW = "isShowLoginView";
        String IS_AUTO_LOGIN = "isAutoLogin";
        String TITLE = "title";

        String ORDER = "order";

        String NOTIFY_URL = "notifyUrl";
        String URL = "url";

        String PRICE = "price";

        String THIRD_EXIT = "thirdExit";

        //分享字段
        String TARGET = "target";//分享的目标名字
        String IMAGE = "image";
        String CONTENT = "content";
        String ICON = "icon";

        //分享列表字段
        String SHARE_LIST = "shareList";
    }



    /**
     * Requires onActivity to have run, since it reads mActivity. Returns the label from the app's
     * resources, or the built-in default name if the package lookup fails.
     */
    public static String getAppName() {
        String appName = "示例棋牌";
        PackageManager packageManager = mActivity.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName= mActivity.getResources().getString(labelRes);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return appName;
        
    }

	
}
