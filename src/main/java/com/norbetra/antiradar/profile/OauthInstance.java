/*
 * Singleton AuthService that turns each call into one asynchronous OkHttp request: a NetworkHelper
 * builder makes the Request, usually with the access token read from AppPreferences at call time,
 * and a fresh client from createHttpClient enqueues it. Replies arrive on OkHttp's dispatcher
 * threads; ResponseOnlyCallback passes any status to NetworkHelper.handleInvokeResponse, while
 * inline callbacks turn a 200 body into JSON, a Long id or a file and apply it through
 * NetworkHelper before reporting success. cancelRequest keeps the session alive, using the shared
 * failCount, lastCheckTime and checking fields to throttle token refreshes and fresh logins, whose
 * replies handleSignResponse writes back to AppPreferences.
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
import com.norbetra.antiradar.util.AppPreferences;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import torsatia.TorsaTia;
import app.threads.BackgroundExecutor;

public enum  OauthInstance implements AuthService {

    /**
     * The only instance; the session-check fields near the end live on it, so every caller of
     * cancelRequest shares one throttle, one failure count and one in-flight flag.
     */
    INSTANCE;
    @Override
    public String getUrl() {
        // Read from AppPreferences on each call rather than cached, so a changed setting is seen
        // by the next caller.
        return AppPreferences.getDeliveryUrl();
    }

    @Override
    public String getToken() {
        // Returns the access token AppPreferences holds at this moment, the same value the request
        // builders below read.
        return AppPreferences.getAccessToken();
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public boolean isSignedIn() {
        return AppPreferences.isSignedIn();
    }

    @Override
    public void uploadObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // The token is read as the request is built, so a renewal by cancelRequest after this line
        // does not reach this request; the reply goes to ResponseOnlyCallback and nothing from its
        // body is kept here.
        client.newCall(NetworkHelper.buildUpdateCollectionObjectRequest(AppPreferences.getAccessToken(), object)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void uploadPhoto(TorsaTia segment, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // The segment is handed to the builder as is; as with uploadObject, only the observer
        // learns how the reply went.
        client.newCall(NetworkHelper.buildPaymentRequest(AppPreferences.getAccessToken(), segment)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void refreshToken(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Unlike the private overload below, this one sends the buildGetRadarProfilesRequest
        // request and writes no tokens itself; Java picks overloads by argument type, so
        // cancelRequest, passing an OnSignObserver, reaches the private refreshToken that posts
        // the refresh token.
        client.newCall(NetworkHelper.buildGetRadarProfilesRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // The body is read and parsed here, on the callback thread, so a reply
                        // that is not a JSON array throws inside the try and reaches the observer
                        // as UNKNOWN.
                        final JSONArray array = new JSONArray(response.body().string());
                        // parseRadarProfiles and the success call run later on BackgroundExecutor,
                        // outside this try, so the catch only covers reading and parsing, and the
                        // observer hears nothing until the posted task has run.
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.parseRadarProfiles(array);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getPlans(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetGeneralSettingsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Same shape as the public refreshToken: the JSON object is parsed on the
                        // callback thread, then applySettingsFromJson and notifyInvokeSuccess run
                        // on BackgroundExecutor in that order.
                        final JSONObject json = new JSONObject(response.body().string());
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.applySettingsFromJson(json);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void uploadFolder(MapFolder folder, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // This builder takes the folder before the token, the reverse of most builders here, so
        // keep that order when editing the call.
        client.newCall(NetworkHelper.buildAddFolderRequest(folder, AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void signIn(String email, String password, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Email, password and the current access token all go into the request; the reply is
        // judged only by handleInvokeResponse, and unlike signUp nothing from it is written to the
        // stored tokens.
        client.newCall(NetworkHelper.buildRenameFolderRequest(email, password, AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void changePassword(String email, String password, String newPassword, final OnInvokeObserver observer) {
        // Only email and password are tested; newPassword is passed on as given. A failed test
        // reports NETWORK_ERROR with an empty message and sends nothing.
        if (NetworkHelper.anyNullOrEmpty(email, password)) {
            NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, "");
            return;
        }
        OkHttpClient client = createHttpClient();
        // No access token is attached to this request, only the three strings.
        client.newCall(NetworkHelper.buildRegistrationRequest(email, password, newPassword)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void logOut(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetTracksRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Applied on the callback thread before success is reported, so the
                        // observer sees the applied state; getCarProfiles feeds the same
                        // applyUserObjects from a different request.
                        NetworkHelper.applyUserObjects(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void logOutAll(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetSettingsObjectsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // A 200 body that is a JSON object rather than an array throws in the
                        // JSONArray constructor and is reported as UNKNOWN, with nothing applied.
                        NetworkHelper.applyUserFinesAndBlockedHazards(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * With softAuth false and a stored expiry, access token and refresh token all present, no
     * login is sent and the session check in cancelRequest decides the outcome. Otherwise email
     * and password are posted and the reply, whatever its HTTP status, is parsed by
     * handleSignResponse. cancelRequest itself calls this with softAuth true, which skips the
     * first branch and so cannot loop back into cancelRequest.
     */
    @Override
    public void signUp(String email, String password, final OnSignObserver observer, boolean softAuth) {
        // a still valid session only needs the expiry check
        if (!softAuth && AppPreferences.getTtla() > 0L && AppPreferences.getAccessToken().length() > 0 && AppPreferences.getRefreshToken().length() > 0) {
            // invokeTime is now, so cancelRequest's throttle and expiry window are judged against
            // the present; since it only ever reports success, the result is read from the stored
            // token below.
            cancelRequest(new OnInvokeObserver() {
                @Override
                public void onInvokeSuccess() {
                    // The check clears the credentials when the server refuses them.
                    if (AppPreferences.getAccessToken().length() == 0) {
                        NetworkHelper.notifySignCredentialsFailed(observer);
                    } else {
                        // Any other result of the check counts as signed in, including a throttled
                        // skip, a check already in flight or a failed refresh that left the token
                        // in place.
                        observer.onSignSuccess();
                    }
                }

                // cancelRequest never calls onInvokeFail, so nothing needs handling here.
                @Override
                public void onInvokeFail(AuthErrorCode errorCode, String errorMessage) {

                }
            }, System.currentTimeMillis());
            return;
        }

        // Reached when softAuth is set or the stored session is incomplete; a null or empty email
        // or password fails with the message "wrong credentials" and no request.
        if (NetworkHelper.anyNullOrEmpty(email, password)) {
            NetworkHelper.notifySignFailure(observer, "wrong credentials");
            return;
        }

        OkHttpClient client = createHttpClient();
        // The login request is built from email and password alone, without the stored access
        // token.
        client.newCall(NetworkHelper.buildLoginRequest(email, password)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifySignFailure(observer, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The HTTP status is not checked; handleSignResponse decides from the JSON fields,
                // so a non-JSON error body ends as a sign failure from its catch.
                handleSignResponse(response.body().string(), observer);
            }
        });
    }

    @Override
    public void uploadDrivenProfile(DrivenProfile profile, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // The profile is passed whole to the builder with the token; nothing from the reply is
        // kept.
        client.newCall(NetworkHelper.buildUpdateRadarProfileRequest(AppPreferences.getAccessToken(), profile)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void signInByProvider(final ProfileSettings settings, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetOnlineStateRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // The caller's settings object is filled by applyUserConfig from a 200
                        // JSON object before success is reported; a body that is not an object
                        // throws first and leaves settings untouched.
                        NetworkHelper.applyUserConfig(new JSONObject(response.body().string()), settings);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());

                }
            }
        });
    }

    @Override
    public void signInWithCode(final ProfileSettings settings, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Unlike signInByProvider, this builder gets no access token; the reply is handled the
        // same way, filling settings through applyUserConfig.
        client.newCall(NetworkHelper.buildGetStateRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.applyUserConfig(new JSONObject(response.body().string()), settings);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void syncProfile(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // The token is the only input from this side; the observer is the only result channel.
        client.newCall(NetworkHelper.buildUpdateGeneralSettingsRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void refreshSession(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetCamerasObjectsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // applyUserSpeedCameras runs on the callback thread before success, not on
                        // BackgroundExecutor as in getPlans, so this OkHttp thread is held until
                        // it returns.
                        NetworkHelper.applyUserSpeedCameras(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getSubscriptionStatus(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Like getSettings and getFolders below, only the token goes in and only
        // handleInvokeResponse sees the reply.
        client.newCall(NetworkHelper.buildUpdateNavigationSettingsRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getSettings(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateSettingsObjectsRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getFolders(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateFoldersRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getFolderByName(String folderName, OnInvokeObserver observer) {
        // A null or empty name fails at once with NETWORK_ERROR and an empty message, before a
        // client is made.
        if (NetworkHelper.isNullOrEmpty(folderName)) {
            NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, "");
            return;
        }
        OkHttpClient client = createHttpClient();
        // Only the name reaches this builder; no access token is attached.
        client.newCall(NetworkHelper.buildResetPasswordRequest(folderName)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void createFolder(MapFolder folder, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Folder first, token second, as in uploadFolder and renameFolder.
        client.newCall(NetworkHelper.buildUpdateFolderRequest(folder, AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }


    @Override
    public void deleteFolder(long folderId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Only the id and the token go into the request; the reply body is not kept.
        client.newCall(NetworkHelper.buildDeleteCameraObjectRequest(AppPreferences.getAccessToken(), folderId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void addObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildAddCameraObjectRequest(AppPreferences.getAccessToken(), object)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void updateObject(long objectId, String folderId, int lng, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // objectId, folderId and the int lng are forwarded unchanged after the token.
        client.newCall(NetworkHelper.buildReviewRequest(AppPreferences.getAccessToken(), objectId, folderId, lng)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void resetData(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetNavigationSettingsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Parsed here so a malformed object is caught; applyNavigationSettings and
                        // the success call then run on BackgroundExecutor, outside this try.
                        final JSONObject json = new JSONObject(response.body().string());
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.applyNavigationSettings(json);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getDrivenRoutes(int offset, long start, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // offset and start are forwarded unchanged; no paging state is kept here, so the caller
        // supplies the next values.
        client.newCall(NetworkHelper.buildDeleteCollectionObjectRequest(AppPreferences.getAccessToken(), offset, start)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getUserInfo(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildAddRadarProfilesRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void verifyCode(String transactionId, long profileId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // transactionId and profileId are forwarded unchanged after the token.
        client.newCall(NetworkHelper.buildSettingsVersionRequest(AppPreferences.getAccessToken(), transactionId, profileId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getCarProfiles(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetBookmarksRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Same applier as logOut, fed from a different request; it runs on the
                        // callback thread before success.
                        NetworkHelper.applyUserObjects(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getConfig(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetFoldersRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // applyFolders receives the whole 200 JSON array before success; a body
                        // that is not an array is reported as UNKNOWN and nothing is applied.
                        NetworkHelper.applyFolders(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void sendFeedback(final RouteInfo userState, String value, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Only value goes into the request; userState is used after a 200 reply, when
        // applyUserStatistics fills it from the JSON object.
        client.newCall(NetworkHelper.buildUpdateLocaleRequest(AppPreferences.getAccessToken(), value)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.applyUserStatistics(new JSONObject(response.body().string()), userState);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectsPage(List corrections, int page, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Only page goes into this request; no access token is attached.
        client.newCall(NetworkHelper.buildLikeObjectRequest(page)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // With a null list the body is never read, so any 200 reply is success;
                        // with a list, a body of "17" adds 17L, and a body Long.valueOf cannot
                        // parse, even "17" followed by a newline, ends as UNKNOWN without success.
                        if (corrections != null) {
                            corrections.add(Long.valueOf(response.body().string()));
                        }
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectById(long objectId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // objectId and the token are the only inputs; the reply is left to handleInvokeResponse.
        client.newCall(NetworkHelper.buildDeletePictureRequest(AppPreferences.getAccessToken(), objectId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void deleteObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        Request request = NetworkHelper.buildAddCollectionObjectRequest(AppPreferences.getAccessToken(), object);
        // The builder can return null; that is reported as OUT_OF_MEMORY with no request sent. The
        // inline callback below behaves as ResponseOnlyCallback does.
        if (request == null) {
            NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.OUT_OF_MEMORY, "out of memory");
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }


    @Override
    public void renameObject(long objectId, final String name, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetPictureRequest(AppPreferences.getAccessToken(), objectId, name)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // On 200 the body is handed unread to saveResponseBodyToFile under name
                        // instead of being read as a string; an exception from it reaches the
                        // catch as UNKNOWN, and success is reported only after it returns.
                        NetworkHelper.saveResponseBodyToFile(response.body(), name);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void renameFolder(MapFolder folder, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Folder before token, as in uploadFolder.
        client.newCall(NetworkHelper.buildDeleteFolderRequest(folder, AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void updateFolder(long folderId, String value, List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUploadPictureRequest(AppPreferences.getAccessToken(), folderId, value)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Same id rules as getObjectsPage: a null list skips reading the body, and
                        // a non-numeric body ends as UNKNOWN.
                        if (corrections != null) {
                            corrections.add(Long.valueOf(response.body().string()));
                        }
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void deleteObjects(List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetPicturesRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // The caller's list comes first and the array second;
                        // parseCameraCorrections in getObjectsByIds takes them the other way
                        // round.
                        NetworkHelper.parseUploadedPictures(corrections, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectsInBounds(List corrections, int radius, MapBoundBox array, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // radius and the box go to a builder that gets no access token.
        client.newCall(NetworkHelper.buildGetBoundingBoxesRequest(radius, array)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // parseBoundBoxes fills corrections, passed as given, from a 200 JSON
                        // array before success is reported.
                        NetworkHelper.parseBoundBoxes(corrections, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getCamerasInBounds(List collector, MapBoundBox bounds, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Only the bounds go into this request; no token is attached.
        client.newCall(NetworkHelper.buildGetObjectsRequest(bounds)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // collector is filled by parseObjects before success, so it is complete
                        // when the observer is told.
                        NetworkHelper.parseObjects(collector, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void searchObjects(String value, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // value and the token are forwarded; the reply is not kept.
        client.newCall(NetworkHelper.buildChangePasswordRequest(AppPreferences.getAccessToken(), value)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void sendCameraCorrections(List id, int folderId, double correctedLatitude, double correctedLongitude, double accuracy, int speedLimit, double heading, String imageFileName, CameraCorrection.CameraCorrectionKind flags, String category, String comment, int cameraId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Every argument except id and observer goes into the request; id serves only as the
        // optional sink for the numeric id in a 200 body.
        client.newCall(NetworkHelper.buildEditCorrectionRequest(AppPreferences.getAccessToken(), folderId, correctedLatitude, correctedLongitude, accuracy, speedLimit, heading, imageFileName, flags, category, comment, cameraId)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // A null id list means the body is not read and any 200 reply counts as
                        // success.
                        if (id != null) {
                            id.add(Long.valueOf(response.body().string()));
                        }
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectsPageAt(List corrections, int round, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Mirrors getObjectsPage with round in place of page, again without an access token.
        client.newCall(NetworkHelper.buildDislikeObjectRequest(round)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        if (corrections != null) {
                            corrections.add(Long.valueOf(response.body().string()));
                        }
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getCameraCorrections(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateRadarProfilesRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void deleteAccount(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildDeleteAccountRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void reportCameraCorrections(List id, int folderId, double correctedLatitude, double correctedLongitude, double accuracy, int speedLimit, double heading, String imageFileName, CameraCorrection.CameraCorrectionKind flags, String category, String comment, int cameraId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Same arguments and reply handling as sendCameraCorrections, but this builder gets no
        // access token.
        client.newCall(NetworkHelper.buildReviewCorrectionRequest(folderId, correctedLatitude, correctedLongitude, accuracy, speedLimit, heading, imageFileName, flags, category, comment, cameraId)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        if (id != null) {
                            id.add(Long.valueOf(response.body().string()));
                        }
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void addCameraCorrection(MapObject object, String flags, String category, int comment, long costs, CameraCorrection.CameraCorrectionKind cameraId, String imageFileName, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Arguments are forwarded in declaration order, with comment as an int, costs as a long
        // and cameraId as the correction kind; nothing from the reply is kept.
        client.newCall(NetworkHelper.buildCorrectionPostRequest(AppPreferences.getAccessToken(), object, flags, category, comment, costs, cameraId, imageFileName)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void sendLogs(List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetVersionsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // parseSettingsVersions gets the caller's list and the 200 JSON array
                        // before success is reported.
                        NetworkHelper.parseSettingsVersions(corrections, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectsByIds(List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetReviewCorrectionsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Argument order here is array first, list second.
                        NetworkHelper.parseCameraCorrections(new JSONArray(response.body().string()), corrections);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void checkObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateCameraObjectRequest(AppPreferences.getAccessToken(), object)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void updateObjects(MapObject[] collection, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Only the collection goes into this request; no token is attached, as with saveObjects.
        client.newCall(NetworkHelper.buildReviewCorrectionsBasicRequest(collection)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void saveObjects(MapObject[] collection, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildVoteObjectsRequest(collection)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void removeObjects(MapObject[] collection, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // Unlike updateObjects and saveObjects, this builder also receives the access token.
        client.newCall(NetworkHelper.buildReviewCorrectionsRequest(AppPreferences.getAccessToken(), collection)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void clearCache(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateCamerasRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void reportCamera(MapPoint position, EventType event, CameraType cameraType, int category, double bearing, String comment, String dateTime, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // dateTime and the other values are passed through as given; no formatting or checking
        // happens here.
        client.newCall(NetworkHelper.buildAddLiveObjectRequest(AppPreferences.getAccessToken(), position, event, cameraType, category, bearing, comment, dateTime)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getNotifications(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetSpeedometerSettingsRequest(AppPreferences.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        // Parsed on the callback thread; applySpeedometerSettings and the success
                        // call run later on BackgroundExecutor, outside the try.
                        final JSONObject json = new JSONObject(response.body().string());
                        BackgroundExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.applySpeedometerSettings(json);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Counts sign-in or refresh attempts that failed since the last success or rejection; once it
     * exceeds 10, cancelRequest stretches both its retry spacing and its early-refresh window from
     * one minute to five. Like the two fields below it is plain instance state shared by every
     * caller of the singleton.
     */
    private long failCount = 0;

    /**
     * invokeTime of the last check that got past the throttle; 0 means none yet and lets the first
     * check through. It is only set when ed is positive or failCount is non-zero.
     */
    private long lastCheckTime = 0;

    /**
     * True from the moment cancelRequest starts a login or refresh until one of that request's
     * callbacks runs; each callback clears it, and while it is set further calls return success at
     * once without waiting.
     */
    private boolean checking = false;

    /**
     * Keeps the session usable without ever failing its caller: each path here, including every
     * callback of the request it may start, ends in onInvokeSuccess when observer is non-null, so
     * callers read the outcome from AppPreferences. A stored expiry of 0 leads to a full login
     * with the stored app username and password; any other value except -1 leads to a token
     * refresh once invokeTime falls within the window before that expiry. invokeTime must be in
     * the units of the stored expiry; signUp passes System.currentTimeMillis().
     */
    @Override
    public void cancelRequest(final OnInvokeObserver observer, long invokeTime) {
        // A second call while a check is in flight does not wait for it; it reports success at
        // once, before the expiry is even read.
        if (checking) {
            if (observer != null) observer.onInvokeSuccess();
            return;
        }
        long ed = AppPreferences.getTtla();
        // -1 turns the check off entirely: no throttling, no request, immediate success.
        if (ed == -1) {
            if (observer != null) observer.onInvokeSuccess();
            return;
        }
        // One minute in milliseconds; the factor (failCount > 10 ? 5 : 1), used twice below, makes
        // it five minutes after more than ten failures in a row. delta is an int, but 300,000 is
        // well inside its range and the sums below widen to long.
        int delta = 60 * 1000;
        if (ed > 0 || failCount != 0) {
            // Throttle: with lastCheckTime 1,000,000 and failCount 3 the window is 60,000, so a
            // call at 1,050,000 returns early and one at 1,060,000 goes on; with failCount 11 the
            // window is 300,000. When ed is 0 and failCount is 0 this whole block is skipped, so a
            // first login is never held back.
            if (lastCheckTime != 0 && lastCheckTime + delta * (failCount > 10 ? 5 : 1) > invokeTime) {
                if (observer != null) observer.onInvokeSuccess();
                return;
            }
            // Stamped before any request starts, so the spacing runs from the start of a check,
            // not its end, and a check then skipped by the window test below still counts.
            lastCheckTime = invokeTime;
        }

        if (ed == 0) {
            //  need start new session
            checking = true;
            // softAuth true skips signUp's stored-session branch, which would call back into
            // cancelRequest; the stored app username and password are used, and if either is null
            // or empty signUp reports a sign failure without a request.
            this.signUp(AppPreferences.getAppUsername(), AppPreferences.getAppPassword(), new OnSignObserver() {
                @Override
                public void onInvalidToken() {
                    // Cleared first in each callback so the next cancelRequest can start a new
                    // check; an invalid-token reply to a login leaves failCount unchanged.
                    checking = false;
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignCredentialsFails() {
                    failCount = 0;
                    checking = false;
                    // Rejected credentials clear the stored credentials and reset failCount, so
                    // the five-minute spacing is kept for repeated failures rather than
                    // rejections.
                    AppPreferences.clearCredentials();
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignFail(AuthErrorCode errorCode, String errorMessage) {
                    checking = false;
                    // Each failed attempt counts; once failCount exceeds 10, after eleven failures
                    // in a row, the spacing and window grow to five minutes.
                    failCount++;
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignSuccess() {
                    failCount = 0;
                    checking = false;
                    if (observer != null) observer.onInvokeSuccess();
                }
            }, true);
        } else {
            // Early-refresh window: with ed 10,000,000 and failCount 0 the threshold is 9,940,000,
            // so invokeTime 9,900,000 returns success without a request and 9,950,000 refreshes;
            // past ten failures the threshold moves to 9,700,000, so refreshing starts five
            // minutes ahead.
            if (invokeTime < ed - delta * (failCount > 10 ? 5 : 1)) {
                if (observer != null) observer.onInvokeSuccess();
                return;
            }
            checking = true;
            // Java resolves this to the private refreshToken(OnSignObserver) because the argument
            // is an OnSignObserver; the public overload taking an OnInvokeObserver sends a
            // different request.
            refreshToken(new OnSignObserver() {
                @Override
                public void onInvalidToken() {
                    checking = false;
                    // An invalid refresh token sets the stored expiry to 0 through setTokenExpiry
                    // while keeping the credentials; failCount is left unchanged.
                    AppPreferences.setTokenExpiry(0);
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignCredentialsFails() {
                    //  bad credentials
                    checking = false;
                    failCount = 0;
                    // signUp's stored-session path reports rejected credentials when the access
                    // token is empty after this check, so this clearing is what sets that outcome
                    // apart from the others.
                    AppPreferences.clearCredentials();
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignFail(AuthErrorCode errorCode, String errorMessage) {
                    checking = false;
                    failCount++;
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignSuccess() {
                    checking = false;
                    failCount = 0;
                    if (observer != null) observer.onInvokeSuccess();
                }
            });
        }
    }

    @Override
    public void getAccountDetails(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateSpeedometerSettingsRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getCameraCount(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // This builder can return null; that is reported as OUT_OF_MEMORY before any request is
        // queued, the same guard deleteObject uses.
        Request cc = NetworkHelper.buildUpdateTracksRequest(AppPreferences.getAccessToken());
        if (cc == null) {
            NetworkHelper.notifyInvokeFailure(observer, AuthErrorCode.OUT_OF_MEMORY, "out of memory");
            return;
        }
        client.newCall(cc).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getCorrection(long correctionId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        // correctionId and the token are forwarded; the reply body is not kept.
        client.newCall(NetworkHelper.buildReviewCorrectionPatchRequest(AppPreferences.getAccessToken(), correctionId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getStatistics(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildBookmarksPostRequest(AppPreferences.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    /**
     * Builds a new client for each call with 240-second connect, read and write limits; each limit
     * applies on its own, so a stalled server can hold a call for minutes before onFailure reports
     * NETWORK_ERROR.
     */
    OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        return client;
    }

    /**
     * Turns a login or refresh reply into a sign callback. error_description wins over any token
     * fields: "Bad credentials" in any letter case means rejected credentials, text starting with
     * "Invalid refresh token" means the refresh token is unusable, and anything else is a plain
     * failure carrying the raw body. Without an error, a non-empty access_token is stored with its
     * expiry and reported as success; a missing or empty one is a failure.
     */
    private void handleSignResponse(String response, OnSignObserver observer) {
        try {
            JSONObject jo = new JSONObject(response);
            if (!jo.isNull("error_description")) {
                //  грубовато обработаем оба сценария
                String errorResult = jo.getString("error_description");
                // equalsIgnoreCase matches "bad credentials" too, but not a longer message that
                // merely contains the phrase.
                if (errorResult.equalsIgnoreCase("Bad credentials")) {
                    NetworkHelper.notifySignCredentialsFailed(observer);
                    return;
                }
                // startsWith is case-sensitive, so "invalid refresh token" in lower case falls
                // through to the plain failure.
                if (errorResult.startsWith("Invalid refresh token")) {
                    NetworkHelper.notifyInvalidToken(observer);
                    return;
                }
                NetworkHelper.notifySignFailure(observer, response);
                return;
            }
            if (!jo.isNull("refresh_token")) {
                // Stored even when access_token turns out missing or empty, so a reply can replace
                // the refresh token while still being reported as a failure.
                AppPreferences.setRefreshToken(jo.getString("refresh_token"));
            }

            if (!jo.isNull("access_token")) {
                String token = jo.getString("access_token");
                if (token.length() > 0) {
                    AppPreferences.setAccessToken(token);
                    // expires_in is in seconds: with expires_in 3600 at a current time of
                    // 1,000,000 ms the stored expiry is 4,600,000 ms; getLong throws if the field
                    // is absent, and the catch reports that as a sign failure.
                    AppPreferences.setTokenExpiry(System.currentTimeMillis() + jo.getLong("expires_in") * 1000);
                    NetworkHelper.notifySignSuccess(observer);
                } else {
                    NetworkHelper.notifySignFailure(observer, response);
                }
            } else {
                NetworkHelper.notifySignFailure(observer, response);
            }
        } catch (Exception ex) {
            // Covers bodies that are not JSON, such as an HTML error page; the observer gets the
            // exception message, not the body.
            NetworkHelper.notifySignFailure(observer, ex.getMessage());
        }
    }

    /**
     * Sends only the stored refresh token, without the access token, and like signUp passes the
     * reply to handleSignResponse whatever its HTTP status, which on success stores the new access
     * token and expiry. Its only caller here is cancelRequest.
     */
    private void refreshToken(final OnSignObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildTokenRefreshRequest(
AppPreferences.getRefreshToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport errors become a sign failure with the exception message; no stored
                // token is changed.
                NetworkHelper.notifySignFailure(observer, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleSignResponse(response.body().string(), observer);
            }
        });
    }
}
