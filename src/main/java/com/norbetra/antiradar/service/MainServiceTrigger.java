/*
 * Connects location updates, app foreground and background transitions and the monitoring service,
 * all through static state. startLocationTracking initializes the native core on first use and
 * subscribes locationObserver. Each fix then reads hazard, speedometer and radar-detector state
 * from the engines and feeds the audio alerts. While the app is in the background, that state also
 * goes to the service, the floating background widget, hazard voting and two outside broadcasts.
 * registerBackgroundObserver keeps the background flag current; applyServiceMode passes it to
 * MainService, and each transition shows or removes the widget.
 */
package com.norbetra.antiradar.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.norbetra.antiradar.ExitActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavFragment;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.background.widget.BackgroundWidget;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.location.LocationObserver;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.widget.app.AppWidget;

import agama.AgamaLauncher;
import app.threads.BackgroundExecutor;
import garvemex.GarveMex;
import permissions.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

public abstract class MainServiceTrigger {

    private static final AlarmManager alarmManager;
    private static final Intent alarmIntent;
    /**
     * True after a transition to the background. It is set only by the observer from
     * registerBackgroundObserver, so it stays false until that observer is registered and a
     * transition happens.
     */
    private static boolean background;
    /**
     * When this is set before the core is initialized, sound 1025 plays once right after the core
     * comes up in startLocationTracking, and the flag is cleared.
     */
    public static boolean audioPending;
    /**
     * Null until showWidget creates the instance, and set back to null by releaseWidget.
     */
    static BackgroundWidget widget;

    static {
        alarmManager = (AlarmManager)NavApplication.get().getSystemService("alarm");
        alarmIntent = new Intent("com.norbetra.antiradar.SERIVE_ALARM");
        background = false;
        audioPending = false;
    }

    private static final Runnable noOpTask = new Runnable() {

        @Override
        public void run() {
            MainServiceTrigger.doNothing();
        }

    };

    /**
     * In the foreground a fix only refreshes audio alerts, and only while one of two screens is on
     * top. In the background it runs the full update.
     */
    private static final LocationObserver locationObserver = new LocationObserver.Simple() {

        @Override
        public void updateLocation(Location location) {
            if (NavApplication.backgroundTracker().isForeground()) {
                final Activity activity = NavApplication.backgroundTracker().getTopActivity();
                if (activity != null) {
                    final String className = activity.getClass().getName();
                    if (className.length() > 0) {
                        // Any other top activity ends the update here, so foreground alerts come
                        // only while the preferences or road-objects screen is shown.
                        if(!(className.equalsIgnoreCase("com.norbetra.antiradar.preference.PrefActivity") ||
                             className.equalsIgnoreCase("com.norbetra.antiradar.RoadObjectsActivity")))
                                return;
                        // Native state is read only after the core is initialized; fixes that
                        // arrive earlier are ignored.
                        if (!NavApplication.get().isCoreInitialized())
                            return;

                        HazardState[] hazardState = RadarDetectorEngine.nativeGetHazardsState();

                        SpeedometerState speedometerState =
                        NavigationEngine.nativeGetSpeedometerState();
                        RadarDetectorState detectorState =
                        NavigationEngine.nativeGetRadarDetectorState();

                        AudioEngine.INSTANCE.updateAlerts(
                                hazardState,
                                speedometerState,
                                detectorState.phrases,
                                detectorState
                                        .getSoundId());
                    }
                }
            } else {
                if (!NavApplication.get().isCoreInitialized())
                    return;

                HazardState[] hazardState = RadarDetectorEngine.nativeGetHazardsState();

                // Hidden hazards are left out of what the service, the widget and the broadcasts
                // see, but the audio engine and vote handling still get the full array.
                ArrayList<HazardState> filteredHazards = new ArrayList<>();

                if (hazardState != null && hazardState.length > 0) {
                    for (HazardState hs : hazardState) {
                        if (!hs.hidden)
                            filteredHazards.add(hs);
                    }
                }

                SpeedometerState speedometer = NavigationEngine.nativeGetSpeedometerState();
                RadarDetectorState detectorState =
                NavigationEngine.nativeGetRadarDetectorState();

                AudioEngine.INSTANCE.updateAlerts(hazardState, speedometer, detectorState.phrases, detectorState.getSoundId());
                MainService.updateHazards(
                        filteredHazards,
                        RadarDetectorEngine.nativeGetSeqSchemes(),
                        detectorState.getLegalExcess(),
                        detectorState.getLegalSafeExcess());

                updateWidgetState(speedometer, filteredHazards);

                handleVotes(hazardState);

                AgamaLauncher.broadcastState(NavApplication.get(), location, speedometer, filteredHazards,
                        detectorState.getLegalExcess(), detectorState.getLegalSafeExcess());

                GarveMex.broadcastState(NavApplication.get(), location, speedometer, filteredHazards,
                        detectorState.getLegalExcess(), detectorState.getLegalSafeExcess());
            }
        }

        @Override
        public void updateHeading(double d) {
        }

        @Override
        public void errorLocation(int errorCode) {
        }

    };

