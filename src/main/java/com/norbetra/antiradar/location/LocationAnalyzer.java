package com.norbetra.antiradar.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.common.UpdateStateObserver;
import com.norbetra.antiradar.core.LocationPoint;
import com.norbetra.antiradar.util.Setting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.threads.BackgroundExecutor;

/**
 * Process-wide owner of location. It picks the provider (Google's fused one when the setting asks
 * for it and Play services are present, the platform's otherwise), feeds each accepted fix to the
 * engine and then tells the attached activity and every observer. Providers are started and
 * stopped on the main thread, because the platform delivers fixes on the looper that asked.
 */
public enum LocationAnalyzer implements LocationProviderContext {
    /**
     * Enum singleton: its state lasts for the process, while attach and setBackgroundTracking
     * decide which activity hears of it.
     */
    INSTANCE;

    public interface ConsumeCallback {
        void onLocationUpdated(@NonNull Location location);

        void onLocationError();

        void onLocationNotFound();

        void onNavigationModeChanged(int navigationMode);
    }

    /**
     * One fix per second. Emulation plays route points at the same rate.
     */
    private static final long UPDATE_INTERVAL = 1000L;
    /**
     * Fixes less accurate than this, in metres, are rejected.
     */
    private static final float MAX_ACCURACY = 200f;
    /**
     * With no fix this long after updates were requested, the activity is told location was not
     * found.
     */
    private static final long NOT_FOUND_TIMEOUT = 120000L;
    /**
     * Auto turn-off stops location after this long without movement while the app is in the
     * background. Fixes slower than MOVING_SPEED (m/s) count as standing still.
     */
    private static final long IDLE_TIMEOUT = 600000L;
    private static final float MOVING_SPEED = 1.0f;
    /**
     * The satellite indicator stays on this long after the last GPS status.
     */
    private static final long SATELLITE_STATUS_TIMEOUT = 10000L;
    private static final int ERROR_LOCATION_DISABLED = 1;

    /**
     * Copy-on-write lists let observers add or remove themselves while a fix is being delivered.
     */
    private final List<LocationObserver> observers = new CopyOnWriteArrayList<>();
    private final List<UpdateStateObserver> stateObservers = new CopyOnWriteArrayList<>();

    private LocationProvider provider;
    private ConsumeCallback callback;
    private boolean initialized;
    /**
     * locationStopped is the user's stop, and locationDisabled is location being off in the
     * system. Only a disabled location restarts on its own when a provider comes back, through
     * onProviderEnabled and restartLocation.
     */
    private boolean locationStopped;
    private boolean locationDisabled;
    private boolean locationFound;
    private boolean backgroundTracking;
    private boolean gpsAutoTurnOff;
    private boolean gpsStatusCheck;
    private boolean moveToFirstFix;
    /**
     * This holds the elapsedRealtime of the last GPS status; 0 means none since location was last
     * disabled.
     */
    private long satelliteStatusTime;
    private Location lastLocation;

    private boolean emulating;
    private Activity emulationActivity;
    private LocationPoint[] emulationPoints;
    private int emulationIndex;

    /**
     * Feeds one accepted fix to the engine, which derives the speedometer and hazard states from
     * it. Longitude comes first, as in MapPoint; speed in m/s, bearing in degrees, accuracy in
     * metres, time in epoch ms.
     */
    static native void nativeUpdateLocation(double lon, double lat, double speed, double bearing, double accuracy, long time);

    /**
     * Moves the engine to its next navigation mode and returns that mode.
     */
    static native int nativeSwitchNavigationMode();

    private final Runnable notFoundTask = () -> {
        // The check runs when the timer fires, so any fix in the meantime sets locationFound and
        // silences it.
        if (!locationFound && callback != null && !backgroundTracking)
            callback.onLocationNotFound();
    };

    private final Runnable idleTask = () -> {
        // In the foreground the timer is only armed again, so auto turn-off never stops location
        // while the app is visible.
        if (NavApplication.backgroundTracker().isForeground())
            scheduleIdleShutdown();
        else
            stopLocation();
    };

