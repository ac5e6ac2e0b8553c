package com.norbetra.stub;

import static com.norbetra.stub.EngineState.get;
import static com.norbetra.stub.EngineState.key;
import static com.norbetra.stub.EngineState.put;

import com.norbetra.antiradar.RadarDetectorEngine;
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
import com.norbetra.antiradar.core.MapObjectCoord;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.core.SeqScheme;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native radar detector behind RadarDetectorEngine (part of the app's native core,
 * not in the project) under Robolectric. It answers from EngineState: the hazards near the last fix,
 * a small fixed hazard table with its per-profile settings, blocked hazards, fines, corrections and
 * votes, quick settings. The callers pass (profileType, id) to the per-hazard natives, whose
 * parameters read (hazardId, profileType): the stand-in follows the callers.
 */
@Implements(RadarDetectorEngine.class)
public class ShadowRadarDetectorEngine {
    /** Titles of the quick settings (the app asks for index 6 too). */
    private static final String[] QUICK_SETTINGS = {"Standard", "City", "Highway", "Quiet", "Cameras only",
            "Truck", "Background"};

    //region Live alerts

    @Implementation
    protected static HazardState[] nativeGetHazardsState() {
        return EngineState.lastHazards;
    }

    @Implementation
    protected static SeqScheme[] nativeGetSeqSchemes() {
        return new SeqScheme[0];
    }

    @Implementation
    protected static void nativeEnableLiveObjects(boolean enabled) {
        put("liveObjects", enabled);
    }

    /** The box the live objects are wanted for: a quarter degree around the location or map centre. */
    @Implementation
    protected static MapBoundBox nativeGetLiveBoundBox(boolean enabled) {
        double lon = EngineState.hasFix ? EngineState.fixLon : EngineState.centerLon;
        double lat = EngineState.hasFix ? EngineState.fixLat : EngineState.centerLat;
        return new MapBoundBox(new MapPoint(lon - 0.25, lat + 0.25), new MapPoint(lon + 0.25, lat - 0.25));
    }

    @Implementation
    protected static LiveMapBoundBox[] nativeGetLiveBoundBoxes(boolean enabled) {
        return EngineState.liveBboxes;
    }

