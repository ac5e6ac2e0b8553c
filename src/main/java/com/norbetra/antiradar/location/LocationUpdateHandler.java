package com.norbetra.antiradar.location;

import android.location.Location;
import android.location.LocationListener;

import androidx.annotation.NonNull;

/**
 * Hands each fix the context accepts to the analyzer; rejected fixes are dropped. The provider
 * being switched off or on is passed on too.
 */
class LocationUpdateHandler implements LocationListener {

    private final LocationProviderContext context;

    LocationUpdateHandler(@NonNull LocationProviderContext context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // Rejected fixes neither set locationFound nor arm the idle timer.
        if (context.isLocationValid(location))
            LocationAnalyzer.INSTANCE.updateLocation(location);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // The provider name is not passed on: the analyzer checks GPS and network itself, so one
        // going off alone changes nothing.
        LocationAnalyzer.INSTANCE.onProviderDisabled();
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        LocationAnalyzer.INSTANCE.onProviderEnabled();
    }
}
