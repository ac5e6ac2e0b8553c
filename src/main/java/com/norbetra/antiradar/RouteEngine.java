/*
 * Exposes native route functions as static methods on a class whose private constructor blocks
 * instantiation. An external route is handed over as an array of InnerRouteStep holders, each
 * carrying distance, time, turn type, street name and its own lat and lon arrays. Route status
 * comes back as RouteState, and route coordinates come back as LocationPoint.
 */
package com.norbetra.antiradar;

import com.norbetra.antiradar.core.LocationPoint;
import com.norbetra.antiradar.core.RouteState;

public class RouteEngine {
    //region Constructors
    private RouteEngine() {
    }
    //endregion

    //region Nested Classes
    public static class InnerRouteStep {
        //region Fields
        public double distance;
        public double time;
        public double[] lat;
        public double[] lon;
        public int turnType;
        public String streetName;
        public int destinationStop;
        public int roundaboutExit;
        //endregion
    }
    //endregion

    //region Native Methods
    public static native void nativeApplyExternalRoute(InnerRouteStep[] steps);

    public static native void nativeCancelRoute();

    public static native RouteState nativeGetRouteState();

    public static native LocationPoint[] nativeSeedRouteCoordinates();

    public static native boolean nativeIsRouteActive();

    public static native void nativeAcceptExternalRoute();
    //endregion
}
