package com.norbetra.antiradar.location;

import android.location.Location;

/**
 * Receives what LocationAnalyzer learns: each accepted fix, the heading of fixes that carry one,
 * and location errors.
 */
public interface LocationObserver {

    void updateLocation(Location location);

    /**
     * The heading is the fix's bearing in degrees, sent only for fixes that have one.
     */
    void updateHeading(double heading);

    /**
     * LocationAnalyzer sends only code 1, for location turned off in the system.
     */
    void errorLocation(int code);

    /**
     * Does nothing on every call, so an observer overrides only what it needs.
     */
    class Simple implements LocationObserver {

        @Override
        public void updateLocation(Location location) {
        }

        @Override
        public void updateHeading(double heading) {
        }

        @Override
        public void errorLocation(int code) {
        }
    }
}
