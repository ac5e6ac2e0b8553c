/*
 * Builds and posts two one-off notifications that both open the main activity: a premium prompt on
 * a default-importance channel and a service-stopped notice on a low-importance channel. Both go
 * through buildNotification. On API 26+ it first creates the channel and uses the platform
 * builder; on older versions it uses NotificationCompat. Each notice posts under its own fixed id,
 * so a repeat replaces only its own earlier notice.
 */
package com.norbetra.antiradar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.MainActivity;

import uz.radaraniqlovchi.azizbek.R;

public abstract class NotificationHelper {
    /**
     * Captured once when the class loads; every resource, string and system-service lookup here
     * goes through it.
     */
    private static final NavApplication app = NavApplication.get();

    private static void notifyById(int id, Notification notification){
        NotificationManager manager = getNotificationManager();
        manager.notify(id, notification);
    }

    /**
     * Before API 26 it returns without doing anything. An empty or null description leaves the
     * channel without a description, which is the case for both callers.
     */
    private static void createChannel(String channelId, String title, int importance, String description){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationChannel channel = new NotificationChannel(channelId, title, importance);
        if (description != null && !description.isEmpty()){
            channel.setDescription(description);
        }
        NotificationManager manager = getNotificationManager();
        manager.createNotificationChannel(channel);
    }

    /**
     * isAutoCancel only decides whether the long text gets a BigTextStyle; auto-cancel itself is
     * set on in both branches. The launcher icon is decoded on every call and scaled to 128×128 px
     * without filtering.
     */
    private static Notification buildNotification(boolean isAutoCancel, String title,
                                                  String text, String channelId,
                                                  String channelTitle, int importance, String description, PendingIntent pendingIntent){
        Resources res = app.getResources();
        Bitmap iconBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification is posted to it on API 26+, so it is
            // created, or re-registered, on each build.
            createChannel(channelId, channelTitle, importance, description);
            NotificationSetup.init();
            Notification.Builder builder = NotificationBuilderFactory.createBuilder(app,channelId);

            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setLargeIcon(Bitmap.createScaledBitmap(iconBitmap, 128, 128, false));
            builder.setSmallIcon(R.drawable.ic_stat_icon_off);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(false);
            builder.setChannelId(channelId);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (isAutoCancel){
                builder.setStyle(new Notification.BigTextStyle().bigText(text));
            }
            return builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(app,channelId);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setLargeIcon(Bitmap.createScaledBitmap(iconBitmap, 128, 128, false));
            builder.setSmallIcon(R.drawable.ic_stat_icon_off);
            builder.setContentIntent(pendingIntent);
            builder.setOngoing(false);
            builder.setChannelId(channelId);
            // Before channels existed, the default notification sound is requested through the
            // defaults flag instead of a sound URI.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            if (isAutoCancel){
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            }
            return builder.build();
        }
    }

    private static NotificationManager getNotificationManager(){
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns without posting when no application instance exists. The extra tells the main
     * activity that it was opened from the purchase prompt. Request code 111 and notification id 2
     * keep it apart from the service-stopped notice.
     */
    public static void showPremiumNotification(){
        if (NavApplication.get() == null) return;

        Intent activityIntent = MainActivity.createMainIntent();
        activityIntent.putExtra("purchaseNotification", "pleasePurchase");
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 111, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = buildNotification(true,
                app.getString(R.string.op_premium_version),
                app.getString(R.string.op_premium_notification),
                "channel_id_default_importance","channel_name_default_importance", NotificationManager.IMPORTANCE_DEFAULT, "",
                pendingIntent);

        notifyById(2, notification);
    }

    /**
     * Uses request code 1 and notification id 1, so it replaces only an earlier service-stopped
     * notice.
     */
    public static void showServiceStoppedNotification(){
        Intent activityIntent = MainActivity.createMainIntent();
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 1, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = buildNotification(true,
                app.getString(R.string.location_service_has_been_stopped_title),
                app.getString(R.string.location_service_has_been_stopped),
                "channel_id_low_importance", "channel_name_low_importance", NotificationManager.IMPORTANCE_LOW, "",
                pendingIntent);
        notifyById(1, notification);
    }
}
