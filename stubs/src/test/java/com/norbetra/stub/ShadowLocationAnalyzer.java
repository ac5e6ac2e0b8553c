package com.norbetra.stub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of the location feed in location.LocationAnalyzer (part of the app's
 * native core, not in the project) under Robolectric: each fix goes to EngineState, which computes
 * the speedometer, hazards and route progress from it, and the navigation mode switches there. Named
 * by class name so it compiles while LocationAnalyzer is still left out of the build.
 */
@Implements(className = "com.norbetra.antiradar.location.LocationAnalyzer")
public class ShadowLocationAnalyzer {

    /** Longitude first; speed in m/s, bearing in degrees, accuracy in metres, time in epoch ms. */
    @Implementation
    protected static void nativeUpdateLocation(double lon, double lat, double speed, double bearing, double accuracy,
            long time) {
        EngineState.onFix(lon, lat, speed * 3.6, bearing, time / 1000.0);
    }

    /** From the free map to following the location, then between north-up and heading-up following. */
    @Implementation
    protected static int nativeSwitchNavigationMode() {
        int mode = EngineState.navMode < 3 ? 3 : EngineState.navMode == 3 ? 4 : 3;
        EngineState.navMode = mode;
        if (mode == 3) {
            EngineState.mapAngle = 0;
            EngineState.mapRotated();
        }
        if (EngineState.hasFix) {
            EngineState.moveTo(EngineState.fixLon, EngineState.fixLat);
        }
        return mode;
    }
}
