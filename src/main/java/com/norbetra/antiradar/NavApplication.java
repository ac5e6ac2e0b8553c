package com.norbetra.antiradar;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;

import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.service.AppBackgroundStateObserver;
import com.norbetra.antiradar.service.DockConnectionReceiver;
import com.norbetra.antiradar.service.GPSConnectionReceiver;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.service.PowerConnectionReceiver;
import com.norbetra.antiradar.service.WeeklyAlarmScheduler;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: tracks the activities from the start, brings up the native core on first use
 * and passes the core's map, compass and route events on to the observers.
 */
public class NavApplication extends Application {

    public interface CompassUpdatedObserver {
        void compassUpdated(float angle);
    }

    public interface MapEndUpdatedObserver {
        void mapEndUpdated();
    }

    public interface MapUpdatedObserver {
        void mapUpdated();
    }

    public interface RouteArriveObserver {
        void routeArrive();
    }

    /**
     * Set in onCreate; get() returns null before that, and the native callbacks below would throw.
     */
    private static NavApplication instance;
    private static AppBackgroundStateObserver backgroundTracker;

    /**
     * Copy-on-write lists iterate over a snapshot, so an observer may add or remove itself inside
     * a callback without an exception; an observer removed mid-event still gets that event.
     */
    private final List<CompassUpdatedObserver> compassObservers = new CopyOnWriteArrayList<>();
    private final List<MapEndUpdatedObserver> mapEndObservers = new CopyOnWriteArrayList<>();
    private final List<MapUpdatedObserver> mapObservers = new CopyOnWriteArrayList<>();
    private final List<RouteArriveObserver> routeArriveObservers = new CopyOnWriteArrayList<>();

    /**
     * Volatile so that threads which did not run initPlatformAndCore still see the latest values.
     */
    private volatile boolean coreInitialized;
    private volatile boolean started;

    public static NavApplication get() {
        return instance;
    }

    public static AppBackgroundStateObserver backgroundTracker() {
        return backgroundTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created and registered first, so it sees every activity of the app from the start.
        backgroundTracker = new AppBackgroundStateObserver();
        registerActivityLifecycleCallbacks(backgroundTracker);
        MainServiceTrigger.registerBackgroundObserver();
        // From API 26 these broadcasts reach only receivers registered at run time.
        registerReceiver(new PowerConnectionReceiver(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(new PowerConnectionReceiver(), new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        registerReceiver(new DockConnectionReceiver(), new IntentFilter(Intent.ACTION_DOCK_EVENT));
        registerReceiver(new GPSConnectionReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // The weekly premium reminder runs until premium is owned.
        if (AppPreferences.isRussianSpeedcamsEnabled())
            WeeklyAlarmScheduler.cancelWeeklyReminder(this);
        else
            WeeklyAlarmScheduler.scheduleWeeklyReminder(this);
    }

    public boolean isCoreInitialized() {
        return coreInitialized;
    }

    /**
     * Loads the native library and starts the core, the download manager and the profile. Safe to
     * call from any thread and more than once: only the first successful call does the work.
     * Returns false when the native library can't be loaded.
     */
    public synchronized boolean initPlatformAndCore() {
        if (coreInitialized)
            return true;

        try {
            System.loadLibrary("navcore");
        } catch (UnsatisfiedLinkError e) {
            // coreInitialized stays false, so a later call tries the load again.
            return false;
        }
        // Settings are read from the core from here on.
        Setting.loaded = true;

        // The folder a storage move chose wins; otherwise the maps folder of the app's own storage.
        String writableFolder = Setting.getWritableFolder();
        if (writableFolder.isEmpty())
            writableFolder = SystemHelper.getAppDirPath();
        NavigationEngine.nativeSetWritableFolder(writableFolder);

        WebAssetManager.INSTANCE.initialize();
        AppProfile.INSTANCE.init(this);

        // Set last: isCoreInitialized is true only once every step above has finished. If a step
        // throws, the next call runs the whole sequence again, library load included.
        coreInitialized = true;
        return true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Hands the core the language of the app's texts, so the texts the core makes (quick-setting
     * titles and the like) match the screens.
     */
    public void initNativeStringsExtra() {
        // Only the language part crosses, for example "en" for English (United States).
        nativeInitStringsExtra(getResources().getConfiguration().locale.getLanguage());
    }

    private static native void nativeInitStringsExtra(String language);

    /**
     * Switches the application's resources to the language; "def" or "" means the system language.
     */
    public void setLocale(String language) {
        // "def" is matched without case. Resources.getSystem() keeps the device configuration,
        // unaffected by this app's own locale change.
        Locale locale = language.isEmpty() || language.equalsIgnoreCase("def")
                ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, null);
    }

    /**
     * Adding the same observer twice makes it called twice per event; each remove takes out only
     * one entry.
     */
    public void addObserver(CompassUpdatedObserver observer) {
        compassObservers.add(observer);
    }

    public void removeObserver(CompassUpdatedObserver observer) {
        compassObservers.remove(observer);
    }

    public void addObserver(MapEndUpdatedObserver observer) {
        mapEndObservers.add(observer);
    }

    public void removeObserver(MapEndUpdatedObserver observer) {
        mapEndObservers.remove(observer);
    }

    public void addObserver(MapUpdatedObserver observer) {
        mapObservers.add(observer);
    }

    public void removeObserver(MapUpdatedObserver observer) {
        mapObservers.remove(observer);
    }

    public void addObserver(RouteArriveObserver observer) {
        routeArriveObservers.add(observer);
    }

    public void removeObserver(RouteArriveObserver observer) {
        routeArriveObservers.remove(observer);
    }

    // Called back by the native core.

    public static void onCompassUpdated(float angle) {
        // Observers run on the thread that calls this, with no switch to the main thread here.
        for (CompassUpdatedObserver observer : instance.compassObservers)
            observer.compassUpdated(angle);
    }

    public static void onMapUpdated() {
        for (MapUpdatedObserver observer : instance.mapObservers)
            observer.mapUpdated();
    }

    public static void onMapEndUpdated() {
        for (MapEndUpdatedObserver observer : instance.mapEndObservers)
            observer.mapEndUpdated();
    }

    public static void onRouteArrive() {
        for (RouteArriveObserver observer : instance.routeArriveObservers)
            observer.routeArrive();
    }
}
