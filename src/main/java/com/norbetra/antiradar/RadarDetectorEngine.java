/*
 * Declares the Java side of a native radar-detector library as static native methods on an
 * abstract class, so the class carries no instance state and no Java logic of its own. Callers
 * exchange core model objects such as MapObject, HazardCategory and DrivenProfile with the native
 * code. Profile settings go in through the mutable InnerDrivenProfile holder. Categories, feature
 * sequences and features share one pattern: a profile getter, a profile setter, an enabled query
 * and an enabled setter, each keyed by hazardId and profileType.
 */
package com.norbetra.antiradar;

import androidx.annotation.Nullable;

import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.HazardCategory;
import com.norbetra.antiradar.core.HazardFeature;
import com.norbetra.antiradar.core.HazardFeatureSeq;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.HazardType;
import com.norbetra.antiradar.core.LiveMapBoundBox;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.SeqScheme;

public abstract class RadarDetectorEngine {

    //region Nested Classes
    public static class InnerDrivenProfile {
        //region Fields
        public int profileType;
        public int status;
        public boolean sound;
        public boolean backshotOnly;
        public boolean noCameraVoice;
        public int soundId;
        public int soundOffId;
        public boolean beep;
        public int beepId;
        public boolean voice;
        public boolean vibro;
        public int warnSpeedLimit;
        public boolean shortVoice;
        public boolean radarDistanceVoice;
        public int warnTime;
        public int warnSpeedExcess;
        public boolean localNotifications;
        public double captureDistance;
        //endregion
    }
    //endregion

    //region Native Methods
    @Nullable
    public static native HazardState[] nativeGetHazardsState();

    public static native void nativeEnableLiveObjects(boolean enabled);

    public static native MapBoundBox nativeGetLiveBoundBox(boolean enabled);

    public static native LiveMapBoundBox[] nativeGetLiveBoundBoxes(boolean enabled);

    /**
     * Shares its version and LiveMapBoundBox array parameters with nativeAddLiveObjectsWithBboxes,
     * so both can be called with one set of values.
     */
    public static native boolean nativeCompareLiveBboxesVersions(int version, LiveMapBoundBox[] liveBboxes);

    public static native void nativeAddLiveObjectsWithBboxes(int version, LiveMapBoundBox[] liveBboxes, MapObject[] mapObjects);

    public static native MapObject[] nativeGetRegisteredFines();

    public static native void nativeApplyUserFinesAndBlockedHazards(MapObject[] fines);

    public static native int nativeGetRegisteredFinesCount();

    public static native void nativeRemoveAllRegisteredFines();

    public static native void nativeReloadRegisteredFines(int limit);

    /**
     * Fines and blocked hazards are removed by int position, while corrections and votes are
     * removed by a long internalId.
     */
    public static native void nativeRemoveRegisteredFineAtIndex(int index);

    /**
     * Slot-based calls act on a given slot index, while the CapturedObject pair below takes no
     * argument and acts on whatever the native side holds as captured.
     */
    public static native void nativeBlockHazardAtSlot(int slotIndex);

    public static native void nativeMuteHazardAtSlot(int slotIndex);

    public static native void nativeBlockHazardAtCapturedObject();

    public static native void nativeUnblockHazardAtCapturedObject();

    public static native int nativeGetBlockedHazardsCount();

    public static native MapObject[] nativeGetBlockedHazards();

    public static native void nativeRemoveBlockedHazardAtIndex(int index);

    public static native void nativeApplyUserSpeedCameras(MapObject[] speedCameras);

    public static native void nativeApplyUserMapObjects(MapObject[] mapObjects);

    public static native void nativeApplyUserMapFolders(MapFolder[] mapFolders);

    public static native void nativeApplyRenderLayerFines();

    /**
     * Each count query takes a profileType except nativeGetEnabledRoadObjectsCount, which has no
     * profile argument, in line with nativeToggleRoadObject, which also takes none.
     */
    public static native int nativeGetEnabledMainCategoriesCount(int profileType);

    public static native int nativeGetEnabledSafeCategoriesCount(int profileType);

    public static native int nativeGetEnabledLowHazardsCategoriesCount(int profileType);

    public static native int nativeGetEnabledLiveCategoriesCount(int profileType);

    public static native int nativeGetEnabledRoadObjectsCount();

    public static native int nativeGetEnabledTruckCategoriesCount(int profileType);

    public static native int nativeGetEnabledPopularPlaceCategoriesCount(int profileType);

    public static native int nativeGetEnabledFeatureSeqsCount(int profileType);

    public static native int nativeGetEnabledFeaturesCount(int profileType);

    @Nullable
    public static native HazardType nativeGetHazardType(int hazardId);

    /**
     * Records a correction from raw position, hazard id, type, speed limit and direction. Saved
     * corrections come back as MapObject and are removed one at a time by internalId, or through
     * nativeClearUploadedCorrections for those already uploaded.
     */
    public static native void nativeSaveCorrection(double lat, double lon, int hazardId, int type, double speedLimit, int direction);

    public static native void nativeClearUploadedCorrections();

    public static native MapObject[] nativeGetSavedCorrections();

    public static native void nativeRemoveCorrection(long internalId);

    /**
     * The category, feature-sequence and feature toggles return a HazardCategory, HazardFeatureSeq
     * or HazardFeature, whereas the visual and road-object toggles return nothing.
     */
    public static native HazardCategory nativeToggleHazardCategory(int hazardId, int profileType);

    public static native void nativeToggleHazardCategoryVisual(int hazardId);

