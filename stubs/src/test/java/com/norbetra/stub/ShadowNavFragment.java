package com.norbetra.stub;

import android.view.Surface;

import com.norbetra.antiradar.core.CapturedObject;
import com.norbetra.antiradar.core.MapObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native map renderer behind NavFragment's natives (part of the app's native core,
 * not in the project) under Robolectric. It draws nothing: it keeps the map view in EngineState
 * (centre, scale, angle on a Mercator projection of the screen), moves and zooms it on touches, pinches
 * and zoom buttons, and answers a long tap with what lies at the tapped point. Named by class name so
 * it compiles while NavFragment is still left out of the build.
 */
@Implements(className = "com.norbetra.antiradar.NavFragment")
public class ShadowNavFragment {
    /** Pixels a touch may be off an object and still hit it. */
    private static final double HIT_PIXELS = 40;


    @Implementation
    protected static boolean nativeCreateRender(Surface surface, int w, int h, int density, boolean firstLaunch,
            boolean launchByDeepLink, boolean doRequestLocation) {
        nativeSurfaceChanged(w, h);
        EngineState.renderCreated = true;
        EngineState.mapMoved();
        return true;
    }

    @Implementation
    protected static boolean nativeAttachSurface(Surface surface) {
        return EngineState.renderCreated;
    }

    @Implementation
    protected static void nativeSurfaceChanged(int x, int y) {
        if (x > 0 && y > 0) {
            EngineState.screenWidth = x;
            EngineState.screenHeight = y;
        }
    }

    /** 0 down, 1 move (drags the map), 2 up (a fling with the given speed in pixels per second). */
    @Implementation
    protected static void nativeOnTouch(int type, double x, double y, double vX, double vY) {
        if (type == 1) {
            EngineState.navMode = 0;
            EngineState.dragBy(x - EngineState.lastX, y - EngineState.lastY);
        } else if (type == 2) {
            EngineState.velocityX = vX;
            EngineState.velocityY = vY;
        }
        EngineState.lastX = x;
        EngineState.lastY = y;
    }

    @Implementation
    protected static boolean nativeToggle2d3d() {
        boolean is3d = EngineState.toggle("3d", false);
        EngineState.mapMoved();
        return is3d;
    }

    /**
     * 0 starts a pinch, 1 zooms the view it started on by the running scale, 2 ends it. The app adds
     * up each step's change of the fingers' span, about the logarithm of the pinch's ratio: the view
     * zooms by e to the power of what was added since the start.
     */
    @Implementation
    protected static void nativeOnPinchTouch(int type, double xCenter, double yCenter, double scale,
            double x1, double y1, double x2, double y2, double velocity) {
        if (type == 0) {
            EngineState.pinchDegPerPx = EngineState.degPerPx;
            EngineState.pinchScale = scale;
        } else if (type == 1) {
            EngineState.scaleBy(EngineState.pinchDegPerPx * Math.exp(EngineState.pinchScale - scale) / EngineState.degPerPx);
        }
    }

    @Implementation
    protected static void nativeZoomIn() {
        EngineState.scaleBy(0.5);
    }

    @Implementation
    protected static void nativeZoomOut() {
        EngineState.scaleBy(2);
    }

    /**
     * What lies at the tapped point: a speed camera of the user's (1), another user object (5), a
     * camera of the speed-camera base (2), a live object (3), or else the point itself (0) with its
     * coordinates as name.
     */
    @Implementation
    protected static CapturedObject nativeOnLongTap(double x, double y) {
        double lon = EngineState.screenToLon(x);
        double lat = EngineState.screenToLat(y);
        double within = HIT_PIXELS * EngineState.degPerPx * 111320 * Math.max(0.1, Math.cos(Math.toRadians(lat)));
        MapObject object = EngineState.nearest(lon, lat, within);
        EngineState.captured = object;
        EngineState.tapPoint = new double[] {lon, lat};
        if (object == null) {
            return new CapturedObject(x, y, 0, false, null,
                    ShadowNavigationEngine.nativeFormatCoordinates(lon, lat, 0));
        }
        boolean blocked = EngineState.isBlocked(object);
        int captureType = EngineState.objects.contains(object) ? (object.getType() == 3 ? 1 : 5)
                : EngineState.baseCameras.contains(object) ? 2 : 3;
        return new CapturedObject(x, y, captureType, blocked, object, object.getName());
    }

    @Implementation
    protected static void nativeInvalidateVelocityProcs(int a) {
        EngineState.velocityX = 0;
        EngineState.velocityY = 0;
    }

    /** Shows the whole earth. */
    @Implementation
    protected static void nativeMoveToEarth() {
        EngineState.degPerPx = 360.0 / Math.max(256, EngineState.screenWidth);
        EngineState.mapMoved();
    }

    /** One step of a fling: the map glides and slows down; true once it has stopped. */
    @Implementation
    protected static boolean nativeVelocityMoveProc() {
        if (Math.abs(EngineState.velocityX) < 50 && Math.abs(EngineState.velocityY) < 50) {
            EngineState.velocityX = 0;
            EngineState.velocityY = 0;
            return true;
        }
        double dt = 0.013;
        EngineState.dragBy(EngineState.velocityX * dt, EngineState.velocityY * dt);
        EngineState.velocityX *= 0.85;
        EngineState.velocityY *= 0.85;
        return false;
    }

    /** Pinches scale at once here, so there is no scale glide left. */
    @Implementation
    protected static boolean nativeVelocityScaleProc() {
        return true;
    }

    @Implementation
    protected static void nativeScaleMapBy(double a) {
        EngineState.scaleBy(a < 0 ? -1 / a : a);
    }

    /** One tick of a held zoom button: a positive step zooms in. */
    @Implementation
    protected static void nativeScaleMapLoop(double a) {
        if (EngineState.scaleLoop) {
            EngineState.scaleBy(1 - a);
        }
    }

    @Implementation
    protected static boolean nativeScaleMapLoopStart() {
        EngineState.scaleLoop = true;
        return true;
    }

    @Implementation
    protected static void nativeScaleMapLoopStop() {
        EngineState.scaleLoop = false;
    }
}
