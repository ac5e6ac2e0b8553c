package com.norbetra.antiradar.profile;

import android.content.Context;

import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.profile.externalTypes.CameraType;
import com.norbetra.antiradar.profile.externalTypes.EventType;
import com.norbetra.antiradar.util.RadarSettings;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import route.RouteSegment;
import app.threads.BackgroundExecutor;

public enum  OauthInstance implements AuthService {

    INSTANCE;
    @Override
    public String getUrl() {
        return "http://backend.example";
    }

    @Override
    public String getToken() {
        return "";
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    @Override
    public void uploadObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUploadObjectRequest(RadarSettings.getAccessToken(), object)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void uploadPhoto(RouteSegment segment, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUploadPhotoRequest(RadarSettings.getAccessToken(), segment)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void fetchRemoteList(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildFetchRemoteListRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        final JSONArray array = new JSONArray(response.body().string());
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.parseRemoteList(array);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getPlans(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetPlansRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        final JSONObject json = new JSONObject(response.body().string());
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.parsePlans(json);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void uploadFolder(MapFolder folder, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUploadFolderRequest(folder, RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void signIn(String email, String password, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSignInRequest(email, password, RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void changePassword(String email, String password, String newPassword, final OnInvokeObserver observer) {
        if (NetworkHelper.areInvalidCredentials(email, password)) {
            NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, "");
            return;
        }
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildChangePasswordRequest(email, password, newPassword)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void logOut(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildLogOutRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseCarProfiles(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void logOutAll(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildLogOutAllRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseLogOutAllResult(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void signUp(String email, String password, final OnSignObserver observer, boolean softAuth) {
        // a still valid session only needs the expiry check
        if (!softAuth && RadarSettings.getTtla() > 0L && RadarSettings.getAccessToken().length() > 0 && RadarSettings.getRefreshToken().length() > 0) {
            cancelRequest(new OnInvokeObserver() {
                @Override
                public void onInvokeSuccess() {
                    observer.onSignSuccess();
                }

                @Override
                public void onInvokeFail(AuthErrorCode errorCode, String errorMessage) {

                }
            }, System.currentTimeMillis());
            return;
        }

        if (NetworkHelper.areInvalidCredentials(email, password)) {
            NetworkHelper.notifySignFail(observer, "wrong credentials");
            return;
        }

        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSignUpRequest(email, password)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifySignFail(observer, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleSignResponse(response.body().string(), observer);
            }
        });
    }

    @Override
    public void uploadDrivenProfile(DrivenProfile profile, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUploadDrivenProfileRequest(RadarSettings.getAccessToken(), profile)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void signInByProvider(final ProfileSettings settings, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSignInByProviderRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseProfileSettings(new JSONObject(response.body().string()), settings);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());

                }
            }
        });
    }

    @Override
    public void signInWithCode(final ProfileSettings settings, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSignInWithCodeRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseProfileSettings(new JSONObject(response.body().string()), settings);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void syncProfile(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSyncProfileRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void refreshSession(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildRefreshSessionRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseRefreshSessionResult(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getSubscriptionStatus(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetSubscriptionStatusRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getSettings(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetSettingsRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getFolders(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetFoldersRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getFolderByName(String folderName, OnInvokeObserver observer) {
        if (NetworkHelper.isInvalidFolderName(folderName)) {
            NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, "");
            return;
        }
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetFolderByNameRequest(folderName)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void createFolder(MapFolder folder, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildCreateFolderRequest(folder, RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }


    @Override
    public void deleteFolder(long folderId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildDeleteFolderRequest(RadarSettings.getAccessToken(), folderId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void addObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildAddObjectRequest(RadarSettings.getAccessToken(), object)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void updateObject(long objectId, String folderId, int lng, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateObjectRequest(RadarSettings.getAccessToken(), objectId, folderId, lng)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void resetData(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildResetDataRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        final JSONObject json = new JSONObject(response.body().string());
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.parseResetData(json);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getDrivenRoutes(int offset, long start, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetDrivenRoutesRequest(RadarSettings.getAccessToken(), offset, start)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getUserInfo(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetUserInfoRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void verifyCode(String transactionId, long profileId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildVerifyCodeRequest(RadarSettings.getAccessToken(), transactionId, profileId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getCarProfiles(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetCarProfilesRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseCarProfiles(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getConfig(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetConfigRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseConfig(new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void loadUserState(final UserState userState, String value, final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildLoadUserStateRequest(RadarSettings.getAccessToken(), value)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseUserState(new JSONObject(response.body().string()), userState);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectsPage(List corrections, int page, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetObjectsPageRequest(page)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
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
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectById(long objectId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetObjectByIdRequest(RadarSettings.getAccessToken(), objectId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void deleteObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        Request request = NetworkHelper.buildDeleteObjectRequest(RadarSettings.getAccessToken(), object);
        if (request == null) {
            NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.OUT_OF_MEMORY, "out of memory");
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }


    @Override
    public void renameObject(long objectId, final String name, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildRenameObjectRequest(RadarSettings.getAccessToken(), objectId, name)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.saveBodyToFile(response.body(), name);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void renameFolder(MapFolder folder, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildRenameFolderRequest(folder, RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void updateFolder(long folderId, String value, List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateFolderRequest(RadarSettings.getAccessToken(), folderId, value)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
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
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void deleteObjects(List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildDeleteObjectsRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parsePictureIds(corrections, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getObjectsInBounds(List corrections, int radius, MapBoundBox array, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetObjectsInBoundsRequest(radius, array)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseBoundingBoxes(corrections, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getCamerasInBounds(List collector, MapBoundBox bounds, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetCamerasInBoundsRequest(bounds)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseMapObjects(collector, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void searchObjects(String value, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSearchObjectsRequest(RadarSettings.getAccessToken(), value)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void sendCameraCorrections(List id, int folderId, double correctedLatitude, double correctedLongitude, double accuracy, int speedLimit, double heading, String imageFileName, CameraCorrection.CameraCorrectionKind flags, String category, String comment, int cameraId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSendCameraCorrectionsRequest(RadarSettings.getAccessToken(), folderId, correctedLatitude, correctedLongitude, accuracy, speedLimit, heading, imageFileName, flags, category, comment, cameraId)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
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
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getCorrectionsPage(List corrections, int round, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetCorrectionsPageRequest(round)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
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
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void getCameraCorrections(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetCameraCorrectionsRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void requestAccountAction(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildAccountActionRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void reportCameraCorrections(List id, int folderId, double correctedLatitude, double correctedLongitude, double accuracy, int speedLimit, double heading, String imageFileName, CameraCorrection.CameraCorrectionKind flags, String category, String comment, int cameraId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildReportCameraCorrectionsRequest(folderId, correctedLatitude, correctedLongitude, accuracy, speedLimit, heading, imageFileName, flags, category, comment, cameraId)).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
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
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void addCameraCorrection(MapObject object, String flags, String category, int comment, long costs, CameraCorrection.CameraCorrectionKind cameraId, String imageFileName, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildAddCameraCorrectionRequest(RadarSettings.getAccessToken(), object, flags, category, comment, costs, cameraId, imageFileName)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void sendLogs(List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSendLogsRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseVersions(corrections, new JSONArray(response.body().string()));
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void loadCorrections(List corrections, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildLoadCorrectionsRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        NetworkHelper.parseCorrections(new JSONArray(response.body().string()), corrections);
                        NetworkHelper.notifyInvokeSuccess(observer);
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void checkObject(MapObject object, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildCheckObjectRequest(RadarSettings.getAccessToken(), object)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void updateObjects(MapObject[] collection, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildUpdateObjectsRequest(collection)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void saveObjects(MapObject[] collection, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildSaveObjectsRequest(collection)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void removeObjects(MapObject[] collection, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildRemoveObjectsRequest(RadarSettings.getAccessToken(), collection)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void clearCache(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildClearCacheRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void reportCamera(MapPoint position, EventType event, CameraType cameraType, int category, double bearing, String comment, String dateTime, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildReportCameraRequest(RadarSettings.getAccessToken(), position, event, cameraType, category, bearing, comment, dateTime)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getNotifications(final OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetNotificationsRequest(RadarSettings.getAccessToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.NETWORK_ERROR, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.code() == 200) {
                        final JSONObject json = new JSONObject(response.body().string());
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                NetworkHelper.parseNotifications(json);
                                NetworkHelper.notifyInvokeSuccess(observer);
                            }
                        });
                    } else {
                        NetworkHelper.handleInvokeResponse(response.code(), response.body().string(), observer);
                    }
                } catch (Exception ex) {
                    NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.UNKNOWN, ex.getLocalizedMessage());
                }
            }
        });
    }

    private long failCount = 0;

    private long lastCheckTime = 0;

    private boolean checking = false;

    @Override
    public void cancelRequest(final OnInvokeObserver observer, long invokeTime) {
        if (checking) {
            if (observer != null) observer.onInvokeSuccess();
            return;
        }
        long ed = RadarSettings.getTtla();
        if (ed == -1) {
            if (observer != null) observer.onInvokeSuccess();
            return;
        }
        int delta = 60 * 1000;
        if (ed > 0 || failCount != 0) {
            if (lastCheckTime != 0 && lastCheckTime + delta * (failCount > 10 ? 5 : 1) > invokeTime) {
                if (observer != null) observer.onInvokeSuccess();
                return;
            }
            lastCheckTime = invokeTime;
        }

        if (ed == 0) {
            //  need start new session
            checking = true;
            this.signUp(RadarSettings.getEmail(), RadarSettings.getPassword(), new OnSignObserver() {
                @Override
                public void onInvalidToken() {
                    checking = false;
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignCredentialsFails() {
                    failCount = 0;
                    checking = false;
                    RadarSettings.clearCredentials();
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
                    failCount = 0;
                    checking = false;
                    if (observer != null) observer.onInvokeSuccess();
                }
            }, true);
        } else {
            if (invokeTime < ed - delta * (failCount > 10 ? 5 : 1)) {
                if (observer != null) observer.onInvokeSuccess();
                return;
            }
            checking = true;
            refreshToken(new OnSignObserver() {
                @Override
                public void onInvalidToken() {
                    checking = false;
                    RadarSettings.setTokenExpiry(0);
                    if (observer != null) observer.onInvokeSuccess();
                }

                @Override
                public void onSignCredentialsFails() {
                    //  bad credentials
                    checking = false;
                    failCount = 0;
                    RadarSettings.clearCredentials();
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
        client.newCall(NetworkHelper.buildGetAccountDetailsRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getCameraCount(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        Request cc = NetworkHelper.buildGetCameraCountRequest(RadarSettings.getAccessToken());
        if (cc == null) {
            NetworkHelper.notifyInvokeFail(observer, AuthErrorCode.OUT_OF_MEMORY, "out of memory");
            return;
        }
        client.newCall(cc).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getCorrection(long correctionId, OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetCorrectionRequest(RadarSettings.getAccessToken(), correctionId)).enqueue(new ResponseOnlyCallback(this, observer));
    }

    @Override
    public void getStatistics(OnInvokeObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildGetStatisticsRequest(RadarSettings.getAccessToken())).enqueue(new ResponseOnlyCallback(this, observer));
    }

    OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        return client;
    }

    private void handleSignResponse(String response, OnSignObserver observer) {
        try {
            JSONObject jo = new JSONObject(response);
            if (!jo.isNull("error_description")) {
                //  грубовато обработаем оба сценария
                String errorResult = jo.getString("error_description");
                if (errorResult.equalsIgnoreCase("Bad credentials")) {
                    NetworkHelper.notifySignCredentialsFails(observer);
                    return;
                }
                if (errorResult.startsWith("Invalid refresh token")) {
                    NetworkHelper.notifyInvalidToken(observer);
                    return;
                }
                NetworkHelper.notifySignFail(observer, response);
                return;
            }
            if (!jo.isNull("refresh_token")) {
                RadarSettings.setRefreshToken(jo.getString("refresh_token"));
            }

            if (!jo.isNull("access_token")) {
                String token = jo.getString("access_token");
                if (token.length() > 0) {
                    RadarSettings.setAccessToken(token);
                    RadarSettings.setTokenExpiry(System.currentTimeMillis() + jo.getLong("expires_in") * 1000);
                    NetworkHelper.notifySignSuccess(observer);
                } else {
                    NetworkHelper.notifySignFail(observer, response);
                }
            } else {
                NetworkHelper.notifySignFail(observer, response);
            }
        } catch (Exception ex) {
            NetworkHelper.notifySignFail(observer, ex.getMessage());
        }
    }

    private void refreshToken(final OnSignObserver observer) {
        OkHttpClient client = createHttpClient();
        client.newCall(NetworkHelper.buildRefreshTokenRequest(RadarSettings.getRefreshToken())).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                NetworkHelper.notifySignFail(observer, e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                handleSignResponse(response.body().string(), observer);
            }
        });
    }
}
