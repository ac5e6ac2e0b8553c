/*
 * Answers the engine's natives from the shared static EngineState. Plain settings are written with
 * put or toggle and read with get, which names its default at each call; nativeResetSettings
 * clears them and then keeps only the writable folder. Objects pass through shared references: a
 * long tap on the map sets captured, the add and edit natives set lastCamera, lastLive and pinned,
 * and nativeUnpinAndSaveEditedObject moves the pinned object to the map centre and then recomputes
 * hazards. The export natives build CSV, KML or GPX text in memory and answer false when no object
 * has the given key or the write fails.
 */
package com.norbetra.stub;

import static com.norbetra.stub.EngineState.get;
import static com.norbetra.stub.EngineState.key;
import static com.norbetra.stub.EngineState.put;
import static com.norbetra.stub.EngineState.toggle;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.core.MapAddress;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapObjectCoord;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.core.MapRoad;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.core.TrackRecordState;
import com.norbetra.antiradar.core.TrackRecordingState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the native navigation engine and map renderer behind NavigationEngine (part of the
 * app's native core, not in the project) under Robolectric. Settings read back what was set; the map
 * view, folders, bookmarks, tracks and user speed cameras live in EngineState; the speedometer is
 * computed from the last location fix. The callers pass longitude first to the natives whose
 * parameters read (lat, lon), and (objectIndex, folderKey) to the nativeSetMapObject* setters whose
 * parameters read (folderId, objectIndex): the stand-in follows the callers.
 */
@Implements(NavigationEngine.class)
public class ShadowNavigationEngine {

    //region Render and folders

    @Implementation
    protected static boolean nativeIsRenderCreated() {
        return EngineState.renderCreated;
    }

    @Implementation
    protected static boolean nativeIsRenderInited() {
        return EngineState.renderCreated;
    }

    /** Back to the defaults: every stored engine setting is forgotten. */
    @Implementation
    protected static void nativeResetSettings(boolean gasEmu) {
        String folder = nativeGetWritableFolder();
        EngineState.values.clear();
        put("writableFolder", folder);
    }

    @Implementation
    protected static int nativeGetDataDetailLevel() {
        return (int) Math.round(EngineState.detailLevel());
    }

    @Implementation
    protected static double nativeGetDetailLevel() {
        return EngineState.detailLevel();
    }

    @Implementation
    protected static void nativeSetRefreshLiveDataPeriod(int period) {
        put("refreshLiveDataPeriod", period);
    }

    @Implementation
    protected static String nativeGetResourceFolder() {
        return nativeGetWritableFolder();
    }

    @Implementation
    protected static void nativeSetWritableFolder(String folderPath) {
        // the core keeps its files there, and makes the folder when it is missing
        new java.io.File(folderPath).mkdirs();
        put("writableFolder", folderPath);
    }

    @Implementation
    protected static String nativeGetWritableFolder() {
        return get("writableFolder", "");
    }

    /**
     * The stand-in has no region borders: an installed map's box is the whole world, and a map
     * that isn't installed has none.
     */
    @Implementation
    protected static MapBoundBox nativeGetRegionBBox(String regionName) {
        return EngineState.images.contains(regionName) ? new MapBoundBox(-180, 90, 180, -90) : null;
    }

    /**
     * Without borders, a region the mirror's index offers for download (a "V1" line of the index file
     * the app keeps, "size/V1/.../group/name[/kind]"; the speed-camera base is not offered) or an
     * installed map contains every point.
     */
    @Implementation
    protected static boolean nativeIsRegionContainsPoint(String regionName, double lon, double lat) {
        try {
            for (String line : Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "maplst.txt").toPath())) {
                String[] fields = line.split("/");
                if (fields.length >= 8 && fields[1].equals("V1") && regionName.equals(fields[6] + fields[7])) {
                    return true;
                }
            }
        } catch (IOException e) {
            // no index loaded yet
        }
        return EngineState.images.contains(regionName);
    }

    /** The stand-in has no country borders: the country is unknown (""). */
    @Implementation
    protected static String nativeGetRecentCountry() {
        return "";
    }
    //endregion

    //region Lighting and look

    @Implementation
    protected static void nativeMarkSimpleNavLightingMode(int mode) {
        put("simpleNavLightingMode", mode);
    }

    @Implementation
    protected static void nativeMarkLightingMode(int mode) {
        put("lightingMode", mode);
    }

    /** Night by the clock: from 21:00 to 6:00. */
    @Implementation
    protected static boolean nativeIsActuallyNight() {
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        return hour >= 21 || hour < 6;
    }

    /** Lighting modes: 1 day, 2 night, 3 auto (by the clock). */
    @Implementation
    protected static boolean nativeIsNight() {
        int mode = nativeGetLightingMode();
        return mode == 3 ? nativeIsActuallyNight() : mode == 2;
    }

    @Implementation
    protected static boolean nativeIsSimpleNavNight() {
        int mode = nativeGetSimpleNavLightingMode();
        return mode == 3 ? nativeIsActuallyNight() : mode == 2;
    }

    @Implementation
    protected static void nativeSetSimpleNavNightColor(String color) {
        put("simpleNavNightColor", color);
    }

    @Implementation
    protected static String nativeGetSimpleNavNightColor() {
        return get("simpleNavNightColor", "");
    }

    @Implementation
    protected static int nativeGetSimpleNavLightingMode() {
        return get("simpleNavLightingMode", 3);
    }

    @Implementation
    protected static int nativeGetLightingMode() {
        return get("lightingMode", 1);
    }

    @Implementation
    protected static void nativeSetSimpleNavLightingMode(int mode) {
        put("simpleNavLightingMode", mode);
    }

    @Implementation
    protected static void nativeSetLightingMode(int mode) {
        put("lightingMode", mode);
    }

    @Implementation
    protected static void nativeSetContrastColors(boolean contrast, boolean dayTheme) {
        put("contrastColors", contrast);
    }

    @Implementation
    protected static boolean nativeIsContrastColors() {
        return get("contrastColors", false);
    }

    @Implementation
    protected static void nativeSetAutoZoom(boolean autoZoom) {
        put("autoZoom", autoZoom);
    }

    @Implementation
    protected static boolean nativeIsAutoZoom() {
        return get("autoZoom", true);
    }

    @Implementation
    protected static void nativeSetAutoZoomSimpleNav(boolean autoZoom) {
        put("autoZoomSimpleNav", autoZoom);
    }

    @Implementation
    protected static boolean nativeIsAutoZoomSimpleNav() {
        return get("autoZoomSimpleNav", true);
    }

    @Implementation
    protected static void nativeSetISUnits(boolean isUnits) {
        put("isUnits", isUnits);
    }

    @Implementation
    protected static boolean nativeIsISUnits() {
        return get("isUnits", true);
    }

    @Implementation
    protected static void nativeSetBookmarkNames(boolean show) {
        put("bookmarkNames", show);
    }

    @Implementation
    protected static boolean nativeIsBookmarkNames() {
        return get("bookmarkNames", true);
    }

    @Implementation
    protected static void nativeSetTransparentBuildings(boolean val, boolean immediately) {
        put("transparentBuildings", val);
    }

    @Implementation
    protected static boolean nativeIsTransparentBuildings() {
        return get("transparentBuildings", false);
    }

    @Implementation
    protected static void nativeSetFlipHorizontally(boolean flip) {
        put("flipHorizontally", flip);
    }

    @Implementation
    protected static double nativeGetMapHorizon() {
        return get("mapHorizon", 0.5);
    }

    @Implementation
    protected static void nativeSetMapHorizon(double horizon) {
        put("mapHorizon", horizon);
    }

    @Implementation
    protected static void nativeHorDown() {
        put("mapHorizon", Math.max(0, nativeGetMapHorizon() - 0.1));
        EngineState.mapMoved();
    }

    @Implementation
    protected static void nativeHorUp() {
        put("mapHorizon", Math.min(1, nativeGetMapHorizon() + 0.1));
        EngineState.mapMoved();
    }
    //endregion

    //region Map view

    @Implementation
    protected static MapPoint nativeGetMapCenter() {
        return new MapPoint(EngineState.centerLon, EngineState.centerLat);
    }

    /** The last fix, or the map centre while there is none. */
    @Implementation
    protected static MapPoint nativeGetLocationCenter() {
        return EngineState.hasFix ? new MapPoint(EngineState.fixLon, EngineState.fixLat) : nativeGetMapCenter();
    }

    @Implementation
    protected static double nativeGetMapAngle() {
        return EngineState.mapAngle;
    }

    @Implementation
    protected static void nativeMoveToPoint(double lat, double lon, boolean animate) {
        EngineState.navMode = 0;
        EngineState.moveTo(lat, lon);
    }

    /** Flies to the point close up (street level). */
    @Implementation
    protected static void nativeMoveToPointFly(double lat, double lon, boolean animate) {
        EngineState.navMode = 0;
        EngineState.degPerPx = Math.min(EngineState.degPerPx, 360.0 / 256 / Math.pow(2, 16));
        EngineState.moveTo(lat, lon);
    }

    @Implementation
    protected static void nativeMoveToPointWithMapMode(double lat, double lon, boolean animate) {
        EngineState.moveTo(lat, lon);
    }

    /** Goes to the object to edit (the callers pass lon, lat, dir, folderKey, objectIndex) and pins it. */
    @Implementation
    protected static void nativeMoveToEditing(double lat, double lon, double angle, int scale, int mode) {
        EngineState.navMode = 0;
        EngineState.mapAngle = angle;
        MapObject object = EngineState.objectAt(mode, scale);
        if (object != null) {
            EngineState.pinned = object;
        }
        EngineState.moveTo(lat, lon);
    }

    @Implementation
    protected static void nativeRotateToNorth() {
        EngineState.mapAngle = 0;
        EngineState.mapRotated();
    }

    @Implementation
    protected static int nativeGetNavMode() {
        return EngineState.navMode;
    }

    @Implementation
    protected static void nativeSetNavigationFollowRoadMode() {
        EngineState.navMode = 3;
        if (EngineState.hasFix) {
            EngineState.moveTo(EngineState.fixLon, EngineState.fixLat);
        }
    }

    @Implementation
    protected static int nativeGetMovingType() {
        return get("movingType", 1);
    }

    @Implementation
    protected static void nativeSetMovingType(int type) {
        put("movingType", type);
    }

    @Implementation
    protected static boolean nativeIs3d() {
        return get("3d", false);
    }

    @Implementation
    protected static boolean nativeIsSimpleNav() {
        return get("simpleNav", false);
    }

    @Implementation
    protected static boolean nativeToggleSimpleNav() {
        return toggle("simpleNav", false);
    }

    @Implementation
    protected static boolean nativeIsHud() {
        return get("hud", false);
    }

    @Implementation
    protected static boolean nativeToggleHud() {
        return toggle("hud", false);
    }

    @Implementation
    protected static int nativeTogglePip() {
        return toggle("pip", false) ? 1 : 0;
    }

    @Implementation
    protected static boolean nativeIsPip() {
        return get("pip", false);
    }

    @Implementation
    protected static int nativeGetPip() {
        return nativeIsPip() ? 1 : 0;
    }

    @Implementation
    protected static boolean nativeIsWaitingSticky() {
        return EngineState.navMode >= 3 && !EngineState.hasFix;
    }

    @Implementation
    protected static String nativeFormatCoordinates(double lat, double lon, int format) {
        // callers pass longitude first
        return String.format(Locale.US, "%.6f, %.6f", lon, lat);
    }

    /** The stand-in has no address data: the address is the point's coordinates. */
    @Implementation
    protected static MapAddress nativeGeocodePoint(double lat, double lng) {
        String coordinates = nativeFormatCoordinates(lat, lng, 0);
        return new MapAddress(nativeGetRecentCountry(), "", coordinates);
    }

    /** The nearest road's limit: that of a speed camera within 100 m, else 0 (unknown). */
    @Implementation
    protected static MapRoad nativeGetNearestRoad(double lat, double lng) {
        MapObject near = EngineState.nearest(lat, lng, 100);
        return new MapRoad(near != null ? near.getLimit() : 0);
    }
    //endregion

    //region Live states

    /**
     * Speed and average from the fixes; the road's limit, where a held camera gives one, as its sign;
     * the limit in force (maxSpeed): the road's, else the user's limit for the road type, -1 for
     * none; the speed restriction settings as set.
     */
    @Implementation
    protected static SpeedometerState nativeGetSpeedometerState() {
        int limit = nativeGetSpeedRestriction();
        int roadLimit = EngineState.roadLimit();
        int inForce = roadLimit > 0 ? roadLimit
                : nativeGetUserSpeedRestriction(ShadowRadarDetectorEngine.nativeGetRadarDetectorRoadProfile());
        SpeedometerState state = new SpeedometerState(roadLimit, nativeIsRestrictionVoice(), false, false,
                nativeIsRestrictionVibro(), nativeGetRestrictionSound(), 0, 0,
                nativeGetUserAverageSpeedRestrictionMin(), nativeGetUserAverageSpeedRestrictionMax(),
                EngineState.fixSpeedKmh, EngineState.averageSpeed(), inForce > 0 ? inForce : -1, limit, null, null);
        state.phrases = new IntVoicePhrase[0];
        return state;
    }

    /**
     * The speed of the last fix, the alert sound due (-1 for none) and the phrases due (null for
     * none); no message (the app toasts any message it gets, on every update).
     */
    @Implementation
    protected static RadarDetectorState nativeGetRadarDetectorState() {
        RadarDetectorState state = new RadarDetectorState((int) Math.round(EngineState.fixSpeedKmh),
                EngineState.alertSoundId,
                false, 0, 0, null, "");
        state.phrases = EngineState.alertPhrases;
        return state;
    }
    //endregion

    //region Speed cameras, live objects and bookmarks

    @Implementation
    protected static void nativeUpdateLastLiveObject(int time) {
        if (EngineState.lastLive != null) {
            EngineState.lastLive.setRecordType(time);
            EngineState.lastLive.setTime(System.currentTimeMillis() / 1000.0);
        }
    }

    @Implementation
    protected static MapObject nativeAddBookmark() {
        double[] at = EngineState.tapPoint;
        MapObject object = EngineState.newObject(2, 0, at != null
                ? new MapObjectCoord[] {EngineState.coord(at[0], at[1])} : EngineState.hereOrCentre(), -1, "Bookmark");
        EngineState.objects.add(object);
        return object;
    }

    @Implementation
    protected static MapObject nativeAddCameraInMotion() {
        MapObject object = EngineState.addInMotion(3, 1, "Speed camera");
        if (object.getDir() >= 0) {
            EngineState.lastCamera = object;
        }
        return object;
    }

    @Implementation
    protected static MapObject nativeAddCameraStatically() {
        return EngineState.lastCamera = EngineState.addStatically(3, 1, "Speed camera");
    }

    @Implementation
    protected static MapObject nativeAddLiveObjectInMotion(int type) {
        MapObject object = EngineState.addInMotion(4, type, "Live object");
        if (object.getDir() >= 0) {
            EngineState.lastLive = object;
        }
        return object;
    }

    @Implementation
    protected static MapObject nativeAddLiveObjectStatically(int type) {
        return EngineState.lastLive = EngineState.addStatically(4, type, "Live object");
    }

    @Implementation
    protected static MapObject nativeGetLastLiveObject() {
        return EngineState.lastLive;
    }

    @Implementation
    protected static MapObject nativeGetLastSpeedCameraObject() {
        return EngineState.lastCamera;
    }

    @Implementation
    protected static MapObject nativeGetPinnedLiveObject() {
        return nativeIsLiveObjectPinned() ? EngineState.pinned : null;
    }

    @Implementation
    protected static MapObject nativeGetPinnedSpeedCamera() {
        return nativeIsMapObjectPinned() ? EngineState.pinned : null;
    }

    @Implementation
    protected static int nativeGetSpeedCamerasCount() {
        return EngineState.countType(3);
    }

    /** Types 5 (fines) and 6 (blocked hazards) are the radar detector's; the others the user's objects. */
    @Implementation
    protected static int nativeGetMapObjectCountByType(int type) {
        return type == 5 ? EngineState.fines.size() : type == 6 ? EngineState.blocked.size() : EngineState.countType(type);
    }

    @Implementation
    protected static MapObject[] nativeGetAllBookmarks() {
        return EngineState.ofType(2);
    }

    @Implementation
    protected static MapObject[] nativeGetAllSpeedCameras() {
        return EngineState.ofType(3);
    }

    @Implementation
    protected static MapObject[] nativeGetAllTracks() {
        return EngineState.ofType(1);
    }

    /** A new speed camera like the captured one, at the same place, pinned for editing. */
    @Implementation
    protected static MapObject nativeCopyCamera() {
        MapObject source = EngineState.captured;
        MapObject copy = EngineState.addStatically(3, source != null ? source.getRecordType() : 1, "Speed camera");
        if (source != null) {
            copy.setLimit(source.getLimit());
            copy.setDir(source.getDir());
            copy.setCoords(source.getCoords());
        }
        return EngineState.lastCamera = copy;
    }

    @Implementation
    protected static void nativeEditLastAddedCamera() {
        editPinned(EngineState.lastCamera);
    }

    @Implementation
    protected static void nativeEditLastAddedLiveObject() {
        editPinned(EngineState.lastLive);
    }

    /** Pins the object for editing and goes to it, as nativeMoveToEditing does: saving puts it at the map centre. */
    private static void editPinned(MapObject object) {
        EngineState.pinned = object;
        MapObjectCoord[] coords = object != null ? object.getCoords() : null;
        if (coords != null && coords.length > 0) {
            EngineState.navMode = 0;
            EngineState.moveTo(coords[0].getLon(), coords[0].getLat());
        }
    }

    @Implementation
    protected static boolean nativeIsInMapEditingMode() {
        return EngineState.pinned != null;
    }

    @Implementation
    protected static void nativePinMapObject(int folderId, int objectIndex) {
        MapObject object = EngineState.objectAt(objectIndex, folderId);
        if (object != null) {
            EngineState.pinned = object;
        }
    }

    @Implementation
    protected static void nativeUnpinEditedObject() {
        EngineState.pinned = null;
    }

    /** The edited object takes the place the map was moved to. */
    @Implementation
    protected static void nativeUnpinAndSaveEditedObject() {
        MapObject object = EngineState.pinned;
        if (object != null) {
            object.setCoords(new MapObjectCoord[] {EngineState.coord(EngineState.centerLon, EngineState.centerLat)});
            EngineState.pinned = null;
            EngineState.computeHazards();
        }
    }

    @Implementation
    protected static boolean nativeIsLiveObjectPinned() {
        return EngineState.pinned != null && EngineState.pinned.getType() == 4;
    }

    @Implementation
    protected static boolean nativeIsMapObjectPinned() {
        return EngineState.pinned != null && EngineState.pinned.getType() != 4;
    }

    @Implementation
    protected static void nativeRemoveLastLiveObject() {
        remove(EngineState.lastLive);
        EngineState.lastLive = null;
    }

    @Implementation
    protected static void nativeRemoveLastAddedSpeedCamera() {
        remove(EngineState.lastCamera);
        EngineState.lastCamera = null;
    }

    private static void remove(MapObject object) {
        if (object != null) {
            EngineState.objects.remove(object);
            if (EngineState.pinned == object) {
                EngineState.pinned = null;
            }
            EngineState.computeHazards();
        }
    }

    @Implementation
    protected static MapObject nativeRemoveCapturedMapObject() {
        MapObject object = EngineState.captured;
        remove(object);
        EngineState.captured = null;
        return object;
    }

    @Implementation
    protected static MapObject nativeGetCapturedSpeedCamera() {
        return EngineState.captured != null && EngineState.captured.getType() == 3 ? EngineState.captured : null;
    }

    @Implementation
    protected static int nativeGetCapturedFolderId() {
        return EngineState.captured != null ? EngineState.captured.getFolder() : -1;
    }

    @Implementation
    protected static int nativeGetCapturedFolderIndex() {
        MapFolder folder = EngineState.captured != null ? EngineState.folderById(EngineState.captured.getFolder()) : null;
        return folder != null ? EngineState.folders.indexOf(folder) : -1;
    }

    /** Index among the folder's cameras for a camera, otherwise among its other objects. */
    @Implementation
    protected static int nativeGetCapturedObjectIndex() {
        MapObject captured = EngineState.captured;
        if (captured == null) {
            return -1;
        }
        int index = 0;
        for (MapObject object : EngineState.folderObjects(captured.getFolder())) {
            if (object == captured) {
                return index;
            }
            if ((object.getType() == 3) == (captured.getType() == 3)) {
                index++;
            }
        }
        return -1;
    }

    @Implementation
    protected static int nativeIncreaseEditingCameraSpeedLimit() {
        MapObject object = EngineState.pinned;
        if (object == null) {
            return 0;
        }
        object.setLimit(Math.min(150, object.getLimit() + 10));
        return object.getLimit();
    }

    @Implementation
    protected static int nativeDecreaseEditingCameraSpeedLimit() {
        MapObject object = EngineState.pinned;
        if (object == null) {
            return 0;
        }
        object.setLimit(Math.max(0, object.getLimit() - 10));
        return object.getLimit();
    }

    @Implementation
    protected static int nativeIncreaseEditingCameraCameraType() {
        MapObject object = EngineState.pinned;
        if (object == null) {
            return 0;
        }
        object.setRecordType(object.getRecordType() + 1);
        return object.getRecordType();
    }

    @Implementation
    protected static int nativeDecreaseEditingCameraCameraType() {
        MapObject object = EngineState.pinned;
        if (object == null) {
            return 0;
        }
        object.setRecordType(Math.max(0, object.getRecordType() - 1));
        return object.getRecordType();
    }

    @Implementation
    protected static void nativeSpeedCameraPhotoFileName(int index, String path) {
        MapObject camera = index >= 0 && index < EngineState.ofType(3).length ? EngineState.ofType(3)[index] : null;
        if (camera != null) {
            camera.setPhoto(path);
        }
    }

    @Implementation
    protected static int nativeGetSessionCount() {
        return get("sessionCount", 0);
    }

    @Implementation
    protected static void nativeClearMotionInfo() {
        EngineState.speedSumKmh = 0;
        EngineState.fixCount = 0;
    }
    //endregion

    //region Export

    @Implementation
    protected static boolean nativeSaveMapObjectAsCSV(int folderId, String fileName, String fileDescription) {
        MapObject object = EngineState.findByKey(folderId);
        if (object == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("name,latitude,longitude,time\n");
        for (MapObjectCoord c : coords(object)) {
            sb.append(String.format(Locale.US, "\"%s\",%.6f,%.6f,%.0f%n", object.getName(), c.getLat(), c.getLon(), c.getCreatedAt()));
        }
        return write(fileDescription, sb.toString());
    }

    @Implementation
    protected static boolean nativeSaveMapObjectAsKML(int folderId, String fileName, String fileDescription) {
        MapObject object = EngineState.findByKey(folderId);
        if (object == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>" + xml(fileName) + "</name>\n<Placemark><name>"
                + xml(object.getName()) + "</name>");
        MapObjectCoord[] coords = coords(object);
        sb.append(coords.length == 1 ? "<Point><coordinates>" : "<LineString><coordinates>");
        for (MapObjectCoord c : coords) {
            sb.append(String.format(Locale.US, "%.6f,%.6f ", c.getLon(), c.getLat()));
        }
        sb.append(coords.length == 1 ? "</coordinates></Point>" : "</coordinates></LineString>");
        sb.append("</Placemark>\n</Document></kml>\n");
        return write(fileDescription, sb.toString());
    }

    @Implementation
    protected static boolean nativeSaveMapObjectAsGPXTRK(int folderId, String fileName, String fileDescription) {
        MapObject object = EngineState.findByKey(folderId);
        if (object == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder(gpxHead(fileName)).append("<trk><name>").append(xml(object.getName()))
                .append("</name><trkseg>\n");
        for (MapObjectCoord c : coords(object)) {
            sb.append(String.format(Locale.US, "<trkpt lat=\"%.6f\" lon=\"%.6f\"/>%n", c.getLat(), c.getLon()));
        }
        return write(fileDescription, sb.append("</trkseg></trk>\n</gpx>\n").toString());
    }

    @Implementation
    protected static boolean nativeSaveMapObjectAsGPXWPT(int folderId, String fileName, String fileDescription) {
        MapObject object = EngineState.findByKey(folderId);
        if (object == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder(gpxHead(fileName));
        for (MapObjectCoord c : coords(object)) {
            sb.append(String.format(Locale.US, "<wpt lat=\"%.6f\" lon=\"%.6f\"><name>%s</name></wpt>%n", c.getLat(),
                    c.getLon(), xml(object.getName())));
        }
        return write(fileDescription, sb.append("</gpx>\n").toString());
    }

    private static MapObjectCoord[] coords(MapObject object) {
        return object.getCoords() == null ? new MapObjectCoord[0] : object.getCoords();
    }

    private static String gpxHead(String creator) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"" + xml(creator)
                + "\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n";
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Writes the export to the file the app names (its third argument). */
    private static boolean write(String path, String content) {
        try (Writer writer = new FileWriter(path)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    //endregion

    //region Speed restriction and road signs

    @Implementation
    protected static boolean nativeIsRestrictionVoice() {
        return get("restrictionVoice", true);
    }

    @Implementation
    protected static void nativeSetRestrictionVoice(boolean voice) {
        put("restrictionVoice", voice);
    }

    @Implementation
    protected static boolean nativeIsRestrictionVoiceProfile(int profile) {
        return get(key("restrictionVoice", profile), true);
    }

    @Implementation
    protected static void nativeSetRestrictionVoiceProfile(int profile, boolean enabled) {
        put(key("restrictionVoice", profile), enabled);
    }

    @Implementation
    protected static boolean nativeIsRestrictionVibro() {
        return get("restrictionVibro", false);
    }

    @Implementation
    protected static void nativeSetRestrictionVibro(boolean vibration) {
        put("restrictionVibro", vibration);
    }

    @Implementation
    protected static boolean nativeIsRestrictionVibroProfile(int profile) {
        return get(key("restrictionVibro", profile), false);
    }

    @Implementation
    protected static void nativeSetRestrictionVibroProfile(int profile, boolean enabled) {
        put(key("restrictionVibro", profile), enabled);
    }

    @Implementation
    protected static int nativeGetRestrictionSound() {
        return get("restrictionSound", 0);
    }

    @Implementation
    protected static void nativeSetRestrictionSound(int sound) {
        put("restrictionSound", sound);
    }

    @Implementation
    protected static int nativeGetRestrictionSoundProfile(int profile) {
        return get(key("restrictionSound", profile), 0);
    }

    @Implementation
    protected static void nativeSetRestrictionSoundProfile(int profile, int sound) {
        put(key("restrictionSound", profile), sound);
    }

    @Implementation
    protected static boolean nativeIsRoadSignVoice(int sign) {
        return get(key("roadSignVoice", sign), true);
    }

    @Implementation
    protected static void nativeSetRoadSignVoice(int sign, boolean voice) {
        put(key("roadSignVoice", sign), voice);
    }

    @Implementation
    protected static boolean nativeIsRoadSignVibro(int sign) {
        return get(key("roadSignVibro", sign), false);
    }

    @Implementation
    protected static void nativeSetRoadSignVibro(int sign, boolean vibration) {
        put(key("roadSignVibro", sign), vibration);
    }

    @Implementation
    protected static boolean nativeIsRoadSignEnabled(int sign) {
        return get(key("roadSignEnabled", sign), true);
    }

    @Implementation
    protected static void nativeSetRoadSignEnabled(int sign, boolean enabled) {
        put(key("roadSignEnabled", sign), enabled);
    }

    @Implementation
    protected static int nativeGetRoadSignSound(int sign) {
        return get(key("roadSignSound", sign), 0);
    }

    @Implementation
    protected static void nativeSetRoadSignSound(int sign, int sound) {
        put(key("roadSignSound", sign), sound);
    }

    @Implementation
    protected static int nativeGetUserSpeedRestriction(int index) {
        return get(key("userSpeedRestriction", index), 0);
    }

    @Implementation
    protected static void nativeSetUserSpeedRestriction(int index, int value) {
        put(key("userSpeedRestriction", index), value);
    }

    @Implementation
    protected static boolean nativeIsUserAverageSpeedRestrictionMaxVoice() {
        return get("averageMaxVoice", false);
    }

    /** The four no-argument setters flip their flag. */
    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMaxVoice() {
        toggle("averageMaxVoice", false);
    }

    @Implementation
    protected static boolean nativeIsUserAverageSpeedRestrictionMinVoice() {
        return get("averageMinVoice", false);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMinVoice() {
        toggle("averageMinVoice", false);
    }

    @Implementation
    protected static boolean nativeIsUserAverageSpeedRestrictionMaxVibro() {
        return get("averageMaxVibro", false);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMaxVibro() {
        toggle("averageMaxVibro", false);
    }

    @Implementation
    protected static boolean nativeIsUserAverageSpeedRestrictionMinVibro() {
        return get("averageMinVibro", false);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMinVibro() {
        toggle("averageMinVibro", false);
    }

    @Implementation
    protected static int nativeGetUserAverageSpeedRestrictionMin() {
        return get("averageMin", 0);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMin(int value) {
        put("averageMin", value);
    }

    @Implementation
    protected static int nativeGetUserAverageSpeedRestrictionMax() {
        return get("averageMax", 0);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMax(int value) {
        put("averageMax", value);
    }

    @Implementation
    protected static int nativeGetUserAverageSpeedRestrictionMinSound() {
        return get("averageMinSound", 0);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMinSound(int sound) {
        put("averageMinSound", sound);
    }

    @Implementation
    protected static int nativeGetUserAverageSpeedRestrictionMaxSound() {
        return get("averageMaxSound", 0);
    }

    @Implementation
    protected static void nativeSetUserAverageSpeedRestrictionMaxSound(int sound) {
        put("averageMaxSound", sound);
    }

    @Implementation
    protected static int nativeGetSwitchRoadRestrictionSoundId(int switchRoadType) {
        return get(key("switchRoadSound", switchRoadType), 0);
    }

    @Implementation
    protected static void nativeSetSwitchRoadRestrictionSoundId(int switchRoadType, int restrictionSoundId) {
        put(key("switchRoadSound", switchRoadType), restrictionSoundId);
    }

    @Implementation
    protected static boolean nativeIsOnlyUnusualRoadRestrictions() {
        return get("onlyUnusualRoadRestrictions", false);
    }

    @Implementation
    protected static void nativeSetOnlyUnusualRoadRestrictions(boolean value) {
        put("onlyUnusualRoadRestrictions", value);
    }

    @Implementation
    protected static boolean nativeIsRadarDetectorZone() {
        return get("radarDetectorZone", false);
    }

    @Implementation
    protected static void nativeSetRadarDetectorZone(boolean value, boolean forceNotify) {
        put("radarDetectorZone", value);
    }

    @Implementation
    protected static boolean nativeIsShowBackshotOnly() {
        return get("showBackshotOnly", false);
    }

    @Implementation
    protected static void nativeSetShowBackshotOnly(boolean value) {
        put("showBackshotOnly", value);
    }

    @Implementation
    protected static int nativeGetShowSpeedRestriction() {
        return get("showSpeedRestriction", 0);
    }

    @Implementation
    protected static void nativeSetShowSpeedRestriction(int mode) {
        put("showSpeedRestriction", mode);
    }

    @Implementation
    protected static int nativeGetSpeedRestriction() {
        return get("speedRestriction", 0);
    }

    @Implementation
    protected static void nativeSetSpeedRestriction(int value) {
        put("speedRestriction", value);
    }
    //endregion

    //region Voice

    @Implementation
    protected static void nativeSetUseVoiceId(String voiceId) {
        put("useVoiceId", voiceId);
    }

    @Implementation
    protected static String nativeGetUseVoiceId() {
        return get("useVoiceId", "");
    }

    @Implementation
    protected static boolean nativeIsUseRecordedVoice() {
        return get("useRecordedVoice", false);
    }

    @Implementation
    protected static void nativeSetUseRecordedVoice(boolean useRecordedVoice) {
        put("useRecordedVoice", useRecordedVoice);
    }

    @Implementation
    protected static long nativeGetSettingsVersion(String name) {
        return get(key("settingsVersion", name), 0L);
    }

    @Implementation
    protected static void nativeSetSettingsVersion(String name, long version) {
        put(key("settingsVersion", name), version);
    }
    //endregion

    //region Tracks

    @Implementation
    protected static void nativeSetTrackRecordingStateCaptureRoad(boolean snap) {
        put("trackCaptureRoad", snap);
    }

    @Implementation
    protected static void nativeSetTrackRecordingStateHorPrecision(double precision) {
        put("trackHorPrecision", precision);
    }

    @Implementation
    protected static void nativeSetTrackRecordingStateMinDistance(double minDistance) {
        put("trackMinDistance", minDistance);
    }

    @Implementation
    protected static TrackRecordingState nativeGetTrackRecordingState() {
        // the minimum distance in miles, as the app reads it (10 m by default)
        return new TrackRecordingState(get("trackCaptureRoad", false), get("trackMinDistance", 10 / 1609.344),
                get("trackHorPrecision", 50.0), 0);
    }

    @Implementation
    protected static boolean nativeIsTrackRecording() {
        return EngineState.recordingTrack != null;
    }

    @Implementation
    protected static void nativeSetAutoStartTrackRecording(boolean autoStart) {
        put("autoStartTrackRecording", autoStart);
    }

    @Implementation
    protected static boolean nativeIsAutoStartTrackRecording() {
        return get("autoStartTrackRecording", false);
    }

    @Implementation
    protected static int nativeGetTracksCount() {
        return EngineState.countType(1);
    }

    @Implementation
    protected static int nativeGetTracksAutoDeletePeriod() {
        return get("tracksAutoDeletePeriod", 0);
    }

    @Implementation
    protected static void nativeSetTracksAutoDeletePeriod(int days) {
        put("tracksAutoDeletePeriod", days);
    }

    @Implementation
    protected static void nativeStartRecordNewTrack() {
        EngineState.trackCoords.clear();
        if (EngineState.hasFix) {
            EngineState.trackCoords.add(EngineState.fixCoord());
        }
        MapObject track = EngineState.newObject(1, 0, EngineState.trackCoords.toArray(new MapObjectCoord[0]), -1,
                "Track " + (EngineState.countType(1) + 1));
        EngineState.objects.add(track);
        EngineState.recordingTrack = track;
    }

    /** Goes on with the last track, or starts one when there is none. */
    @Implementation
    protected static void nativeContinueRecordLastTrack() {
        MapObject[] tracks = EngineState.ofType(1);
        if (tracks.length == 0) {
            nativeStartRecordNewTrack();
            return;
        }
        MapObject track = tracks[tracks.length - 1];
        EngineState.trackCoords.clear();
        if (track.getCoords() != null) {
            EngineState.trackCoords.addAll(java.util.Arrays.asList(track.getCoords()));
        }
        EngineState.recordingTrack = track;
    }

    /** Ends the recording and answers the track (an empty one when nothing was recording). */
    @Implementation
    protected static MapObject nativeStopRecordTrack() {
        MapObject track = EngineState.recordingTrack;
        EngineState.recordingTrack = null;
        if (track == null) {
            track = EngineState.newObject(1, 0, new MapObjectCoord[0], -1, "");
        }
        return track;
    }

    @Implementation
    protected static void nativeReloadTracks() {
        // tracks live in memory: nothing to reload
    }

    @Implementation
    protected static TrackRecordState nativeGetTrackState() {
        return EngineState.recordingTrack != null ? stat(EngineState.recordingTrack) : new TrackRecordState(0, 0, 0, 0);
    }

    /** Time, length (miles) and speeds of a track; the callers pass (objectIndex, folderKey). */
    @Implementation
    protected static TrackRecordState nativeGetTrackRecordStat(int stat, int id) {
        MapObject track = EngineState.objectAt(stat, id);
        return track != null ? stat(track) : new TrackRecordState(0, 0, 0, 0);
    }

    private static TrackRecordState stat(MapObject track) {
        MapObjectCoord[] coords = coords(track);
        double metres = 0;
        double maxSpeed = 0;
        for (int i = 0; i < coords.length; i++) {
            maxSpeed = Math.max(maxSpeed, coords[i].getSpeed());
            if (i > 0) {
                metres += EngineState.distance(coords[i - 1].getLon(), coords[i - 1].getLat(), coords[i].getLon(),
                        coords[i].getLat());
            }
        }
        double time = coords.length > 1 ? coords[coords.length - 1].getCreatedAt() - coords[0].getCreatedAt() : 0;
        double average = time > 0 ? metres / time * 3.6 : 0;
        return new TrackRecordState(time, metres / EngineState.METRES_PER_MILE, maxSpeed, average);
    }
    //endregion

    //region Folders and objects

    @Implementation
    protected static MapObject nativeToggleMapObjectVisibility(int index) {
        List<MapObject> loaded = EngineState.folderObjects(EngineState.loadedFolderId);
        if (index < 0 || index >= loaded.size()) {
            return null;
        }
        MapObject object = loaded.get(index);
        object.setVisibility(!object.isVisibility());
        return object;
    }

    @Implementation
    protected static MapFolder[] nativeGetFolders() {
        return EngineState.folders.toArray(new MapFolder[0]);
    }

    @Implementation
    protected static MapFolder[] nativeGetFoldersByName(String title) {
        List<MapFolder> list = new ArrayList<>();
        for (MapFolder folder : EngineState.folders) {
            if (title == null || folder.getName().toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT))) {
                list.add(folder);
            }
        }
        return list.toArray(new MapFolder[0]);
    }

    /** By index in the folder list, as the callers pass it. */
    @Implementation
    protected static MapFolder nativeToggleFolderVisibility(int folderId) {
        if (folderId < 0 || folderId >= EngineState.folders.size()) {
            return null;
        }
        MapFolder folder = EngineState.folders.get(folderId);
        folder.setVisibility(!folder.isVisibility());
        for (MapObject object : EngineState.folderObjects(folder.getPrimaryKey())) {
            object.setVisibility(folder.isVisibility());
        }
        return folder;
    }

    @Implementation
    protected static MapFolder nativeGetFolderById(int folderId) {
        return EngineState.folderById(folderId);
    }

    @Implementation
    protected static void nativeAddFolder(String title, int type, boolean isElement, String comment) {
        EngineState.addFolder(title, comment, type);
    }

    /** By index in the folder list, as the callers pass it. */
    @Implementation
    protected static void nativeRemoveObjectFolder(int index) {
        if (index >= 0 && index < EngineState.folders.size()) {
            MapFolder folder = EngineState.folders.remove(index);
            EngineState.objects.removeIf(object -> object.getFolder() == folder.getPrimaryKey());
            for (int i = 0; i < EngineState.folders.size(); i++) {
                EngineState.folders.get(i).setOrder(i);
            }
        }
    }

    /** The callers pass the folder's key. */
    @Implementation
    protected static void nativeSetFolderName(String title, int index) {
        MapFolder folder = EngineState.folderById(index);
        if (folder != null) {
            folder.setName(title);
            for (MapObject object : EngineState.folderObjects(index)) {
                object.setFolderName(title);
            }
        }
    }

    @Implementation
    protected static void nativeLoadFolderObjects(int folderId) {
        EngineState.loadedFolderId = folderId;
    }

    @Implementation
    protected static MapObject[] nativeGetFolderLoadedObjects() {
        return EngineState.folderObjects(EngineState.loadedFolderId).toArray(new MapObject[0]);
    }

    @Implementation
    protected static int nativeGetFolderObjectsCount(int folderId) {
        return EngineState.folderObjects(folderId).size();
    }

    @Implementation
    protected static int nativeGetFolderCamerasCount(int folderId) {
        int n = 0;
        for (MapObject object : EngineState.folderObjects(folderId)) {
            if (object.getType() == 3) {
                n++;
            }
        }
        return n;
    }

    /** Moves the object (objectIndex, folderKey as the callers pass them) to the folder with that key. */
    @Implementation
    protected static void nativeSetMapObjectFolderId(int folderId, int objectIndex) {
        MapObject object = EngineState.objectAt(folderId, EngineState.loadedFolderId);
        MapFolder folder = EngineState.folderById(objectIndex);
        if (object != null && folder != null) {
            EngineState.objects.remove(object);
            object.setFolder(objectIndex);
            object.setFolderName(folder.getName());
            EngineState.objects.add(object);
        }
    }

    /** The ext type is the record type the app reads back (camera type, track view type). */
    @Implementation
    protected static void nativeSetMapObjectExtType(int folderId, int objectIndex, int extType) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            object.setRecordType(extType);
        }
    }

    @Implementation
    protected static void nativeSetMapObjectName(int folderId, int objectIndex, String title) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            object.setName(title);
        }
    }

    @Implementation
    protected static void nativeSetMapObjectDescription(int folderId, int objectIndex, String description) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            object.setDesc(description);
        }
    }

    @Implementation
    protected static void nativeSetMapObjectPhoto(int folderId, int objectIndex, String photo) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            object.setPhoto(photo);
        }
    }

    /**
     * The callers pass (objectIndex, folderKey, listType, colour id, colour index): a track (list
     * type 1) takes the colour id, a bookmark the colour index as its icon.
     */
    @Implementation
    protected static void nativeSetMapObjectColor(int folderId, int objectIndex, int color, String name,
            int iconScale) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            if (color == 1) {
                object.setColor(name);
            } else {
                object.setRecordType(iconScale);
            }
        }
    }

    @Implementation
    protected static void nativeSetMapObjectFlags(int folderId, int objectIndex, int flags) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            object.setFlags(flags);
        }
    }

    @Implementation
    protected static void nativeSetMapObjectLimit(int folderId, int objectIndex, int limit) {
        MapObject object = EngineState.objectAt(folderId, objectIndex);
        if (object != null) {
            object.setLimit(limit);
            EngineState.computeHazards();
        }
    }

    /** The callers pass (objectIndex, folderKey). */
    @Implementation
    protected static void nativeRemoveMapObject(int folderId, int objectIndex) {
        remove(EngineState.objectAt(folderId, objectIndex));
    }
    //endregion
}
