/*
 * Collects device, app and screen facts into static fields when init runs, and serves them through
 * static getters. init must run first: it stores the Context that gainImeiAndOthers, the config
 * readers, the power receiver, post and getScreenSize all read, and several of these cast it to
 * Activity. On API levels up to 28 device identifiers come from TelephonyManager. On later levels
 * they come from MiitHelper, whose callback OnIdsAvalid can overwrite mIMEI after init returns,
 * with ANDROID_ID as the fallback. App settings come from the app_config.xml asset, battery level
 * from a receiver added by registeredPower, and signal level from a PhoneStateListener attached
 * only below API 23.
 */
package com.meldato.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One private instance serves as the MiitHelper callback target. Apart from mPowerReceiver, every
 * field is static and shared across the process.
 */
public class DeviceInfo implements MiitHelper.AppIdsUpdater {


    /**
     * Built by the private constructor. init and gainImeiAndOthers call getDeviceIds on it only
     * for API levels above 28.
     */
    private static MiitHelper mMiitHelper;

    private static Bitmap mAppIcon;
    /**
     * Set by init and null until then. getScreenSize, post and init's display step cast it to
     * Activity, so those need an Activity context.
     */
    private static Context mContext;
    /**
     * Holds a telephony IMEI, an id delivered to OnIdsAvalid, or ANDROID_ID. Any of these longer
     * than 60 characters is replaced by its 32-character MD5 hex.
     */
    private static String mIMEI = "";
    private static String mIMSI = "";
    private static String mICCID = "";
    private static String mVersion = "";
    private static String mAppName = "";
    /**
     * Battery percentage written by mPowerLis. It stays 0 until a battery broadcast is received
     * after registeredPower.
     */
    private static int mPower;
    private static String ipadddress = "";
    private static String macaddress = "";
    /**
     * Fixed at 0, and getOsType returns it as is.
     */
    private static final int mOsType = 0;
    private static String mOsver = "";
    private static String mOsName = "";
    private static String mMobileName = "";
    private static String mPackageName = "";
    private static int mGameID;
    private static int mChannelID;
    private static int mSubChannelID;
    /**
     * Display scale factor read from the display metrics in init, used by dip2px and px2dip.
     */
    private static float mDensity;
    private static String mDevicePixel = "";
    private static int mDpi;
    /**
     * Never assigned in this class, so getOpenCode returns an empty string.
     */
    private static String mOpenCode = "";

    /**
     * Operator codes. The shown getOperatorType(Context) returns only UNKONW_TYPE.
     */
    public static class OperatorType {
        public static final int UNKONW_TYPE = 0;
        public static final int China_Mobile = 1;//中国移动
        public static final int China_Unicom = 2;//中国联通
        public static final int China_Telecom = 3;//中国电信
    }

    /**
     * Created when the class loads, so mMiitHelper is built before init or gainImeiAndOthers uses
     * it.
     */
    private static DeviceInfo instance = new DeviceInfo();

    /**
     * Runs once, from the static initializer, so the MiitHelper gets this instance as its callback
     * target.
     */
    private DeviceInfo() {
        mMiitHelper = new MiitHelper(this);
        Log.i("DeviceInfo", "DeviceInfo.DeviceInfo(), create MiitHelper object");
    }

    @Override
    public void finalize() {
        // mPowerReceiver is never assigned in this class, so the unregister branch does not run
        // and only the message prints.
        if (mPowerReceiver != null)
            mContext.unregisterReceiver(mPowerReceiver);

        System.out.println("DeviceInfo" + " is ending.");
    }

    /**
     * 功能描述:dip转化为pix
     *
     * @return int 转化后数值
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest integer. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * mDensity + 0.5f);
    }

    /**
     * 功能描述: pix 转化为 dip
     *
     * @return int 转化后数值
     */
    public static int px2dip(float pxValue) {
        // Same rounding in the other direction. For example, 100 px at density 2.75 gives 36.36 +
        // 0.5, truncated to 36.
        return (int) (pxValue / mDensity + 0.5f);
    }

