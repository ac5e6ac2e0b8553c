/*
 * Exposes a native engine to Java as a flat set of static native methods, with no Java fields or
 * logic, so any state these calls read or change is held behind the JNI boundary rather than in
 * this class. Callers pass primitives, Strings and the core value types across, and get back the
 * same kinds of values, including arrays of map objects and folders. The native library must be
 * loaded into the process before the first call, or the JVM throws UnsatisfiedLinkError on that
 * call.
 */
package com.norbetra.antiradar;

import androidx.annotation.Nullable;

import com.norbetra.antiradar.core.MapAddress;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.core.MapRoad;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.core.TrackRecordState;
import com.norbetra.antiradar.core.TrackRecordingState;

public class NavigationEngine {

    /**
     * The private empty constructor stops other code from creating instances; every member is
     * static, so none is ever needed.
     */
    private NavigationEngine() {
    }

    /**
     * Each native method binds by its JNI name, built from package, class and method name, unless
     * the native side registers it explicitly, so renaming a method, this class or its package
     * needs a matching native change. No method here is overloaded, so the short JNI names are
     * enough.
     */
    public static native boolean nativeIsRenderCreated();

    /**
     * Package-private, unlike its neighbours, so only code in com.norbetra.antiradar can reach it.
     * Widening it changes who may query render state directly.
     */
    static native boolean nativeIsRenderInited();

    public static native void nativeResetSettings(boolean gasEmu);

    /**
     * Returns a Java int, a 32-bit jint on the native side; a native value wider than that would
     * be cut to fit.
     */
    public static native int nativeGetDataDetailLevel();

    public static native void nativeSetRefreshLiveDataPeriod(int period);

    public static native String nativeGetResourceFolder();

    public static native void nativeSetWritableFolder(String folderPath);

    public static native String nativeGetWritableFolder();

    /**
     * Any object returned here is built or handed back by native code through JNI, which names the
     * core class and its members by signature, so changing MapBoundBox's package, name or matching
     * members can break this call.
     */
    public static native MapBoundBox nativeGetRegionBBox(String regionName);

    /**
     * Latitude and longitude go through unchanged; no range check happens on the Java side before
     * the call.
     */
    public static native boolean nativeIsRegionContainsPoint(String regionName, double lat, double lon);

    public static native String nativeGetRecentCountry();

    public static native void nativeMarkSimpleNavLightingMode(int mode);

    public static native void nativeMarkLightingMode(int mode);

    public static native boolean nativeIsActuallyNight();

    public static native void nativeSetSimpleNavNightColor(String color);

    public static native String nativeGetSimpleNavNightColor();

    public static native int nativeGetSimpleNavLightingMode();

    public static native int nativeGetLightingMode();

    public static native void nativeSetSimpleNavLightingMode(int mode);

    public static native void nativeSetLightingMode(int mode);

    public static native void nativeSetContrastColors(boolean contrast, boolean dayTheme);

    public static native boolean nativeIsContrastColors();

    public static native void nativeSetAutoZoom(boolean autoZoom);

    public static native boolean nativeIsAutoZoom();

    public static native void nativeSetAutoZoomSimpleNav(boolean autoZoom);

    public static native boolean nativeIsAutoZoomSimpleNav();

    public static native void nativeSetISUnits(boolean isUnits);

    public static native boolean nativeIsISUnits();

    public static native void nativeSetBookmarkNames(boolean show);

    public static native boolean nativeIsBookmarkNames();

    public static native void nativeSetTransparentBuildings(boolean val, boolean immediately);

    public static native boolean nativeIsTransparentBuildings();

    public static native void nativeUpdateLastLiveObject(int time);

    /**
     * Takes no position or data arguments, so whatever object it adds is chosen entirely by native
     * state.
     */
    public static native MapObject nativeAddBookmark();

    public static native MapObject nativeAddCameraInMotion();

    public static native MapObject nativeAddCameraStatically();

    public static native MapObject nativeGetLastLiveObject();

    public static native MapObject nativeGetLastSpeedCameraObject();

    public static native MapObject nativeGetPinnedLiveObject();

    public static native MapObject nativeGetPinnedSpeedCamera();

    public static native int nativeGetSpeedCamerasCount();

    /**
     * The array brackets after the parameter list are Java's older declarator form; the return
     * type is exactly MapObject[], with the JNI signature returning an array of that class.
     */
    public static native MapObject nativeGetAllBookmarks()[];