    public static native HazardFeatureSeq nativeToggleHazardFeatureSeq(int hazardId, int profileType);

    public static native HazardFeature nativeToggleHazardFeature(int hazardId, int profileType);

    public static native void nativeToggleRoadObject(int hazardId);

    public static native HazardCategory[] nativeGetLowHazardsCategories();

    public static native HazardCategory[] nativeGetHazardCategories();

    public static native HazardCategory[] nativeGetSafeCategories();

    public static native HazardCategory[] nativeGetTruckCategories();

    public static native HazardCategory[] nativeGetStationaryCamerasCategories();

    public static native HazardCategory[] nativeGetStationaryPlacesCategories();

    public static native HazardCategory[] nativeGetLiveHazardsCategories();

    public static native HazardFeatureSeq[] nativeGetVisibleHazardFeatureSeqs();

    public static native HazardFeature[] nativeGetVisibleHazardFeatures();

    public static native HazardType[] nativeGetRoadObjects();

    public static native HazardCategory nativeGetHazardCategory(int hazardId);

    public static native HazardFeatureSeq nativeGetHazardFeatureSeq(int hazardId);

    public static native HazardFeature nativeGetHazardFeature(int hazardId);

    public static native SeqScheme[] nativeGetSeqSchemes();

    public static native HazardFeatureSeq[] nativeGetHazardFeatureSeqs();

    public static native HazardFeature[] nativeGetHazardFeatures();

    public static native DrivenProfile nativeGetHazardProfile(int hazardId);

    /**
     * The main profile is keyed by hazardId alone, whereas the category, feature-sequence and
     * feature setters below also need a profileType.
     */
    public static native void nativeSetMainHazardProfile(int hazardId, InnerDrivenProfile profile);

    public static native DrivenProfile nativeGetHazardCategoryProfile(int hazardId, int profileType);

    public static native void nativeSetHazardCategoryProfile(int hazardId, int profileType, InnerDrivenProfile profile);

    public static native boolean nativeIsHazardCategoryProfileEnabled(int hazardId, int profileType);

    public static native void nativeSetHazardCategoryEnabled(int hazardId, int profileType, boolean enabled);

    public static native DrivenProfile nativeGetHazardFeatureSeqProfile(int hazardId, int profileType);

    public static native void nativeSetHazardFeatureSeqProfile(int hazardId, int profileType, InnerDrivenProfile profile);

    public static native boolean nativeIsHazardFeatureSeqProfileEnabled(int hazardId, int profileType);

    public static native void nativeSetHazardFeatureSeqEnabled(int hazardId, int profileType, boolean enabled);

    public static native DrivenProfile nativeGetHazardFeatureProfile(int hazardId, int profileType);

    public static native void nativeSetHazardFeatureProfile(int hazardId, int profileType, InnerDrivenProfile profile);

    public static native boolean nativeIsHazardFeatureProfileEnabled(int hazardId, int profileType);

    public static native void nativeSetHazardFeatureEnabled(int hazardId, int profileType, boolean enabled);

    /**
     * Auto-profile flags are stored per profileType. nativeIsAutoProfileSoundOnly and
     * nativeIsAllowAutoProfileSoundOnly are separate reads, but only the latter has a setter.
     */
    public static native boolean nativeIsAllowAutoProfile(int profileType);

    public static native void nativeSetAllowAutoProfile(int profileType, boolean mode);

    public static native boolean nativeIsAutoProfileSoundOnly(int profileType);

    public static native boolean nativeIsAllowAutoProfileSoundOnly(int profileType);

    public static native void nativeSetAllowAutoProfileSoundOnly(int profileType, boolean mode);

    public static native void nativeSaveVote(int hazardId, boolean mobileOnly);

    public static native void nativeClearUploadedVotes();

    public static native MapObject[] nativeGetSavedVotes();

    public static native void nativeRemoveVote(long internalId);

    public static native boolean nativeIsSettlementName();

    public static native void nativeSetSettlementName(boolean settlementName);

    public static native void nativeSetRadarDetectorQuickSetting(int mode);

    public static native int nativeGetRadarDetectorCurrentQuickSetting();

    /**
     * Quick settings are addressed by an int mode. The title, subtitle and short-title getters
     * take that mode, as do the set and apply calls, and nativeApplyRadarDetectorQuickSetting also
     * takes an updateService flag.
     */
    public static native int nativeGetRadarDetectorQuickSettingsCount();

    public static native String nativeGetRadarDetectorQuickSettingTitle(int mode);

    public static native String nativeGetRadarDetectorQuickSettingSubtitle(int mode);

    public static native String nativeGetRadarDetectorQuickSettingShortTitle(int mode);

    public static native void nativeApplyRadarDetectorQuickSetting(int mode, boolean updateService);

    public static native int nativeGetRadarDetectorVoteType();

    public static native void nativeSetRadarDetectorVoteType(int value);

    public static native boolean nativeIsRadarDetectorVoteMobileOnly();

    public static native void nativeSetRadarDetectorVoteMobileOnly(boolean value);

    public static native boolean nativeIsHighwayProfileBasedOnRoad();

    public static native void nativeSetHighwayProfileBasedOnRoad(boolean value);

    public static native int nativeGetRadarDetectorRoadProfile();

    public static native int nativeGetRadarDetectorAutoProfile();

    public static native boolean nativeIsDoubleCameras(double latitude, double longitude);

    public static native int nativeGetAllRegisteredFinesCount();
    //endregion
}
