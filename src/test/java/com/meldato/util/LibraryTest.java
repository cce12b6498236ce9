/*
 * Exercises the com.meldato.util helpers inside Robolectric: AES and MD5, the JSON shared by
 * HandleJson, file and asset access, bitmap scaling and coding, the XML config readers, screen
 * units, network type and strength buckets, and ZLog output. Tests use the app and, after
 * launch(), the activity inherited from AppTestBase. Several helpers keep state on the class
 * (HandleJson's JSON, NetworkManager's signal value, ZLog's switch), so the order of steps inside
 * a test matters.
 */
package com.meldato.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.meldato.AppTestBase;
import com.meldato.platform.ZPortraitWebActivity;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LibraryTest extends AppTestBase {

    @Test
    public void aesRoundTripAndFailures() throws Exception {
        // A 16-byte key, a valid AES-128 length; Encrypt and Decrypt both take the key
        // Base64-coded.
        String key = Base64.encodeToString("0123456789abcdef".getBytes(), Base64.DEFAULT);
        // Mixes ASCII and CJK text, so the round trip also covers non-ASCII characters.
        String text = "score=9000&name=玩家一";
        String sealed = AES.Encrypt(text, key);
        assertEquals(text, AES.Decrypt(sealed, key));
        // Ten bytes is no valid AES key length, so both directions must report failure as null
        // rather than throw.
        String shortKey = Base64.encodeToString("0123456789".getBytes(), Base64.DEFAULT);
        assertNull(AES.Encrypt(text, shortKey));
        assertNull(AES.Decrypt(sealed, shortKey));
        // Five zero bytes cannot be decrypted under the right key, and the test expects null here
        // too, not an exception.
        assertNull(AES.Decrypt(Base64.encodeToString(new byte[5], Base64.DEFAULT), key));
    }

    @Test
    public void md5AndSharedJson() {
        // The digest comes back as upper-case hex.
        assertEquals("5D41402ABC4B2A76B9719D911017C592", Md5Tools.MD5("hello"));

        // The string constructor replaces the JSON that every HandleJson shares, and the no-arg
        // instance made next reads that same data.
        new HandleJson("{\"room\":\"8801\"}");
        HandleJson shared = new HandleJson();
        assertEquals("8801", shared.getJsonValueByKey("room"));
        assertNull(shared.getJsonValueByKey("none"));
        // Text that is not JSON empties the shared data, so the key read earlier now gives null.
        new HandleJson("not json");
        assertNull(shared.getJsonValueByKey("room"));
        try {
            shared.put("seat", "3");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A fresh instance sees the key put through another, so put writes to the shared data.
        assertTrue(new HandleJson().getJsonStr().contains("\"seat\":\"3\""));
    }

    @Test
    public void filesAndAssets() throws Exception {
        File dir = new File(app.getFilesDir(), "a/b/c.txt");
        Util.checkParentPath(dir);
        assertTrue(dir.getParentFile().isDirectory());

        File src = new File(app.getFilesDir(), "src.bin");
        Files.write(src.toPath(), new byte[]{1, 2, 3, 4});
        File dst = new File(app.getFilesDir(), "dst.bin");
        assertTrue(Util.copyFileToPath(src, dst));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Util.getFileBytes(dst));
        // A missing source gives false and a missing file gives null bytes, not exceptions.
        assertFalse(Util.copyFileToPath(new File(app.getFilesDir(), "none"), dst));
        assertNull(Util.getFileBytes(new File(app.getFilesDir(), "none")));
        assertTrue(new String(Util.getAssetsFileBytes(app, "app_config.xml"), "UTF-8").contains("<gameid"));

        File root = new File(app.getFilesDir(), "tree");
        new File(root, "sub").mkdirs();
        new File(root, "skip").mkdirs();
        for (String name : new String[]{"a.txt", ".hidden.txt", "b.log", "sub/c.txt", "skip/d.txt"}) {
            Files.write(new File(root, name).toPath(), new byte[]{1});
        }
        ArrayList<File> all = new ArrayList<>();
        Util.GetAllFile(root, all, null);
        assertEquals(4, all.size());
        ArrayList<File> txt = new ArrayList<>();
        // The filter is also asked about folders: sub passes and is entered, while skip fails and
        // is not, so d.txt is missed even though it ends in .txt.
        FileFilter filter = f -> f.getName().endsWith(".txt") || f.getName().equals("sub");
        Util.GetAllFile(root, txt, filter);
        ArrayList<String> names = new ArrayList<>();
        for (File f : txt) names.add(f.getName());
        names.sort(null);
        // Only files are collected: sub passes the filter but is not listed, and .hidden.txt
        // passes but stays out.
        assertEquals(Arrays.asList("a.txt", "c.txt"), names);
    }

    @Test
    public void valuesAndBitmaps() throws Exception {
        assertArrayEquals(new int[]{3, 1, 2}, Util.getIntArray(new JSONArray("[3,1,2]")));
        // Digits follow the prefix; a null prefix adds nothing, not the word null.
        assertTrue(Util.buildTransaction("img").matches("img\\d+"));
        assertTrue(Util.buildTransaction(null).matches("\\d+"));

        // The longer side is scaled to 960 and the ratio is kept: 2000x1000 times 0.48 gives
        // 960x480, and 600x1000 times 0.96 gives 576x960.
        Bitmap wide = Util.zoomBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 960, 640);
        assertEquals(960, wide.getWidth());
        assertEquals(480, wide.getHeight());
        Bitmap tall = Util.zoomBitmap(Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888), 960, 640);
        assertEquals(576, tall.getWidth());
        assertEquals(960, tall.getHeight());

        byte[] png = Util.Bitmap2Bytes(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
        assertEquals(30, Util.Bytes2Bimap(png).getWidth());
        // Empty input and a null bitmap both come back as null.
        assertNull(Util.Bytes2Bimap(new byte[0]));
        assertNull(Util.Bitmap2Bytes(null, Bitmap.CompressFormat.PNG));

        launch();
        // The same call reads an asset path here and a file path below.
        assertEquals(48, Util.getBitmap(app, "sdk_ui/share_wechat_friend.png").getWidth());
        File onDisk = new File(app.getFilesDir(), "shot.png");
        Files.write(onDisk.toPath(), png);
        assertEquals(20, Util.getBitmap(app, onDisk.getPath()).getHeight());
        assertTrue(Util.isMainProcess(app));
        // A ZPortraitWebActivity that is only built, never created, gives null.
        assertEquals("zxgame", Util.getScheme(activity));
        assertNull(Util.getScheme(Robolectric.buildActivity(ZPortraitWebActivity.class).get()));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void configReadersAndScreenUnits() {
        // A 108-pixel drawable is registered as the app icon, so getAppIcon must give a bitmap 108
        // pixels wide.
        GradientDrawable adaptiveIcon = new GradientDrawable();
        adaptiveIcon.setSize(108, 108);
        shadowOf(app.getPackageManager()).addDrawableResolution(app.getPackageName(), app.getApplicationInfo().icon, adaptiveIcon);
        launch();
        // Reads an attribute of an element in the app config; a missing element or a missing
        // attribute gives null.
        assertEquals("1001", DeviceInfo.getAppConfigValue(app, "gameid", "value"));
        assertEquals("2026-12-15 12:00:00", DeviceInfo.getBuildTime());
        assertNull(DeviceInfo.getAppConfigValue(app, "absent", "value"));
        assertNull(DeviceInfo.getAppConfigValue(app, "gameid", "absent"));
        assertEquals("wx0000000000000000", DeviceInfo.getSdkConfigValue(app, "wechat", "appid"));
        assertNull(DeviceInfo.getSdkConfigValue(app, "wechat", "absent"));
        assertEquals(1001, DeviceInfo.getGameID());

        // Under xhdpi the density is 2, so dip2px(10) is (int)(20 + 0.5) = 20 and px2dip(20) is
        // (int)(10 + 0.5) = 10.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (10 * density + 0.5f), DeviceInfo.dip2px(10));
        assertEquals((int) (DeviceInfo.dip2px(10) / density + 0.5f), DeviceInfo.px2dip(DeviceInfo.dip2px(10)));
        assertEquals(108, DeviceInfo.getAppIcon().getWidth());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Screen size is in dp, truncated: the pixels are divided by the density and the fraction
        // is dropped.
        assertEquals((int) (dm.widthPixels / density), DeviceInfo.getScreenSize().width);
        assertEquals((int) (dm.heightPixels / density), DeviceInfo.getScreenSize().height);
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkTypeAndStrengthBuckets() throws Exception {
        launch();
        // On Wi-Fi the strength comes from the RSSI: -45 gives 4 and -75 gives 2.
        network(ConnectivityManager.TYPE_WIFI, 0);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setRssi(-45);
        assertEquals(Integer.valueOf(4), NetworkManager.getNetworkStrength());
        shadowOf(wifi.getConnectionInfo()).setRssi(-75);
        assertEquals(Integer.valueOf(2), NetworkManager.getNetworkStrength());

        // Subtype 13 is LTE and gives 4G; subtype 1 is GPRS and gives 2G.
        network(ConnectivityManager.TYPE_MOBILE, 13);
        assertEquals("4G", NetworkManager.getNetworkType());
        network(ConnectivityManager.TYPE_MOBILE, 1);
        assertEquals("2G", NetworkManager.getNetworkType());
        // On mobile the strength comes from the private static SingalStrength, set here by
        // reflection: 31 gives 5, 10 gives 3, 3 gives 1, and 99, Android's unknown ASU value,
        // gives 3.
        Field asu = NetworkManager.class.getDeclaredField("SingalStrength");
        asu.setAccessible(true);
        asu.set(null, 31);
        assertEquals(Integer.valueOf(5), NetworkManager.getNetworkStrength());
        asu.set(null, 10);
        assertEquals(Integer.valueOf(3), NetworkManager.getNetworkStrength());
        asu.set(null, 3);
        assertEquals(Integer.valueOf(1), NetworkManager.getNetworkStrength());
        asu.set(null, 99);
        assertEquals(Integer.valueOf(3), NetworkManager.getNetworkStrength());
    }

    @Test
    public void logLinesGoToLogcatAndTheLogFileWhileLoggingIsOn() throws Exception {
        launch();
        ZLog.e("LibraryTest", "first line");
        // With logging closed, neither logcat nor the file gets the line; the switch is turned
        // back on at once because it is set on the class and would silence later tests.
        ZLog.setCloseLog(true);
        ZLog.e("LibraryTest", "hidden line");
        ZLog.setCloseLog(false);
        // Logs go under files/zxhdyl/log, and both calls here land in one file.
        File[] logs = new File(app.getFilesDir(), "zxhdyl/log").listFiles();
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(text.contains("E/LibraryTest: first line"));
        assertFalse(text.contains("hidden line"));
        assertEquals(1, ShadowLog.getLogsForTag("LibraryTest").size());
    }
}