    /**
     * The instance is created once; later calls keep the existing one.
     */
    public static void createWidget() {
        if (widget != null)
            return;

        widget = new BackgroundWidget();
    }

    /**
     * Drops the reference without removing the widget view, which is why start calls updateWidget
     * first.
     */
    public static void releaseWidget() {
        if (widget == null)
            return;

        widget = null;
    }

    /**
     * Removes the widget view from the screen and keeps the instance, so showWidget can add it
     * again.
     */
    public static void updateWidget() {
        if (widget == null)
            return;

        widget.removeWidget();
    }

    public static void registerBackgroundObserver() {
        NavApplication.backgroundTracker().addTransitionObserver(new
                                                      AppBackgroundStateObserver.OnTransitionObserver() {
                                                          @Override
                                                          public void onTransit(boolean backgroundState) {
                                                              // The flag passed in is true on coming to the
                                                              // foreground, so background stores its inverse. It
                                                              // is recorded even when background work is turned
                                                              // off.
                                                              MainServiceTrigger.background = !backgroundState;
                                                              if (!AppPreferences.isWorkBackground()) return;

                                                              // Coming to the foreground hides the overlay and the
                                                              // widget. Going to the background shows the widget.
                                                              if (backgroundState) {
                                                                  MainService.hideOverlay();
                                                                  MainServiceTrigger.updateWidget();
                                                              } else
                                                                  MainServiceTrigger.showWidget();

                                                              // The notification is refreshed with the new
                                                              // background flag after the widget has changed.
                                                              MainService.updateNotification(MainServiceTrigger.background);
                                                          }
                                                      });
    }

    private static void startForegroundService(Context context) {
        Intent serviceIntent = new Intent(context, MainService.class);
        context.startForegroundService(serviceIntent);
    }

    public static void startLocationTracking() {
        // Posted to the main thread, so core initialization runs after the caller's current work.
        BackgroundExecutor.post(new Runnable() {

            @Override
            public void run() {
                // Without permission-flow support, nothing is initialized and the observer is not
                // subscribed.
                if (!PermissionHelper.isPermissionFlowSupported())
                    return;

                NavApplication application = NavApplication.get();

                if (!application.isCoreInitialized()) {
                    // Each init step that fails returns before the observer is added, so no fixes
                    // reach locationObserver.
                    if (!application.initPlatformAndCore())
                        return;

                    if (audioPending) {
                        audioPending = false;
                        AudioEngine.INSTANCE.playSound(1025);
                    }

                    if (!NavFragment.createRender())
                        return;

                    LocationAnalyzer.INSTANCE.initialize();
                }

                // The observer is subscribed on every start, whether or not the core was already
                // initialized.
                LocationAnalyzer.INSTANCE.addObserver(locationObserver, false);
                MainServiceTrigger.showWidget();
            }

        });
    }

