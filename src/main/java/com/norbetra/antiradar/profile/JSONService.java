/*
 * Front for profile network operations. The constructor picks one AuthService singleton by type
 * and initialises it, and most methods then forward their arguments unchanged to that service,
 * which reports results through the observers. Two methods speak HTTP directly through OkHttp:
 * getJson sends an authorised GET and parses the reply into lastResponse, which getLastResponse
 * exposes after the success callback, and postObjectType posts a small JSON body. Both build their
 * URL from the chosen service's base address and send its token, so the selected service decides
 * where requests go and under which credentials.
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
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import torsatia.TorsaTia;

public class JSONService {
    /**
     * UTF-8 JSON content type, used for the POST body built in postObjectType.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single slot shared by all requests. It is reset to null when either HTTP helper starts and
     * is replaced only when a getJson reply parses successfully.
     */
    private JSONObject lastResponse;
    /**
     * Set once in the constructor. All the forwarding methods and both HTTP helpers depend on it.
     */
    private AuthService authService;

    JSONService(Context applicationContext, AuthServiceType type) {
        // FIREBASE maps to the no-op service, and COGNITO and OAUTH2 map to their enum singletons.
        // Because those are shared, two JSONService objects of the same type share login state. A
        // null type throws NullPointerException at the switch.
        switch (type) {
            case FIREBASE:
                authService = NoOpAuthService.INSTANCE;
                break;
            case COGNITO:
                authService = CognitoInstance.INSTANCE;
                break;
            case OAUTH2:
                authService = OauthInstance.INSTANCE;
                break;
        }

        // Runs on every construction, so the same singleton can be initialised more than once.
        // CognitoInstance.initialize does nothing.
        authService.initialize(applicationContext);
    }

    /**
     * Meaningful only after getJson's success callback. It is null before any reply, while a
     * request is in flight, after a parse failure, and after any postObjectType call.
     */
    JSONObject getLastResponse() {
        return lastResponse;
    }

    public void signInWithCode(ProfileSettings newSettings, AuthService.OnInvokeObserver observer) {
        authService.signInWithCode(newSettings, observer);
    }

    void deleteObjects(List mapObjects, AuthService.OnInvokeObserver observer) {
        authService.deleteObjects(mapObjects, observer);
    }

    void refreshSession(AuthService.OnInvokeObserver observer) {
        authService.refreshSession(observer);
    }

    public void signInByProvider(ProfileSettings newSettings, AuthService.OnInvokeObserver observer) {
        authService.signInByProvider(newSettings, observer);
    }

    void sendLogs(List mapFolders, AuthService.OnInvokeObserver observer) {
        authService.sendLogs(mapFolders, observer);
    }

    /**
     * Asks the chosen service. For CognitoInstance this is true only when its token is non-empty.
     */
    boolean isSignedIn() {
        return authService.isSignedIn();
    }

    public void getObjectsPage(List boundBoxes, int pageSizeItems, AuthService.OnInvokeObserver observer) {
        authService.getObjectsPage(boundBoxes, pageSizeItems, observer);
    }

    public void deleteFolder(long folderId, AuthService.OnInvokeObserver observer) {
        authService.deleteFolder(folderId, observer);
    }

    void getFolderByName(String folderName, AuthService.OnInvokeObserver observer) {
        authService.getFolderByName(folderName, observer);
    }

    public void reportCamera(MapPoint location, EventType eventType, CameraType cameraType, int speedLimit, double direction, String description, String imageUrl, AuthService.OnInvokeObserver observer) {
        authService.reportCamera(location, eventType, cameraType, speedLimit, direction, description, imageUrl, observer);
    }

    public void uploadPhoto(TorsaTia routeSegment, AuthService.OnInvokeObserver observer) {
        authService.uploadPhoto(routeSegment, observer);
    }

    void changePassword(String oldPassword, String newPassword, String confirmNewPassword, AuthService.OnInvokeObserver observer) {
        authService.changePassword(oldPassword, newPassword, confirmNewPassword, observer);
    }

    void addCameraCorrection(MapObject mapObject, String s, String s1, int i, long l, CameraCorrection.CameraCorrectionKind correctionKind, String s2, AuthService.OnInvokeObserver observer) {
        authService.addCameraCorrection(mapObject, s, s1, i, l, correctionKind, s2, observer);
    }

    void sendCameraCorrections(List corrections, int type, double speed, double latitude, double longitude, int type1, double confidence, String dataType, CameraCorrection.CameraCorrectionKind cameraCorrectionKind, String note, String tripId, int correctionId, AuthService.OnInvokeObserver observer) {
        authService.sendCameraCorrections(corrections, type, speed, latitude, longitude, type1, confidence, dataType, cameraCorrectionKind, note, tripId, correctionId, observer);
    }

    void reportCameraCorrections(List corrections, int type, double speed, double latitude, double longitude, int type1, double confidence, String dataType, CameraCorrection.CameraCorrectionKind cameraCorrectionKind, String note, String tripId, int correctionId, AuthService.OnInvokeObserver observer) {
        authService.reportCameraCorrections(corrections, type, speed, latitude, longitude, type1, confidence, dataType, cameraCorrectionKind, note, tripId, correctionId, observer);
    }

    /**
     * Forwards to removeObjects, the array form, rather than deleteObjects, which takes a List.
     */
    void deleteObjectsArray(MapObject[] mapObjects, AuthService.OnInvokeObserver observer) {
        authService.removeObjects(mapObjects, observer);
    }

    void saveObjects(MapObject[] mapObjects, AuthService.OnInvokeObserver observer) {
        authService.saveObjects(mapObjects, observer);
    }

    void updateObject(long objectId, String objectName, int type, AuthService.OnInvokeObserver observer) {
        authService.updateObject(objectId, objectName, type, observer);
    }

    /**
     * The email is passed as the service's username, and the flag b is forwarded unchanged.
     */
    void signUp(String email, String password, AuthService.OnSignObserver observer, boolean b) {
        authService.signUp(email, password, observer, b);
    }

    /**
     * The URL is base + path + page + mapRefresh in that order, with no separators or encoding
     * added, so callers must supply them. For example, path "objects?", page "p=1" and mapRefresh
     * "&r=2" give base + "objects?p=1&r=2". The Authorization header carries the raw token with no
     * scheme prefix.
     */
    void getJson(String path, String mapRefresh, String page, final AuthService.OnInvokeObserver listener) {
        Request request = new Request.Builder()
                .url(authService.getUrl() + path + page + mapRefresh)
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", authService.getToken())
                .get().build();

        // Cleared before sending so that getLastResponse does not hand back an earlier reply while
        // this call is pending.
        lastResponse = null;
        // A new OkHttpClient is created per call. enqueue runs the request asynchronously, and
        // both callbacks fire on an OkHttp worker thread, so listeners must move any UI work back
        // to the main thread themselves.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            // Network failure. The IOException is dropped, and the listener gets UNKNOWN with an
            // empty message.
            @Override public void onFailure(Request request, IOException e) {
                listener.onInvokeFail(AuthService.AuthErrorCode.UNKNOWN, "");
            }

            // Every HTTP status reaches this method, including error codes. Success depends only
            // on whether the body parses as a JSON object.
            @Override public void onResponse(Response response) throws IOException {
                // Prevents a second callback: if onInvokeSuccess itself throws, the generic catch
                // sees delivered as true and does not also report a failure.
                boolean delivered = false;
                try {
                    // string() reads the whole body into memory and closes it, so the body can be
                    // read only once.
                    String responseString = response.body().string();
                    lastResponse = new JSONObject(responseString);
                    delivered = true;
                    listener.onInvokeSuccess();
                } catch (JSONException e) {
                    listener.onInvokeFail(AuthService.AuthErrorCode.UNKNOWN, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!delivered) listener.onInvokeFail(AuthService.AuthErrorCode.UNKNOWN, "");
                }
            }
        });
    }

    /**
     * Posts {"id": id, "typeId": oldType} to base + path, so the value named oldType travels as
     * typeId. With org.json, put with a null value removes the key, so a null id or oldType leaves
     * that field out of the body.
     */
    void postObjectType(String path, String id, String oldType, AuthService.OnUploadObserver listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("typeId", oldType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is built even if a put above failed, in which case it holds whatever keys were
        // added before the exception.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, data.toString());
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(authService.getUrl() + path)
                .addHeader("Accept", "application/json")
                .addHeader("authorization", authService.getToken())
                .post(body).build();

        // Clears the shared lastResponse even though this POST never fills it. A later
        // getLastResponse returns null until another getJson succeeds.
        lastResponse = null;
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                listener.onUploadFail();
            }

            // Any response, including 4xx or 5xx, is reported as success. The body is not read.
            @Override public void onResponse(Response response) throws IOException {
                listener.onUploadSuccess();
            }
        });
    }

    void uploadFolder(MapFolder mapFolder, AuthService.OnInvokeObserver observer) {
        authService.uploadFolder(mapFolder, observer);
    }

    void signIn(String login, String password, AuthService.OnInvokeObserver uiListener) {
        authService.signIn(login, password, uiListener);
    }

    void checkObject(MapObject checkedMapObject, AuthService.OnInvokeObserver observer) {
        authService.checkObject(checkedMapObject, observer);
    }

    void uploadDrivenProfile(DrivenProfile dp, AuthService.OnInvokeObserver oauthListener) {
        authService.uploadDrivenProfile(dp, oauthListener);
    }

    void syncProfile(AuthService.OnInvokeObserver observer) {
        authService.syncProfile(observer);
    }

    void createFolder(MapFolder mapFolder, AuthService.OnInvokeObserver observer) {
        authService.createFolder(mapFolder, observer);
    }

    void uploadObject(MapObject m, AuthService.OnInvokeObserver observer) {
        authService.uploadObject(m, observer);
    }

    void deleteObject(MapObject mapObject, AuthService.OnInvokeObserver observer) {
        authService.deleteObject(mapObject, observer);
    }

    void getStatistics(AuthService.OnInvokeObserver observer) {
        authService.getStatistics(observer);
    }

    void getSettings(AuthService.OnInvokeObserver observer) {
        authService.getSettings(observer);
    }

    void getSubscriptionStatus(AuthService.OnInvokeObserver observer) {
        authService.getSubscriptionStatus(observer);
    }

    void addObject(MapObject m, AuthService.OnInvokeObserver observer) {
        authService.addObject(m, observer);
    }

    void getFolders(AuthService.OnInvokeObserver uiListener) {
        authService.getFolders(uiListener);
    }

    void searchObjects(String searchString, AuthService.OnInvokeObserver observer) {
        authService.searchObjects(searchString, observer);
    }

    void getCameraCorrections(AuthService.OnInvokeObserver observer) {
        authService.getCameraCorrections(observer);
    }

    /**
     * Passes a null observer, so the caller gets no result back from the cancellation.
     */
    public void cancelRequest (long correctionId) {
        authService.cancelRequest(null, correctionId);
    }

    void updateFolder(long folderId, String newName, List objects, AuthService.OnInvokeObserver listener) {
        authService.updateFolder(folderId, newName, objects, listener);
    }

    void renameFolder(MapFolder mapFolder, AuthService.OnInvokeObserver observer) {
        authService.renameFolder(mapFolder, observer);
    }

    public void refreshToken(AuthService.OnInvokeObserver responseListener) {
        authService.refreshToken(responseListener);
    }

    void getDrivenRoutes(int pageSizeItems, long offset, AuthService.OnInvokeObserver observer) {
        authService.getDrivenRoutes(pageSizeItems, offset, observer);
    }

    void verifyCode(String code, long id, AuthService.OnInvokeObserver observer) {
        authService.verifyCode(code, id, observer);
    }

    void getObjectById(long id, AuthService.OnInvokeObserver observer) {
        authService.getObjectById(id, observer);
    }

    void getUserInfo(AuthService.OnInvokeObserver observer) {
        authService.getUserInfo(observer);
    }

    void getAccountDetails(AuthService.OnInvokeObserver observer) {
        authService.getAccountDetails(observer);
    }

    void clearCache(AuthService.OnInvokeObserver observer) {
        authService.clearCache(observer);
    }

    void getCorrection(long objectId, AuthService.OnInvokeObserver observer) {
        authService.getCorrection(objectId, observer);
    }

    void getCameraCount(AuthService.OnInvokeObserver observer) {
        authService.getCameraCount(observer);
    }

    public void fetchObjectsPage(List corrections, int pageSize, AuthService.OnInvokeObserver observer) {
        authService.getObjectsPageAt(corrections, pageSize, observer);
    }

    public void updateObjects(MapObject[] updatableMapObjects, AuthService.OnInvokeObserver observer) {
        authService.updateObjects(updatableMapObjects, observer);
    }

    void getCarProfiles(AuthService.OnInvokeObserver observer) {
        authService.getCarProfiles(observer);
    }

    void getProfileInfo(AuthService.OnInvokeObserver observer) {
        authService.deleteAccount(observer);

    }

    void getNotifications(AuthService.OnInvokeObserver observer) {
        authService.getNotifications(observer);
    }

    void resetData(AuthService.OnInvokeObserver observer) {
        authService.resetData(observer);
    }

    void renameObject(long objectId, String name, AuthService.OnInvokeObserver observer) {
        authService.renameObject(objectId, name, observer);
    }

    public void logOutAll(AuthService.OnInvokeObserver uiListener) {
        authService.logOutAll(uiListener);
    }

    void getConfig(AuthService.OnInvokeObserver uiListener) {
        authService.getConfig(uiListener);
    }

    void getPlans(AuthService.OnInvokeObserver uiListener) {
        authService.getPlans(uiListener);
    }

    void logOut(AuthService.OnInvokeObserver uiListener) {
        authService.logOut(uiListener);
    }

    public void sendFeedback(RouteInfo routeInfo, String text, AuthService.OnInvokeObserver observer) {
        authService.sendFeedback(routeInfo, text, observer);
    }

    public void getObjectsByIds(List objectsIds, AuthService.OnInvokeObserver observer) {
        authService.getObjectsByIds(objectsIds, observer);
    }

    public void getObjectsInBounds(List folderIds, int count, MapBoundBox boundBox, AuthService.OnInvokeObserver observer) {
        authService.getObjectsInBounds(folderIds, count, boundBox, observer);
    }

    public void getCamerasInBounds(List folderIds, MapBoundBox mapBoundBox, AuthService.OnInvokeObserver observer) {
        authService.getCamerasInBounds(folderIds, mapBoundBox, observer);
    }

    public enum AuthServiceType {
        FIREBASE,
        COGNITO,
        OAUTH2
    }
}
