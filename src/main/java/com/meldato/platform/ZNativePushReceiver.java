/*
 * Turns a broadcast carrying "title" and "content" extras into a system notification that opens
 * the app's launch activity when tapped. The launch intent comes from the package manager. The
 * small icon is a drawable named "icon", looked up by name at run time.
 */
package com.meldato.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ZNativePushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent mainIntent = getLaunchActivity(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent);
        // getIdentifier returns 0 when the package has no drawable with that name.
        builder.setSmallIcon(getLaunchIconID(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setOngoing(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        // The id comes from intent.hashCode(); posting again with an id already showing replaces
        // that notification.
        notificationManager.notify(intent.hashCode(), notification);
    }
    /**
     * Returns null when the package has no launch intent or the lookup throws.
     */
    public Intent getLaunchActivity(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = null;
        try {
            intent = pm.getLaunchIntentForPackage(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;

    }
    public int getLaunchIconID(Context context) {
        return context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
    }
}