    public static native MapObject nativeGetAllSpeedCameras()[];

    public static native MapObject nativeGetAllTracks()[];

    /**
     * The int type is passed through as given; the Java side checks no range or known values.
     */
    public static native MapObject nativeAddLiveObjectInMotion(int type);

    public static native MapObject nativeAddLiveObjectStatically(int type);

    public static native MapObject nativeCopyCamera();

    public static native void nativeEditLastAddedCamera();

    public static native void nativeEditLastAddedLiveObject();

    public static native boolean nativeIsInMapEditingMode();

    /**
     * The four save methods share one parameter list and a boolean result; a null fileName or
     * fileDescription reaches native code as a null jstring, as Java adds no check.
     */
    public static native boolean nativeSaveMapObjectAsCSV(int folderId, String fileName,
            String fileDescription);

    public static native boolean nativeSaveMapObjectAsKML(int folderId, String fileName,
            String fileDescription);

    public static native boolean nativeSaveMapObjectAsGPXTRK(int folderId, String fileName,
            String fileDescription);

    public static native boolean nativeSaveMapObjectAsGPXWPT(int folderId, String fileName,
            String fileDescription);

    public static native MapObject nativeStopRecordTrack();

    public static native void nativeReloadTracks();

    public static native MapObject nativeRemoveCapturedMapObject();

    public static native MapObject nativeGetCapturedSpeedCamera();

    /**
     * Takes a folder id and an object index as two separate ints; neither is checked here, so
     * out-of-range values are left to native code.
     */
    public static native void nativePinMapObject(int folderId, int objectIndex);

    public static native void nativeUnpinEditedObject();

    public static native void nativeUnpinAndSaveEditedObject();

    public static native boolean nativeIsLiveObjectPinned();

    public static native boolean nativeIsMapObjectPinned();

    public static native void nativeRemoveLastLiveObject();

    public static native void nativeRemoveLastAddedSpeedCamera();

    public static native int nativeGetSessionCount();

    public static native double nativeGetDetailLevel();

    public static native void nativeContinueRecordLastTrack();

    public static native void nativeStartRecordNewTrack();

    public static native boolean nativeIsRestrictionVoice();

    public static native void nativeSetRestrictionVoice(boolean voice);

    public static native boolean nativeIsRestrictionVoiceProfile(int profile);

    public static native void nativeSetRestrictionVoiceProfile(int profile, boolean enabled);

    public static native boolean nativeIsRestrictionVibro();

    public static native void nativeSetRestrictionVibro(boolean vibration);

    public static native boolean nativeIsRestrictionVibroProfile(int profile);

    public static native void nativeSetRestrictionVibroProfile(int profile, boolean enabled);

    public static native int nativeGetRestrictionSound();

    public static native void nativeSetRestrictionSound(int sound);

    public static native int nativeGetRestrictionSoundProfile(int profile);

    public static native void nativeSetRestrictionSoundProfile(int profile, int sound);

    public static native boolean nativeIsRoadSignVoice(int sign);

    public static native void nativeSetRoadSignVoice(int sign, boolean voice);

    public static native boolean nativeIsRoadSignVibro(int sign);

    public static native void nativeSetRoadSignVibro(int sign, boolean vibration);

    public static native boolean nativeIsRoadSignEnabled(int sign);

    public static native void nativeSetRoadSignEnabled(int sign, boolean enabled);

    public static native int nativeGetRoadSignSound(int sign);

    public static native void nativeSetRoadSignSound(int sign, int sound);

    /**
     * The index picks one of several stored limits; with no bounds check here, its valid range is
     * set natively.
     */
    public static native int nativeGetUserSpeedRestriction(int index);

    public static native void nativeSetUserSpeedRestriction(int index, int value);

    public static native boolean nativeIsUserAverageSpeedRestrictionMaxVoice();

    /**
     * Unlike the paired query above it, this setter takes no argument, so the value it sets comes
     * from native state rather than from the caller.
     */
    public static native void nativeSetUserAverageSpeedRestrictionMaxVoice();

    public static native boolean nativeIsUserAverageSpeedRestrictionMinVoice();

    public static native void nativeSetUserAverageSpeedRestrictionMinVoice();

    public static native boolean nativeIsUserAverageSpeedRestrictionMaxVibro();

