package com.norbetra.antiradar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.OnLockedScreenActivity;
import com.norbetra.antiradar.StopServiceActivity;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.profile.AppProfile;

import app.threads.BackgroundExecutor;

import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The foreground location service that keeps tracking, the background widget and the lock-screen
 * alert alive while the map is not on screen. Callers use only its static methods.
 */
public class MainService extends Service {

    /**
     * Ids 1 and 2 belong to NotificationHelper's stopped-service and premium notices.
     */
    private static final int NOTIFICATION_ID = 3;
    /**
     * Android keeps a channel's importance once it exists, so a different importance needs a new
     * id here.
     */
    private static final String CHANNEL_ID = "channel_id_service";

    /**
     * True while the app may draw over other apps, which the lock-screen alert needs to start from
     * the background. Refreshed on each start.
     */
    public static volatile boolean overlayAllowed;
    /**
     * Set when the user dismisses the lock-screen alert; it stays away for 15000 ms from
     * suppressedSince.
     */
    public static volatile boolean suppressed;
    public static volatile long suppressedSince;

    /**
     * A car launcher session is open from lastTouchTime (0 when none is open). sessionEndTime is
     * when the last one closed (0 while one is open or none ever was).
     */
    private static volatile long lastTouchTime;
    private static volatile long sessionEndTime;

    private static volatile boolean background;
    /**
     * Set by stopMonitoring, so onDestroy tells an asked stop from one the system made.
     */
    private static volatile boolean stopRequested;
    private static volatile MainService instance;

    /**
     * Starts the service, or refreshes its notification when it already runs. background tells
     * whether the app's screens are hidden.
     */
    public static void startMonitoring(boolean background) {
        // Set before the start, so the notification built in onStartCommand shows the right text.
        MainService.background = background;
        // Clears a stop asked while the service was not running, which onDestroy never reset, so a
        // later system stop is still reported.
        stopRequested = false;
        MainServiceTrigger.startMainService(NavApplication.get());
    }

    public static void stopMonitoring() {
        // Set before stopService, so the onDestroy that follows skips the stopped-service notice.
        stopRequested = true;
        // The alert is closed first, as nothing keeps feeding it once the service is gone.
        hideOverlay();
        NavApplication.get().stopService(new Intent(NavApplication.get(), MainService.class));
    }

    /**
     * Redraws the ongoing notification for the new state. Nothing happens while the service is
     * not running.
     */
    public static void updateNotification(boolean background) {
        MainService.background = background;
        // Read once, as onDestroy may clear instance between the check and the use.
        MainService service = instance;
        if (service == null)
            return;

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the foreground id replaces the ongoing notification in place.
        manager.notify(NOTIFICATION_ID, service.buildNotification());
    }

    /**
     * Closes the lock-screen alert through the broadcast OnLockedScreenActivity listens for.
     */
    public static void hideOverlay() {
        Intent intent = new Intent("finish_activity");
        // The package makes the broadcast reach this app's receivers only.
        intent.setPackage(NavApplication.get().getPackageName());
        NavApplication.get().sendBroadcast(intent);
    }

    /**
     * Called on each background fix. Opens the lock-screen alert when a hazard asks for a local
     * notification (signType 2 is never shown there) and the alert is allowed, not dismissed and
     * not already open. No car launcher session may be open, as the launcher shows the alerts.
     * The alert reads the hazards itself, so the rest of the arguments are not passed on.
     */
    public static void updateHazards(List<HazardState> hazards, SeqScheme[] sequences, int lightExcess, int deepExcess) {
        // A dismissal lapses after 15000 ms, as in OnLockedScreenActivity.
        if (suppressed && suppressedSince + 15000 < System.currentTimeMillis())
            suppressed = false;

        // Cheap checks first, so most fixes return without scanning the hazards.
        if (!overlayAllowed || suppressed || OnLockedScreenActivity.isActive || isTouchLocked())
            return;

        boolean notify = false;
        for (HazardState hazard : hazards) {
            if (hazard.localNotification && hazard.signType != 2) {
                notify = true;
                break;
            }
        }
        if (!notify)
            return;

        // Set before the activity starts, so the next fix does not open a second alert while this
        // one is still launching.
        OnLockedScreenActivity.isActive = true;
        // The orientation change the alert may cause as it opens is not taken as a user's turn.
        OnLockedScreenActivity.lastConfigChange = System.currentTimeMillis();
        Intent intent = new Intent(NavApplication.get(), OnLockedScreenActivity.class);
        // Required to start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NavApplication.get().startActivity(intent);
    }

