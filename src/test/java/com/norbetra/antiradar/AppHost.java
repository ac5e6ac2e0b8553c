package com.norbetra.antiradar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.stub.StandInServer;

import app.threads.ThreadPools;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import uz.radaraniqlovchi.azizbek.R;

/** The host's part of running the app under Robolectric: what the servers, the device and Android do. */
public final class AppHost {

    /**
     * Only static helpers; never instantiated.
     */
    private AppHost() {
    }

    /** Starts the stand-in server and points the app's account/data API, delivery backend and download mirror at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer();
        startServer(server);
        return server;
    }

    /** Starts the server (after a stop again, at a new port) and points the app's three server bases at it. */
    public static void startServer(StandInServer server) throws IOException {
        // Started first, because url() carries the port the server listens on.
        server.start();
        AppPreferences.setApiUrl(server.url());
        AppPreferences.setDeliveryUrl(server.url());
        AppPreferences.setDownloadMirrorUrl(server.url());
    }

    /** The app's process ends: its screen closes, and the next start sets up the core again, as a new process does. */
    public static void endProcess(ActivityController<? extends Activity> screen) {
        // Pause, stop and destroy in lifecycle order, as Android ends an activity.
        screen.pause().stop().destroy();
        // The Application object survives, so clearing this flag is what makes the next start set
        // up the core again.
        ReflectionHelpers.setField(NavApplication.get(), "coreInitialized", false);
    }

    /** The download manager is one instance for the whole run: this starts it as at a fresh start. */
    public static void resetDownloads() {
        // Emptied in place because the single instance is shared by every test in the run, and
        // leftover regions or callbacks would carry into the next test.
        for (String name : new String[] {"regionIds", "serverUrls", "statusCallbacks"})
            ReflectionHelpers.<List<?>>getField(WebAssetManager.INSTANCE, name).clear();
        ReflectionHelpers.<Map<?, ?>>getField(WebAssetManager.INSTANCE, "unitsByRegion").clear();
        for (String name : new String[] {"updateFinished", "indexLoaded", "scanDone"})
            ReflectionHelpers.setField(WebAssetManager.INSTANCE, name, false);
    }

    /** The user has granted location and storage, and the device has storage free. */
    public static Application grantPermissionsAndStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1048576 blocks in total, with 524288 free and 524288 available.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        return app;
    }

    /** The device's GPS is on, and its settings app offers the location settings; returns the location service. */
    public static LocationManager enableGps() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings";
        // Robolectric's package manager resolves no intent by default, so the location settings
        // screen is registered here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), settings);
        LocationManager locationManager = locationManager();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    /** The launcher starts the app: StartActivity comes up. */
    public static ActivityController<StartActivity> launchFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, StartActivity.class.getName());
        // setup runs create, start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(StartActivity.class, launch).setup();
    }

    /** Android opens the activity an intent names, up to shown. */
    public static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // The intent must name its component; an implicit intent has none and fails here.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            // A class name the app lacks is a test failure, not a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The window's surface for the map comes up, as Android reports it to the map view. */
    public static void createMapSurface(Activity main) {
        SurfaceView map = main.findViewById(R.id.map_surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(map).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // A first start moves the map to the last fix on the app's worker thread: that ends first.
        try {
            // get() on this empty task returns only once the executor has reached it.
            ThreadPools.getExecutor().submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher starts the app, StartActivity opens the map screen, and its surface comes up. */
    public static ActivityController<MainActivity> openMapScreen() {
        // Robolectric records the started activity without launching it, so the map screen is
        // built here from that intent.
        Intent next = shadowOf(launchFromLauncher().get()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        createMapSurface(main.get());
        return main;
    }

    /** A GPS fix at the place, 5 m accurate, taken at the time. */
    public static Location fix(double lat, double lon, long time) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(time);
        return fix;
    }

    /** A fix from a car moving at the speed (m/s) and bearing, stamped with the device's clock. */
    public static Location fix(double lat, double lon, long time, float speed, float bearing) {
        Location fix = fix(lat, lon, time);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        // Stamped with the current elapsed time, so by that clock the fix is zero seconds old when
        // sent.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** A user who signed in before: the server knows them and the app starts with their stored credentials. */
    public static void signedInBefore(StandInServer server, String email, String password) {
        server.addUser(email, password);
        AppPreferences.setPendingCredentials(email, password);
        AppPreferences.clearPendingCredentials();
        AppPreferences.markSignedIn();
    }

    /** The location service hands the fix to the app. */
    public static void sendFix(Location fix) {
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /** The user holds a finger on the view at the point for over a second. */
    public static void longPress(View view, float x, float y) {
        longPress(view, x, y, x);
    }

    /** A finger held 1.1 s on the view, moved from x to toX meanwhile. */
    public static void longPress(View view, float x, float y, float toX) {
        long now = SystemClock.uptimeMillis();
        // All events share the down time now; each event time is that plus its offset.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A move at 100 ms; when toX equals x, the finger stays put.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        // Idling 1.1 s lets the system long-press timeout fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs what the up event posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the app's HTTP calls answer on other threads. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Counts its own sleeps: in this instrumented package System.currentTimeMillis() is Robolectric's paused clock.
        for (int waited = 0; ; waited += 10) {
            // Idles first, so results already posted are delivered before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Fails after 1500 rounds of 10 ms sleeps; the time spent idling and checking is not
            // counted.
            assertTrue("timed out waiting for " + what, waited < 15000);
            Thread.sleep(10);
        }
    }

    /** The view below the given one that shows exactly the text, or null. */
    public static View findText(View view, String text) {
        // contentEquals compares the text whatever CharSequence type the view holds, such as a
        // Spannable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // Depth first, children in order: the first match found in that order is returned.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
