/*
 * Gives AuthService a do-nothing implementation through the single enum constant INSTANCE. Almost
 * every request method has an empty body and never calls its observer, so a caller waiting on a
 * callback receives none. The only behaviour is that signUp reports WRONG_CREDENTIALS for a
 * missing name or email, getUrl returns a fixed base URL, and isSignedIn and getToken read the
 * token field. token starts empty and nothing here assigns it again.
 */
package com.norbetra.antiradar.profile;

import android.content.Context;

import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.profile.externalTypes.CameraType;
import com.norbetra.antiradar.profile.externalTypes.EventType;

import java.util.List;

import torsatia.TorsaTia;

/**
 * An enum with one constant gives one shared instance, so its token fields are shared by every
 * caller that uses INSTANCE.
 */
public enum  NoOpAuthService implements AuthService {
    INSTANCE;
    /**
     * An empty string means signed out; isSignedIn compares against it rather than checking for
     * null.
     */
    private String token = "";
    private String pendingToken = "";

    /**
     * Like the other empty methods below, this starts no request and never notifies the observer,
     * so no result or error callback ever arrives.
     */
    @Override
    public void getObjectsPageAt(List types, int page, OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsInBounds(List types, int page, MapBoundBox box, OnInvokeObserver observer) {

    }

    @Override
    public void updateFolder(long id, String name, List items, OnInvokeObserver observer) {

    }

    @Override
    public void getFolderByName(String name, OnInvokeObserver observer) {

    }

    @Override
    public void saveObjects(MapObject[] mapObjects, OnInvokeObserver observer) {

    }

    @Override
    public void removeObjects(MapObject[] mapObjects, OnInvokeObserver observer) {

    }

    @Override
    public void updateObjects(MapObject[] mapObjects, OnInvokeObserver observer) {

    }

    @Override
    public void addObject(MapObject mapObject, OnInvokeObserver observer) {

    }

    @Override
    public void deleteFolder(long id, OnInvokeObserver observer) {

    }

    @Override
    public void verifyCode(String code, long userId, OnInvokeObserver observer) {

    }

    @Override
    public void getUserInfo(OnInvokeObserver observer) {

    }

    @Override
    public void updateObject(long id, String name, int type, OnInvokeObserver observer) {

    }

    @Override
    public void renameFolder(MapFolder mapFolder, OnInvokeObserver observer) {

    }

    @Override
    public void getStatistics(OnInvokeObserver observer) {

    }

    @Override
    public void searchObjects(String query, OnInvokeObserver observer) {

    }

    @Override
    public void getCarProfiles(OnInvokeObserver observer) {

    }

    @Override
    public void getSubscriptionStatus(OnInvokeObserver observer) {

    }

    /**
     * Only blank input is rejected: a null or zero-length name or email calls onSignFail with
     * WRONG_CREDENTIALS and an empty message. For any other input the observer hears nothing, no
     * account is created, and the register flag has no effect.
     */
    @Override
    public void signUp(String name, String email, OnSignObserver observer, boolean register) {
        // The null checks come before length() so that a null argument short-circuits instead of
        // being dereferenced.
        if (name == null || email == null || name.length() == 0 || email.length() == 0) {
            observer.onSignFail(AuthErrorCode.WRONG_CREDENTIALS, "");
        }
    }

    @Override
    public void getDrivenRoutes(int limit, long offset, OnInvokeObserver observer) {

    }

    @Override
    public void signInWithCode(ProfileSettings settings, OnInvokeObserver observer) {

    }

    @Override
    public void createFolder(MapFolder folder, OnInvokeObserver observer) {

    }

    @Override
    public void getFolders(OnInvokeObserver observer) {

    }

    /**
     * The base URL is returned as a constant, since this implementation never contacts it.
     */
    @Override
    public String getUrl() {
        return "http://203.0.113.10:8082/api/";
    }

    @Override
    public void logOutAll(OnInvokeObserver observer) {

    }

    @Override
    public void uploadDrivenProfile(DrivenProfile profile, OnInvokeObserver observer) {

    }

    @Override
    public void getPlans(OnInvokeObserver observer) {

    }

    @Override
    public void changePassword(String email, String oldPassword, String newPassword, OnInvokeObserver observer) {

    }

    @Override
    public void sendFeedback(RouteInfo mail, String token, OnInvokeObserver observer) {

    }

    @Override
    public void getConfig(OnInvokeObserver observer) {

    }

    @Override
    public void getNotifications(OnInvokeObserver observer) {

    }

    @Override
    public void getAccountDetails(OnInvokeObserver observer) {

    }

    @Override
    public void reportCamera(MapPoint location, EventType type, CameraType cType, int count, double slope, String token, String tag, OnInvokeObserver observer) {

    }

    @Override
    public void getCameraCount(OnInvokeObserver observer) {

    }

    @Override
    public void getCorrection(long ids, OnInvokeObserver observer) {

    }

    @Override
    public void getCamerasInBounds(List bounds, MapBoundBox box, OnInvokeObserver observer) {

    }

    /**
     * No request is ever started here, so there is nothing to cancel.
     */
    @Override
    public void cancelRequest(OnInvokeObserver observer, long id) {

    }

    @Override
    public void resetData(OnInvokeObserver observer) {

    }

    @Override
    public void uploadPhoto(TorsaTia route, OnInvokeObserver observer) {

    }

    @Override
    public void sendLogs(List logs, OnInvokeObserver observer) {

    }

    @Override
    public void checkObject(MapObject object, OnInvokeObserver observer) {

    }

    @Override
    public void clearCache(OnInvokeObserver observer) {

    }

    @Override
    public void refreshSession(OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsByIds(List ids, OnInvokeObserver observer) {

    }

    /**
     * Always false here, because token keeps its empty initial value.
     */
    @Override
    public boolean isSignedIn() {
        return !token.equals("");
    }

    /**
     * Leaves token untouched and does not call the observer.
     */
    @Override
    public void logOut(OnInvokeObserver observer) {
    }

    @Override
    public void deleteAccount(OnInvokeObserver observer) {

    }

    @Override
    public void signInByProvider(ProfileSettings settings, OnInvokeObserver observer) {

    }

    /**
     * Returns the empty string rather than null.
     */
    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void uploadObject(MapObject object, OnInvokeObserver observer) {

    }

    @Override
    public void uploadFolder(MapFolder mapFolder, OnInvokeObserver observer) {

    }

    @Override
    public void signIn(String name, String password, OnInvokeObserver observer) {

    }

    @Override
    public void syncProfile(OnInvokeObserver observer) {

    }

    @Override
    public void getSettings(OnInvokeObserver observer) {

    }

    @Override
    public void sendCameraCorrections(List items, int count, double lat, double lng, double alt, int normalAlt, double speedLimit, String address, CameraCorrection.CameraCorrectionKind kind, String title, String segmentId, int act, OnInvokeObserver observer) {

    }

    @Override
    public void getCameraCorrections(OnInvokeObserver observer) {

    }

    /**
     * The context is ignored; this implementation needs no setup, so calling this or skipping it
     * changes nothing.
     */
    @Override
    public void initialize(Context context) {

    }

    @Override
    public void refreshToken(OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsPage(List types, int page, OnInvokeObserver observer) {

    }

    @Override
    public void getObjectById(long id, OnInvokeObserver observer) {

    }

    @Override
    public void deleteObject(MapObject object, OnInvokeObserver observer) {

    }

    @Override
    public void deleteObjects(List ids, OnInvokeObserver observer) {

    }

    @Override
    public void reportCameraCorrections(List correctionIds, int count, double lat, double lng, double alt, int normalAlt, double speedLimit, String address, CameraCorrection.CameraCorrectionKind kind, String title, String segmentId, int act, OnInvokeObserver observer) {

    }

    @Override
    public void addCameraCorrection(MapObject object,  String description, String address, int count, long cameraId, CameraCorrection.CameraCorrectionKind correctionKind, String title, OnInvokeObserver observer) {

    }

    @Override
    public void renameObject(long id, String name, OnInvokeObserver observer) {

    }
}
