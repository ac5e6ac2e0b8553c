package com.norbetra.stub;

import android.os.Handler;
import android.os.Looper;

import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.HazardCategory;
import com.norbetra.antiradar.core.HazardFeature;
import com.norbetra.antiradar.core.HazardFeatureSeq;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.HazardType;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.core.LiveMapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapObjectCoord;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's native core (the C++ map renderer and navigation/radar engine, its settings
 * storage and package tools, which are not in the project) under Robolectric: the one place the
 * engine shadows keep their state. It is plain but keeps what the app sets, and computes what the app
 * shows (map centre, speed, hazards ahead, route progress) from the input it is given. reset() clears
 * it after each test.
 */
public final class EngineState {
    /** Hazards (speed cameras, live objects) closer than this, in metres, are reported. */
    static final double ALERT_DISTANCE = 1000.0;
    /** Passing a camera this close, in metres, above its limit registers a fine. */
    static final double FINE_DISTANCE = 30.0;
    /** The engine reports distances in miles (the app's UnitFormatter converts them). */
    static final double METRES_PER_MILE = 1609.344;

    /** Plain properties: what a setter stored, read back by its getter (key: name and arguments). */
    static final Map<String, Object> values = new HashMap<>();
    /** The settings storage behind util.Setting, one store per value type (key: type and name). */
    static final Map<String, Object> settings = new HashMap<>();

    // Map view
    static boolean renderCreated;
    /** The last touch point and the fling speed, in pixels (per second). */
    static double lastX;
    static double lastY;
    static double velocityX;
    static double velocityY;
    /** A zoom button is held. */
    static boolean scaleLoop;
    /** The scale of the view and the running scale the app gave when the pinch started. */
    static double pinchDegPerPx;
    static double pinchScale;
    static int screenWidth;
    static int screenHeight;
    static double centerLon;
    static double centerLat;
    static double mapAngle;
    /** Degrees of longitude per screen pixel. */
    static double degPerPx;
    /** Navigation mode (the location button's modes): 0 free map, 3 follow, 4 follow heading-up. */
    static int navMode;

    // Location
    static boolean hasFix;
    static double fixLon;
    static double fixLat;
    static double fixSpeedKmh;
    static double fixBearing;
    static double fixTimeSec;
    static double speedSumKmh;
    static int fixCount;

    // Folders and user objects (type 1 track, 2 bookmark, 3 speed camera, 4 live object)
    static final List<MapFolder> folders = new ArrayList<>();
    static final List<MapObject> objects = new ArrayList<>();
    static final List<MapObject> liveObjects = new ArrayList<>();
    /** The speed cameras of the installed map packages (their folder name is the image's); a worker thread installs them. */
    static final List<MapObject> baseCameras = new CopyOnWriteArrayList<>();
    static LiveMapBoundBox[] liveBboxes;
    static int liveVersion;
    static int nextKey;
    static int loadedFolderId;
    static MapObject lastCamera;
    static MapObject lastLive;
    static MapObject pinned;
    static MapObject captured;
    /** The point of the last long tap (lon, lat), or null. */
    static double[] tapPoint;
    static MapObject recordingTrack;
    static final List<MapObjectCoord> trackCoords = new ArrayList<>();