    /**
     * Plays the next route point as a fix, one per update interval, until the route ends,
     * emulation pauses or stops, or the activity finishes.
     */
    private final Runnable emulationTask = new Runnable() {
        @Override
        public void run() {
            // Returning without posting again ends the loop; startEmulationUpdates starts it anew.
            if (!emulating || emulationActivity == null || emulationActivity.isFinishing())
                return;
            if (emulationPoints == null || emulationIndex >= emulationPoints.length) {
                emulating = false;
                return;
            }

            // The index moves before the fix is sent, so after a pause the route goes on from the
            // next point.
            LocationPoint point = emulationPoints[emulationIndex++];
            Location location = new Location("emulation");
            location.setLongitude(point.getPt().getLon());
            location.setLatitude(point.getPt().getLat());
            location.setBearing((float) point.getAngle());
            location.setSpeed((float) point.getSpeed());
            location.setAccuracy((float) point.getAccuracy());
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Emulated fixes go straight to updateLocation, skipping isLocationValid, so even
            // inaccurate route points are used.
            updateLocation(location);

            BackgroundExecutor.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private static void runOnMainThread(Runnable task) {
        // Off the main thread the task is only posted, so callers cannot rely on it having run
        // when this returns.
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            BackgroundExecutor.post(task);
    }

    private LocationProvider createProvider() {
        // The platform provider is used whenever Play services are not fully available, even with
        // the setting on.
        if (Setting.isUseGoogleLocationService()
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(NavApplication.get()) == ConnectionResult.SUCCESS)
            return new GoogleFusedLocationProvider(this);

        return new AndroidNativeProvider(this);
    }

    /**
     * Rejects fixes less accurate than MAX_ACCURACY and fixes older than the last accepted one.
     */
    @Override
    public boolean isLocationValid(Location location) {
        // A fix without accuracy is never rejected here. 150 m passes; 250 m is dropped.
        if (location.hasAccuracy() && location.getAccuracy() > MAX_ACCURACY)
            return false;

        // Equal times pass, so a repeated fix is accepted again.
        return lastLocation == null || location.getTime() >= lastLocation.getTime();
    }

    /**
     * The engine gets the fix first, so the activity and the observers read states made from it.
     * While tracking goes on in the background the activity is not told.
     */
    void updateLocation(@NonNull Location location) {
        lastLocation = location;
        locationFound = true;
        locationDisabled = false;

        nativeUpdateLocation(location.getLongitude(), location.getLatitude(), location.getSpeed(),
                location.getBearing(), location.getAccuracy(), location.getTime());

        // Only a speed of 1 m/s (3.6 km/h) or more arms the idle timer again. A fix with no speed
        // reads as 0 and lets the timer run out.
        if (location.getSpeed() >= MOVING_SPEED)
            scheduleIdleShutdown();

        // One-shot: cleared before flying, so only the first fix moves the map.
        if (moveToFirstFix) {
            moveToFirstFix = false;
            NavigationEngine.nativeMoveToPointFly(location.getLongitude(), location.getLatitude(), true);
        }

        if (callback != null && !backgroundTracking)
            callback.onLocationUpdated(location);

        for (LocationObserver observer : observers) {
            observer.updateLocation(location);
            // Only fixes that carry a bearing send a heading.
            if (location.hasBearing())
                observer.updateHeading(location.getBearing());
        }

        for (UpdateStateObserver observer : stateObservers)
            observer.updateState();
    }

    /**
     * Called once the core and the renderer exist: applies the stored settings and starts
     * location unless the user stopped it.
     */
    public void initialize() {
        initialized = true;
        setGpsAutoTurnOff(Setting.isGpsAutoTurnOff());
        setGpsStatusCheck(Setting.isGpsStatusCheck());

        // While emulating, real location stays off; a user's stop keeps it off until cleared.
        if (!locationStopped && !emulating)
            startLocation();
    }

    /**
     * The activity's callback gets fixes and location errors from now on, and tracking is back in
     * the foreground.
     */
    public void attach(Activity activity, ConsumeCallback callback) {
        this.callback = callback;
        backgroundTracking = false;

        // Only the first attach initializes; later ones just start location again if it went
        // inactive meanwhile.
        if (!initialized)
            initialize();
        else if (!locationStopped && !emulating && !isLocationActive())
            startLocation();
    }

    /**
     * On the app's first start the map flies to the user's position: at once when a fix is known,
     * otherwise at the first fix.
     */
    public void onFirstStart() {
        Location location = lastLocation;
        if (location != null)
            NavigationEngine.nativeMoveToPointFly(location.getLongitude(), location.getLatitude(), true);
        else
            moveToFirstFix = true;
    }

    /**
     * A location that stays disabled after the request is reported at once.
     */
    public void startLocation() {
        runOnMainThread(() -> {
            if (provider == null)
                provider = createProvider();

            provider.startLocationUpdates();
            // Each start arms a fresh idle timer.
            scheduleIdleShutdown();
            if (gpsStatusCheck)
                provider.startStatusListening();

            // A provider still inactive after the request is reported as disabled at once instead
            // of after NOT_FOUND_TIMEOUT.
            if (!provider.isActive()) {
                onLocationDisabled();
                updateLocationState();
            }
        });
    }

    private void stopLocation() {
        runOnMainThread(() -> {
            // The not-found timer is cancelled even with no provider, so a stop never leads to a
            // late not-found report.
            BackgroundExecutor.cancel(notFoundTask);
            if (provider == null)
                return;

            provider.stopLocationUpdates();
            provider.stopStatusListening();
        });
    }

    /**
     * Requests updates again from the same provider.
     */
    public void restartLocation() {
        stopLocation();
        if (!locationStopped && !emulating)
            startLocation();
    }

    /**
     * Drops the provider, so the next start picks it again from the settings.
     */
    public void restartLocationProvider() {
        stopLocation();
        // This is queued like stopLocation's task, so the stop reaches the old provider before it
        // is dropped.
        runOnMainThread(() -> provider = null);
        if (!locationStopped && !emulating)
            startLocation();
    }

    /**
     * Runs on the next main-loop turn, after the caller has stored the new settings, and starts
     * over with a provider and settings read afresh.
     */
    public void restart() {
        BackgroundExecutor.post(() -> {
            stopLocation();
            provider = null;
            initialize();
        });
    }

    public boolean isLocationActive() {
        return provider != null && provider.isActive();
    }

    /**
     * A user's stop holds until setLocationStopped(false); nothing restarts location before then.
     */
    public void setLocationStopped(boolean stopped) {
        locationStopped = stopped;
        if (stopped)
            stopLocation();
    }

    public void switchNavigationMode() {
        if (!locationStopped && !emulating && !isLocationActive())
            startLocation();

        // The engine switches modes whether or not location is running.
        int navigationMode = nativeSwitchNavigationMode();
        if (callback != null)
            callback.onNavigationModeChanged(navigationMode);
    }

    /**
     * True while the attached activity gets fixes in the foreground.
     */
    public boolean isTracking() {
        return callback != null && !backgroundTracking && isLocationActive();
    }

    /**
     * While tracking goes on in the background the activity's callback is not told (the service's
     * observer takes over); attach ends it. False lets go of a finishing activity.
     */
    public void setBackgroundTracking(boolean backgroundTracking) {
        this.backgroundTracking = backgroundTracking;
        if (!backgroundTracking)
            callback = null;
    }

    /**
     * The mode button ignores modes while in picture-in-picture, so it is given the engine's mode
     * again whenever that changes.
     */
    public void updatePipMode() {
        if (callback != null)
            callback.onNavigationModeChanged(NavigationEngine.nativeGetNavMode());
    }

    public boolean isEmulating() {
        return emulating;
    }

    /**
     * Real fixes stop while a route is emulated.
     */
    public void startEmulation() {
        emulating = true;
        // emulating is set first so no other path starts real location while the stop is queued.
        stopLocation();
    }

    public void stopEmulation() {
        emulating = false;
        // Without points the task ends at its first run, so a new emulation needs resetEmulation
        // first.
        emulationPoints = null;
        BackgroundExecutor.cancel(emulationTask);
    }

    public void pauseEmulation() {
        // Points and index are kept; the running task sees emulating false and ends, and a later
        // start goes on from the same point.
        emulating = false;
    }

    /**
     * Takes the active route's points afresh and goes back to the first one.
     */
    public void resetEmulation() {
        emulationPoints = RouteEngine.nativeSeedRouteCoordinates();
        emulationIndex = 0;
    }

    public void startEmulationUpdates(Activity activity) {
        emulationActivity = activity;
        // The task is cancelled first, so a second call does not run two loops at double rate.
        BackgroundExecutor.cancel(emulationTask);
        BackgroundExecutor.post(emulationTask);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    long getLastLocationTime() {
        // Returns 0 before the first fix.
        return lastLocation == null ? 0 : lastLocation.getTime();
    }

    long getUpdateInterval() {
        return UPDATE_INTERVAL;
    }

    private void scheduleIdleShutdown() {
        // Cancel, then post: each call restarts the full IDLE_TIMEOUT. With auto turn-off off, it
        // only cancels.
        BackgroundExecutor.cancel(idleTask);
        if (gpsAutoTurnOff)
            BackgroundExecutor.postDelayed(idleTask, IDLE_TIMEOUT);
    }

    /**
     * When on, location is turned off after IDLE_TIMEOUT without movement while the app is in the
     * background; opening the app starts it again.
     */
    public void setGpsAutoTurnOff(boolean enabled) {
        gpsAutoTurnOff = enabled;
        scheduleIdleShutdown();
    }

    /**
     * When on, GPS status is listened to whenever location runs.
     */
    public void setGpsStatusCheck(boolean enabled) {
        gpsStatusCheck = enabled;
        if (enabled)
            startGpsStatusListening();
        else
            stopGpsStatusListening();
    }

    public void startGpsStatusListening() {
        runOnMainThread(() -> {
            if (provider != null)
                provider.startStatusListening();
        });
    }

    public void stopGpsStatusListening() {
        runOnMainThread(() -> {
            if (provider != null)
                provider.stopStatusListening();
        });
    }

    public boolean isSatelliteIndicatorOn() {
        // With a status at 50 000 ms elapsed, the indicator is on through 59 999 ms and off from
        // 60 000 ms.
        return satelliteStatusTime != 0 && SystemClock.elapsedRealtime() - satelliteStatusTime < SATELLITE_STATUS_TIMEOUT;
    }

    void onGpsFirstFix() {
        satelliteStatusTime = SystemClock.elapsedRealtime();
    }

    void onGpsSatelliteStatus() {
        satelliteStatusTime = SystemClock.elapsedRealtime();
    }

    /**
     * If no fix comes within NOT_FOUND_TIMEOUT, the activity is told location was not found.
     */
    void onLocationUpdatesRequested() {
        locationDisabled = false;
        locationFound = false;
        // Each request resets the timer, so it counts from the latest request.
        BackgroundExecutor.cancel(notFoundTask);
        BackgroundExecutor.postDelayed(notFoundTask, NOT_FOUND_TIMEOUT);
    }

    /**
     * A provider went off while updates ran. With neither GPS nor network left, location counts
     * as stopped and is reported as at a start with it off; the listeners stay registered, so
     * onProviderEnabled starts location again when it comes back.
     */
    void onProviderDisabled() {
        LocationManager manager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
        // One of GPS or network still on is enough; nothing is reported then.
        if (provider == null || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return;

        // Marked inactive so isLocationActive is false and attach, addObserver and
        // switchNavigationMode start location again.
        provider.setActive(false);
        onLocationDisabled();
        updateLocationState();
    }

    void onProviderEnabled() {
        restartLocation();
    }

    void onLocationDisabled() {
        locationDisabled = true;
        // The satellite indicator goes off at once rather than after SATELLITE_STATUS_TIMEOUT.
        satelliteStatusTime = 0;
    }

    /**
     * Reports a disabled location to the activity (which offers the location settings) and to
     * every observer.
     */
    void updateLocationState() {
        // Does nothing unless onLocationDisabled ran after the last fix or request, since both
        // clear the flag.
        if (!locationDisabled)
            return;

        if (callback != null && !backgroundTracking)
            callback.onLocationError();

        for (LocationObserver observer : observers)
            observer.errorLocation(ERROR_LOCATION_DISABLED);
    }

    /**
     * Location starts for a new observer unless the user stopped it. With sendLastLocation the
     * observer gets the last known fix at once.
     */
    public void addObserver(LocationObserver observer, boolean sendLastLocation) {
        // Adding an observer twice registers it once; it only gets the last fix again.
        if (!observers.contains(observer))
            observers.add(observer);

        if (sendLastLocation && lastLocation != null)
            observer.updateLocation(lastLocation);

        if (!locationStopped && !emulating && !isLocationActive())
            startLocation();
    }

    /**
     * Location stops when the last observer goes and no activity tracks in the foreground.
     */
    public void removeObserver(LocationObserver observer) {
        observers.remove(observer);
        // Location keeps running while an activity tracks in the foreground, even with no
        // observers left.
        if (observers.isEmpty() && (callback == null || backgroundTracking))
            stopLocation();
    }

    /**
     * The observer's updateState runs after every accepted fix.
     */
    public void addObserver(UpdateStateObserver observer) {
        if (!stateObservers.contains(observer))
            stateObservers.add(observer);
    }
}
