package com.norbetra.antiradar.location;

import androidx.annotation.NonNull;

/**
 * A source of fixes. Each fix goes through a LocationUpdateHandler made with the provider's
 * context; active is true while updates are requested.
 */
abstract class LocationProvider {

    private final LocationProviderContext providerContext;
    /**
     * Besides subclasses, LocationAnalyzer clears this when GPS and network are both off. It reads
     * the flag to decide whether to start location again.
     */
    private boolean active;

    LocationProvider(@NonNull LocationProviderContext context) {
        this.providerContext = context;
    }

    /**
     * LocationAnalyzer calls the start and stop methods on the main thread.
     */
    protected abstract void startLocationUpdates();

    protected abstract void stopLocationUpdates();

    protected abstract void startStatusListening();

    protected abstract void stopStatusListening();

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocationProviderContext getProviderContext() {
        return providerContext;
    }
}