    /**
     * Adds a speed camera at the current position and sends it to the profile, or shows the
     * "add_camera_in_motion" toast when there is no motion.
     */
    public static void addCameraInMotion() {
        MapObject camera = NavigationEngine.nativeAddCameraInMotion();
        // A camera without coordinates means there is no motion.
        if (camera.getCoords() == null || camera.getCoords().length <= 0) {
            Toast.makeText(NavApplication.get(), R.string.add_camera_in_motion, Toast.LENGTH_LONG).show();
            return;
        }
        // The profile gets the engine's last speed camera object, not the one returned above.
        AppProfile.INSTANCE.addSpeedCamera(NavigationEngine.nativeGetLastSpeedCameraObject());
    }

    /**
     * Adds a live object of the type at the current position and reports it, or shows the
     * "add_camera_in_motion" toast when there is no motion (a negative direction).
     */
    public static void addLiveObject(int type) {
        MapObject liveObject = NavigationEngine.nativeAddLiveObjectInMotion(type);
        if (liveObject.getDir() < 0) {
            Toast.makeText(NavApplication.get(), R.string.add_camera_in_motion, Toast.LENGTH_LONG).show();
            return;
        }
        AppProfile.INSTANCE.reportObject(NavApplication.get(), liveObject);
    }

    /**
     * Pass 0 when the car launcher session closes.
     */
    public static void setLastTouchTime(long time) {
        lastTouchTime = time;
    }

    /**
     * Pass 0 when a car launcher session opens.
     */
    public static void setSessionEndTime(long time) {
        sessionEndTime = time;
    }

    /**
     * True while a car launcher session is open: the launcher has the screen and gets the alerts.
     */
    public static boolean isTouchLocked() {
        return lastTouchTime != 0;
    }

    /**
     * True once a car launcher session has closed, so the launcher still hears that the app runs.
     */
    public static boolean isVoiceLocked() {
        return sessionEndTime != 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so updateNotification reaches this service while tracking starts.
        instance = this;
        MainServiceTrigger.startLocationTracking();
        MainServiceTrigger.setWidgetOn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Refreshed here, so the starts by the receivers and widgets count too.
        overlayAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
        // Started with startForegroundService, so it must enter the foreground on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later also need the location type, which the manifest must declare
            // for this service.
            startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        // After a kill the system recreates the service and calls onStartCommand with a null
        // intent, which is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so updateNotification stops posting for a service that is going away.
        instance = null;
        MainServiceTrigger.stopLocationTracking();
        // Posted after the widget removal that stopLocationTracking queues, so that removal still
        // finds the widget; the next start builds a new one with the current settings.
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                MainServiceTrigger.releaseWidget();
            }
        });
        MainServiceTrigger.setWidgetOff();
        // Only a stop the system made shows the notice.
        if (!stopRequested)
            NotificationHelper.showServiceStoppedNotification();
        // Reset, so the next system stop is reported even without a new startMonitoring.
        stopRequested = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The ongoing notification: a tap opens the map, its action exits the app.
     */
    private Notification buildNotification() {
        // Creating an existing channel again only updates its name, so this is repeated on every
        // build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.op_work_background), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // FLAG_IMMUTABLE meets the mutability flag Android 12 requires; request codes 3 and 4 keep
        // the two intents apart.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 3,
                MainActivity.createMainIntent(), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent exitIntent = PendingIntent.getActivity(this, 4,
                new Intent(this, StopServiceActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // Ongoing, so the user cannot swipe it away while the service runs.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_widget_on)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(background
                        ? R.string.service_notification_background : R.string.service_notification_foreground))
                .setContentIntent(contentIntent)
                .addAction(0, getString(R.string.service_notification_exit), exitIntent)
                .setOngoing(true)
                .build();
    }
}