    /**
     * 获取IMEI
     *
     * @return String IMEI号
     */
    public static String getIMEI() {
        Log.i("DeviceInfo", "DeviceInfo.getIMEI, imei = " + mIMEI);
        return mIMEI;
    }

    /**
     * 获取ICCID
     *
     * @return String iccid
     */
    public static String getICCID() {
        Log.i("DeviceInfo", "DeviceInfo.getICCID, iccid = " + mICCID);
        return mICCID;
    }

    /**
     * 获取IMSI
     *
     * @return String IMSI号
     */
    public static String getIMSI() {
        Log.i("DeviceInfo", "DeviceInfo.getIMEI, imsi = " + mIMSI);
        return mIMSI;
    }

    /**
     * 获取IP地址
     *
     * @return String IP地址
     */
    public static String getIpadddress() {
        return ipadddress;
    }

    /**
     * 获取Mac地址
     *
     * @return String Mac地址
     */
    public static String getMacaddress() {
        return macaddress;
    }

    /**
     * 获取版本号
     *
     * @return String 版本号
     */
    public static String getVersion() {
        return mVersion;
    }

    /**
     * 获取APP名称
     *
     * @return String 名称
     */
    public static String getAppName() {
        return mAppName;
    }

    /**
     * 获取APP图标
     *
     * @return Bitmap 图标
     */
    public static Bitmap getAppIcon() {
        return mAppIcon;
    }

    /**
     * 系统的版本信息，如：7.0.23 - 9.0.0
     *
     * @return 系统版本信息
     */
    public static String getOsver() {
        return mOsver;
    }

    /**
     * 系统名称，如：Android
     *
     * @return 系统名称
     */
    public static String getOsName() {
        return mOsName;
    }

    /**
     * 机型，格式为 品牌_型号（去除空格）
     *
     * @return 机型
     */
    public static String getMobileName() {
        return mMobileName;
    }

    /**
     * 包名
     *
     * @return 包名
     */
    public static String getPackageName() {
        return mPackageName;
    }

    /**
     * 游戏ID
     *
     * @return 游戏ID
     */
    public static int getGameID() {
        return mGameID;
    }

    /**
     * 渠道ID
     *
     * @return 渠道ID
     */
    public static int getChannelID() {
        return mChannelID;
    }

    /**
     * 子渠道ID
     *
     * @return 子渠道ID
     */
    public static int getSubChannelID() {
        return mSubChannelID;
    }

    /**
     * 设备像素，如：1920x1080
     *
     * @return 像素
     */
    public static String getDevicePixel() {
        return mDevicePixel;
    }

