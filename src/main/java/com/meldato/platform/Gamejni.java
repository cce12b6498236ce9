/*
 * Java side of the game's native bridge, with two entry points for numbered requests.
 * getValueForEvent answers device and environment queries at once on the caller's thread. onEvent
 * hands platform actions to DeviceInfo.post and returns no result. Actions that finish later, such
 * as a photo pick, a camera shot or a QR scan, report back through the native onEventCallBack
 * under an event number from eventType. The class keeps no state of its own and delegates every
 * action to PlatformUtils, DeviceInfo, NetworkManager or ZStartParam.
 */
package com.meldato.platform;

import android.net.Uri;
import android.os.Message;

import com.meldato.util.DeviceInfo;
import com.meldato.util.NetworkManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Gamejni {

    /**
     * Action codes accepted by onEvent. The same numbers come back as the event argument of
     * onEventCallBack for results that arrive later, and ZPortraitWebActivity reports
     * on_openWebviewVertical this way too.
     */
    public static class eventType{
        public static final int on_install_app = 1;
        public static final int on_call_phone = 2;
        public static final int on_copyToClipboard = 3;
        public static final int on_openPicture = 4;
        public static final int on_getPasteBoard = 5;
        public static final int on_qrCamera = 6;
        public static final int on_saveToPhotos = 7;
        public static final int on_addNativePush = 8;
        public static final int on_deleteNativePush = 9;
        public static final int on_openWebview = 10;
        public static final int on_openPhoto = 11;
        public static final int on_openCamera = 12;
        public static final int on_updateVersion = 13;
        public static final int on_openWebviewVertical = 14;
        public static final int on_startAudioRecording= 15;
        public static final int on_stopAudioRecording = 16;
        public static final int on_playAudioSpeech = 17;
        public static final int on_closeWebview = 18;
        public static final int on_jsFuncCallback = 19;
        public static final int on_openBrowser = 20;
        public static final int on_getDistance = 21;
        public static final int on_requestPhoneStatePermission = 22;
    }
    
    /**
     * Value codes accepted by getValueForEvent. value_IPAddress and value_Location have no case
     * there, so they get the empty string like any unknown code.
     */
    private static class valueEventType{
        public static final int value_sdCard = 1;
        public static final int value_IPAddress = 2;
        public static final int value_MacAddress = 3;
        public static final int value_iccid = 4;
        public static final int value_pkgName = 5;
        public static final int value_osName = 6;
        public static final int value_osVer = 7;
        public static final int value_mobileName = 8;
        public static final int value_imsi = 9;
        public static final int value_imei = 10;
        public static final int value_DeviceMemory = 11;
        public static final int value_OpatorTyepe = 12;
        public static final int value_Version = 13;
        public static final int value_StartParam = 14;
        public static final int value_PowerLevel = 15;
        public static final int value_SignalType = 16;
        public static final int value_SignalStrength = 17;
        public static final int value_Location = 18;
    }

    public static class p2gEvent {
        public static final int p2g_net_state = 0;
        public static final int p2g_paste_board = 5;
    }


    /**
     * Starts an app update from the given URL directly on the calling thread. onEvent reaches the
     * same PlatformUtils.updateApp call for on_updateVersion, but only after posting it through
     * DeviceInfo.post.
     */
    public static void strongUpdateClient(String url){
        PlatformUtils.updateApp(url);
    }
    public static native String getChannelId();
    /**
     * Receives progress from QWYXUpdateManager: a percentage while downloading, 100 once the file
     * is complete, or -1 on failure.
     */
    public static native void updateVersion(int progress);
    public static native void onEventCallBack(int event,String data);
    /**
     * ZNetWorkReceiver calls this with state 1 or 0 for an available network, plus the
     * ConnectivityManager network type.
     */
    public static native void onNetworkState(int state,int type);
    public static native void UserHeadCutOk();

    public static native void onp2gEvent(int event,String data);

    private static void removeNativePush(String text) {
        PlatformUtils.delNativePushMsg(0);
    }

    /**
     * Expects JSON such as {"content":"Hi","time":"60"}; the notification title is always the app
     * name from DeviceInfo. A missing key or text that is not JSON is only logged, and no push is
     * scheduled.
     */
    private static void addNativePush(String text) {
        try {
            JSONObject root = new JSONObject(text);
            String contentText = root.getString("content");
            String time = root.getString("time");
            // The time is multiplied by 1000 in long arithmetic before it reaches nativePushMsg,
            // so "60" becomes 60000.
            long tim = 1000*Long.parseLong(time);
            PlatformUtils.nativePushMsg(DeviceInfo.getAppName(), contentText, tim);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Each known code returns the string straight from its source. Unknown codes and the codes
     * without a case here fall out of the switch to the empty string rather than throwing.
     */
    public static String getValueForEvent(int valueType){
        switch (valueType){
            case valueEventType.value_iccid:{
                return DeviceInfo.getICCID();
            }
            case valueEventType.value_pkgName:{
                return DeviceInfo.getPackageName();
            }
            case valueEventType.value_osName:{
                return DeviceInfo.getOsName();
            }
            case valueEventType.value_osVer:{
                return DeviceInfo.getOsver();
            }
            case valueEventType.value_mobileName:{
                return DeviceInfo.getMobileName();
            }
            case valueEventType.value_imei:{
                return DeviceInfo.getIMEI();
            }
            case valueEventType.value_imsi:{
                return DeviceInfo.getIMSI();
            }
            case valueEventType.value_MacAddress:{
                return DeviceInfo.getMacaddress();
            }
            case valueEventType.value_DeviceMemory:{
                return DeviceInfo.getDeviceMemory();
            }
            case valueEventType.value_OpatorTyepe:{
                // Concatenating with "" turns the reading into its text form.
                return ""+DeviceInfo.getOperatorType();
            }
            case valueEventType.value_Version:{
                return DeviceInfo.getVersion();
            }
            // ZStartParam hands out its parsed launch parameters once. A second request returns
            // null until parse runs again and finds a query.
            case valueEventType.value_StartParam:{
                return ZStartParam.getStartParamStr();
            }
            case valueEventType.value_SignalType:{
                return NetworkManager.getNetworkType();
            }
            case valueEventType.value_SignalStrength:{

                return String.valueOf(NetworkManager.getNetworkStrength());
            }
            case valueEventType.value_PowerLevel:{
                return ""+DeviceInfo.getPower();
            }
            case valueEventType.value_sdCard:{
                return PlatformUtils.getEnvironmentPath();
            }
        }
        return "";
    }

    /**
     * Only the on_getDistance check runs on the caller's thread; the action itself goes to
     * DeviceInfo.post. For most actions data is the only argument, passed as a file path, phone
     * number, URL or text depending on the action.
     */
    public static void onEvent(final int ev,final String data){
        // on_getDistance is dropped here, before anything is posted.
        if(ev == eventType.on_getDistance){
            return;
        }
        DeviceInfo.post(new Runnable() {
            @Override
            public void run() {
                switch (ev){
                    case eventType.on_install_app:{
                        // data is read as a file path, and a File is built from it for the
                        // installer.
                        PlatformUtils.installAPK(new File(data));
                        break;
                    }
                    case eventType.on_call_phone:{
                        PlatformUtils.callPhone(data);
                        break;
                    }
                    case eventType.on_copyToClipboard:{
                        PlatformUtils.copyToClipboard(data);
                        break;}
                    // on_openPicture shares the photo picker, and its result is reported as
                    // on_openPhoto, not on_openPicture.
                    case eventType.on_openPicture:
                    case eventType.on_openPhoto:{
                        PlatformUtils.openPhoto(true,new PlatformUtils.PlatformCallback() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The callback's Message carries the chosen image as a Uri in obj;
                                // only its path string is sent back to native code.
                                Uri data = (Uri) msg.obj;
                                Gamejni.onEventCallBack(eventType.on_openPhoto,data.getPath());
                            }
                        });
                        break;
                    }
                    case eventType.on_getPasteBoard:{
                        PlatformUtils.getPasteBoardText();
                        break;
                    }
                    case eventType.on_qrCamera:{
                        PlatformUtils.openQRcamera(new PlatformUtils.PlatformCallback() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The scan result arrives as a String in msg.obj and is forwarded
                                // unchanged under on_qrCamera.
                                Gamejni.onEventCallBack(eventType.on_qrCamera,(String)msg.obj);
                            }
                        });
                        break;
                    }
                    case eventType.on_saveToPhotos:{
                        PlatformUtils.saveToPhotos(new File(data));
                        break;
                    }
                    case eventType.on_addNativePush:{
                        addNativePush(data);
                        break;
                    }
                    case eventType.on_deleteNativePush:{
                        removeNativePush(data);
                        break;
                    }
                    case eventType.on_openWebview:{
                        PlatformUtils.openWebview(data);
                        break;
                    }
                    case eventType.on_openCamera:{
                        PlatformUtils.openCamera(true,new PlatformUtils.PlatformCallback() {
                            @Override
                            public void handleMessage(Message msg) {
                                Uri data = (Uri) msg.obj;
                                Gamejni.onEventCallBack(eventType.on_openCamera,data.getPath());
                            }
                        });
                        break;
                    }
                    case eventType.on_updateVersion:{
                        // data is the download URL here, the same value strongUpdateClient takes.
                        PlatformUtils.updateApp(data);
                        break;
                    }
                    case eventType.on_openWebviewVertical:{
                        PlatformUtils.openPortraitWebview(data);
                        break;
                    }
                    case eventType.on_startAudioRecording:{
                        PlatformUtils.iflyRecordStart(data);
                        break;
                    }
                    case eventType.on_stopAudioRecording:{
                        PlatformUtils.iflyRecordStop();
                        break;
                    }
                    case eventType.on_playAudioSpeech:{
                        PlatformUtils.playAudio(data);
                        break;
                    }
                    case eventType.on_closeWebview:{
                        PlatformUtils.closeWebDialog();
                        break;
                    }
                    case eventType.on_jsFuncCallback:{
                        PlatformUtils.androidTojs(data);
                        break;
                    }
                    case eventType.on_openBrowser:{
                        PlatformUtils.openBrowser(data);
                        break;
                    }
                    case eventType.on_requestPhoneStatePermission:{
                        PlatformUtils.requestPhoneStatePermission();
                        break;
                    }
                    // Unknown codes are posted anyway and then do nothing.
                    default:
                        break;
                }
            }
        });
    }
}
