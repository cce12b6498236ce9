/*
 * Classifies the active connection as WiFi, 2G, 3G, 4G, Unknow or a raw subtype name, and rates
 * signal strength on a scale from 1 (None) to 5 (Full). ListenSingalStrength must run first. It
 * stores the activity that the other two methods use for system services, and it registers a
 * phone-state listener that keeps the latest GSM strength in a static field. getNetworkStrength
 * scores WiFi by its RSSI and mobile networks by that stored value converted to dBm. All of this
 * state is static and shared by every caller.
 */
package com.meldato.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetworkManager {

    static final String NetworkType_2G = "2G";
    static final String NetworkType_3G = "3G";
    static final String NetworkType_4G = "4G";
    static final String NetworkType_Unknow = "Unknow";
    static final String NetworkType_WiFi = "WiFi";

    /**
     * Strength levels returned by getNetworkStrength, ordered from no signal (1) to full (5).
     */
    static final Integer NetworkStrength_None   = 1;
    static final Integer NetworkStrength_Weak   = 2;
    static final Integer NetworkStrength_Common = 3;
    static final Integer NetworkStrength_Strong = 4;
    static final Integer NetworkStrength_Full   = 5;

    private static Activity GloableActivity = null;
    /**
     * Written by the listener callback and read by getNetworkStrength; because it is a boxed
     * Integer, the == 99 test there unboxes it.
     */
    private static Integer SingalStrength = NetworkStrength_Common;            // 移动网络信号强度 4g：0-31
    private static PhoneStateListener SingalListener = null;

    public static String getNetworkType(){
        // Uses the activity stored by ListenSingalStrength; before that call GloableActivity is
        // null and this line throws NullPointerException.
        ConnectivityManager conManager =(ConnectivityManager)GloableActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();
        if(activeNetInfo==null || !activeNetInfo.isConnected()){
            return NetworkType_Unknow;
        }
        if(activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI){
            return NetworkType_WiFi;
        }
        if(activeNetInfo.getType()==ConnectivityManager.TYPE_MOBILE){
            String subTypeName = activeNetInfo.getSubtypeName();
            switch (activeNetInfo.getSubtype()) {
//                1: GPRS网络
//                2: EDGE网络
//                3: UMTS网络
//                4: CDMA：电信的2G网络
//                5: EVDO_0：电信的3G网络
//                6: EVDO_A：电信的3G网络
//                7: 1xRTT：电信的2G网络
//                8: HSDPA：联通的3G网络
//                9: HSUPA：联通的3G网络
//                10: HSPA：联通的3G网络
//                11: iDen：iDen是一种专为EA大业务应用而设计的国家规格的窄频的数位式大众行动通讯技术
//                12: EVDO_B：EVDO的升级版本，速率大大提升
//                13: LTE: ，LTE是3G向4G的演进标准。
//                14: eHRPD：电信2G向3G的过渡技术
//                15: HSPA+：速率上是HSPA的升级版本，提高了输入与输出速率
                default:
                    // Subtype codes outside the case list, such as 0, end up here. The three named
                    // 3G standards give 3G, and any other subtype name is returned unchanged, so
                    // callers can receive strings beyond the five constants.
                    if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA") || subTypeName.equalsIgnoreCase("CDMA2000"))
                    {
                        return NetworkType_3G;
                    }
                    else
                    {
                        return subTypeName;
                    }
                // Java picks a case by value, not by position, so listing default first does not
                // make it win over these codes.
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                    return NetworkType_2G;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                    return NetworkType_3G;
                case 13:
                    return NetworkType_4G;
            }
        }
        // Connected types other than WiFi and mobile, for example Ethernet, also report Unknow.
        return NetworkType_Unknow;
    }

    /**
     * Stores the activity for later lookups and registers a fresh listener; SingalStrength keeps
     * its old value until that listener's first callback.
     */
    public static void ListenSingalStrength(Activity activity) {
        GloableActivity = activity;
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A new call replaces the listener of the previous one.
        if (SingalListener != null) {
            telephonyManager.listen(SingalListener, PhoneStateListener.LISTEN_NONE);
        }
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // Stores the raw asu value; the conversion to dBm and the banding happen in
                // getNetworkStrength.
                SingalStrength = signalStrength.getGsmSignalStrength();
            }
        };
        // The field is set after registering so that the next call can pass this exact instance to
        // listen with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        SingalListener = phoneStateListener;
    }

    /**
     * Calls getNetworkType, so it has the same precondition that ListenSingalStrength has already
     * stored an activity.
     */
    public static Integer getNetworkStrength() {
        if(getNetworkType().equals(NetworkType_WiFi)) {
            WifiManager wifiManager = (WifiManager) GloableActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);    // 获取wifi服务
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();                                                                        // 获取当前wifi连接信息
            int Strength = wifiInfo.getRssi();         // rssi：接收信号强度指示，rssi在0到-55dB是完美连接，-56到-70是可接受的连接，-70到-80是不可靠的弱连接，-80到-100是无效的垃圾连接
            // Worked bands: an RSSI of -45 gives Strong, -65 gives Common and -85 gives Weak; WiFi
            // never yields None.
            if (Strength < 0 && Strength >= -30) {              //满格
                return NetworkStrength_Full;
            } else if (Strength < -30 && Strength >= -50) {     //4格
                return NetworkStrength_Strong;
            } else if (Strength < -50 && Strength >= -70) {     //3格
                return NetworkStrength_Common;
            } else if (Strength < -70){
                return NetworkStrength_Weak;
            }
            // Reached only when the RSSI is 0 or higher, which matches none of the negative bands.
            return NetworkStrength_Common;
        }
        // dBm = asu * 2 - 113. For example, 31 gives -51 (Full) and 10 gives -93 (Common). Before
        // any callback the field holds 3, which gives -107 (None). 99 is an unknown strength.
        if (SingalStrength == 99) {
            // An unknown reading counts as the middle level, not as None.
            return NetworkStrength_Common;
        }
        Integer level = SingalStrength * 2 - 113; // asu转换为dbm

        // GSM的算法
        if (level >= -85) {         //满格
            return NetworkStrength_Full;
        } else if (level >= -90) {  //4格
            return NetworkStrength_Strong;
        } else if (level >= -100) { //3格
            return NetworkStrength_Common;
        } else if (level >= -105) {
            return NetworkStrength_Weak;
        } else {
            return NetworkStrength_None;
        }
    }
}