    // Radar detector: blocked hazards are type 6, fines type 5 (as the app stores them)
    static final List<MapObject> blocked = new ArrayList<>();
    static final Set<Integer> muted = new HashSet<>();
    static final List<MapObject> fines = new ArrayList<>();
    static final List<MapObject> shownFines = new ArrayList<>();
    static final List<MapObject> corrections = new ArrayList<>();
    static final List<MapObject> votes = new ArrayList<>();
    static HazardState[] lastHazards = new HazardState[0];
    /** The alert sound for this fix: the main profile's sound when a hazard has just come in range, else -1. */
    static int alertSoundId = -1;
    /** What the voice says for this fix: the hazard that has just come in range, while a voice is in use; else null. */
    static IntVoicePhrase[] alertPhrases;
    static final List<MapObject> lastHazardObjects = new ArrayList<>();
    static final Map<String, RadarDetectorEngine.InnerDrivenProfile> profiles = new HashMap<>();
    static final List<HazardCategory> mainCategories = new ArrayList<>();
    static final List<HazardCategory> safeCategories = new ArrayList<>();
    static final List<HazardCategory> lowCategories = new ArrayList<>();
    static final List<HazardCategory> liveCategories = new ArrayList<>();
    static final List<HazardCategory> truckCategories = new ArrayList<>();
    static final List<HazardCategory> placeCategories = new ArrayList<>();
    static final List<HazardFeature> features = new ArrayList<>();
    static final List<HazardFeatureSeq> featureSeqs = new ArrayList<>();
    static final List<HazardType> roadObjects = new ArrayList<>();

    // Route
    static RouteEngine.InnerRouteStep[] route;
    static int routeStep;

    // Packages: installed map images, as group + name (the region name)
    static final Set<String> images = new HashSet<>();

    private EngineState() {
    }

    /**
     * Clears everything and puts back the fixed hazard table and the start view (the whole earth).
     */
    @Resetter
    public static void reset() {
        values.clear();
        settings.clear();
        renderCreated = false;
        lastX = lastY = velocityX = velocityY = 0;
        scaleLoop = false;
        pinchDegPerPx = pinchScale = 0;
        screenWidth = 1080;
        screenHeight = 1920;
        centerLon = 0;
        centerLat = 0;
        mapAngle = 0;
        degPerPx = 360.0 / 1080;
        navMode = 0;
        hasFix = false;
        fixLon = fixLat = fixSpeedKmh = fixBearing = fixTimeSec = 0;
        speedSumKmh = 0;
        fixCount = 0;
        folders.clear();
        objects.clear();
        liveObjects.clear();
        baseCameras.clear();
        liveBboxes = new LiveMapBoundBox[0];
        liveVersion = 0;
        nextKey = 1;
        loadedFolderId = -1;
        lastCamera = lastLive = pinned = captured = recordingTrack = null;
        tapPoint = null;
        trackCoords.clear();
        blocked.clear();
        muted.clear();
        fines.clear();
        shownFines.clear();
        corrections.clear();
        votes.clear();
        lastHazards = new HazardState[0];
        alertSoundId = -1;
        alertPhrases = null;
        lastHazardObjects.clear();
        profiles.clear();
        route = null;
        routeStep = 0;
        images.clear();
        mainCategories.clear();
        safeCategories.clear();
        lowCategories.clear();
        liveCategories.clear();
        truckCategories.clear();
        placeCategories.clear();
        features.clear();
        featureSeqs.clear();
        roadObjects.clear();
        // Names are the string-resource keys the app looks its texts and icons up by; type ids are
        // the record types the app uses (cameras 1-22 as in UIHelper.getCameraNameKey, live objects
        // 231-235 as the add buttons and UIHelper.getLiveObjectKey use them).
        mainCategories.add(new HazardCategory(true, true, true, true, 1, "hz_cat_control_camera", new HazardType[] {
                new HazardType(true, 1, "hz_cat_stationary_camera"), new HazardType(true, 7, "hz_red_light_camera_control")}));
        mainCategories.add(new HazardCategory(true, true, true, true, 2, "hz_cat_pair_camera", new HazardType[] {
                new HazardType(true, 3, "hz_speed_camera_pair")}));
        safeCategories.add(new HazardCategory(true, false, true, false, 10, "hz_cat_crossing", new HazardType[] {
                new HazardType(true, 110, "hz_crossing")}));
        lowCategories.add(new HazardCategory(false, true, true, false, 20, "hz_cat_rough_road", new HazardType[] {
                new HazardType(true, 120, "hz_rough_road")}));
        liveCategories.add(new HazardCategory(true, true, true, true, 30, "hz_cat_live_speed_camera", new HazardType[] {
                new HazardType(true, 232, "hz_cat_live_speed_camera")}));
        liveCategories.add(new HazardCategory(true, true, true, true, 31, "hz_cat_live_traffic_post", new HazardType[] {
                new HazardType(true, 233, "hz_cat_live_traffic_post")}));
        liveCategories.add(new HazardCategory(true, true, true, false, 32, "hz_cat_live_road_accident", new HazardType[] {
                new HazardType(true, 234, "hz_cat_live_road_accident")}));
        liveCategories.add(new HazardCategory(true, true, true, false, 33, "hz_cat_live_road_works", new HazardType[] {
                new HazardType(true, 235, "hz_cat_live_road_works")}));
        liveCategories.add(new HazardCategory(true, true, true, false, 34, "hz_cat_live_road_information", new HazardType[] {
                new HazardType(true, 231, "hz_cat_live_road_information")}));
        truckCategories.add(new HazardCategory(false, false, true, true, 40, "hz_cat_truck_weight", new HazardType[] {
                new HazardType(true, 20, "hz_truck_weight")}));
        placeCategories.add(new HazardCategory(false, false, true, false, 50, "hz_cat_fuel", new HazardType[] {
                new HazardType(true, 150, "hz_fuel_petrol")}));
        features.add(new HazardFeature(true, true, 100, "hz_feature_backshot_camera"));
        features.add(new HazardFeature(true, false, 101, "hz_feature_dedicated_lane_control"));
        featureSeqs.add(new HazardFeatureSeq(true, true, 200, "hz_feature_seq_average_speed_control"));
        roadObjects.add(new HazardType(true, 300, "hz_cafe"));
        roadObjects.add(new HazardType(false, 301, "hz_atm"));
    }

