/*
 * Drives Gamejni.onEvent and PlatformUtils statics on a launched ZXActivity and checks the effects
 * through Robolectric shadows: started Intents, toasts, broadcasts, alarms, notifications, files
 * and calls to the game. Results that arrive asynchronously are read with await on the game's
 * onEventCallBack or updateVersion calls, keyed by a code. Update downloads come from a local JDK
 * HttpServer on a free loopback port, so no outside network is used.
 */
package com.meldato.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.meldato.AppTestBase;
import com.meldato.game.Game;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class PlatformEventsTest extends AppTestBase {

    /**
     * Writes the bytes into the app's files folder, replacing any earlier file with that name.
     */
    private File file(String name, byte[] data) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void installApkStartsThePackageInstallerOnlyForAnExistingFile() throws Exception {
        launch();
        // A path to a file that does not exist starts no activity.
        Gamejni.onEvent(Gamejni.eventType.on_install_app, new File(app.getFilesDir(), "none.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File apk = file("game.apk", new byte[]{1, 2, 3});
        Gamejni.onEvent(Gamejni.eventType.on_install_app, apk.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The package is passed as a content URI whose path ends with the file path, and read
        // permission on it is granted.
        assertEquals("content", intent.getData().getScheme());
        assertTrue(intent.getData().getPath().endsWith(apk.getPath()));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void dialOpensTheDialerOnlyWithANumber() {
        launch();
        // An empty number starts nothing; only a non-empty one opens the dialer.
        Gamejni.onEvent(Gamejni.eventType.on_call_phone, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Gamejni.onEvent(Gamejni.eventType.on_call_phone, "10086");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:10086", intent.getDataString());
    }

    @Test
    public void clipboardIsCopiedAndReadBack() {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_getPasteBoard, "");
        // Code 5 carries the clipboard text, and an empty clipboard reads back as an empty string.
        assertEquals("", await("onEventCallBack", 5, 1000).data);
        // Copying has no callback of its own. The read that follows shows it took effect,
        // non-ASCII text included.
        Gamejni.onEvent(Gamejni.eventType.on_copyToClipboard, "房间号 8801");
        Gamejni.onEvent(Gamejni.eventType.on_getPasteBoard, "");
        assertEquals("房间号 8801", await("onEventCallBack", 5, 1000).data);
    }

    @Test
    public void browserAndPhoneStatePermission() {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_openBrowser, "https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());

        Gamejni.onEvent(Gamejni.eventType.on_requestPhoneStatePermission, "");
        // The request names READ_PHONE_STATE and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void pickedPhotoIsCroppedSavedAndItsPathSent() throws Exception {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_openPhoto, "");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picked = Uri.fromFile(file("picked.png", new byte[]{0}));
        // The pick result is fed back as if the picker had returned this file URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Advancing the main looper's clock by 200 ms runs any delayed step before the crop Intent
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop uses the camera crop action on exactly the URI that was picked.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());

        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The cropped image comes back as a Bitmap in the "data" extra, as a crop activity returns
        // it.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        String path = await("onEventCallBack", 11, 1000).data;
        // Code 11 carries the save path, zxhdyl/zstar/zxhead.png under the files folder, and the
        // file must not be empty.
        assertEquals(new File(app.getFilesDir(), "zxhdyl/zstar/zxhead.png").getPath(), path);
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void cameraOnNewDevicesOnlyShowsAToast() {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_openCamera, "");
        // On this device level the camera event only shows a toast and starts no activity.
        assertEquals("抱歉，该机型上暂不支持打开相机！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedPictureIsCopiedToTheGalleryFolderAndScanned() throws Exception {
        launch();
        File src = file("shot.jpg", new byte[]{9, 8, 7, 6});
        Gamejni.onEvent(Gamejni.eventType.on_saveToPhotos, src.getPath());
        // The copy goes to a zstar folder under the public Pictures directory, keeps the source
        // name, and must match the source byte for byte.
        File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zstar/shot.jpg");
        assertArrayEquals(new byte[]{9, 8, 7, 6}, Files.readAllBytes(dest.toPath()));
        // The newest broadcast must be the media scan of the copied file's URI.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(dest), scan.getData());
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() {
        launch();
        // The push time is in epoch seconds and set one hour ahead, so the alarm is scheduled
        // rather than fired at once.
        long at = System.currentTimeMillis() / 1000 + 3600;
        Gamejni.onEvent(Gamejni.eventType.on_addNativePush, "{\"content\":\"比赛开始了\",\"time\":\"" + at + "\"}");
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Seconds become milliseconds: a time of t seconds is scheduled at t * 1000 ms as an
        // RTC_WAKEUP alarm.
        assertEquals(at * 1000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The fired Intent carries the title the app sets, not one from the push JSON.
        assertEquals("示例棋牌", fired.getStringExtra("title"));

        // Broadcasting the saved Intent delivers what the alarm would, and the receiver posts a
        // notification with the push content.
        app.sendBroadcast(fired);
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("比赛开始了", shadowOf(n).getContentText());

        Gamejni.onEvent(Gamejni.eventType.on_deleteNativePush, "");
        idle();
        // Deleting pushes cancels the scheduled alarm, leaving none.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Serves /game.apk on a free loopback port with the given status and content type. Only status
     * 200 sends the body.
     */
    private HttpServer serve(int status, String type, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (status == 200) out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void updateDownloadsWithProgressThenInstalls() throws Exception {
        launch();
        // The 20000-byte body is later compared by length against the saved file.
        byte[] apk = new byte[20000];
        HttpServer server = serve(200, "application/vnd.android.package-archive", apk);
        try {
            Gamejni.onEvent(Gamejni.eventType.on_updateVersion, "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            // Code 100 marks a finished download.
            await("updateVersion", 100, 5000);
        } finally {
            server.stop(0);
        }
        boolean progress = false;
        for (Game.Call c : Game.calls()) {
            // At least one updateVersion call with a code strictly between 0 and 100 must have
            // been recorded.
            progress |= c.method.equals("updateVersion") && c.code > 0 && c.code < 100;
        }
        assertTrue(progress);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved as zsdz/dzso.apk under external storage, and the install Intent
        // points to it through a content URI.
        File saved = new File(Environment.getExternalStorageDirectory(), "zsdz/dzso.apk");
        assertEquals(apk.length, saved.length());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith(saved.getPath()));
    }

    @Test
    public void failedUpdateDownloadTellsTheGameAndShowsAToast() throws Exception {
        launch();
        HttpServer server = serve(404, "text/html", null);
        try {
            Gamejni.strongUpdateClient("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            // A 404 answer ends with code -1.
            await("updateVersion", -1, 5000);
        } finally {
            server.stop(0);
        }
        // The failure also shows a toast to the user.
        assertEquals("下载安装包失败", ShadowToast.getTextOfLatestToast());

        // a portal or error page answered in place of the package
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>");
        while (page.length() < 20000) page.append("<p>Sign in to this network first.</p>");
        // A 200 answer carrying about 20000 bytes of HTML is also expected to end in -1, as a
        // failed download.
        server = serve(200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes());
        // Clearing removes the first run's -1 so the second await can only match the new run.
        Game.clear();
        try {
            Gamejni.strongUpdateClient("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk");
            await("updateVersion", -1, 5000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void deviceValues() {
        launch();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Level 37 on a scale of 50 is reported as a percent: 37 * 100 / 50 = 74, read back as
        // value 15.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        idle();
        // The numbered values are: 1 files folder, 5 package name, 6 platform name, 7 OS release,
        // 8 brand and model joined by an underscore with spaces removed, 10 ANDROID_ID, 11 two
        // numbers joined by a slash, 13 version name, 15 battery percent, 16 network type.
        assertEquals(app.getFilesDir().getAbsolutePath(), Gamejni.getValueForEvent(1));
        assertEquals("com.meldato.third.sdk", Gamejni.getValueForEvent(5));
        assertEquals("Android", Gamejni.getValueForEvent(6));
        assertEquals(android.os.Build.VERSION.RELEASE, Gamejni.getValueForEvent(7));
        assertEquals((android.os.Build.BRAND + "_" + android.os.Build.MODEL).replace(" ", ""), Gamejni.getValueForEvent(8));
        assertEquals("a1b2c3d4e5f60718", Gamejni.getValueForEvent(10));
        assertTrue(Gamejni.getValueForEvent(11).matches("\\d+/\\d+"));
        assertEquals("1.0.0", Gamejni.getValueForEvent(13));
        assertEquals("74", Gamejni.getValueForEvent(15));
        // A connected Wi-Fi network reads as "WiFi".
        assertEquals("WiFi", Gamejni.getValueForEvent(16));
    }

    @Test
    public void otherPublicStatics() throws Exception {
        launch();
        PlatformUtils.onVibrator();
        // In an Android vibration pattern the first value is the delay, and after it on and off
        // times alternate: wait 100, vibrate 400, wait 100, vibrate 400 ms.
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // The app's own package is found and an unknown package is not.
        assertTrue(PlatformUtils.isInstalled("com.meldato.third.sdk"));
        assertFalse(PlatformUtils.isInstalled("com.example.absent"));

        // runApp reports true and starts an activity whose data is the given URI.
        assertTrue(PlatformUtils.runApp("otherapp://open"));
        idle();
        assertEquals("otherapp://open", shadowOf(activity).getNextStartedActivity().getDataString());

        // The meta-data is set on the package's live PackageInfo so getApplicationMetaData reads
        // it. An absent key gives null.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.meldato.third.sdk");
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("CHANNEL", "taptap");
        assertEquals("taptap", PlatformUtils.getApplicationMetaData("CHANNEL"));
        assertNull(PlatformUtils.getApplicationMetaData("MISSING"));
    }
}
