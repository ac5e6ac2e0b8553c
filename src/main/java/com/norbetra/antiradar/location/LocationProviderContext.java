package com.norbetra.antiradar.location;

import android.location.Location;

/**
 * Decides for a provider which fixes are good enough to be used.
 */
interface LocationProviderContext {

    /**
     * Called for each platform fix before it reaches LocationAnalyzer; false drops the fix.
     */
    boolean isLocationValid(Location location);
}