    /**
     * 重新获取IMEI等设备标识
     */
    public static void gainImeiAndOthers() {
        // Below API 23 neither branch runs, because init already read the identifiers there
        // without a permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // 尚未获取到IMEI且已授权时才重新获取
            if (mIMEI == "" && mContext.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                // Only the package name and the three identifiers are refreshed. All other fields
                // keep the values init gave them.
                mPackageName = mContext.getPackageName();
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                mIMSI = telephonyManager.getSubscriberId();//IMSI唯一识别码
                mIMEI = telephonyManager.getDeviceId();//IMEI唯一识别码
                mICCID = telephonyManager.getSimSerialNumber();
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // #region android 10
            int retCode = mMiitHelper.getDeviceIds(mContext);
            // Any return code other than 1008614 falls back to ANDROID_ID at once. With 1008614
            // this method leaves mIMEI as it was, and OnIdsAvalid may set it later.
            if (retCode != 1008614) {  // 有问题，就用 ANDROID_ID 获取
                mIMEI = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);

                // Identifiers over 60 characters are hashed, so the stored value stays at most 60
                // characters or exactly 32 hex characters.
                if (mIMEI.length() > 60) {
                    mIMEI = Md5Tools.MD5(mIMEI);
                }

                Log.i("DeviceInfo", "DeviceInfo.gainImeiAndOthers, android 10, ANDROID_ID imei = " + mIMEI + " ,retCode = " + String.valueOf(retCode));
            }

            Log.i("DeviceInfo", "DeviceInfo.gainImeiAndOthers, android 10, getDeviceIds,retCode = " + String.valueOf(retCode));
            // #endregion android 10
        }
        Log.i("DeviceInfo", "DeviceInfo.gainImeiAndOthers, imei = " + mIMEI + " ,imsi = " + mIMSI);
    }

    /**
     * 初始化
     *
     * @param context 上下文信息
     */
    public static void init(Context context) {
        // Stored before anything else, because every later step and every other method here reads
        // mContext.
        mContext = context;
        Log.e("DeviceInfo", "DeviceInfo:init 1");
        // Cleared so that a second init does not keep identifiers from an earlier run when the
        // path taken now reads none.
        mIMSI = "";
        mIMEI = "";
        mICCID = "";
        try {
            mPackageName = mContext.getPackageName();//获取包名

            TelephonyManager telephonyManager;
            // Stays 0 unless the API-above-28 branch sets it from MiitHelper.
            int retCode = 0;
            // API 23 to 28 read identifiers only when READ_PHONE_STATE is granted. Otherwise they
            // stay empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {//android6.0适配
                // 设备标识
                if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    Log.e("DeviceInfo", "DeviceInfo:未授权，获取不到手机识别码");
                } else {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    mIMSI = telephonyManager.getSubscriberId();//IMSI唯一识别码
                    mIMEI = telephonyManager.getDeviceId();//IMEI唯一识别码
                    mICCID = telephonyManager.getSimSerialNumber();
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // #region android 10
                retCode = mMiitHelper.getDeviceIds(mContext);
                // Same ANDROID_ID fallback and 60-character hashing rule as in gainImeiAndOthers.
                if (retCode != 1008614) {  // 有问题，就用 ANDROID_ID 获取
                    mIMEI = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);

                    if (mIMEI.length() > 60) {
                        mIMEI = Md5Tools.MD5(mIMEI);
                    }

                    Log.i("DeviceInfo", "DeviceInfo.gainImeiAndOthers, android 10, ANDROID_ID imei = " + mIMEI + " ,retCode = " + String.valueOf(retCode));
                }

                Log.i("DeviceInfo", "DeviceInfo.gainImeiAndOthers, android 10, getDeviceIds,retCode = " + String.valueOf(retCode));
                // #endregion android 10
            } else {//android6.0以下，以前的老逻辑
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mIMSI = telephonyManager.getSubscriberId();//IMSI唯一识别码
                mIMEI = telephonyManager.getDeviceId();//IMEI唯一识别码
                mICCID = telephonyManager.getSimSerialNumber();
                // Only this pre-API 23 path attaches the signal listener, so on newer versions
                // signal keeps its initial 100.
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

            mOsver = android.os.Build.VERSION.RELEASE;//系统版本号
            mOsName = "Android";//操作系统
            // Spaces are removed after joining. For example, brand ABC and model X 10 Pro give
            // ABC_X10Pro.
            mMobileName = (android.os.Build.BRAND + "_" + android.os.Build.MODEL).replace(" ", "");//机型
            // app_config.xml must hold integer value attributes for gameid, channel and
            // subChannel. Otherwise parseInt throws NumberFormatException, which the IOException
            // catch below does not take, so init throws before the MAC, app and display steps.
            mGameID = Integer.parseInt(getAppConfigValue("gameid", "value"));//游戏ID
            mChannelID = Integer.parseInt(getAppConfigValue("channel", "value"));//渠道ID
            mSubChannelID = Integer.parseInt(getAppConfigValue("subChannel", "value"));//子渠道ID

            String line = "";
            // Reads the Wi-Fi MAC from sysfs through a child cat process, taking the first output
            // line. For example, aa:bb:cc:dd:ee:ff is stored as aabbccddeeff.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");//获取Mac地址
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // Ends on the first non-null line or at end of stream. When the output is empty,
            // macaddress keeps its previous value.
            for (; null != line; ) {
                line = input.readLine();
                if (line != null) {
                    macaddress = line.trim().replace(":", "");//去除：冒号，简化Mac地址
                    break;
                }
            }
            // Releases the reader and then the child process once the address has been read.
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("DeviceInfo", "DeviceInfo:" + ex.toString());
        }

        // A separate try, so app metadata and display values are still read when the telephony or
        // MAC step ended in an IOException.
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            mVersion = pi.versionName;//获取APP版本号
            mAppName = pi.applicationInfo.loadLabel(pm).toString();//获取APP名称

            //获取APP图标，即APP对应的ICON
            ApplicationInfo appInfo = pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);//可能为空指针，先忽略零界点
            // The icon is drawn into a bitmap, so adaptive and vector icons work as bitmap ones do.
            Drawable iconDraw = appInfo.loadIcon(pm);
            // Sized to the drawable's intrinsic size. A drawable without one reports -1,
            // createBitmap rejects that, and the catch below then leaves the display fields and
            // operator type unset.
            mAppIcon = Bitmap.createBitmap(iconDraw.getIntrinsicWidth(), iconDraw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // Bounds must cover the bitmap before drawing, because a drawable's default bounds are
            // empty and would draw nothing.
            iconDraw.setBounds(0, 0, mAppIcon.getWidth(), mAppIcon.getHeight());
            iconDraw.draw(new Canvas(mAppIcon));

            // A non-Activity context throws ClassCastException on the cast below. That exception
            // is caught, leaving mDensity at 0 and mDevicePixel empty.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            mDpi = dm.densityDpi;
            mDensity = dm.density;
            // Width comes first in the current orientation, so a portrait phone yields something
            // like 1080x2340.
            mDevicePixel = width + "x" + height;

            mOperatorType = getOperatorType(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DeviceInfo", "DeviceInfo:" + e.toString());
        }

    }

    /**
     * -1 until init reaches the operator step, then UNKONW_TYPE (0).
     */
    private static int mOperatorType = -1;
    /**
     * Signal as a percentage: listener level 0..4 times 20, so at most 80 once reported, and 100
     * before any report.
     */
    private static int signal = 100;

    /**
     * 获取电量
     *
     * @return 电量
     */
    public static int getPower() {
        return mPower;
    }

    /**
     * 功能描述:APP配置文件 打包时间
     *
     * @return 打包的时间
     */
    public static String getBuildTime() {
        // Returns null when the asset, the buildTime element or its value attribute is absent.
        return getAppConfigValue("buildTime", "value");
    }

    /**
     * 功能描述:读取APP配置文件
     *
     * @param value     节点名称
     * @param attribute 属性名称
     * @return 返回读取到参数
     */
    public static String getAppConfigValue(Context context, String value, String attribute) {
        // Parses the whole asset on every call and returns the named attribute of the first
        // element with that tag under the root. A missing asset, a parse error, a missing tag or a
        // missing attribute all give null.
        String ret = null;
        // try-with-resources closes the asset stream whether parsing succeeds or throws.
        try (InputStream is = context.getAssets().open("app_config.xml")) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList nodes = root.getElementsByTagName(value);
            if (nodes.getLength() > 0) {
                Node node = nodes.item(0);
                if ((node.getNodeType() == Node.ELEMENT_NODE)) {
                    Element elementRole = (Element) node;
                    Node roleNode = elementRole.getAttributes().getNamedItem(attribute);
                    if (roleNode != null) {
                        ret = roleNode.getNodeValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return ret;
    }

    /**
     * 功能描述:读取app配置文件
     *
     * @param value     节点名称
     * @param attribute 属性名称
     * @return 返回读取到参数
     */
    public static String getAppConfigValue(String value, String attribute) {
        // Uses the context stored by init. Before init, the null context makes the asset open
        // throw inside the try, so null comes back.
        return getAppConfigValue(mContext, value, attribute);
    }

    /**
     * 功能描述:读取sdk配置文件
     *
     * @param value     节点名称
     * @param attribute 属性名称
     * @return 返回读取到参数
     */
    public static String getSdkConfigValue(Context context, String value, String attribute) {
        // Same first-match lookup as getAppConfigValue, run against sdk_config.xml instead.
        String ret = null;
        try (InputStream is = context.getAssets().open("sdk_config.xml")) {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(is);
            Element root = document.getDocumentElement();
            NodeList nodes = root.getElementsByTagName(value);
            if (nodes.getLength() > 0) {
                Node node = nodes.item(0);
                if ((node.getNodeType() == Node.ELEMENT_NODE)) {
                    Element elementRole = (Element) node;
                    Node roleNode = elementRole.getAttributes().getNamedItem(attribute);
                    if (roleNode != null) {
                        ret = roleNode.getNodeValue();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return ret;
    }

    /**
     * 功能描述:读取sdk配置文件
     *
     * @param value     节点名称
     * @param attribute 属性名称
     * @return 返回读取到参数
     */
    public static String getSdkConfigValue(String value, String attribute) {
        return getSdkConfigValue(mContext, value, attribute);
    }

    /**
     * 功能描述:获取imsi信息,可获取双Sim卡信息
     *
     * @return 返回读取到参数，获取不到时为 "000000"
     */
    private static String getAllImsi() {

        // Tries up to four sources in turn, each only when the one before gave null or empty: the
        // default subscriber id, a getSubscriberIdGemini(int) found by reflection, the subscriber
        // id of the telephony service named by PhoneFactory for slot 1, and a
        // getSimSerialNumber(int) found by reflection.
        String imsi = "";
        TelephonyManager telephonyManager;
        String simId0;
        try {
            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            simId0 = telephonyManager.getSubscriberId();//IMSI唯一识别码
        } catch (Exception e) {
            e.printStackTrace();
            // When even the default telephony lookup fails, the result is an empty string, not
            // "000000".
            return imsi;
        }
        imsi = null;

        //通过 getSubscriberIdGemini 获取
        if (simId0 == null || "".equals(simId0)) {
            simId0 = null;
            try {
                // getDeclaredMethod finds only methods declared on the runtime class itself, not
                // inherited ones. Any failure is swallowed so the next source is tried.
                Method m = telephonyManager.getClass().getDeclaredMethod("getSubscriberIdGemini", new Class[]{int.class});
                m.setAccessible(true);
                simId0 = (String) m.invoke(telephonyManager, 1);
            } catch (Exception e) {
            }
        }

        //通过 PhoneFactory 获取卡2的服务
        if (simId0 == null || "".equals(simId0)) {
            simId0 = null;
            try {
                Class<?> phoneFactClass = Class.forName("com.android.internal.telephony.PhoneFactory");
                Method getServiceNameMethod = phoneFactClass.getMethod("getServiceName", String.class, int.class);
                // The receiver argument is ignored because getServiceName is invoked as a static
                // method. The returned name is then passed to getSystemService.
                String id = (String) getServiceNameMethod.invoke(phoneFactClass, Context.TELEPHONY_SERVICE, 1);
                TelephonyManager teleManager1 = (TelephonyManager) mContext.getSystemService(id);
                simId0 = teleManager1.getSubscriberId();//IMSI唯一识别码
            } catch (Exception e) {
            }
        }

        // A non-empty subscriber id from any earlier source wins, and the serial-number attempt
        // runs only when none was found.
        if (simId0 != null && !"".equals(simId0)) {
            imsi = simId0;
        } else {
            //最后尝试 getSimSerialNumber
            try {
                Method m_0 = telephonyManager.getClass().getDeclaredMethod("getSimSerialNumber", new Class[]{int.class});
                m_0.setAccessible(true);
                imsi = (String) m_0.invoke(telephonyManager, 1);
            } catch (Exception e) {
            }
        }

        // Null or empty after every source maps to "000000".
        return imsi == null || "".equals(imsi) ? "000000" : imsi;
    }

    /**
     * 功能描述:系统的版本
     *
     * @return 系统版本，为空时返回 "unknow Os"
     */
    public static String getOsVersion() {
        // Falls back to "unknow Os" before init or when the release string is empty.
        if (mOsver != null && mOsver.length() > 0)
            return mOsver;
        return "unknow Os";
    }

    /**
     * 功能描述:平台号
     *
     * @return 平台号(为空)
     */
    public static String getOpenCode() {
        return mOpenCode;
    }

    /**
     * 功能描述:分辨率
     *
     * @return 分辨率
     */
    public static String getPixel() {
        return mDevicePixel;
    }

    /**
     * 功能描述:系统的版本
     *
     * @return 系统版本，为空时返回 "unknow Os"
     */
    public String getOSVersion() {
        if (mOsver != null && mOsver.length() > 0)
            return mOsver;
        return "unknow Os";
    }


    /**
     * 功能描述:注册电量广播
     */
    public static void registeredPower() {
        try {
            // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current battery
            // intent to mPowerLis, and mPower updates soon after this call.
            mContext.registerReceiver(mPowerLis, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能描述:逆注册电量广播
     */
    public static void unRegisteredPower() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            mContext.unregisterReceiver(mPowerLis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mPowerReceiver = null;
    private static BroadcastReceiver mPowerLis = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Missing extras default to level 0 and scale 100. Multiplying before dividing
                // keeps integer precision: level 37 of scale 50 gives 3700 / 50 = 74.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                mPower = (level * 100) / scale;
                ZLog.e("", "level=" + level + "/scale" + scale + "/power=" + mPower);
            }
        }
    };

    private static PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            int level, ss;
            // GSM strength is in ASU from 0 to 31, with 99 meaning unknown. Values of 2 or less
            // and 99 count as no signal. For example, 10 falls in 8..11 and gives level 3.
            if (signalStrength.isGsm()) {
                ss = signalStrength.getGsmSignalStrength();
                if ((ss <= 2) || (ss == 99)) {
                    level = 0;
                } else if (ss >= 12) {
                    level = 4;
                } else if (ss >= 8) {
                    level = 3;
                } else if (ss >= 5) {
                    level = 2;
                } else {
                    level = 1;
                }
            } else {
                level = getCdmaLevel(signalStrength);
            }
            // Scales level 0..4 to 0..80 in steps of 20. The result is stored only in the static
            // signal field.
            signal = level * 20;
            super.onSignalStrengthsChanged(signalStrength);
        }
    };

    /**
     * 功能描述:根据 dBm 与 Ec/Io 计算CDMA信号等级，取两者较小值
     *
     * @param signalStrength 信号强度
     * @return 信号等级 0..4
     */
    private static int getCdmaLevel(final SignalStrength signalStrength) {

        // Each measure maps to 0..4 on its own thresholds, and the weaker one wins. For example,
        // -90 dBm gives 2 and Ec/Io -100 gives 3, so the result is 2.
        final int cdmaDbm = signalStrength.getCdmaDbm();
        final int cdmaEcio = signalStrength.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        if (cdmaDbm >= -75) {
            levelDbm = 4;
        } else if (cdmaDbm >= -85) {
            levelDbm = 3;
        } else if (cdmaDbm >= -95) {
            levelDbm = 2;
        } else if (cdmaDbm >= -100) {
            levelDbm = 1;
        } else {
            levelDbm = 0;
        }

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) {
            levelEcio = 4;
        } else if (cdmaEcio >= -110) {
            levelEcio = 3;
        } else if (cdmaEcio >= -130) {
            levelEcio = 2;
        } else if (cdmaEcio >= -150) {
            levelEcio = 1;
        } else {
            levelEcio = 0;
        }

        return (levelDbm < levelEcio) ? levelDbm : levelEcio;
    }

    /**
     * mContext must be an Activity. The runnable runs on its UI thread, immediately if the caller
     * is already on that thread.
     */
    public static void post(Runnable runnable) {
        ((Activity) mContext).runOnUiThread(runnable);
    }


    /**
     * MiitHelper 回调，取得的 ids 作为 IMEI 使用，为空时改用 ANDROID_ID
     */
    @Override
    public void OnIdsAvalid(String ids) {
        // Replaces mIMEI on every callback, even after init or gainImeiAndOthers stored
        // ANDROID_ID. An empty id is swapped for ANDROID_ID first.
        Log.d("DeviceInfo", "DeviceInfo: ids = " + ids);

        if(ids.isEmpty() == true){
            ids = Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
            Log.i("DeviceInfo", "DeviceInfo.OnIdsAvalid, empty, ANDROID_ID = " + ids);
        }

        mIMEI = ids;

        Log.i("DeviceInfo", "DeviceInfo.OnIdsAvalid,, imei length = " + mIMEI.length());

        // Same 60-character rule as elsewhere. For example, a 64-character id becomes 32 hex
        // characters.
        if (mIMEI.length() > 60) {
            mIMEI = Md5Tools.MD5(mIMEI);
            Log.i("DeviceInfo", "DeviceInfo.OnIdsAvalid,, md5 imei = " + mIMEI + " ,imsi = " + mIMSI);
        }

        Log.i("DeviceInfo", "DeviceInfo.OnIdsAvalid,, OAID imei = " + mIMEI + " ,imsi = " + mIMSI);
    }

    public static int getOperatorType() {
        return mOperatorType;
    }

    /**
     * Returns UNKONW_TYPE for any context, and init stores that value in mOperatorType.
     */
    public static int getOperatorType(Context context) {
        return OperatorType.UNKONW_TYPE;
    }

    public static int getOsType() {
        return mOsType;
    }

    /**
     * Reads only the first line of /proc/meminfo, taken as the MemTotal line in kB. All non-digits
     * are stripped and the value is divided by 1024, so MemTotal: 3906144 kB gives 3814 MB.
     */
    private static long getTotalMemorySize(Context context) {
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 2048);
            String memoryLine = br.readLine();
            String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
            br.close();
            return Integer.parseInt(subMemoryLine.replaceAll("\\D+", "")) / 1024;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 when the file cannot be opened or read.
        return 0;
    }

    private static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to whole megabytes with integer division, dropping any remainder.
        return mi.availMem / 1024L / 1024L;
    }

    /**
     * Returns available and total memory in MB, as in 1520/3814.
     */
    public static String getDeviceMemory() {
        long availableMegs = getAvailableMemory(mContext);
        long totalMemorySize = getTotalMemorySize(mContext);
        return availableMegs + "/" + totalMemorySize;
    }

    public static ZSize getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Physical pixels divided by density give the size in dp, so 1080 at 2.75 gives 392.
        int width = (int) (dm.widthPixels / dm.density);
        int height = (int) (dm.heightPixels / dm.density);
        return new ZSize(width, height);
    }

    /**
     * 功能描述:系统信息
     *
     * @return 系统信息
     */
    public String toString() {
        // Entries are joined with no separator, each written as label=value, in the order of the
        // lines below.
        String osver = "device-BRAND=" + Build.BRAND;// 品牌
        osver += "device-BOOTLOADER=" + Build.BOOTLOADER;
        osver += "device-DEVICE=" + Build.DEVICE;
        osver += "device-DISPLAY=" + Build.DISPLAY;
        osver += "device-DISPLAY=" + Build.FINGERPRINT;
        osver += "device-HARDWARE=" + Build.HARDWARE;
        osver += "device-HOST=" + Build.HOST;
        osver += "device-ID=" + Build.ID;
        osver += "device-MANUFACTURER=" + Build.MANUFACTURER;// 硬件制造商
        osver += "device-MODEL=" + Build.MODEL;// 型号
        osver += "device-PRODUCT=" + Build.PRODUCT;
        osver += "device-RADIO=" + Build.RADIO;
        osver += "device-SERIAL=" + Build.SERIAL;
        osver += "device-TAGS=" + Build.TAGS;
        osver += "device-TIME=" + Build.TIME;
        osver += "device-TYPE=" + Build.TYPE;
        return osver;
    }
}
