/*
 * Implements the AuthService contract as one enum constant, so the credentials, session token and
 * sign-up observer below are process-wide state shared by every caller. Only sign-up does work: it
 * checks the credentials, stores them with the observer, then starts a background task. Token
 * queries read the token field, which starts empty, so the instance reports itself as signed out.
 * Each method that takes an OnInvokeObserver returns at once and never calls that observer back.
 */
package com.norbetra.antiradar.profile;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.profile.externalTypes.CameraType;
import com.norbetra.antiradar.profile.externalTypes.EventType;

import java.io.IOException;
import java.util.List;

import torsatia.TorsaTia;

/**
 * The JVM creates INSTANCE once, so JSONService built with COGNITO and any other holder of this
 * constant see the same fields.
 */
public enum CognitoInstance implements AuthService {
    INSTANCE;
    private String userPoolId = "YOUR_USER_POOL_ID";
    private String clientId = "YOUR_CLIENT_ID";
    private String clientSecret = "YOUR_CLIENT_SECRET";
    /**
     * username and password are filled only by signUp. token starts as a non-null empty string,
     * which isSignedIn reads as signed out.
     */
    private String password, username, region = "us-east-1", token= "";
    private String lastError = "";
    /**
     * Observer from the most recent signUp call. A later signUp replaces it, so only one pending
     * sign-up is tracked at a time.
     */
    private OnSignObserver signObserver;

    @Override
    public void addCameraCorrection(MapObject mapObject, String s, String s1, int i, long l, CameraCorrection.CameraCorrectionKind correctionKind, String s2, OnInvokeObserver observer) {
    }

    /**
     * Returns without contacting any service and without calling signInObserver, so the token and
     * sign-in state stay as they were.
     */
    @Override
    public void signIn(String username, String password, OnInvokeObserver signInObserver) {

    }

    /**
     * Checks the input, records it on the singleton, then starts background work. Any result would
     * go to the stored signObserver, not to a return value.
     */
    @Override
    public void signUp(String username, String password, OnSignObserver signObserver, boolean b) {
        // A null or zero-length username or password fails at once with WRONG_CREDENTIALS and an
        // empty message. If signObserver is null the failure is silent. A username of only spaces
        // passes this check because trimming comes later; for example "  " has length 2 and is
        // stored as "".
        if(username == null || password == null || username.length() == 0 || password.length() == 0) {
            if(signObserver != null) signObserver.onSignFail(AuthErrorCode.WRONG_CREDENTIALS, "");
            return;
        }
        // Stored before the task starts so the background step can reach it. Each call overwrites
        // these fields, so overlapping sign-ups share the last values given.
        this.signObserver = signObserver;
        this.username = username.trim();
        this.password = password;
        // A fresh task is built on each call because an AsyncTask instance may be executed only
        // once. execute returns immediately, and signUp does not wait for the task to finish.
        new DownloadXML().execute();
    }

    @Override
    public void initialize(Context applicationContext) {

    }

    @Override
    public void cancelRequest(OnInvokeObserver observer, long correctionId) {

    }

    /**
     * Returns the raw token, which is empty until something assigns it. JSONService sends this
     * value unchanged as the Authorization header.
     */
    @Override
    public String getToken() {
        return token;
    }

    /**
     * Signed in means the token is non-empty. The call on token is safe here only because the
     * field is initialised to "" rather than null.
     */
    @Override
    public boolean isSignedIn() {
        return !token.equals("");
    }

    /**
     * Base address that JSONService puts in front of every request path. It ends with a slash, and
     * the helpers concatenate paths directly after it.
     */
    @Override
    public String getUrl() {
        return "https://app.service.example/webservices-0.0.2-SNAPSHOT/";
    }

    @Override
    public void logOut(OnInvokeObserver observer) {

    }

