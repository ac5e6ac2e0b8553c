/*
 * Supplies locations from the platform LocationManager, using the network and GPS providers where
 * they are enabled. startLocationUpdates registers one LocationUpdateHandler per enabled provider,
 * keeps them in listeners, and at once pushes a recent cached fix to all of them.
 * stopLocationUpdates unregisters and clears that same list, so the two calls must be paired.
 * Satellite events are forwarded to LocationAnalyzer through a GnssStatus callback on API 24 and
 * later, or a GpsStatus listener before that, started and stopped by the status-listening pair.
 */
package com.norbetra.antiradar.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

class AndroidNativeProvider extends LocationProvider {

    /**
     * Order matters for ties: getBestLastKnownLocation keeps the earlier fix when accuracies are
     * equal, so network wins over GPS on a tie.
     */
    private static final String[] providerNames = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

    /**
     * Holds the handlers registered by startLocationUpdates; each entry is cast to
     * LocationListener both to deliver cached fixes and to remove updates.
     */
    private final List listeners = new ArrayList<>();
    private final LocationManager locationManager = (LocationManager) NavApplication.get().getSystemService(Context.LOCATION_SERVICE);

    private GnssStatus.Callback gnssStatusCallback;
    private GpsStatus.Listener gpsStatusListener;

    AndroidNativeProvider(@NonNull LocationProviderContext context) {
        super(context);
    }

    /**
     * Keeps the non-stale fix with the smallest accuracy radius: with a fresh network fix at 30
     * and a GPS fix at 10, the GPS fix is returned. A SecurityException ends the scan and returns
     * whatever was found so far, possibly null.
     */
    private static Location getBestLastKnownLocation(@NonNull LocationManager manager,
                                                     @NonNull List providerNames, long maxAge) {
        Location bestLocation = null;
        try {
            for (String providerName : (List<String>) providerNames) {
                Location location = manager.getLastKnownLocation(providerName);
                if (location == null)
                    continue;

                if (!LocationUtils.isLocationStale(location, location.getTime(), maxAge))
                    if (bestLocation == null || bestLocation.getAccuracy() > location.getAccuracy())
                        bestLocation = location;
            }
        } catch (SecurityException e) {
        }
        return bestLocation;
    }

    /**
     * Returns the enabled subset of providerNames in the same order; the list is empty when both
     * are off.
     */
    private static List getEnabledProviders(@NonNull LocationManager manager) {
        List providers = new ArrayList<>();
        for (String providerName : providerNames) {
            if (manager.isProviderEnabled(providerName)) {
                providers.add(providerName);
            }
        }
        return providers;
    }

    private void notifyListeners(@NonNull Location location) {
        ListIterator iterator = listeners.listIterator();
        while (iterator.hasNext()) {
            LocationListener listener = (LocationListener)iterator.next();
            listener.onLocationChanged(location);
        }
    }

    @Override
    protected void stopStatusListening() {
        // Each branch nulls its callback after unregistering, so the next start builds a fresh
        // one; a SecurityException is ignored and the field is still cleared.
        if (Build.VERSION.SDK_INT >= 24) {
            if (gnssStatusCallback != null) {
                try {
                    locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                } catch (SecurityException e) {
                }
                gnssStatusCallback = null;
            }
        } else {
            if (gpsStatusListener != null) {
                try {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                } catch (SecurityException e) {
                }
                gpsStatusListener = null;
            }
        }
    }

    @Override
    protected void startStatusListening() {
        // The callback object is created once and reused until stop clears it, but it is
        // registered again on every call.
        if (Build.VERSION.SDK_INT >= 24) {
            if (gnssStatusCallback == null) {
                gnssStatusCallback = new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        LocationAnalyzer.INSTANCE.onGpsFirstFix();
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        LocationAnalyzer.INSTANCE.onGpsSatelliteStatus();
                    }
                };
            }

            try {
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            } catch (SecurityException e) {
            }
        } else {
            if (gpsStatusListener == null) {
                gpsStatusListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        switch (event) {
                            case GpsStatus.GPS_EVENT_FIRST_FIX:
                                LocationAnalyzer.INSTANCE.onGpsFirstFix();
                                break;

                            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                                LocationAnalyzer.INSTANCE.onGpsSatelliteStatus();
                                break;
                        }
                    }
                };
            }

            try {
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch (SecurityException e) {
            }
        }
    }

    @Override
    protected void startLocationUpdates() {
        // Being active means handlers are already registered, so a repeat call does nothing
        // instead of doubling them.
        if (isActive()) return;

        List providers = getEnabledProviders(locationManager);
        // With no enabled provider, the provider stays inactive and no cached location is
        // delivered.
        if (providers.isEmpty()) {
            setActive(false);
            return;
        }

        setActive(true);

        for (String provider : (List<String>)providers) {
            LocationUpdateHandler updateHandler = new LocationUpdateHandler(getProviderContext());
            // A minimum distance of 0 makes updates time-driven, at the analyzer's current
            // interval.
            locationManager.requestLocationUpdates(provider, LocationAnalyzer.INSTANCE.getUpdateInterval(), 0, updateHandler);
            listeners.add(updateHandler);
        }

        LocationAnalyzer.INSTANCE.onLocationUpdatesRequested();
        // Cached fixes older than 60000 ms are ignored.
        Location lastKnownLocation = getBestLastKnownLocation(locationManager, providers, 60000L);
        // A rejected last known fix is replaced by the analyzer's saved one, if that is still fresh
        if (lastKnownLocation != null && !getProviderContext().isLocationValid(lastKnownLocation)) {
            // This fallback is only checked for age, not by isLocationValid; a null fallback, or
            // one older than 60000 ms, means nothing is pushed.
            lastKnownLocation = LocationAnalyzer.INSTANCE.getLastLocation();
            if (lastKnownLocation == null || LocationUtils.isLocationStale(lastKnownLocation, LocationAnalyzer.INSTANCE.getLastLocationTime(), 60000L))
                return;
        }
        if (lastKnownLocation != null)
            notifyListeners(lastKnownLocation);
    }

    @Override
    protected void stopLocationUpdates() {
        // The setActive(false) at the end lets the next startLocationUpdates get past its isActive
        // guard.
        ListIterator listenersIterator = listeners.listIterator();

        while (listenersIterator.hasNext()) {
            LocationListener listener = (LocationListener)listenersIterator.next();

            locationManager.removeUpdates(listener);
        }
        listeners.clear();
        setActive(false);
    }
}