    public static native void nativeSetUserAverageSpeedRestrictionMaxVibro();

    public static native boolean nativeIsUserAverageSpeedRestrictionMinVibro();

    public static native void nativeSetUserAverageSpeedRestrictionMinVibro();

    public static native int nativeGetUserAverageSpeedRestrictionMin();

    public static native void nativeSetUserAverageSpeedRestrictionMin(int value);

    public static native int nativeGetUserAverageSpeedRestrictionMax();

    public static native void nativeSetUserAverageSpeedRestrictionMax(int value);

    public static native int nativeGetUserAverageSpeedRestrictionMinSound();

    public static native void nativeSetUserAverageSpeedRestrictionMinSound(int sound);

    public static native int nativeGetUserAverageSpeedRestrictionMaxSound();

    public static native void nativeSetUserAverageSpeedRestrictionMaxSound(int sound);

    public static native int nativeGetSwitchRoadRestrictionSoundId(int switchRoadType);

    /**
     * The switch-road type and sound id are both plain ints, passed as they are.
     */
    public static native void nativeSetSwitchRoadRestrictionSoundId(int switchRoadType,
            int restrictionSoundId);

    public static native boolean nativeIsOnlyUnusualRoadRestrictions();

    public static native void nativeSetOnlyUnusualRoadRestrictions(boolean value);

    public static native boolean nativeIsRadarDetectorZone();

    /**
     * The second flag is a separate input from the value itself, so the same value can be set with
     * or without it.
     */
    public static native void nativeSetRadarDetectorZone(boolean value, boolean forceNotify);

    public static native boolean nativeIsShowBackshotOnly();

    public static native void nativeSetShowBackshotOnly(boolean value);

    public static native boolean nativeIsWaitingSticky();

    public static native double nativeGetMapHorizon();

    public static native void nativeSetMapHorizon(double horizon);

    public static native void nativeSetUseVoiceId(String voiceId);

    public static native boolean nativeIsUseRecordedVoice();

    public static native void nativeSetUseRecordedVoice(boolean useRecordedVoice);

    public static native void nativeSpeedCameraPhotoFileName(int index, String path);

    public static native int nativeGetShowSpeedRestriction();

    public static native void nativeSetShowSpeedRestriction(int mode);

    public static native int nativeGetSpeedRestriction();

    public static native void nativeSetSpeedRestriction(int value);

    public static native MapPoint nativeGetMapCenter();

    public static native MapPoint nativeGetLocationCenter();

    public static native double nativeGetMapAngle();

    /**
     * The three move calls share the same lat, lon and animate arguments and differ only by native
     * method.
     */
    public static native void nativeMoveToPoint(double lat, double lon, boolean animate);

    public static native void nativeMoveToPointFly(double lat, double lon, boolean animate);

    public static native void nativeMoveToPointWithMapMode(double lat, double lon, boolean animate);

    /**
     * Angle is a double while scale and mode are ints; all five arguments pass through
     * unconverted.
     */
    public static native void nativeMoveToEditing(double lat, double lon, double angle, int scale, int mode);

    public static native void nativeSetFlipHorizontally(boolean flip);

    public static native void nativeHorDown();

    public static native void nativeHorUp();

    public static native void nativeRotateToNorth();

    public static native void nativeDeferredProcedures();

    public static native String nativeGetUseVoiceId();

    public static native void nativeSetTrackRecordingStateCaptureRoad(boolean snap);

    public static native void nativeSetTrackRecordingStateHorPrecision(double precision);

    public static native void nativeSetTrackRecordingStateMinDistance(double minDistance);

    public static native boolean nativeIsTrackRecording();

    public static native void nativeSetAutoStartTrackRecording(boolean autoStart);

    public static native boolean nativeIsAutoStartTrackRecording();

    public static native int nativeGetTracksCount();

    public static native int nativeGetTracksAutoDeletePeriod();

    public static native void nativeSetTracksAutoDeletePeriod(int days);

    public static native TrackRecordingState nativeGetTrackRecordingState();

    public static native TrackRecordState nativeGetTrackState();

    /**
     * Two ints select the record statistics, and the result type matches the one returned by the
     * call above.
     */
    public static native TrackRecordState nativeGetTrackRecordStat(int stat, int id);

    public static native boolean nativeIsNight();

    public static native boolean nativeIs3d();

    public static native boolean nativeIsSimpleNav();