    /** Whether the boxes are the ones loaded, each at the version loaded (the live map has not changed). */
    @Implementation
    protected static boolean nativeCompareLiveBboxesVersions(int version, LiveMapBoundBox[] liveBboxes) {
        if (version != EngineState.liveVersion || liveBboxes == null || liveBboxes.length != EngineState.liveBboxes.length) {
            return false;
        }
        for (int i = 0; i < liveBboxes.length; i++) {
            LiveMapBoundBox a = liveBboxes[i];
            LiveMapBoundBox b = EngineState.liveBboxes[i];
            if (a.getVersion() != b.getVersion() || !sameCorner(a.getBbox().getPtTopLeft(), b.getBbox().getPtTopLeft())
                    || !sameCorner(a.getBbox().getPtBottomRight(), b.getBbox().getPtBottomRight())) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameCorner(MapPoint a, MapPoint b) {
        return Math.abs(a.getLon() - b.getLon()) < 1e-6 && Math.abs(a.getLat() - b.getLat()) < 1e-6;
    }

    @Implementation
    protected static void nativeAddLiveObjectsWithBboxes(int version, LiveMapBoundBox[] liveBboxes,
            MapObject[] mapObjects) {
        EngineState.liveVersion = version;
        EngineState.liveBboxes = liveBboxes == null ? new LiveMapBoundBox[0] : liveBboxes;
        EngineState.liveObjects.clear();
        if (mapObjects != null) {
            for (MapObject object : mapObjects) {
                if (object != null) {
                    EngineState.liveObjects.add(object);
                }
            }
        }
        EngineState.computeHazards();
    }

    @Implementation
    protected static boolean nativeIsDoubleCameras(double latitude, double longitude) {
        // callers pass longitude first
        int n = 0;
        List<MapObject> cameras = new ArrayList<>(EngineState.objects);
        cameras.addAll(EngineState.baseCameras);
        for (MapObject object : cameras) {
            MapObjectCoord[] coords = object.getCoords();
            if (object.getType() == 3 && coords != null && coords.length > 0
                    && EngineState.distance(latitude, longitude, coords[0].getLon(), coords[0].getLat()) < 50) {
                n++;
            }
        }
        return n >= 2;
    }
    //endregion

    //region User objects the app hands over

    /** The user's speed cameras, as the app stores them, replace those held. */
    @Implementation
    protected static void nativeApplyUserSpeedCameras(MapObject[] speedCameras) {
        EngineState.objects.removeIf(object -> object.getType() == 3);
        EngineState.adopt(speedCameras);
        EngineState.computeHazards();
    }

    /** The user's other objects (tracks, bookmarks, ...), as the app stores them, replace those held. */
    @Implementation
    protected static void nativeApplyUserMapObjects(MapObject[] mapObjects) {
        EngineState.objects.removeIf(object -> object.getType() != 3 && object.getType() != 4);
        EngineState.adopt(mapObjects);
    }

    /** The user's folders replace those held; a folder keeps its key when its name is known. */
    @Implementation
    protected static void nativeApplyUserMapFolders(MapFolder[] mapFolders) {
        List<MapFolder> old = new ArrayList<>(EngineState.folders);
        EngineState.folders.clear();
        if (mapFolders != null) {
            for (MapFolder folder : mapFolders) {
                if (folder == null) {
                    continue;
                }
                int key = EngineState.nextKey++;
                for (MapFolder known : old) {
                    if (known.getName().equals(folder.getName())) {
                        key = known.getPrimaryKey();
                    }
                }
                folder.setPrimaryKey(key);
                EngineState.folders.add(folder);
            }
        }
    }
    //endregion

    //region Fines and blocked hazards

    /** The fines (type 5) and blocked hazards (type 6), as the app stores them, replace those held. */
    @Implementation
    protected static void nativeApplyUserFinesAndBlockedHazards(MapObject[] fines) {
        EngineState.fines.clear();
        EngineState.blocked.clear();
        if (fines != null) {
            for (MapObject fine : fines) {
                if (fine != null && fine.getType() == 5) {
                    EngineState.fines.add(fine);
                } else if (fine != null && fine.getType() == 6) {
                    EngineState.blocked.add(fine);
                }
            }
        }
        EngineState.shownFines.clear();
        EngineState.shownFines.addAll(EngineState.fines);
    }

    @Implementation
    protected static MapObject[] nativeGetRegisteredFines() {
        return EngineState.shownFines.toArray(new MapObject[0]);
    }

    @Implementation
    protected static int nativeGetRegisteredFinesCount() {
        return EngineState.shownFines.size();
    }

    @Implementation
    protected static int nativeGetAllRegisteredFinesCount() {
        return EngineState.fines.size();
    }

    @Implementation
    protected static void nativeRemoveAllRegisteredFines() {
        EngineState.fines.clear();
        EngineState.shownFines.clear();
    }

    /** Shows the fines of the last day (0), week (1) or month (2). */
    @Implementation
    protected static void nativeReloadRegisteredFines(int limit) {
        double days = limit == 0 ? 1 : limit == 1 ? 7 : 30;
        double since = System.currentTimeMillis() / 1000.0 - days * 86400;
        EngineState.shownFines.clear();
        for (MapObject fine : EngineState.fines) {
            if (fine.getTime() >= since) {
                EngineState.shownFines.add(fine);
            }
        }
    }

    @Implementation
    protected static void nativeRemoveRegisteredFineAtIndex(int index) {
        if (index >= 0 && index < EngineState.shownFines.size()) {
            EngineState.fines.remove(EngineState.shownFines.remove(index));
        }
    }

    @Implementation
    protected static void nativeBlockHazardAtSlot(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < EngineState.lastHazardObjects.size()) {
            EngineState.blocked.add(EngineState.blockedEntry(EngineState.lastHazardObjects.get(slotIndex)));
            EngineState.computeHazards();
        }
    }

    @Implementation
    protected static void nativeMuteHazardAtSlot(int slotIndex) {
        if (slotIndex >= 0 && slotIndex < EngineState.lastHazardObjects.size()) {
            EngineState.muted.add(EngineState.lastHazardObjects.get(slotIndex).getPrimaryKey());
            EngineState.computeHazards();
        }
    }

    @Implementation
    protected static void nativeBlockHazardAtCapturedObject() {
        if (EngineState.captured != null && !EngineState.isBlocked(EngineState.captured)) {
            EngineState.blocked.add(EngineState.blockedEntry(EngineState.captured));
            EngineState.computeHazards();
        }
    }

    @Implementation
    protected static void nativeUnblockHazardAtCapturedObject() {
        MapObject captured = EngineState.captured;
        if (captured != null) {
            EngineState.blocked.removeIf(b -> EngineState.sameSpot(b, captured));
            EngineState.computeHazards();
        }
    }

    @Implementation
    protected static int nativeGetBlockedHazardsCount() {
        return EngineState.blocked.size();
    }

    @Implementation
    protected static MapObject[] nativeGetBlockedHazards() {
        return EngineState.blocked.toArray(new MapObject[0]);
    }

    @Implementation
    protected static void nativeRemoveBlockedHazardAtIndex(int index) {
        if (index >= 0 && index < EngineState.blocked.size()) {
            EngineState.blocked.remove(index);
            EngineState.computeHazards();
        }
    }
    //endregion

    //region Corrections and votes

    @Implementation
    protected static void nativeSaveCorrection(double lat, double lon, int hazardId, int type,
            double speedLimit, int direction) {
        // callers pass longitude first
        EngineState.corrections.add(new MapObject(EngineState.nextKey++, hazardId, 3, type, 0,
                (int) speedLimit, 0, 0, 0, System.currentTimeMillis() / 1000.0, direction, 1, true, 0,
                0, new MapObjectCoord[] {EngineState.coord(lat, lon)}, "", "", "", "", "", "", "",
                ""));
    }

    @Implementation
    protected static void nativeClearUploadedCorrections() {
        EngineState.corrections.clear();
    }

    @Implementation
    protected static MapObject[] nativeGetSavedCorrections() {
        return EngineState.corrections.toArray(new MapObject[0]);
    }

    @Implementation
    protected static void nativeRemoveCorrection(long internalId) {
        EngineState.corrections.removeIf(object -> object.getPrimaryKey() == internalId);
    }

    @Implementation
    protected static void nativeSaveVote(int hazardId, boolean mobileOnly) {
        double lon = EngineState.hasFix ? EngineState.fixLon : EngineState.centerLon;
        double lat = EngineState.hasFix ? EngineState.fixLat : EngineState.centerLat;
        // kept under the object's id: the id the server answers a vote with, which the app removes it by
        EngineState.votes.add(new MapObject(hazardId, hazardId, 4, 0, 0, 0,
                mobileOnly ? 1 : 0, 0, 0, System.currentTimeMillis() / 1000.0, EngineState.fixBearing, 1,
                true, 0, 0, new MapObjectCoord[] {EngineState.coord(lon, lat)}, "", "", "", "", "", "",
                "", ""));
    }

    @Implementation
    protected static void nativeClearUploadedVotes() {
        EngineState.votes.clear();
    }

    @Implementation
    protected static MapObject[] nativeGetSavedVotes() {
        return EngineState.votes.toArray(new MapObject[0]);
    }

    @Implementation
    protected static void nativeRemoveVote(long internalId) {
        EngineState.votes.removeIf(object -> object.getPrimaryKey() == internalId);
    }
    //endregion

    //region Hazard table

    @Implementation
    protected static int nativeGetEnabledMainCategoriesCount(int profileType) {
        return EngineState.enabledCount(EngineState.mainCategories, profileType);
    }

    @Implementation
    protected static int nativeGetEnabledSafeCategoriesCount(int profileType) {
        return EngineState.enabledCount(EngineState.safeCategories, profileType);
    }

    @Implementation
    protected static int nativeGetEnabledLowHazardsCategoriesCount(int profileType) {
        return EngineState.enabledCount(EngineState.lowCategories, profileType);
    }

    @Implementation
    protected static int nativeGetEnabledLiveCategoriesCount(int profileType) {
        return EngineState.enabledCount(EngineState.liveCategories, profileType);
    }

    @Implementation
    protected static int nativeGetEnabledTruckCategoriesCount(int profileType) {
        return EngineState.enabledCount(EngineState.truckCategories, profileType);
    }

    @Implementation
    protected static int nativeGetEnabledPopularPlaceCategoriesCount(int profileType) {
        return EngineState.enabledCount(EngineState.placeCategories, profileType);
    }

    @Implementation
    protected static int nativeGetEnabledFeatureSeqsCount(int profileType) {
        int n = 0;
        for (HazardFeatureSeq seq : EngineState.featureSeqs) {
            if (profileType == 0 ? seq.isEnabledCity() : seq.isEnabledHighway()) {
                n++;
            }
        }
        return n;
    }

    @Implementation
    protected static int nativeGetEnabledFeaturesCount(int profileType) {
        int n = 0;
        for (HazardFeature feature : EngineState.features) {
            if (profileType == 0 ? feature.isEnabledCity() : feature.isEnabledHighway()) {
                n++;
            }
        }
        return n;
    }

    @Implementation
    protected static int nativeGetEnabledRoadObjectsCount() {
        int n = 0;
        for (HazardType type : EngineState.roadObjects) {
            if (type.isEnabled()) {
                n++;
            }
        }
        return n;
    }

    @Implementation
    protected static HazardType nativeGetHazardType(int hazardId) {
        for (HazardCategory category : EngineState.allCategories()) {
            for (HazardType type : category.getTypes()) {
                if (type.getType() == hazardId) {
                    return type;
                }
            }
        }
        for (HazardType type : EngineState.roadObjects) {
            if (type.getType() == hazardId) {
                return type;
            }
        }
        return null;
    }

    @Implementation
    protected static HazardCategory nativeToggleHazardCategory(int hazardId, int profileType) {
        // callers pass (profileType, id)
        HazardCategory category = EngineState.category(profileType);
        if (category != null) {
            if (hazardId == 0) {
                category.setEnabledCity(!category.isEnabledCity());
            } else {
                category.setEnabledHighway(!category.isEnabledHighway());
            }
        }
        return category;
    }

    /** Index into nativeGetHazardCategories(), as the callers pass it. */
    @Implementation
    protected static void nativeToggleHazardCategoryVisual(int hazardId) {
        List<HazardCategory> all = EngineState.allCategories();
        if (hazardId >= 0 && hazardId < all.size()) {
            all.get(hazardId).setVisual(!all.get(hazardId).isVisual());
        }
    }

    @Implementation
    protected static HazardFeatureSeq nativeToggleHazardFeatureSeq(int hazardId, int profileType) {
        HazardFeatureSeq seq = EngineState.featureSeq(profileType);
        if (seq != null) {
            if (hazardId == 0) {
                seq.setEnabledCity(!seq.isEnabledCity());
            } else {
                seq.setEnabledHighway(!seq.isEnabledHighway());
            }
        }
        return seq;
    }

    @Implementation
    protected static HazardFeature nativeToggleHazardFeature(int hazardId, int profileType) {
        HazardFeature feature = EngineState.feature(profileType);
        if (feature != null) {
            if (hazardId == 0) {
                feature.setEnabledCity(!feature.isEnabledCity());
            } else {
                feature.setEnabledHighway(!feature.isEnabledHighway());
            }
        }
        return feature;
    }

    /** Index into nativeGetRoadObjects(), as the callers pass it. */
    @Implementation
    protected static void nativeToggleRoadObject(int hazardId) {
        if (hazardId >= 0 && hazardId < EngineState.roadObjects.size()) {
            HazardType type = EngineState.roadObjects.get(hazardId);
            EngineState.roadObjects.set(hazardId, new HazardType(!type.isEnabled(), type.getType(), type.getName()));
        }
    }

    @Implementation
    protected static HazardCategory[] nativeGetLowHazardsCategories() {
        return EngineState.lowCategories.toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardCategory[] nativeGetHazardCategories() {
        return EngineState.allCategories().toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardCategory[] nativeGetSafeCategories() {
        return EngineState.safeCategories.toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardCategory[] nativeGetTruckCategories() {
        return EngineState.truckCategories.toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardCategory[] nativeGetStationaryCamerasCategories() {
        return EngineState.mainCategories.toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardCategory[] nativeGetStationaryPlacesCategories() {
        return EngineState.placeCategories.toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardCategory[] nativeGetLiveHazardsCategories() {
        return EngineState.liveCategories.toArray(new HazardCategory[0]);
    }

    @Implementation
    protected static HazardFeatureSeq[] nativeGetVisibleHazardFeatureSeqs() {
        return EngineState.featureSeqs.toArray(new HazardFeatureSeq[0]);
    }

    @Implementation
    protected static HazardFeature[] nativeGetVisibleHazardFeatures() {
        return EngineState.features.toArray(new HazardFeature[0]);
    }

    @Implementation
    protected static HazardFeatureSeq[] nativeGetHazardFeatureSeqs() {
        return EngineState.featureSeqs.toArray(new HazardFeatureSeq[0]);
    }

    @Implementation
    protected static HazardFeature[] nativeGetHazardFeatures() {
        return EngineState.features.toArray(new HazardFeature[0]);
    }

    @Implementation
    protected static HazardType[] nativeGetRoadObjects() {
        return EngineState.roadObjects.toArray(new HazardType[0]);
    }

    @Implementation
    protected static HazardCategory nativeGetHazardCategory(int hazardId) {
        return EngineState.category(hazardId);
    }

    @Implementation
    protected static HazardFeatureSeq nativeGetHazardFeatureSeq(int hazardId) {
        return EngineState.featureSeq(hazardId);
    }

    @Implementation
    protected static HazardFeature nativeGetHazardFeature(int hazardId) {
        return EngineState.feature(hazardId);
    }
    //endregion

    //region Profiles

    /** The main profile of the road type (0 city, 1 highway). */
    @Implementation
    protected static DrivenProfile nativeGetHazardProfile(int hazardId) {
        return EngineState.driven(EngineState.profile(key("main", hazardId), hazardId));
    }

    @Implementation
    protected static void nativeSetMainHazardProfile(int hazardId, RadarDetectorEngine.InnerDrivenProfile profile) {
        EngineState.profiles.put(key("main", hazardId), profile);
    }

    @Implementation
    protected static DrivenProfile nativeGetHazardCategoryProfile(int hazardId, int profileType) {
        return profileOf("category", hazardId, profileType, EngineState.category(profileType) != null);
    }

    @Implementation
    protected static void nativeSetHazardCategoryProfile(int hazardId, int profileType,
            RadarDetectorEngine.InnerDrivenProfile profile) {
        EngineState.profiles.put(key("category", hazardId, profileType), profile);
    }

    @Implementation
    protected static boolean nativeIsHazardCategoryProfileEnabled(int hazardId, int profileType) {
        return ownProfile("category", hazardId, profileType, EngineState.category(profileType) != null);
    }

    @Implementation
    protected static void nativeSetHazardCategoryEnabled(int hazardId, int profileType, boolean enabled) {
        HazardCategory category = EngineState.category(profileType);
        if (category != null) {
            if (hazardId == 0) {
                category.setEnabledCity(enabled);
            } else {
                category.setEnabledHighway(enabled);
            }
        }
    }

    @Implementation
    protected static DrivenProfile nativeGetHazardFeatureSeqProfile(int hazardId, int profileType) {
        return profileOf("seq", hazardId, profileType, EngineState.featureSeq(profileType) != null);
    }

    @Implementation
    protected static void nativeSetHazardFeatureSeqProfile(int hazardId, int profileType,
            RadarDetectorEngine.InnerDrivenProfile profile) {
        EngineState.profiles.put(key("seq", hazardId, profileType), profile);
    }

    @Implementation
    protected static boolean nativeIsHazardFeatureSeqProfileEnabled(int hazardId, int profileType) {
        return ownProfile("seq", hazardId, profileType, EngineState.featureSeq(profileType) != null);
    }

    @Implementation
    protected static void nativeSetHazardFeatureSeqEnabled(int hazardId, int profileType, boolean enabled) {
        HazardFeatureSeq seq = EngineState.featureSeq(profileType);
        if (seq != null) {
            if (hazardId == 0) {
                seq.setEnabledCity(enabled);
            } else {
                seq.setEnabledHighway(enabled);
            }
        }
    }

    @Implementation
    protected static DrivenProfile nativeGetHazardFeatureProfile(int hazardId, int profileType) {
        return profileOf("feature", hazardId, profileType, EngineState.feature(profileType) != null);
    }

    @Implementation
    protected static void nativeSetHazardFeatureProfile(int hazardId, int profileType,
            RadarDetectorEngine.InnerDrivenProfile profile) {
        EngineState.profiles.put(key("feature", hazardId, profileType), profile);
    }

    @Implementation
    protected static boolean nativeIsHazardFeatureProfileEnabled(int hazardId, int profileType) {
        return ownProfile("feature", hazardId, profileType, EngineState.feature(profileType) != null);
    }

    @Implementation
    protected static void nativeSetHazardFeatureEnabled(int hazardId, int profileType, boolean enabled) {
        HazardFeature feature = EngineState.feature(profileType);
        if (feature != null) {
            if (hazardId == 0) {
                feature.setEnabledCity(enabled);
            } else {
                feature.setEnabledHighway(enabled);
            }
        }
    }

    /** Whether a table entry's own profile (status 1) is on for the road type. */
    private static boolean ownProfile(String kind, int roadType, int id, boolean known) {
        RadarDetectorEngine.InnerDrivenProfile profile = EngineState.profiles.get(key(kind, roadType, id));
        return known && profile != null && profile.status == 1;
    }

    /** A table entry's profile for the road type, kept once asked for; null for an unknown id. */
    private static DrivenProfile profileOf(String kind, int roadType, int id, boolean known) {
        if (!known) {
            return null;
        }
        boolean fresh = !EngineState.profiles.containsKey(key(kind, roadType, id));
        RadarDetectorEngine.InnerDrivenProfile inner = EngineState.profile(key(kind, roadType, id), roadType);
        if (fresh) {
            inner.status = 0; // an entry follows the main profile until its own one is switched on
        }
        DrivenProfile profile = EngineState.driven(inner);
        profile.setHazardType(id);
        profile.setRoadType(roadType);
        return profile;
    }

    @Implementation
    protected static boolean nativeIsAllowAutoProfile(int profileType) {
        return get(key("allowAutoProfile", profileType), false);
    }

    @Implementation
    protected static void nativeSetAllowAutoProfile(int profileType, boolean mode) {
        put(key("allowAutoProfile", profileType), mode);
    }

    /** On when the auto profile may switch to "sound only" and is allowed at all. */
    @Implementation
    protected static boolean nativeIsAutoProfileSoundOnly(int profileType) {
        return nativeIsAllowAutoProfile(profileType) && nativeIsAllowAutoProfileSoundOnly(profileType);
    }

    @Implementation
    protected static boolean nativeIsAllowAutoProfileSoundOnly(int profileType) {
        return get(key("allowAutoProfileSoundOnly", profileType), false);
    }

    @Implementation
    protected static void nativeSetAllowAutoProfileSoundOnly(int profileType, boolean mode) {
        put(key("allowAutoProfileSoundOnly", profileType), mode);
    }

    /** The road profile the last fix drives on: highway (1) above 90 km/h, else city (0). */
    @Implementation
    protected static int nativeGetRadarDetectorRoadProfile() {
        return EngineState.fixSpeedKmh > 90 && nativeIsHighwayProfileBasedOnRoad() ? 1 : 0;
    }

    /** 1 while an allowed auto profile (quiet city) applies, that is in the city. */
    @Implementation
    protected static int nativeGetRadarDetectorAutoProfile() {
        return nativeIsAllowAutoProfile(1) && nativeGetRadarDetectorRoadProfile() == 0 ? 1 : 0;
    }
    //endregion

    //region Plain settings

    @Implementation
    protected static boolean nativeIsSettlementName() {
        return get("settlementName", false);
    }

    @Implementation
    protected static void nativeSetSettlementName(boolean settlementName) {
        put("settlementName", settlementName);
    }

    @Implementation
    protected static void nativeSetRadarDetectorQuickSetting(int mode) {
        put("quickSetting", mode);
    }

    @Implementation
    protected static int nativeGetRadarDetectorCurrentQuickSetting() {
        return get("quickSetting", -1);
    }

    @Implementation
    protected static int nativeGetRadarDetectorQuickSettingsCount() {
        return QUICK_SETTINGS.length;
    }

    @Implementation
    protected static String nativeGetRadarDetectorQuickSettingTitle(int mode) {
        return mode >= 0 && mode < QUICK_SETTINGS.length ? QUICK_SETTINGS[mode] + " mode" : "";
    }

    @Implementation
    protected static String nativeGetRadarDetectorQuickSettingSubtitle(int mode) {
        return mode >= 0 && mode < QUICK_SETTINGS.length ? "Alerts set for " + QUICK_SETTINGS[mode].toLowerCase() + " driving" : "";
    }

    @Implementation
    protected static String nativeGetRadarDetectorQuickSettingShortTitle(int mode) {
        return mode >= 0 && mode < QUICK_SETTINGS.length ? QUICK_SETTINGS[mode] : "";
    }

    /** Applies a quick setting: it becomes current, and "Quiet" (3) turns the main profiles' voice off. */
    @Implementation
    protected static void nativeApplyRadarDetectorQuickSetting(int mode, boolean updateService) {
        put("quickSetting", mode);
        for (int road = 0; road < 2; road++) {
            EngineState.profile(key("main", road), road).voice = mode != 3;
        }
    }

    @Implementation
    protected static int nativeGetRadarDetectorVoteType() {
        return get("voteType", 0);
    }

    @Implementation
    protected static void nativeSetRadarDetectorVoteType(int value) {
        put("voteType", value);
    }

    @Implementation
    protected static boolean nativeIsRadarDetectorVoteMobileOnly() {
        return get("voteMobileOnly", false);
    }

    @Implementation
    protected static void nativeSetRadarDetectorVoteMobileOnly(boolean value) {
        put("voteMobileOnly", value);
    }

    @Implementation
    protected static boolean nativeIsHighwayProfileBasedOnRoad() {
        return get("highwayProfileBasedOnRoad", true);
    }

    @Implementation
    protected static void nativeSetHighwayProfileBasedOnRoad(boolean value) {
        put("highwayProfileBasedOnRoad", value);
    }
    //endregion
}