    /**
     * Unsubscribes the observer and removes the widget view; this is posted in the same way as
     * startLocationTracking.
     */
    public static void stopLocationTracking() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                LocationAnalyzer.INSTANCE.removeObserver(locationObserver);
                MainServiceTrigger.updateWidget();
            }

        });
    }

    private static void doNothing() {
    }

    /**
     * Shows the widget only in the background and only when a widget size is selected; size type 0
     * turns it off. The instance is created on demand.
     */
    public static void showWidget() {
        if (NavApplication.backgroundTracker().isForeground() || Setting.getBackgroundWidgetSizeType() == 0)
            return;

        MainServiceTrigger.createWidget();
        MainServiceTrigger.widget.addWidget();
    }

    /**
     * Tracks votable hazards for the background widget. A hazard seen with direction 1 is
     * remembered by its coordinates. When the same coordinates later arrive with direction 2, the
     * widget is told once and the entry is cleared.
     */
    static void handleVotes(HazardState[] hazardState) {
        // Nothing happens in the foreground, when voting or the widget is turned off, or when the
        // widget is missing or cannot expand.
        if (hazardState == null || hazardState.length == 0 ||
            NavApplication.backgroundTracker().isForeground() ||
            !Setting.isVoteMobileOnBackgroundWidget() ||
            Setting.getBackgroundWidgetSizeType() == 0 ||
            widget == null || !widget.canExpand())
                return;

        for (HazardState ho : hazardState) {
            if (!ho.canVote)
                continue;

            // Only these six type codes take part; other types are skipped even if canVote is set.
            if (ho.type != 169 && ho.type != 231 && ho.type != 232 && ho.type != 233 &&
                ho.type != 234 && ho.type != 235)
                continue;

            // longitude and latitude packed into a single key
            long coordHash =
                ((long)(ho.lon * 100000) << 32) | (long)(ho.lat * 100000);

            // Coordinates are scaled to five decimals before packing. For example, lon 69.25 gives
            // 6925000 in the high 32 bits and lat 41.5 gives 4150000 in the low bits, so the same
            // spot always maps to the same key.
            if (ho.eDirection == 1) {
                MainServiceTrigger.widget.getHazardSet().add(coordHash);
            } else if (ho.eDirection == 2 &&
                MainServiceTrigger.widget.getHazardSet().contains(coordHash)) {
                MainServiceTrigger.widget.onHazardDetected(ho);
                MainServiceTrigger.widget.getHazardSet().remove(coordHash);
            }
        }
    }

    /**
     * When off is true the service always starts in background mode; otherwise it follows the last
     * recorded transition.
     */
    public static void applyServiceMode(boolean off) {
        if (off) {
            MainService.startMonitoring(true);
        } else {
            MainService.startMonitoring(background);
        }
    }

    /**
     * Starts the service in background mode. The widget is removed and released first, so the
     * next show builds it with the current widget settings.
     */
    public static void start() {
        updateWidget();
        releaseWidget();
        applyServiceMode(true);
    }

    /**
     * Starts MainService, as a foreground service on API 26 and newer. There the start is posted
     * to the main looper, so setStarted(true) runs before the start is actually requested. An
     * exception thrown before the post, or by startService, skips setStarted and is ignored.
     */
    public static void startMainService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0+ (API level 26) uchun
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> startForegroundService(context));
            } else {
                // Android 7.1 va undan past versiyalar uchun
                Intent serviceIntent = new Intent(context, MainService.class);
                context.startService(serviceIntent);
            }
            NavApplication.get().setStarted(true);
        } catch (Exception e) {}
    }

    /**
     * Sets the home-screen widget to its "On" image and text; a partial update keeps its tap.
     * Failures are ignored.
     */
    public static void setWidgetOn() {
        try {
            RemoteViews remoteViews = new RemoteViews(NavApplication.get().getPackageName(), R.layout.lay_app_widget);
            remoteViews.setImageViewResource(R.id.image_widget, R.drawable.ic_widget_on);
            remoteViews.setTextViewText(R.id.widget_text, "On");
            ComponentName thisWidget = new ComponentName(NavApplication.get(), AppWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NavApplication.get());
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
        } catch (Exception e) {}
    }

    /**
     * Stops monitoring only; unlike exitApp, the app keeps running.
     */
    public static void stopService() {
        MainService.stopMonitoring();
    }

    /**
     * Monitoring is stopped before the tracker is released and the app exits. A null pointer
     * during release does not block the exit.
     */
    public static void exitApp(Context context) {
        stopService();
        try {
            NavApplication.backgroundTracker().release();
        } catch (NullPointerException ignored) {
        }
        ExitActivity.exitApplicationWithSystem(context);
    }

    /**
     * Sets the home-screen widget to its "Off" image and text; a partial update keeps its tap.
     * Failures are ignored.
     */
    public static void setWidgetOff() {
        try {
            RemoteViews remoteViews = new RemoteViews(NavApplication.get().getPackageName(), R.layout.lay_app_widget);
            remoteViews.setImageViewResource(R.id.image_widget, R.drawable.ic_widget_off);
            remoteViews.setTextViewText(R.id.widget_text, "Off");
            ComponentName thisWidget = new ComponentName(NavApplication.get(), AppWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NavApplication.get());
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
        } catch (Exception e) {}
    }

    /**
     * Passes the speed and the visible hazards to the widget; nothing happens when no widget
     * exists.
     */
    private static void updateWidgetState(SpeedometerState speedState, List<HazardState> hazards) {
        if (widget == null)
            return;

        widget.onSpeedUpdate(speedState, hazards);
    }
}