    @Override
    public void getDrivenRoutes(int count, long offset, OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsInBounds(List routes, int count,
                                   MapBoundBox boundBox, OnInvokeObserver observer) {

    }

    @Override
    public void sendCameraCorrections(List corrections, int type, double speed, double latitude, double longitude, int type1, double confidence, String dataType, CameraCorrection.CameraCorrectionKind cameraCorrectionKind, String note, String tripId, int correctionId, OnInvokeObserver observer) {

    }

    @Override
    public void refreshSession(OnInvokeObserver observer) {

    }

    @Override
    public void signInByProvider(ProfileSettings newSettings, OnInvokeObserver observer) {

    }

    @Override
    public void getCameraCorrections(OnInvokeObserver observer) {

    }

    @Override
    public void reportCameraCorrections(List corrections, int type, double speed, double latitude, double longitude, int type1, double confidence, String dataType, CameraCorrection.CameraCorrectionKind cameraCorrectionKind, String note, String tripId, int correctionId, OnInvokeObserver observer) {

    }

    @Override
    public void getCorrection(long id, OnInvokeObserver observer) {

    }

    @Override
    public void logOutAll(OnInvokeObserver observer) {

    }

    @Override
    public void signInWithCode(ProfileSettings newSettings, OnInvokeObserver observer) {

    }

    @Override
    public void getSubscriptionStatus(OnInvokeObserver observer) {

    }

    @Override
    public void getAccountDetails(OnInvokeObserver observer) {

    }

    @Override
    public void searchObjects(String query, OnInvokeObserver observer) {

    }

    @Override
    public void deleteObjects(List mapObjects, OnInvokeObserver observer) {

    }

    @Override
    public void getUserInfo(OnInvokeObserver observer) {

    }

    @Override
    public void sendLogs(List folders, OnInvokeObserver observer) {

    }

    @Override
    public void getCarProfiles(OnInvokeObserver observer) {

    }

    @Override
    public void getSettings(OnInvokeObserver observer) {

    }

    @Override
    public void updateObjects(MapObject[] mapObjects, OnInvokeObserver observer) {

    }

    @Override
    public void renameObject(long objectId, String objectName, OnInvokeObserver observer) {

    }

    @Override
    public void updateObject(long objectId, String objectName, int type, OnInvokeObserver observer) {

    }

    @Override
    public void getFolderByName(String folderName, OnInvokeObserver observer) {

    }

    @Override
    public void getNotifications(OnInvokeObserver observer) {

    }

    @Override
    public void deleteFolder(long folderId, OnInvokeObserver observer) {

    }

    @Override
    public void getStatistics(OnInvokeObserver observer) {

    }

    @Override
    public void reportCamera(MapPoint location, EventType eventType, CameraType cameraType, int speedLimit, double direction, String description, String imageUrl, OnInvokeObserver observer) {

    }

    @Override
    public void deleteObject(MapObject mapObject, OnInvokeObserver observer) {

    }

    @Override
    public void getObjectById(long objectId, OnInvokeObserver observer) {

    }

    @Override
    public void refreshToken(OnInvokeObserver observer) {

    }

    @Override
    public void changePassword(String oldPassword, String newPassword, String confirmNewPassword, OnInvokeObserver observer) {

    }

    @Override
    public void clearCache(OnInvokeObserver observer) {

    }

    @Override
    public void removeObjects(MapObject[] mapObjects, OnInvokeObserver observer) {

    }

    @Override
    public void getConfig(OnInvokeObserver observer) {

    }

    @Override
    public void verifyCode(String verificationCode, long userId, OnInvokeObserver observer) {

    }

    @Override
    public void getFolders(OnInvokeObserver observer) {

    }

    @Override
    public void getPlans(OnInvokeObserver observer) {

    }

    @Override
    public void getCameraCount(OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsByIds(List objectIds, OnInvokeObserver observer) {

    }

    @Override
    public void syncProfile(OnInvokeObserver observer) {

    }

    @Override
    public void uploadObject(MapObject mapObject, OnInvokeObserver observer) {

    }

    @Override
    public void addObject(MapObject mapObject, OnInvokeObserver observer) {

    }

    @Override
    public void resetData(OnInvokeObserver observer) {

    }

    @Override
    public void uploadPhoto(TorsaTia routeSegment, OnInvokeObserver observer) {

    }

    @Override
    public void sendFeedback(RouteInfo routeInfo, String text, OnInvokeObserver observer) {

    }

    @Override
    public void renameFolder(MapFolder folder, OnInvokeObserver observer) {

    }

    @Override
    public void updateFolder(long folderId, String newName, List objects, OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsPage(List boundBoxes, int pageSize, OnInvokeObserver observer) {

    }

    @Override
    public void getCamerasInBounds(List locations, MapBoundBox boundBox, OnInvokeObserver observer) {

    }

    @Override
    public void uploadDrivenProfile(DrivenProfile profile, OnInvokeObserver observer) {

    }

    @Override
    public void getObjectsPageAt(List corrections, int page, OnInvokeObserver observer) {

    }

    @Override
    public void checkObject(MapObject checkedMapObject, OnInvokeObserver observer) {

    }

    @Override
    public void createFolder(MapFolder folder, OnInvokeObserver observer) {

    }

    @Override
    public void uploadFolder(MapFolder folder, OnInvokeObserver observer) {

    }

    @Override
    public void deleteAccount(OnInvokeObserver observer) {


    }

    @Override
    public void saveObjects(MapObject[] mapObjects, OnInvokeObserver observer) {

    }

    /**
     * AccountManager callback: getResult blocks until the account request completes. The returned
     * bundle is read and then discarded. Cancellation, I/O and authenticator exceptions are caught
     * and ignored, so no observer hears about a failure from here.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
            } catch (OperationCanceledException | IOException | AuthenticatorException ignored) {
            }
        }
    }

    /**
     * Background task started by signUp. doInBackground runs on a worker thread and returns null.
     * No onPostExecute is overridden, so the task does not call signObserver.
     */
    private class DownloadXML extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