    static {
        reset();
    }

    //region Plain properties

    static String key(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (Object arg : args) {
            sb.append(':').append(arg);
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String key, T defaultValue) {
        Object value = values.get(key);
        return value == null ? defaultValue : (T) value;
    }

    static void put(String key, Object value) {
        values.put(key, value);
    }

    /** Flips a flag and answers the new value. */
    static boolean toggle(String key, boolean defaultValue) {
        boolean value = !get(key, defaultValue);
        values.put(key, value);
        return value;
    }
    //endregion

    //region Callbacks into the app

    /**
     * The native core calls the app's static NavApplication methods back by name (through JNI); the
     * stand-in does the same, so it needs nothing of NavApplication at compile time. Nothing happens
     * while NavApplication or the method isn't there. The calls come on the app's main thread, whose
     * observers update views.
     */
    static void callApp(String method, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> callApp(method, args));
            return;
        }
        try {
            Class<?> app = Class.forName("com.norbetra.antiradar.NavApplication", true,
                    EngineState.class.getClassLoader());
            for (Method m : app.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(null, args);
                    return;
                }
            }
        } catch (ClassNotFoundException ignored) {
            // no app class in this build
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void mapMoved() {
        callApp("onMapUpdated");
        callApp("onMapEndUpdated");
    }

    static void mapRotated() {
        callApp("onCompassUpdated", (float) -mapAngle);
        mapMoved();
    }
    //endregion

    //region Map view

    static void moveTo(double lon, double lat) {
        centerLon = lon;
        centerLat = lat;
        mapMoved();
    }

    /** Moves the map with a finger shifted by the pixels: the point under it stays under it. */
    static void dragBy(double dx, double dy) {
        moveTo(screenToLon(screenWidth / 2.0 - dx), screenToLat(screenHeight / 2.0 - dy));
    }

    /** Wrapped into -180..180, so every point of the screen lies on the globe. */
    static double screenToLon(double x) {
        double lon = centerLon + (x - screenWidth / 2.0) * degPerPx;
        return lon - 360 * Math.floor((lon + 180) / 360);
    }

    /** On a Mercator projection, so every point of the screen lies between the poles. */
    static double screenToLat(double y) {
        double mercator = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(centerLat) / 2))
                - Math.toRadians((y - screenHeight / 2.0) * degPerPx);
        return Math.toDegrees(Math.atan(Math.sinh(mercator)));
    }

    /** The zoom level the view shows, 0 for the whole earth. */
    static double detailLevel() {
        return Math.log(360.0 / (256.0 * degPerPx)) / Math.log(2);
    }

    static void scaleBy(double factor) {
        degPerPx = Math.max(1e-7, Math.min(360.0 / 256, degPerPx * factor));
        mapMoved();
    }
    //endregion

    //region Geometry

    /** Great-circle distance in metres. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing in degrees (0 north, clockwise). */
    static double bearing(double lon1, double lat1, double lon2, double lat2) {
        double f1 = Math.toRadians(lat1);
        double f2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double angleDiff(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }
    //endregion

    //region Objects and folders

    static MapObjectCoord coord(double lon, double lat) {
        return new MapObjectCoord(lon, lat, System.currentTimeMillis() / 1000.0, 0, 0,
                (int) Math.round(fixSpeedKmh), (int) Math.round(fixBearing), 0, 0);
    }

    /** The last fix as a track point, stamped with the fix's own time. */
    static MapObjectCoord fixCoord() {
        return new MapObjectCoord(fixLon, fixLat, fixTimeSec, 0, 0, (int) Math.round(fixSpeedKmh),
                (int) Math.round(fixBearing), 0, 0);
    }

    static MapFolder addFolder(String name, String status, int type) {
        MapFolder folder = new MapFolder(name, status, true, type, folders.size(), nextKey++);
        folders.add(folder);
        return folder;
    }

    static MapFolder folderById(int folderId) {
        for (MapFolder folder : folders) {
            if (folder.getPrimaryKey() == folderId) {
                return folder;
            }
        }
        return null;
    }

    /** The folder new objects go to: the first one, made when there is none. */
    static int defaultFolderId() {
        if (folders.isEmpty()) {
            addFolder("My places", "", 0);
        }
        return folders.get(0).getPrimaryKey();
    }

    /** A folder's objects, its speed cameras first (the settings list shows them so). */
    static List<MapObject> folderObjects(int folderId) {
        List<MapObject> list = new ArrayList<>();
        for (MapObject object : objects) {
            if (object.getFolder() == folderId && object.getType() == 3) {
                list.add(object);
            }
        }
        for (MapObject object : objects) {
            if (object.getFolder() == folderId && object.getType() != 3) {
                list.add(object);
            }
        }
        return list;
    }

    static MapObject objectAt(int objectIndex, int folderId) {
        List<MapObject> list = folderObjects(folderId);
        return objectIndex >= 0 && objectIndex < list.size() ? list.get(objectIndex) : null;
    }

    static int countType(int type) {
        int n = 0;
        for (MapObject object : objects) {
            if (object.getType() == type) {
                n++;
            }
        }
        return n;
    }

    static MapObject[] ofType(int type) {
        List<MapObject> list = new ArrayList<>();
        for (MapObject object : objects) {
            if (object.getType() == type) {
                list.add(object);
            }
        }
        return list.toArray(new MapObject[0]);
    }

    /**
     * A new object of the given kind. With coordinates null it lies at the map centre; dir -1 means
     * its direction is unknown (it needs motion).
     */
    static MapObject newObject(int type, int recordType, MapObjectCoord[] coords, double dir, String name) {
        int folderId = defaultFolderId();
        MapFolder folder = folderById(folderId);
        int key = nextKey++;
        // Its own external id, by which the app's sync tells objects apart: its creation time and key.
        MapObject object = new MapObject(key, 0, type, recordType, 0, 0, 0, 0, folderId,
                System.currentTimeMillis() / 1000.0, dir, dir < 0 ? 0 : 1, true, System.currentTimeMillis() * 1000 + key,
                0, coords, folder.getName(), name, "", "", "", "", "", "");
        if (type == 1) {
            object.setColor(trackColor(countType(1)));
        }
        return object;
    }

    /**
     * Takes objects the app hands over: each gets a key, and the folder its folder name names
     * (made when there is none).
     */
    static void adopt(MapObject[] handed) {
        if (handed == null) {
            return;
        }
        for (MapObject object : handed) {
            if (object == null) {
                continue;
            }
            if (object.getPrimaryKey() == 0) {
                object.setPrimaryKey(nextKey++);
            }
            MapFolder folder = folderById(object.getFolder());
            String name = object.getFolderName();
            if (folder == null && name != null && !name.isEmpty()) {
                for (MapFolder f : folders) {
                    if (f.getName().equals(name)) {
                        folder = f;
                    }
                }
                if (folder == null) {
                    folder = addFolder(name, "", 0);
                }
            }
            if (folder == null) {
                folder = folderById(defaultFolderId());
            }
            object.setFolder(folder.getPrimaryKey());
            object.setFolderName(folder.getName());
            objects.add(object);
        }
    }

    static MapObjectCoord[] hereOrCentre() {
        return new MapObjectCoord[] {hasFix ? coord(fixLon, fixLat) : coord(centerLon, centerLat)};
    }

    /**
     * Adds an object where the user stands; without a moving fix it has no place and no direction.
     * It is not held for editing (the map would take no long press): the app opens it for that.
     */
    static MapObject addInMotion(int type, int recordType, String name) {
        MapObject object;
        if (hasFix && fixSpeedKmh > 0) {
            object = newObject(type, recordType, new MapObjectCoord[] {coord(fixLon, fixLat)}, fixBearing, name);
        } else {
            object = newObject(type, recordType, new MapObjectCoord[0], -1, name);
            return object;
        }
        objects.add(object);
        return object;
    }

    /**
     * Adds an object at the map centre, facing the way the map is turned; after a long tap the map
     * goes to the tapped point first, so the object lies there and is edited there.
     */
    static MapObject addStatically(int type, int recordType, String name) {
        if (tapPoint != null) {
            navMode = 0;
            moveTo(tapPoint[0], tapPoint[1]);
        }
        MapObject object = newObject(type, recordType,
                new MapObjectCoord[] {coord(centerLon, centerLat)}, (mapAngle % 360 + 360) % 360, name);
        objects.add(object);
        pinned = object;
        return object;
    }

    static MapObject findByKey(long key) {
        for (MapObject object : objects) {
            if (object.getPrimaryKey() == key || (long) object.getTime() == key) {
                return object;
            }
        }
        return null;
    }

    /** The user object, live object or camera of the base nearest to the point within the given distance in metres. */
    static MapObject nearest(double lon, double lat, double within) {
        MapObject best = null;
        double bestDist = within;
        List<MapObject> all = new ArrayList<>(objects);
        all.addAll(liveObjects);
        all.addAll(baseCameras);
        for (MapObject object : all) {
            MapObjectCoord[] coords = object.getCoords();
            if (coords == null) {
                continue;
            }
            for (MapObjectCoord c : coords) {
                double d = distance(lon, lat, c.getLon(), c.getLat());
                if (d <= bestDist) {
                    bestDist = d;
                    best = object;
                }
            }
        }
        return best;
    }
    //endregion

    //region Location and live alerts

    /**
     * One location fix from the app's location feed: the engine follows it with the map, records it
     * into the running track, moves along the route and recomputes the hazards ahead.
     */
    static void onFix(double lon, double lat, double speedKmh, double bearing, double timeSec) {
        if (hasFix && speedKmh > 0 && distance(fixLon, fixLat, lon, lat) > 1) {
            bearing = bearing > 0 ? bearing : EngineState.bearing(fixLon, fixLat, lon, lat);
        }
        hasFix = true;
        fixLon = lon;
        fixLat = lat;
        fixSpeedKmh = Math.max(0, speedKmh);
        fixBearing = bearing;
        fixTimeSec = timeSec;
        fixCount++;
        speedSumKmh += fixSpeedKmh;
        if (recordingTrack != null) {
            trackCoords.add(fixCoord());
            recordingTrack.setCoords(trackCoords.toArray(new MapObjectCoord[0]));
        }
        computeHazards();
        advanceRoute();
        if (navMode >= 3) {
            if (navMode == 4 && fixSpeedKmh > 0) {
                mapAngle = -fixBearing;
                callApp("onCompassUpdated", (float) -mapAngle);
            }
            moveTo(lon, lat);
        }
    }

    /** Whether the two objects lie at the same spot (their first points within 10 m). */
    static boolean sameSpot(MapObject a, MapObject b) {
        MapObjectCoord[] ca = a.getCoords();
        MapObjectCoord[] cb = b.getCoords();
        return ca != null && ca.length > 0 && cb != null && cb.length > 0
                && distance(ca[0].getLon(), ca[0].getLat(), cb[0].getLon(), cb[0].getLat()) < 10;
    }

    /** Whether a blocked hazard (type 6) lies where the object lies. */
    static boolean isBlocked(MapObject object) {
        for (MapObject b : blocked) {
            if (sameSpot(b, object)) {
                return true;
            }
        }
        return false;
    }

    /** A blocked-hazard entry (type 6) for the object; its name is the limit, "0" for none (as the app reads it). */
    static MapObject blockedEntry(MapObject object) {
        return new MapObject(nextKey++, object.getPrimaryKey(), 6, object.getRecordType(),
                object.getRecordSubType(), object.getLimit(), 0, 0, -1, System.currentTimeMillis() / 1000.0,
                object.getDir(), 0, true, object.getExternalId(), 0, object.getCoords(), "",
                String.valueOf(object.getLimit()), "", "", object.getAddress(), "", "", "");
    }

    /** The hazards within ALERT_DISTANCE of the last fix, nearest first. */
    static void computeHazards() {
        List<MapObject> candidates = new ArrayList<>();
        for (MapObject object : objects) {
            if (object.getType() == 3 || object.getType() == 4) {
                candidates.add(object);
            }
        }
        candidates.addAll(liveObjects);
        candidates.addAll(baseCameras);
        List<HazardState> states = new ArrayList<>();
        List<MapObject> hazardObjects = new ArrayList<>();
        for (MapObject object : candidates) {
            MapObjectCoord[] coords = object.getCoords();
            if (!hasFix || coords == null || coords.length == 0 || isBlocked(object)) {
                continue;
            }
            double lon = coords[0].getLon();
            double lat = coords[0].getLat();
            double dist = distance(fixLon, fixLat, lon, lat);
            if (dist > ALERT_DISTANCE) {
                continue;
            }
            int limit = object.getLimit();
            double dir = object.getDir();
            // 1: the driver is approaching the object (it lies ahead), 2: the driver has passed it
            // (it lies behind), 0: not moving, so neither
            int eDirection = fixSpeedKmh <= 0 || dist < 1 ? 0
                    : (angleDiff(bearing(fixLon, fixLat, lon, lat), fixBearing) <= 90 ? 1 : 2);
            int sign = limit > 0 ? limit : (object.getType() == 4 ? liveSign(object.getRecordType()) : -1);
            // The lock-screen alert flag and the tone come from the main profile of the road type (its
            // "local notifications" and beeper switches).
            int road = fixSpeedKmh > 90 ? 1 : 0;
            RadarDetectorEngine.InnerDrivenProfile main = profile(key("main", road), road);
            // A live object from the live map has no local key: it is known by its server id.
            int id = object.getPrimaryKey() != 0 ? object.getPrimaryKey() : object.getObjectId();
            // A speed camera is hazard type 169 with its kind (record type) as subtype, as the app reads
            // it; a live object is its record type. Drivers may vote on both.
            boolean camera = object.getType() == 3;
            HazardState state = new HazardState(id, sign, 0, dist / METRES_PER_MILE, fixSpeedKmh,
                    averageSpeed(), limit > 0 ? fixSpeedKmh - limit : 0, limit > 0 ? limit : -1,
                    false, main.beep, main.beepId, false, 0, main.localNotifications, lon, lat, dir, camera ? 169 : object.getRecordType(),
                    camera ? object.getRecordType() : object.getRecordSubType(), eDirection, (int) object.getVeracity(),
                    true, muted.contains(object.getPrimaryKey()), false, 0, 0, null, null);
            int at = 0;
            while (at < states.size() && states.get(at).dist * METRES_PER_MILE <= dist) {
                at++;
            }
            states.add(at, state);
            hazardObjects.add(at, object);
            // A fine's name is the limit and its description the measured speed, as the app reads them.
            if (limit > 0 && dist <= FINE_DISTANCE && fixSpeedKmh > limit && !finedRecently(object)) {
                MapObject fine = new MapObject(nextKey++, object.getPrimaryKey(), 5,
                        object.getRecordType(), object.getRecordSubType(), limit, 0,
                        (int) Math.round(fixSpeedKmh), object.getFolder(), fixTimeSec, dir, 0, true,
                        object.getExternalId(), 0, new MapObjectCoord[] {coord(lon, lat)},
                        String.valueOf(limit), "", "", "", "", "", String.valueOf(Math.round(fixSpeedKmh)));
                fines.add(fine);
                shownFines.add(fine);
            }
        }
        alertSoundId = -1;
        alertPhrases = null;
        for (MapObject object : hazardObjects) {
            if (!lastHazardObjects.contains(object) && !muted.contains(object.getPrimaryKey())) {
                int road = fixSpeedKmh > 90 ? 1 : 0;
                RadarDetectorEngine.InnerDrivenProfile main = profile(key("main", road), road);
                alertSoundId = main.sound ? main.soundId : -1;
                alertPhrases = main.voice && get("useRecordedVoice", false) ? phrases(object) : null;
                break;
            }
        }
        lastHazards = states.toArray(new HazardState[0]);
        lastHazardObjects.clear();
        lastHazardObjects.addAll(hazardObjects);
    }

    /**
     * What the voice says of a hazard, in the app's phrases (IntVoicePhrase): what it is (a camera, or
     * a live object by its category's name), how far in hundreds of metres, and its limit if it has one.
     */
    static IntVoicePhrase[] phrases(MapObject object) {
        HazardType type = ShadowRadarDetectorEngine.nativeGetHazardType(object.getRecordType());
        MapObjectCoord at = object.getCoords()[0];
        List<String> said = new ArrayList<>(Arrays.asList(object.getType() == 3 || type == null ? "CAMERA"
                : type.getName().substring("hz_cat_".length()).toUpperCase(Locale.ROOT),
                (int) (distance(fixLon, fixLat, at.getLon(), at.getLat()) / 100) * 100 + "_METERS"));
        if (object.getLimit() > 0) {
            said.addAll(Arrays.asList("SPEED_LIMIT", String.valueOf(object.getLimit())));
        }
        List<IntVoicePhrase> phrases = new ArrayList<>();
        for (String name : said) {
            for (IntVoicePhrase phrase : IntVoicePhrase.values()) {
                if (phrase.name().equals("PHRASE_" + name)) {
                    phrases.add(phrase);
                }
            }
        }
        return phrases.toArray(new IntVoicePhrase[0]);
    }

    /** The road's limit: that of the nearest speed camera the radar detector warns of, 0 where none gives one. */
    static int roadLimit() {
        for (MapObject object : lastHazardObjects) {
            if (object.getType() == 3 && object.getLimit() > 0) {
                return object.getLimit();
            }
        }
        return 0;
    }

    /** The sign of a live object by its type (231 information ... 235 road works, as the app adds them). */
    static int liveSign(int type) {
        switch (type) {
            case 231:
                return -38;
            case 233:
                return -41;
            case 234:
                return -37;
            case 235:
                return -39;
            default:
                return -40;
        }
    }

    /** A new track's colour: the app's track colours (map_track_color) in turn. */
    static String trackColor(int index) {
        String[] colors = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(uz.radaraniqlovchi.azizbek.R.array.map_track_color);
        return colors[index % colors.length];
    }

    static boolean finedRecently(MapObject camera) {
        for (MapObject fine : fines) {
            if (fine.getObjectId() == camera.getPrimaryKey() && fixTimeSec - fine.getTime() < 60) {
                return true;
            }
        }
        return false;
    }

    static double averageSpeed() {
        return fixCount == 0 ? 0 : speedSumKmh / fixCount;
    }
    //endregion

    //region Hazard table and profiles

    static RadarDetectorEngine.InnerDrivenProfile profile(String key, int profileType) {
        RadarDetectorEngine.InnerDrivenProfile profile = profiles.get(key);
        if (profile == null) {
            profile = new RadarDetectorEngine.InnerDrivenProfile();
            profile.profileType = profileType;
            profile.status = 1;
            profile.sound = true;
            profile.voice = true;
            profile.beep = true;
            profile.warnTime = 10;
            profile.captureDistance = profileType == 0 ? 500 : 1000;
            profiles.put(key, profile);
        }
        return profile;
    }

    static DrivenProfile driven(RadarDetectorEngine.InnerDrivenProfile p) {
        return new DrivenProfile(p.profileType, p.captureDistance, p.localNotifications, p.voice,
                p.shortVoice, p.radarDistanceVoice, p.backshotOnly, p.vibro, p.beep, p.beepId, p.sound,
                p.soundId, p.soundOffId, p.warnTime, p.warnSpeedLimit, p.warnSpeedExcess, p.status);
    }

    /** Every hazard category, in the order nativeGetHazardCategories answers them. */
    static List<HazardCategory> allCategories() {
        List<HazardCategory> all = new ArrayList<>(mainCategories);
        all.addAll(safeCategories);
        all.addAll(lowCategories);
        all.addAll(liveCategories);
        all.addAll(truckCategories);
        all.addAll(placeCategories);
        return all;
    }

    static HazardCategory category(int type) {
        for (HazardCategory category : allCategories()) {
            if (category.getType() == type) {
                return category;
            }
        }
        return null;
    }

    static HazardFeature feature(int type) {
        for (HazardFeature feature : features) {
            if (feature.getType() == type) {
                return feature;
            }
        }
        return null;
    }

    static HazardFeatureSeq featureSeq(int type) {
        for (HazardFeatureSeq seq : featureSeqs) {
            if (seq.getType() == type) {
                return seq;
            }
        }
        return null;
    }

    /** Enabled entries of a group for the road profile (0 city, otherwise highway). */
    static int enabledCount(List<HazardCategory> group, int profileType) {
        int n = 0;
        for (HazardCategory category : group) {
            if (profileType == 0 ? category.isEnabledCity() : category.isEnabledHighway()) {
                n++;
            }
        }
        return n;
    }
    //endregion

    //region Route

    /** Moves to the next step once the fix is at the end of the current one; at the end, arrives. */
    static void advanceRoute() {
        if (route == null || !hasFix) {
            return;
        }
        while (routeStep < route.length) {
            RouteEngine.InnerRouteStep step = route[routeStep];
            int last = step.lon.length - 1;
            if (last < 0 || distance(fixLon, fixLat, step.lon[last], step.lat[last]) > 20) {
                break;
            }
            routeStep++;
        }
        if (routeStep >= route.length) {
            route = null;
            routeStep = 0;
            callApp("onRouteArrive");
        }
    }

    /** Length in metres of the step's line from the given point index on. */
    static double lineLength(RouteEngine.InnerRouteStep step, int from) {
        double length = 0;
        for (int i = from; i + 1 < step.lon.length; i++) {
            length += distance(step.lon[i], step.lat[i], step.lon[i + 1], step.lat[i + 1]);
        }
        return length;
    }
    //endregion
}