    public static native boolean nativeIsSimpleNavNight();

    public static native boolean nativeIsHud();

    /**
     * Returns the object after the toggle, so callers can read the new state without a second
     * query.
     */
    public static native MapObject nativeToggleMapObjectVisibility(int index);

    public static native MapFolder[] nativeGetFolders();

    public static native MapFolder[] nativeGetFoldersByName(String title);

    public static native MapFolder nativeToggleFolderVisibility(int folderId);

    public static native MapFolder nativeGetFolderById(int folderId);

    public static native boolean nativeToggleHud();

    public static native boolean nativeToggleSimpleNav();

    /**
     * Returns an int rather than a boolean, matching the int from the get call below, while the
     * plain query returns boolean.
     */
    public static native int nativeTogglePip();

    public static native boolean nativeIsPip();

    public static native int nativeGetPip();

    /**
     * The folder's title, type, element flag and comment are all passed at once; no folder object
     * or id is returned to the caller.
     */
    public static native void nativeAddFolder(String title, int type, boolean isElement, String comment);

    public static native void nativeRemoveObjectFolder(int index);

    public static native void nativeSetFolderName(String title, int index);

    public static native void nativeSetMapObjectFolderId(int folderId, int objectIndex);

    public static native void nativeSetMapObjectExtType(int folderId, int objectIndex, int extType);

    public static native void nativeSetMapObjectName(int folderId, int objectIndex, String title);

    public static native void nativeSetMapObjectDescription(int folderId, int objectIndex,
            String description);

    public static native void nativeSetMapObjectPhoto(int folderId, int objectIndex, String photo);

    /**
     * Besides the color, this call also takes a name and an icon scale in one step.
     */
    public static native void nativeSetMapObjectColor(int folderId, int objectIndex, int color,
            String name, int iconScale);

    public static native void nativeSetMapObjectFlags(int folderId, int objectIndex, int flags);

    public static native void nativeSetMapObjectLimit(int folderId, int objectIndex, int limit);

    public static native SpeedometerState nativeGetSpeedometerState();

    public static native RadarDetectorState nativeGetRadarDetectorState();

    public static native String nativeFormatCoordinates(double lat, double lon, int format);

    public static native void nativeRegisterVote(int vote);

    public static native void nativeLoadCollections();

    /**
     * The androidx Nullable marker only informs lint and tooling, yet callers must still handle a
     * null array; other methods here carry no annotation, which does not promise they never return
     * null.
     */
    @Nullable
    public static native String[] nativeGetVoiceNotifications();

    public static native int nativeGetMovingType();

    public static native void nativeSetMovingType(int type);

    public static native int nativeGetNavMode();

    public static native void nativeSetNavigationFollowRoadMode();

    /**
     * The version is a Java long, a 64-bit jlong on the native side, so it keeps full range both
     * ways.
     */
    public static native long nativeGetSettingsVersion(String name);

    public static native void nativeSetSettingsVersion(String name, long version);

    /**
     * Takes lat and lng in that order, the same order as the lat, lon pairs elsewhere.
     */
    public static native MapAddress nativeGeocodePoint(double lat, double lng);

    public static native MapRoad nativeGetNearestRoad(double lat, double lng);

    public static native int nativeGetMapObjectCountByType(int type);

    public static native void nativeLoadFolderObjects(int folderId);

    /**
     * Takes no folder id, so which objects it returns is not chosen by any argument to this call.
     */
    public static native MapObject[] nativeGetFolderLoadedObjects();

    public static native void nativeRemoveMapObject(int folderId, int objectIndex);

    public static native void nativeClearMotionInfo();

    public static native int nativeGetCapturedFolderId();

    public static native int nativeGetCapturedFolderIndex();

    public static native int nativeGetCapturedObjectIndex();

    /**
     * These four editing calls take no argument and each returns an int, so the changed value
     * comes back from native code.
     */
    public static native int nativeIncreaseEditingCameraSpeedLimit();

    public static native int nativeDecreaseEditingCameraSpeedLimit();

    public static native int nativeIncreaseEditingCameraCameraType();

    public static native int nativeDecreaseEditingCameraCameraType();

    public static native int nativeGetFolderCamerasCount(int folderId);

    /**
     * Counts come back as a Java int for the given folder id, with no check on the id here.
     */
    public static native int nativeGetFolderObjectsCount(int folderId);
}
