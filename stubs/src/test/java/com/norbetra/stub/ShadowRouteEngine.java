package com.norbetra.stub;

import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.core.LocationPoint;
import com.norbetra.antiradar.core.RouteState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native route handling behind RouteEngine (part of the app's native core, not in
 * the project) under Robolectric: it holds the route the app applies and answers the route state
 * from its steps and the last location fix (EngineState moves to the next step at each step's end
 * and ends the route on arrival). Distances and times come in the steps' own units.
 */
@Implements(RouteEngine.class)
public class ShadowRouteEngine {

    @Implementation
    protected static void nativeApplyExternalRoute(RouteEngine.InnerRouteStep[] steps) {
        EngineState.route = steps != null && steps.length > 0 ? steps : null;
        EngineState.routeStep = 0;
        EngineState.advanceRoute();
    }

    @Implementation
    protected static void nativeCancelRoute() {
        EngineState.route = null;
        EngineState.routeStep = 0;
    }

    @Implementation
    protected static boolean nativeIsRouteActive() {
        return EngineState.route != null;
    }

    /** The current step's turn and what is left of it, the next turn, and the totals left; null without a route. */
    @Implementation
    protected static RouteState nativeGetRouteState() {
        RouteEngine.InnerRouteStep[] route = EngineState.route;
        if (route == null) {
            return null;
        }
        int i = EngineState.routeStep;
        RouteEngine.InnerRouteStep step = route[i];
        double left = 1;
        double full = EngineState.lineLength(step, 0);
        if (EngineState.hasFix && full > 0 && step.lon.length > 0) {
            // the part of the step from the nearest of its points to its end
            int nearest = 0;
            double best = Double.MAX_VALUE;
            for (int p = 0; p < step.lon.length; p++) {
                double d = EngineState.distance(EngineState.fixLon, EngineState.fixLat, step.lon[p], step.lat[p]);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            left = EngineState.lineLength(step, nearest) / full;
        }
        double distance = step.distance * left;
        double time = step.time * left;
        double totalDistance = distance;
        double totalTime = time;
        for (int s = i + 1; s < route.length; s++) {
            totalDistance += route[s].distance;
            totalTime += route[s].time;
        }
        RouteEngine.InnerRouteStep next = i + 1 < route.length ? route[i + 1] : null;
        return new RouteState(step.turnType, next != null ? next.turnType : 0, distance,
                next != null ? next.distance : 0, totalDistance, time, totalTime, step.roundaboutExit,
                next != null ? next.roundaboutExit : 0, step.destinationStop);
    }

    /** The route's points in order, for the app's route emulation. */
    @Implementation
    protected static LocationPoint[] nativeSeedRouteCoordinates() {
        List<LocationPoint> points = new ArrayList<>();
        RouteEngine.InnerRouteStep[] route = EngineState.route;
        if (route != null) {
            for (RouteEngine.InnerRouteStep step : route) {
                for (int p = 0; p < step.lon.length; p++) {
                    double angle = p + 1 < step.lon.length
                            ? EngineState.bearing(step.lon[p], step.lat[p], step.lon[p + 1], step.lat[p + 1]) : 0;
                    points.add(new LocationPoint(step.lon[p], step.lat[p], angle, 5, 50 / 3.6));
                }
            }
        }
        return points.toArray(new LocationPoint[0]);
    }
}
