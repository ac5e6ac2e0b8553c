/*
 * Keeps the one app-wide profile that ties the signed-in account to the navigation, route and
 * radar engines. After sign-in it loads the server config and any delivery route assignment for
 * the user, applies that route to the route engine and saves it to disk, and posts the route
 * status back to the server. A chain of per-section steps compares each settings section's local
 * version with the server's and moves the older side forward. Local edits bump a section's version
 * so the next sync treats the local side as newer. Every server call goes through the service
 * built in init, and results come back through observer callbacks; route status reaches the UI
 * through the registered route callback.
 */
package com.norbetra.antiradar.profile;

import android.content.Context;
import android.widget.Toast;

import app.threads.BackgroundExecutor;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.HazardCategory;
import com.norbetra.antiradar.core.HazardFeature;
import com.norbetra.antiradar.core.HazardFeatureSeq;
import com.norbetra.antiradar.core.LiveMapBoundBox;
import com.norbetra.antiradar.core.MapAddress;
import com.norbetra.antiradar.core.MapBoundBox;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.core.MapRoad;
import com.norbetra.antiradar.profile.externalTypes.CameraType;
import com.norbetra.antiradar.profile.externalTypes.CorrectionKindConverter;
import com.norbetra.antiradar.profile.externalTypes.EventType;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UnitFormatter;

import torsatia.TorsaTia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uz.radaraniqlovchi.azizbek.R;

/**
 * A single-constant enum gives one shared instance. Most state lives in its instance fields, but
 * currentRouteId and loadingBoxes are static.
 */
public enum AppProfile {
    INSTANCE;

    /**
     * First coordinate of the most recently applied route assignment. It stays null until an
     * assignment with at least one coordinate is parsed.
     */
    private MapPoint lastPoint;

    /**
     * Must run before any other member that touches the service field, which stays null until
     * here. A background sign-in starts only when stored credentials exist, and the call is
     * non-interactive. Votes and corrections kept on the device are sent after that sign-in, or at
     * once without credentials.
     */
    public void init(Context ctx) {
        service = new JSONService(ctx, JSONService.AuthServiceType.OAUTH2);
        // Registers the arrival observer. Reaching the end of a route then cancels it in the route
        // engine and posts status 14 for the current assignment.
        NavApplication.get().addObserver(routeArriveObserver);
        // The public config is requested first, without waiting for sign-in. A successful sign-in
        // later requests the user's config, and whichever success arrives last is the one left in
        // AppState.
        loadConfig(false);
        if (AppPreferences.hasAppCredentials()) {
            signIn(new AuthService.OnSignObserver() {
                @Override
                public void onSignSuccess() {
                    handleSignedIn();
                }

                @Override
                public void onSignFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                    handleSignFailure();
                }

                @Override
                public void onSignCredentialsFails() {
                    // Stored credentials that the server rejects go through resetSession, which
                    // clears them along with the active route id.
                    resetSession();
                }

                // An invalid token is ignored here: no reset and no retry.
                @Override
                public void onInvalidToken() {
                }
            }, false);
        } else {
            // Without credentials the pending uploads still run. uploadSavedCorrections then picks
            // its anonymous branch, while uploadSavedVotes sends the same request as when signed
            // in.
            uploadPendingVotesAndCorrections();
        }
    }

    public void signIn(AuthService.OnSignObserver observer, boolean interactive) {
        // Clearing the active route id makes hasActiveRoute false until a route assignment is
        // applied again. The stored username and password are passed as they are.
        currentRouteId = -1;
        service.signUp(AppPreferences.getAppUsername(), AppPreferences.getAppPassword(), observer, interactive);
    }

    /**
     * Runs after a successful sign-in, in this order: it schedules the settings sync check,
     * replaces the public config with the user's, asks the server for the latest route assignment,
     * then sends locally kept votes and corrections.
     */
    private void handleSignedIn() {
        scheduleInitialSync();
        loadConfig(true);
        refreshRouteStatus();
        uploadPendingVotesAndCorrections();
    }

    /**
     * Loads the server config into AppState: the user's online state when signed in, the public
     * state otherwise.
     */
    private void loadConfig(boolean signedIn) {
        // The service call fills this object. Only a success copies it into AppState, so a failed
        // load leaves the earlier settings in place.
        final ProfileSettings settings = new ProfileSettings();
        AuthService.OnInvokeObserver observer = new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                AppState.INSTANCE.setProfileSettings(settings);
            }
        };
        if (signedIn) {
            loadProfileData(settings, observer);
        } else {
            fetchProfileData(settings, observer);
        }
    }

    /**
     * Used when stored credentials are rejected. resetRouteState clears the credentials as well as
     * the active route id.
     */
    private void resetSession() {
        resetRouteState();
        currentRouteId = -1;
    }

    /**
     * Sign-in failures other than rejected credentials change no state. Pending votes and
     * corrections are then not sent from init on this start.
     */
    private void handleSignFailure() {
    }

    /**
     * Posted with zero delay so the sync check runs later on the main thread rather than in the
     * sign-in callback. The server settings sync is marked done only when the whole sync chain
     * succeeds.
     */
    private void scheduleInitialSync() {
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The due check is read when the posted task runs, not when it is scheduled.
                if (AppPreferences.isServerSettingsSyncDue()) {
                    performSync(new AuthService.OnSyncObserver() {
                        @Override
                        public void onSyncSuccess() {
                            // Reached only when the progress counter hits 110, which happens after
                            // every section up to bookmarks has completed. A failed step never
                            // calls this, so the sync is not marked done.
                            AppPreferences.markServerSettingsSynced();
                        }

                        @Override
                        public void onSyncFail(String errorMessage) {
                        }

                        @Override
                        public void onSyncProgress(String progressMessage) {
                        }
                    });
                }
            }
        }, 0L);
    }

    /**
     * Only type 1 maps to CollectionTrack and type 2 to CollectionBookmark. Any other type changes
     * no version.
     */
    private void bumpVersionForObject(MapObject object) {
        if (object.getType() == 1) {
            bumpSettingsVersion("CollectionTrack");
        } else if (object.getType() == 2) {
            bumpSettingsVersion("CollectionBookmark");
        }
    }

    /**
     * Reads the section's version from the navigation engine, adds one, stores it back and returns
     * the new value. For example, 4 becomes 5, and an unknown -1 becomes 0.
     */
    private long bumpSettingsVersion(String name) {
        long version = NavigationEngine.nativeGetSettingsVersion(name);
        ++version;
        NavigationEngine.nativeSetSettingsVersion(name, version);

        return version;
    }

    /**
     * Id of the route assignment currently applied to the route engine, or -1 when there is none.
     * Static, so it is shared with the static resetRouteState.
     */
    private static int currentRouteId;
    /**
     * Set while a live-box load is in flight, so that a second load call returns at once. Every
     * exit of that load clears it again.
     */
    static boolean loadingBoxes = false;
    /**
     * Created in init; before that, methods that use it without a null check throw a
     * NullPointerException.
     */
    JSONService service;
    /**
     * Sync progress in steps of 10, from 10 up to 110. A value of 0 means no observed sync is
     * running.
     */
    private int syncProgress = 0;
    /**
     * Counts failed live-box requests in a row. Any successful request resets it to 0, and more
     * than 10 failures switch loadLiveBoundBoxes into a one-minute back-off.
     */
    int failureCount = 0;
    /**
     * Route id taken from the saved route key by findSavedRouteId. reloadRouteFromFile uses it to
     * locate the file.
     */
    private int cachedRouteId = -1;
    /**
     * Id of the latest assignment read from the server response, or -1 when none was read or
     * parsing failed.
     */
    private int routeId = -1;
    /**
     * Builds route info from the service's last response, expected to be the mobile assignment
     * list. It returns null when there is no response, the list is empty, the JSON is malformed,
     * or the newest entry is the route already applied.
     */
    private CameraAlert loadLatestRouteInfo() {
        JSONObject response = service.getLastResponse();
        if (response == null) return null;

        // Reset before parsing, so any failure below leaves it at -1 and later code sees no known
        // server route.
        routeId = -1;
        try {
            // The content value is a JSON array held inside a string, so it is parsed a second
            // time.
            String rawData = response.getString("content");
            JSONArray assignments = new JSONArray(rawData);
            if (assignments.length() == 0) return null;
            // The entry at the end of the array is taken as the newest.
            JSONObject latest = assignments.getJSONObject(assignments.length() - 1);
            routeId = latest.getInt("id");
            String depLocation = latest.getString("start");
            String destLocation = latest.getString("end");
            // An empty distance string gives 0, and "12.5" gives 12.5. A non-numeric string throws
            // NumberFormatException, which the JSONException handler below does not catch.
            double distance = latest.getString("distance").length() > 0 ? Double.valueOf(latest.getString("distance")) : 0;

            // routeId has already been updated even when this returns null for a route that is
            // already active.
            if (currentRouteId == routeId) {
                return null;
            }

            return new CameraAlert(routeId, "", depLocation, destLocation, distance);
        } catch (JSONException e) {
            return null;
        }
    }

    private CameraAlert createRouteInfo(int id) {
        return new CameraAlert(id);
    }

    /**
     * For example, user prefix "john42" and route 17 give "john42_17". findSavedRouteId splits
     * this key back on the underscore.
     */
    private String buildRouteFileKey(int routeId) {
        return routeKeyPrefix() + "_" + String.valueOf(routeId);
    }

    public static String routeKeyPrefix() {
        // Drops every character that is not an ASCII letter or digit, so "j.doe-1" becomes
        // "jdoe1". Because the result has no underscore, a route key always splits into exactly
        // two parts.
        return AppPreferences.getAppUsername().replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Nothing is written unless a positive server route id is known. The whole response is stored,
     * so reloadRouteFromFile can apply it again later.
     */
    private void saveRouteAssignment(JSONObject response) {
        if (routeId <= 0) {
            return;
        }

        try {
            File routeFile = new File(routeFilePath(routeId));
            BufferedWriter writer = new BufferedWriter(new FileWriter(routeFile));
            writer.write(response.toString());
            writer.close();

            // The key is recorded only after the file write succeeds. An IOException leaves the
            // previously saved key unchanged.
            Setting.setCurrentSavedRoute(buildRouteFileKey(routeId));
        } catch (IOException ignored) {
        }
    }

    /**
     * Turns an assignment response into route steps for the route engine. It parses the
     * coordinates first, then builds one step per instruction from the points that the
     * instruction's interval selects. On a complete parse it posts status 2, optionally saves the
     * response, and sets the active route id.
     */
    private void applyRouteAssignment(JSONObject response, boolean saveToLocalDisk) {
        List<RouteEngine.InnerRouteStep> routeSteps = new ArrayList<>();
        List<MapPoint> points = new ArrayList<>();
        boolean success = false;
        try {
            // The assignment value is JSON held inside a string and needs a second parse.
            String rawData = response.getString("assignment");
            JSONObject assignment = new JSONObject(rawData);
            JSONArray instructions = assignment.getJSONArray("instructions");
            JSONArray coordinates = assignment.getJSONArray("coordinates");
            for (int i = 0; i < coordinates.length(); i++) {
                JSONObject coord = coordinates.getJSONObject(i);
                // MapPoint takes longitude first, matching the lng and lat keys.
                points.add(new MapPoint(coord.getDouble("lng"), coord.getDouble("lat")));
                if (i == 0) {
                    lastPoint = new MapPoint(coord.getDouble("lng"), coord.getDouble("lat"));
                }
            }

            for (int k = 0; k < instructions.length(); k++) {
                JSONObject instruction = instructions.getJSONObject(k);

                RouteEngine.InnerRouteStep rs = new RouteEngine.InnerRouteStep();

                JSONArray interval = instruction.getJSONArray("interval");
                int begin = interval.getInt(0);
                int end = interval.getInt(1);
                // The interval is inclusive at both ends: [4, 7] gives length 4 and uses points 4
                // to 7. An index past the coordinate list throws IndexOutOfBoundsException, which
                // is not a JSONException.
                int length = end - begin + 1;

                // A one-point interval such as [4, 4] still gets a two-point line, built by
                // copying point 4 twice. An interval with end before begin also takes this branch.
                if (length <= 1) {
                    rs.lon = new double[2];
                    rs.lat = new double[2];
                    for (int i = 0; i < 2; i++) {
                        MapPoint continuePoint = points.get(begin);
                        rs.lon[i] = continuePoint.getLon();
                        rs.lat[i] = continuePoint.getLat();
                    }
                } else {
                    rs.lon = new double[length];
                    rs.lat = new double[length];
                    for (int i = 0; i < length; i++) {
                        MapPoint continuePoint = points.get(begin + i);
                        rs.lon[i] = continuePoint.getLon();
                        rs.lat[i] = continuePoint.getLat();
                    }
                }

                // The distance string is divided by 1000 before UnitFormatter.kmToMiles; for
                // example, "2500" gives 2.5.
                rs.distance = UnitFormatter.kmToMiles(Double.valueOf(instruction.getString("distance")) / 1000F);
                // The time string is also divided by 1000; for example, "90000" gives 90.
                rs.time = Double.valueOf(instruction.getString("time")) / 1000F;
                String turnInstruction = instruction.getString("text");
                rs.streetName = instruction.getString("street_name");
                // turn type codes as the route engine expects them
                if (turnInstruction.startsWith("Turn left")) {
                    rs.turnType = 5;
                } else if (turnInstruction.startsWith("Turn sharp left")) {
                    rs.turnType = 6;
                } else if (turnInstruction.startsWith("Turn slight left")) {
                    rs.turnType = 7;
                } else if (turnInstruction.startsWith("Turn right")) {
                    rs.turnType = 9;
                } else if (turnInstruction.startsWith("Turn sharp right")) {
                    rs.turnType = 10;
                } else if (turnInstruction.startsWith("Turn slight right")) {
                    rs.turnType = 11;
                } else if (turnInstruction.startsWith("At roundabout")) {
                    // The first number in the text is taken as the roundabout exit. If the text
                    // has no digits, no exit is set.
                    java.util.regex.Pattern p = java.util.regex.Pattern.compile("\\d+");
                    Matcher m = p.matcher(turnInstruction);
                    if (m.find()) {
                        rs.roundaboutExit = Integer.valueOf(m.group());
                    }
                    rs.turnType = 13;
                } else if (turnInstruction.startsWith("Waypoint")) {
                    // The first run of digits in the text is taken as the stop number: "Waypoint
                    // 3" sets destinationStop to 3. Text without digits leaves it unset.
                    java.util.regex.Pattern p = java.util.regex.Pattern.compile("\\d+");
                    Matcher m = p.matcher(turnInstruction);
                    if (m.find()) {
                        rs.destinationStop = Integer.valueOf(m.group());
                    }
                    rs.turnType = 14;
                } else if (turnInstruction.startsWith("Continue")) {
                    rs.turnType = 1;
                } else if (turnInstruction.startsWith("Arrive at")) {
                    rs.turnType = 2;
                } else if (turnInstruction.startsWith("Keep right")) {
                    rs.turnType = 12;
                } else if (turnInstruction.startsWith("Keep left")) {
                    rs.turnType = 8;
                } else if (turnInstruction.startsWith("Make a U-turn")) {
                    rs.turnType = 3;
                } else {
                    // Text that matches no prefix is treated like Continue. The prefixes are
                    // matched case-sensitively.
                    rs.turnType = 1;
                }

                // Steps that span more than one point are kept. A single-point step is kept only
                // when it is a waypoint, so a one-point "Turn left" is dropped.
                if (length > 1 || (rs.turnType == 14 && length == 1)) {
                    routeSteps.add(rs);
                }
            }
            success = true;
        } catch (JSONException e) {
            // A parse error stops the loop, but the steps built so far are still handed to the
            // engine below.
            System.out.println(e.toString());
        }

        // The engine gets an array even after a failure. If parsing failed before the first
        // instruction, that array is empty.
        RouteEngine.nativeApplyExternalRoute(routeSteps.toArray(new RouteEngine.InnerRouteStep[routeSteps.size()]));

        // The sound plays whether or not parsing succeeded.
        AudioEngine.INSTANCE.playSound(1);

        if (success) {
            // If that upload succeeds, uploadRouteStatus reloads the assignment from the service's
            // last response.
            uploadRouteStatus(2);
            if (saveToLocalDisk) {
                saveRouteAssignment(response);
            }

            // After a reload from file, the server route id can still be -1, so the id from the
            // saved key is used instead.
            currentRouteId = routeId == -1 ? cachedRouteId : routeId;
        }
    }

    /**
     * Reads the whole file into text through readStream, which closes the stream it reads.
     */
    public static String readFileText(String path) throws IOException {
        File f = new File(path);
        FileInputStream fin = new FileInputStream(f);
        String text = readStream(fin);
        fin.close();
        return text;
    }

    public static String readStream(InputStream is) throws IOException {
        // Uses the platform default charset and reads line by line, adding "\n" after every line.
        // So "a\r\nb" becomes "a\nb\n".
        BufferedReader br = new BufferedReader(new InputStreamReader((is)));
        String line = "";
        StringBuilder sb = new StringBuilder();
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        br.close();
        return sb.toString();
    }

    /**
     * Returns the route id from the saved route key when it belongs to the current user, agrees
     * with any known server route and has a file on disk. Otherwise it returns -1.
     */
    public int findSavedRouteId() {
        // -1 when the saved route is already the active one, so it is not offered again.
        if (currentRouteId != -1 && cachedRouteId == currentRouteId) {
            return -1;
        }
        String key = Setting.getCurrentSavedRoute();
        if (key.length() == 0) return -1;

        // "john42_17" splits into "john42" and "17". Any other number of parts is rejected.
        String[] routeParts = key.split("_");
        if (routeParts.length != 2) return -1;
        if (!routeParts[0].equals(routeKeyPrefix())) {
            return -1;
        }

        // When the server has named a route, a saved route with a different id is ignored.
        if (routeId != -1 && !routeParts[1].equals(String.valueOf(routeId))) {
            return -1;
        }

        // Integer.valueOf throws NumberFormatException for a non-numeric id part. cachedRouteId is
        // set before the file check, so it keeps the id even when the method returns -1.
        this.cachedRouteId = Integer.valueOf(routeParts[1]);
        boolean fileExist = (new File(routeFilePath(cachedRouteId))).exists();

        if (!fileExist) return -1;

        return cachedRouteId;
    }

    /**
     * Does nothing until init has created the service. Both outcomes of the report are ignored.
     */
    private void sendObjectReport(MapPoint point, EventType eventType, CameraType cameraType, int limit, double direction, String name, String description) {
        if (service == null) return;

        service.reportCamera(point, eventType, cameraType, limit, direction, name, description, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
            }
        });
    }

    public boolean hasActiveRoute() {
        return currentRouteId != -1;
    }

    /**
     * Static, so it can be called without the instance. Besides dropping the active route id it
     * clears the stored credentials.
     */
    public static void resetRouteState() {
        currentRouteId = -1;
        AppPreferences.clearCredentials();
    }

    /**
     * Maps each error code to a long toast. BAD_REQUEST and OBJECT_NOT_FOUND share the
     * user-not-found text, and UNKNOWN and any unlisted code fall back to the unknown-error text.
     */
    public static void showAuthError(Context ctx, AuthService.AuthErrorCode errorCode) {
        if (errorCode == AuthService.AuthErrorCode.UNKNOWN) {
            Toast.makeText(ctx, ctx.getString(R.string.op_unknown_error), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS) {
            Toast.makeText(ctx, ctx.getString(R.string.op_user_already_exists), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.BAD_REQUEST) {
            Toast.makeText(ctx, ctx.getString(R.string.op_user_not_found), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.OBJECT_NOT_FOUND) {
            Toast.makeText(ctx, ctx.getString(R.string.op_user_not_found), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.NETWORK_ERROR) {
            Toast.makeText(ctx, ctx.getString(R.string.op_network_error), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.NETWORK_TIMEOUT) {
            Toast.makeText(ctx, ctx.getString(R.string.op_network_timeout), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.WRONG_CREDENTIALS) {
            Toast.makeText(ctx, ctx.getString(R.string.sign_in_error_dialog), Toast.LENGTH_LONG).show();
        } else if (errorCode == AuthService.AuthErrorCode.TOO_MANY_REQUESTS) {
            Toast.makeText(ctx, ctx.getString(R.string.too_many_requests_sent), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.op_unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs a signed-in service. It asks for the user's newest assignment, then combines that with
     * the route saved on disk and hands the result to notifyRouteStatus.
     */
    public void refreshRouteStatus() {
        if (service == null || !service.isSignedIn()) return;
        AuthService.OnInvokeObserver listener = new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                CameraAlert routeInfo = loadLatestRouteInfo();
                int savedRoute = findSavedRouteId();
                // A new server route carries the saved id, or -1, through setMatchedId. When the
                // server has no new route, a saved route alone becomes the status, and with
                // neither the status is null.
                if (routeInfo != null) {
                    routeInfo.setMatchedId(savedRoute);
                } else if (savedRoute != -1) {
                    routeInfo = createRouteInfo(savedRoute);
                }
                notifyRouteStatus(routeInfo);
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                // On failure the last response is still parsed, and may yield a route or null. A
                // saved route on disk replaces it.
                CameraAlert routeInfo = loadLatestRouteInfo();
                int savedRoute = findSavedRouteId();
                if (savedRoute != -1) {
                    routeInfo = createRouteInfo(savedRoute);
                }
                notifyRouteStatus(routeInfo);
            }
        };

        fetchMobileAssignment(AppPreferences.getAppUsername(), listener);
    }

    public MapPoint getLastPoint() {
        return lastPoint;
    }

    /**
     * The listener is called directly from both callbacks, so it must not be null.
     */
    public void fetchAssignmentById(int routeId, final AuthService.OnInvokeObserver listener) {
        AuthService.OnInvokeObserver internalListener = new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                listener.onInvokeSuccess();
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                listener.onInvokeFail(errorCode, errorMessage);
            }
        };

        service.getJson("delivery-assignment/", "", String.valueOf(routeId), internalListener);
    }

    /**
     * Asks for page 0 with one item, sorted by id descending.
     */
    public void fetchMobileAssignment(String username, final AuthService.OnInvokeObserver listener) {
        AuthService.OnInvokeObserver internalListener = new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                listener.onInvokeSuccess();
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                listener.onInvokeFail(errorCode, errorMessage);
            }
        };

        service.getJson("delivery-assignment/mobile/", "?page=0&size=1&sort=id,desc", username, internalListener);
    }

    /**
     * The route id and new status are sent as strings. The listener must not be null.
     */
    public void updateRouteStatus(int routeId, int newStatus, final AuthService.OnUploadObserver listener) {
        AuthService.OnUploadObserver internalListener = new AuthService.OnUploadObserver() {
            @Override
            public void onUploadSuccess() {
                listener.onUploadSuccess();
            }

            @Override
            public void onUploadFail() {
                listener.onUploadFail();
            }
        };
        service.postObjectType("delivery-assignment/updateStatus", String.valueOf(routeId), String.valueOf(newStatus), internalListener);
    }

    public void uploadPendingVotesAndCorrections() {
        uploadSavedVotes();
        uploadSavedCorrections();
    }

    /**
     * Without stored credentials it only shows a toast, and only when ctx is non-null. The result
     * toasts use the application context rather than ctx.
     */
    public void submitCameraCorrection(Context ctx, MapObject object, String newType, String comment, int newOrientation, CameraCorrection.CameraCorrectionKind kind, String kindComment, long userId) {
        if (!AppPreferences.hasAppCredentials()) {
            if (ctx != null) {
                Toast.makeText(ctx, R.string.you_are_not_registered, Toast.LENGTH_LONG).show();
            }
            return;
        }

        service.addCameraCorrection(object, newType, comment, newOrientation, userId, kind, kindComment, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.correction_has_been_sent_for_review), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                if (errorCode == AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS) {
                    Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.camera_is_already_in_review), Toast.LENGTH_LONG).show();
                } else if (errorCode == AuthService.AuthErrorCode.TOO_MANY_REQUESTS) {
                    Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.too_many_requests_sent), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NavApplication.get().getApplicationContext(), NavApplication.get().getString(R.string.correction_network_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Record types 231 to 234 each pick their own event and camera type; any other value is sent
     * as road works. Only the first coordinate is used, and an object without coordinates is
     * dropped without a message.
     */
    public void reportObject(Context ctx, MapObject object) {
        if (AppPreferences.hasAppCredentials()) {
            EventType eventType;
            CameraType cameraType;
            if (object.getRecordType() == 231) {
                eventType = EventType.RoadObject;
                cameraType = CameraType.Information;
            } else if (object.getRecordType() == 232) {
                eventType = EventType.SpeedCamera;
                cameraType = CameraType.MobileCamera;
            } else if (object.getRecordType() == 233) {
                eventType = EventType.MobilePost;
                cameraType = CameraType.Default;
            } else if (object.getRecordType() == 234) {
                eventType = EventType.RoadAccident;
                cameraType = CameraType.Default;
            } else {
                eventType = EventType.RoadWorks;
                cameraType = CameraType.Default;
            }

            if (object.getCoords() != null && object.getCoords().length > 0) {
                MapPoint point = new MapPoint(object.getCoords()[0].getLon(), object.getCoords()[0].getLat());
                sendObjectReport(point, eventType, cameraType, object.getLimit(), object.getDir(), object.getName(), object.getDesc());
            }
        } else {
            if (ctx != null) {
                Toast.makeText(ctx, R.string.you_are_not_registered, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Expects at least one coordinate, because index 0 is read directly. The address and speed
     * limit come from the engine's geocoder and nearest road at that point.
     */
    public void sendCorrectionAddress(MapObject object, AuthService.OnInvokeObserver listener) {
        MapPoint point = new MapPoint(object.getCoords()[0].getLon(), object.getCoords()[0].getLat());

        MapRoad nearestRoad = NavigationEngine.nativeGetNearestRoad(point.getLon(), point.getLat());
        MapAddress address = NavigationEngine.nativeGeocodePoint(point.getLon(), point.getLat());

        service.updateObject(object.getExternalId(), address.getFullAddress(), nearestRoad.getSpeedLimit(), listener);
    }

    /**
     * A non-zero id is first saved as a local vote, so it survives a failed request. The service
     * fills ids during the request.
     */
    public void voteForObject(final int objectId) {
        final List<Long> ids = new ArrayList<>();
        if (objectId != 0) {
            RadarDetectorEngine.nativeSaveVote(objectId, true);
        }

        service.getObjectsPage(ids, objectId, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                // After success, the local vote under the first id the service returned is
                // removed, and the engine is told that this object was voted on.
                if (!ids.isEmpty()) {
                    long id = ids.get(0);
                    RadarDetectorEngine.nativeRemoveVote(id);
                }
                if (objectId != 0) {
                    NavigationEngine.nativeRegisterVote(objectId);
                }
            }
        });
    }

    /**
     * Mirrors voteForObject, but saves the local vote with false and sends it through
     * fetchObjectsPage instead of getObjectsPage.
     */
    public void removeVote(final int objectId) {
        final List<Long> ids = new ArrayList<>();
        if (objectId != 0) {
            RadarDetectorEngine.nativeSaveVote(objectId, false);
        }

        service.fetchObjectsPage(ids, objectId, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                if (!ids.isEmpty()) {
                    long id = ids.get(0);
                    RadarDetectorEngine.nativeRemoveVote(id);
                }
                if (objectId != 0) {
                    NavigationEngine.nativeRegisterVote(objectId);
                }
            }
        });
    }

    /**
     * Local votes are cleared once the server has accepted the upload.
     */
    private void uploadSavedVotes() {
        MapObject[] votes = RadarDetectorEngine.nativeGetSavedVotes();
        if (votes == null || votes.length == 0) return;

        service.saveObjects(votes, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                RadarDetectorEngine.nativeClearUploadedVotes();
            }
        });
    }

    /**
     * Sends stored corrections, using the anonymous endpoint when no credentials are stored. As
     * with votes, the local copies are cleared once the upload has succeeded.
     */
    private void uploadSavedCorrections() {
        MapObject[] corrections = RadarDetectorEngine.nativeGetSavedCorrections();
        if (corrections == null || corrections.length == 0) return;

        if (AppPreferences.hasAppCredentials()) {
            service.deleteObjectsArray(corrections, new AuthService.OnInvokeObserver() {
                @Override
                public void onInvokeSuccess() {
                    RadarDetectorEngine.nativeClearUploadedCorrections();
                }
            });
        } else {
            service.updateObjects(corrections, new AuthService.OnInvokeObserver() {
                @Override
                public void onInvokeSuccess() {
                    RadarDetectorEngine.nativeClearUploadedCorrections();
                }
            });
        }

    }

    public void deleteRecord(String id, final AuthService.OnInvokeObserver listener) {
        service.getFolderByName(id, listener);
    }

    /**
     * Receives route status from notifyRouteStatus, where null means no route or a refreshed route
     * state.
     */
    public interface ProfileRouteCallback {
        void onStatusChanged(CameraAlert alertInfo);
    }

    public @interface AuthResult {
    }

    private ProfileRouteCallback routeCallback;
    // The last status that came while no callback was registered, handed on at the next one.
    private CameraAlert keptRouteStatus;
    private boolean routeStatusKept;

    /**
     * A status that arrived while no callback was set is delivered once, right away, to the new
     * callback. Setting null only stops delivery, so later statuses are kept instead.
     */
    public void setRouteCallback(ProfileRouteCallback callback) {
        this.routeCallback = callback;
        if (callback != null && routeStatusKept) {
            routeStatusKept = false;
            callback.onStatusChanged(keptRouteStatus);
        }
    }

    /**
     * The callback is invoked later on the main thread, not on the calling thread. A null
     * routeInfo means "no route" or "route state refreshed". Without a callback the status is kept
     * for the next one.
     */
    private void notifyRouteStatus(final CameraAlert routeInfo) {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (routeCallback != null) {
                    routeCallback.onStatusChanged(routeInfo);
                } else {
                    keptRouteStatus = routeInfo;
                    routeStatusKept = true;
                }
            }
        });
    }

    /**
     * Picks one of five paths from the local and server versions of the bookmark section, as every
     * section step does. Local -1: uploadBookmarks takes the server version. Server -1: the local
     * version is kept, with 0 first raised to 1 and stored, and downloadBookmarks reports it.
     * Server 7, local 5: uploadBookmarks sets local to 7. Local 7, server 5: downloadBookmarks
     * reports 7. When the versions are equal and an observer is present, the step is counted and
     * the sync moves on to pictures.
     */
    private void syncBookmarks(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long bookmarksVersion = NavigationEngine.nativeGetSettingsVersion("CollectionBookmark");
        final long serverVersion = NetworkHelper.findProfileVersion("CollectionBookmark", entries);
        if (bookmarksVersion == -1) {
            uploadBookmarks(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long version = bookmarksVersion == 0 ? bookmarksVersion + 1 : bookmarksVersion;
            if (bookmarksVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("CollectionBookmark", version);
            }
            downloadBookmarks(onSyncObserver, entries, version);
        } else if (serverVersion > bookmarksVersion) {
            uploadBookmarks(onSyncObserver, entries, serverVersion);
        } else if (bookmarksVersion > serverVersion) {
            downloadBookmarks(onSyncObserver, entries, bookmarksVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncSpeedCameraPictureSettings(onSyncObserver, entries);
            }
        }
    }

    /**
     * Folder section of the chain, reached after speedometer. It uses the same five paths, and its
     * next step is the speed camera section.
     */
    private void syncFolders(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long foldersVersion = NavigationEngine.nativeGetSettingsVersion("CollectionFolder");
        final long serverVersion = NetworkHelper.findProfileVersion("CollectionFolder", entries);
        if (foldersVersion == -1) {
            uploadFolders(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long version = foldersVersion == 0 ? foldersVersion + 1 : foldersVersion;
            if (foldersVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("CollectionFolder", version);
            }
            syncCollectionFolder(onSyncObserver, entries, version);
        } else if (serverVersion > foldersVersion) {
            uploadFolders(onSyncObserver, entries, serverVersion);
        } else if (foldersVersion > serverVersion) {
            syncCollectionFolder(onSyncObserver, entries, foldersVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncSpeedCameraSettings(onSyncObserver, entries);
            }
        }
    }

    /**
     * First step of the chain. The order is General, Navigation, RadarDetector, SettingsObjects,
     * Speedometer, CollectionFolder, CollectionSpeedCamera, CollectionTrack, CollectionBookmark,
     * then pictures. Each path goes on to the next step only when an observer is passed, so a null
     * observer handles this one section and stops.
     */
    private void syncGeneralSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long version = NavigationEngine.nativeGetSettingsVersion("General");
        final long serverVersion = NetworkHelper.findProfileVersion("General", entries);
        if (version == -1) {
            uploadGeneral(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long settingsVersion = version == 0 ? version + 1 : version;
            if (version == 0) {
                NavigationEngine.nativeSetSettingsVersion("General", settingsVersion);
            }
            syncGeneral(onSyncObserver, entries, settingsVersion);
        } else if (serverVersion > version) {
            uploadGeneral(onSyncObserver, entries, serverVersion);
        } else if (version > serverVersion) {
            syncGeneral(onSyncObserver, entries, version);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncNavigationSettings(onSyncObserver, entries);
            }
        }
    }

    /**
     * Navigation section, reached after General. Equal versions lead on to the radar detector
     * section, but only with an observer.
     */
    private void syncNavigationSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long navSettingsVersion = NavigationEngine.nativeGetSettingsVersion("Navigation");
        final long serverVersion = NetworkHelper.findProfileVersion("Navigation", entries);
        if (navSettingsVersion == -1) {
            uploadNavigation(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long navigationVersion = navSettingsVersion == 0 ? navSettingsVersion + 1 : navSettingsVersion;
            if (navSettingsVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("Navigation", navigationVersion);
            }
            syncNavigation(onSyncObserver, entries, navigationVersion);
        } else if (serverVersion > navSettingsVersion) {
            uploadNavigation(onSyncObserver, entries, serverVersion);
        } else if (navSettingsVersion > serverVersion) {
            syncNavigation(onSyncObserver, entries, navSettingsVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncRadarDetectorSettings(onSyncObserver, entries);
            }
        }
    }

    /**
     * Last section of the chain. It has no equal-version branch and never advances progress, so
     * with matching versions it does nothing.
     */
    private void syncSpeedCameraPictureSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long pictureVersion = NavigationEngine.nativeGetSettingsVersion("CollectionSpeedCameraPicture");
        final long serverVersion = NetworkHelper.findProfileVersion("CollectionSpeedCameraPicture", entries);
        if (pictureVersion == -1) {
            uploadSpeedCameraPictures(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long cameraSettingsVersion = pictureVersion == 0 ? pictureVersion + 1 : pictureVersion;
            if (pictureVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("CollectionSpeedCameraPicture", cameraSettingsVersion);
            }
            syncSpeedCameraPictures(onSyncObserver, entries, cameraSettingsVersion);
        } else if (serverVersion > pictureVersion) {
            uploadSpeedCameraPictures(onSyncObserver, entries, serverVersion);
        } else if (pictureVersion > serverVersion) {
            syncSpeedCameraPictures(onSyncObserver, entries, pictureVersion);
        }
    }

    /**
     * Radar detector section. Unlike the others, a server-missing version goes to
     * syncRadarDetector, while a newer local version goes to downloadRadarDetector. Both of them
     * report the local version.
     */
    private void syncRadarDetectorSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long radarVersion = NavigationEngine.nativeGetSettingsVersion("RadarDetector");
        final long serverVersion = NetworkHelper.findProfileVersion("RadarDetector", entries);
        if (radarVersion == -1) {
            uploadRadarDetector(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long settingsVersion = radarVersion == 0 ? radarVersion + 1 : radarVersion;
            if (radarVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("RadarDetector", settingsVersion);
            }
            syncRadarDetector(onSyncObserver, entries, settingsVersion);
        } else if (serverVersion > radarVersion) {
            uploadRadarDetector(onSyncObserver, entries, serverVersion);
        } else if (serverVersion < radarVersion) {
            downloadRadarDetector(onSyncObserver, entries, radarVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncSettingsObjectsState(onSyncObserver, entries);
            }
        }
    }

    /**
     * Settings objects section, reached after the radar detector. Its next step is the speedometer
     * section.
     */
    private void syncSettingsObjectsState(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long settingsObjectsVersion = NavigationEngine.nativeGetSettingsVersion("SettingsObjects");
        final long serverVersion = NetworkHelper.findProfileVersion("SettingsObjects", entries);
        if (settingsObjectsVersion == -1) {
            uploadSettingsObjects(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long version = settingsObjectsVersion == 0 ? settingsObjectsVersion + 1 : settingsObjectsVersion;
            if (settingsObjectsVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("SettingsObjects", version);
            }
            syncSettingsObjects(onSyncObserver, entries, version);
        } else if (serverVersion > settingsObjectsVersion) {
            uploadSettingsObjects(onSyncObserver, entries, serverVersion);
        } else if (settingsObjectsVersion > serverVersion) {
            syncSettingsObjects(onSyncObserver, entries, settingsObjectsVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncSpeedometerSettings(onSyncObserver, entries);
            }
        }
    }

    /**
     * Speed camera section, reached after folders. Its next step is the track section.
     */
    private void syncSpeedCameraSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long cameraSettingsVersion = NavigationEngine.nativeGetSettingsVersion("CollectionSpeedCamera");
        final long serverVersion = NetworkHelper.findProfileVersion("CollectionSpeedCamera", entries);
        if (cameraSettingsVersion == -1) {
            uploadSpeedCameras(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long version = cameraSettingsVersion == 0 ? cameraSettingsVersion + 1 : cameraSettingsVersion;
            if (cameraSettingsVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("CollectionSpeedCamera", version);
            }
            syncSpeedCameras(onSyncObserver, entries, version);
        } else if (serverVersion > cameraSettingsVersion) {
            uploadSpeedCameras(onSyncObserver, entries, serverVersion);
        } else if (cameraSettingsVersion > serverVersion) {
            syncSpeedCameras(onSyncObserver, entries, cameraSettingsVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncTrackSettings(onSyncObserver, entries);
            }
        }
    }

    /**
     * Track section, reached after speed cameras. Its next step is the bookmark section, which is
     * the one whose progress step reaches 110.
     */
    private void syncTrackSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long trackSettingsVersion = NavigationEngine.nativeGetSettingsVersion("CollectionTrack");
        final long serverVersion = NetworkHelper.findProfileVersion("CollectionTrack", entries);
        if (trackSettingsVersion == -1) {
            uploadTracks(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long version = trackSettingsVersion == 0 ? trackSettingsVersion + 1 : trackSettingsVersion;
            if (trackSettingsVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("CollectionTrack", version);
            }
            syncTracks(onSyncObserver, entries, version);
        } else if (serverVersion > trackSettingsVersion) {
            uploadTracks(onSyncObserver, entries, serverVersion);
        } else if (trackSettingsVersion > serverVersion) {
            syncTracks(onSyncObserver, entries, trackSettingsVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncBookmarks(onSyncObserver, entries);
            }
        }
    }

    /**
     * Speedometer section, reached after settings objects. Its next step is the folder section.
     */
    private void syncSpeedometerSettings(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        final long speedometerVersion = NavigationEngine.nativeGetSettingsVersion("Speedometer");
        final long serverVersion = NetworkHelper.findProfileVersion("Speedometer", entries);
        if (speedometerVersion == -1) {
            uploadSpeedometer(onSyncObserver, entries, serverVersion);
        } else if (serverVersion == -1) {
            long version = speedometerVersion == 0 ? speedometerVersion + 1 : speedometerVersion;
            if (speedometerVersion == 0) {
                NavigationEngine.nativeSetSettingsVersion("Speedometer", version);
            }
            syncSpeedometer(onSyncObserver, entries, version);
        } else if (serverVersion > speedometerVersion) {
            uploadSpeedometer(onSyncObserver, entries, serverVersion);
        } else if (speedometerVersion > serverVersion) {
            syncSpeedometer(onSyncObserver, entries, speedometerVersion);
        } else {
            if (onSyncObserver != null) {
                advanceSyncProgress(onSyncObserver);
                syncFolders(onSyncObserver, entries);
            }
        }
    }

    /**
     * Path for a local version that is newer or missing on the server. After the service call
     * succeeds, the local version is reported through reportSettingsVersion, the step is counted,
     * and with an observer the chain goes on. A failure ends the observed sync through failSync.
     */
    private void syncGeneral(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.syncProfile(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("General", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncNavigationSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void syncNavigation(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getSubscriptionStatus(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("Navigation", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncRadarDetectorSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void syncCollectionFolder(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getFolders(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("CollectionFolder", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSpeedCameraSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void syncSettingsObjects(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getSettings(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("SettingsObjects", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSpeedometerSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Radar detector report path. An OBJECT_ALREADY_EXISTS failure still reports the version, but
     * the observed sync still fails.
     */
    private void syncRadarDetector(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getUserInfo(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("RadarDetector", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSettingsObjectsState(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                if (errorCode == AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS) {
                    // Only this error code still sends the version; every failure ends the sync
                    // below.
                    reportSettingsVersion("RadarDetector", version);
                }
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * The service fills list with labels that pair a timestamp with a picture name. Camera
     * external ids are looked up against those timestamps. Failures are ignored, and nothing here
     * moves progress.
     */
    private void syncSpeedCameraPictures(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        final List<TimedLabel> list = new ArrayList<>();
        service.deleteObjects(list, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                final MapObject[] cameras = NavigationEngine.nativeGetAllSpeedCameras();
                // With no local cameras, every listed server picture is passed to
                // deleteSpeedCameraPicture, and each of those calls bumps the local picture
                // version again.
                if (cameras == null || cameras.length == 0) {
                    for (TimedLabel l : list) {
                        deleteSpeedCameraPicture(l.getTimestamp());
                    }
                    reportSettingsVersion("CollectionSpeedCameraPicture", version);
                    return;
                }

                Map<Long, TimedLabel> map = new HashMap<>();
                for (TimedLabel l : list) {
                    map.put(l.getTimestamp(), l);
                }

                for (int k = 0; k < cameras.length; k++) {
                    MapObject speedCamera = cameras[k];
                    // Cameras without a local photo name are skipped.
                    if (speedCamera.getPhoto() == null || speedCamera.getPhoto().length() == 0) {
                        continue;
                    }
                    TimedLabel label = map.get(speedCamera.getExternalId());
                    String photoPath = SystemHelper.getDataDirPath() + speedCamera.getPhoto();
                    // A camera with an existing photo file is uploaded when it has no server
                    // label. It is replaced, by deleting the old picture and then uploading, when
                    // the label's name differs ignoring case, e.g. "a.JPG" and "a.jpg" count as
                    // equal.
                    if (label == null) {
                        if (new File(photoPath).exists()) {
                            final List uiTasks = new ArrayList<>();
                            uploadSpeedCameraPhoto(speedCamera.getExternalId(), photoPath, uiTasks);
                        }
                    } else if (new File(photoPath).exists() && !label.getLabel().equalsIgnoreCase(speedCamera.getPhoto())) {
                        deleteSpeedCameraPicture(label.getTimestamp());
                        final List uiTasks = new ArrayList<>();
                        uploadSpeedCameraPhoto(speedCamera.getExternalId(), photoPath, uiTasks);
                    }
                }

                reportSettingsVersion("CollectionSpeedCameraPicture", version);
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
            }
        });
    }

    private void syncSpeedCameras(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.clearCache(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("CollectionSpeedCamera", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncTrackSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void syncTracks(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getCameraCount(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("CollectionTrack", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncBookmarks(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void syncSpeedometer(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getAccountDetails(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("Speedometer", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncFolders(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Bookmark report path, the last counted step. With an observer its advance reaches 110 before
     * the picture section starts.
     */
    private void downloadBookmarks(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getStatistics(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("CollectionBookmark", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSpeedCameraPictureSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void downloadRadarDetector(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getCameraCorrections(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("RadarDetector", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSettingsObjectsState(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Path for a local version of -1 or a newer server version. After the service call succeeds,
     * the server's version is written as the local one, the step is counted, and with an observer
     * the chain goes on. If both are -1, the local version is simply set to -1 again.
     */
    private void uploadBookmarks(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getCarProfiles(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("CollectionBookmark", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSpeedCameraPictureSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Speedometer take-server path. On success local becomes the server version and the chain goes
     * on to folders.
     */
    private void uploadSpeedometer(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getNotifications(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("Speedometer", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncFolders(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * General take-server path. On success local becomes the server version and the chain goes on
     * to navigation.
     */
    private void uploadGeneral(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getPlans(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("General", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncNavigationSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    private void uploadNavigation(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.resetData(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("Navigation", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncRadarDetectorSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Folder take-server path. On success local becomes the server version and the chain goes on
     * to speed cameras.
     */
    private void uploadFolders(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.getConfig(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("CollectionFolder", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSpeedCameraSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * With no local cameras, the server's version is stored at once, with no request. Otherwise
     * the service fills list with the server's labels, which are matched to cameras by external
     * id.
     */
    private void uploadSpeedCameraPictures(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        final MapObject[] cameras = NavigationEngine.nativeGetAllSpeedCameras();
        if (cameras == null || cameras.length == 0) {
            NavigationEngine.nativeSetSettingsVersion("CollectionSpeedCameraPicture", version);
            return;
        }

        final List<TimedLabel> list = new ArrayList<>();
        service.deleteObjects(list, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                Map<Long, TimedLabel> map = new HashMap<>();
                for (TimedLabel l : list) {
                    map.put(l.getTimestamp(), l);
                }

                for (int k = 0; k < cameras.length; k++) {
                    MapObject speedCamera = cameras[k];
                    TimedLabel label = map.get(speedCamera.getExternalId());
                    // A camera with no server label loses its local photo: the file is deleted and
                    // the engine's name for the camera at index k is cleared.
                    if (label == null) {
                        if (speedCamera.getPhoto() != null && speedCamera.getPhoto().length() > 0) {
                            String photoPath = SystemHelper.getDataDirPath() + speedCamera.getPhoto();
                            File photoFile = new File(photoPath);
                            if (photoFile.exists()) {
                                photoFile.delete();
                            }
                            NavigationEngine.nativeSpeedCameraPhotoFileName(k, "");
                        }
                        continue;
                    }
                    final String photoUrl = label.getLabel();
                    final int ix = k;

                    // An upload is needed when the camera has no local photo, when its local name
                    // differs from the server label (the old file is removed first), or when the
                    // names match but the file is gone.
                    boolean needUpload = true;
                    if (speedCamera.getPhoto() != null && speedCamera.getPhoto().length() != 0) {
                        String photoPath = SystemHelper.getDataDirPath() + speedCamera.getPhoto();
                        if (!photoUrl.equalsIgnoreCase(speedCamera.getPhoto())) {
                            File photoFile = new File(photoPath);
                            if (photoFile.exists()) {
                                photoFile.delete();
                            }
                            NavigationEngine.nativeSpeedCameraPhotoFileName(k, "");
                        } else {
                            File photoFile = new File(photoPath);
                            needUpload = !photoFile.exists();
                        }
                    }
                    String localPath = SystemHelper.getDataDirPath() + photoUrl;
                    // The path built from the server label must resolve inside the data folder. On
                    // success the engine records the label as the camera's photo name, at the same
                    // index k.
                    if (needUpload && isInsideFolder(SystemHelper.getDataDirPath(), localPath)) {
                        service.renameObject(label.getTimestamp(), localPath,  new AuthService.OnInvokeObserver() {
                            @Override
                            public void onInvokeSuccess() {
                                NavigationEngine.nativeSpeedCameraPhotoFileName(ix, photoUrl);
                            }
                        });
                    }
                }

                // Stored as soon as the loop ends, without waiting for the per-camera requests to
                // finish.
                NavigationEngine.nativeSetSettingsVersion("CollectionSpeedCameraPicture", version);
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Base "/data/app"
     * with "/data/app/../x" gives "/data/x", which is outside. The trailing separator stops
     * "/data/app2" from matching "/data/app". Any IOException gives false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Speed camera take-server path. On success local becomes the server version and the chain
     * goes on to tracks.
     */
    private void uploadSpeedCameras(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.refreshSession(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("CollectionSpeedCamera", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncTrackSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Track take-server path. On success local becomes the server version and the chain goes on to
     * bookmarks.
     */
    private void uploadTracks(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.logOut(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("CollectionTrack", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncBookmarks(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Radar detector take-server path. On success local becomes the server version and the chain
     * goes on to settings objects.
     */
    private void uploadRadarDetector(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.refreshToken(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("RadarDetector", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSettingsObjectsState(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Settings objects take-server path. On success local becomes the server version and the chain
     * goes on to speedometer.
     */
    private void uploadSettingsObjects(final AuthService.OnSyncObserver onSyncObserver, final List entries, final long version) {
        service.logOutAll(new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                NavigationEngine.nativeSetSettingsVersion("SettingsObjects", version);
                advanceSyncProgress(onSyncObserver);
                if (onSyncObserver != null) {
                    syncSpeedometerSettings(onSyncObserver, entries);
                }
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Fills the shared profile for one category and one road type, sends it, and reports the radar
     * detector version once the upload succeeds.
     */
    private void uploadCategoryProfile(final long version, HazardCategory category, int roadType, DrivenProfile profile) {
        profile.setHazardType(category.getType());
        // Road type 0 reads the city flag and 1 reads the highway flag. Any other road type gives
        // status 0.
        int status = (roadType == 0 && category.isEnabledCity()) || (roadType == 1 && category.isEnabledHighway()) ? 1 : 0;
        int hazardStatus = RadarDetectorEngine.nativeIsHazardCategoryProfileEnabled(roadType, category.getType()) ? 1 : 0;
        profile.setStatus(status);
        profile.setHazardStatus(hazardStatus);
        profile.setRoadType(roadType);
        service.uploadDrivenProfile(profile, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("RadarDetector", version);
            }
        });
    }

    /**
     * The same as the category upload, using the feature's own flags and engine state.
     */
    private void uploadFeatureProfile(final long version, HazardFeature feature, int roadType, DrivenProfile profile) {
        // feature hazard types are sent with an offset of 9000
        profile.setHazardType(feature.getType() + 9000);
        int status = (roadType == 0 && feature.isEnabledCity()) || (roadType == 1 && feature.isEnabledHighway()) ? 1 : 0;
        int hazardStatus = RadarDetectorEngine.nativeIsHazardFeatureProfileEnabled(roadType, feature.getType()) ? 1 : 0;
        profile.setStatus(status);
        profile.setHazardStatus(hazardStatus);
        profile.setRoadType(roadType);
        service.uploadDrivenProfile(profile, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("RadarDetector", version);
            }
        });
    }

    /**
     * The same as the category upload, using the sequence's own flags and engine state.
     */
    private void uploadFeatureSeqProfile(final long version, HazardFeatureSeq seq, int roadType, DrivenProfile profile) {
        // feature sequence hazard types are sent with an offset of 8000
        profile.setHazardType(seq.getType() + 8000);
        int status = (roadType == 0 && seq.isEnabledCity()) || (roadType == 1 && seq.isEnabledHighway()) ? 1 : 0;
        int hazardStatus = RadarDetectorEngine.nativeIsHazardFeatureSeqProfileEnabled(roadType, seq.getType()) ? 1 : 0;
        profile.setStatus(status);
        profile.setHazardStatus(hazardStatus);
        profile.setRoadType(roadType);
        service.uploadDrivenProfile(profile, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("RadarDetector", version);
            }
        });
    }

    /**
     * Used when no category, feature or sequence is given. Road type 0 sends 99000 and any other
     * road type sends 99001, with both statuses set to 1.
     */
    private void uploadDefaultProfile(final long version, int roadType, DrivenProfile profile) {
        profile.setHazardType(roadType == 0 ? 99000 : 99001);
        profile.setStatus(1);
        profile.setHazardStatus(1);
        profile.setRoadType(roadType);
        service.uploadDrivenProfile(profile, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                reportSettingsVersion("RadarDetector", version);
            }
        });
    }

    /**
     * The bump happens before the credentials check, so a signed-out change still leaves the local
     * version ahead for a later sync. The service fills versions with the server's section
     * versions before the comparison.
     */
    public void updateDrivenProfile(final HazardCategory category, final HazardFeature feature, final HazardFeatureSeq featureSeq, final int roadProfile, final DrivenProfile profile) {
        bumpSettingsVersion("RadarDetector");
        if (!AppPreferences.hasAppCredentials()) return;

        final List versions = new ArrayList<>();
        service.sendLogs(versions, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                long localVersion = NavigationEngine.nativeGetSettingsVersion("RadarDetector");
                long serverVersion = NetworkHelper.findProfileVersion("RadarDetector", versions);
                // a single local change ahead of the server is sent as one profile entry
                if (localVersion > serverVersion && localVersion - serverVersion <= 1L) {
                    // A category wins over a feature, and a feature wins over a sequence, when
                    // more than one is passed.
                    if (category == null && feature == null && featureSeq == null) {
                        uploadDefaultProfile(localVersion, roadProfile, profile);
                    } else if (category != null) {
                        uploadCategoryProfile(localVersion, category, roadProfile, profile);
                    } else if (feature != null) {
                        uploadFeatureProfile(localVersion, feature, roadProfile, profile);
                    } else {
                        uploadFeatureSeqProfile(localVersion, featureSeq, roadProfile, profile);
                    }
                    return;
                }
                // With a larger gap, such as local 7 and server 5, or with local not ahead, the
                // whole radar detector section is compared. The null observer keeps it to that one
                // section.
                syncRadarDetectorSettings(null, versions);
            }
        });
    }

    /**
     * Stops with an observed failure when the app core or the renderer is not ready, because the
     * section steps read and write versions through the navigation engine.
     */
    private void startSyncIfReady(final AuthService.OnSyncObserver onSyncObserver, final List entries) {
        if (!NavApplication.get().isCoreInitialized() || !NavigationEngine.nativeIsRenderCreated()) {
            if (onSyncObserver != null) {
                onSyncObserver.onSyncFail("Core is not initialized.");
            }
            return;
        }

        syncGeneralSettings(onSyncObserver, entries);
    }

    /**
     * With an observer, a call while progress is non-zero returns at once, so only one observed
     * sync runs at a time, and progress starts at 10. The service fills profileEntries with server
     * versions, and that list is shared by every step of the chain.
     */
    void performSync(final AuthService.OnSyncObserver onSyncObserver) {
        if (onSyncObserver != null) {
            if (syncProgress != 0) return;
            syncProgress = 10;
        } else {
            syncProgress = 0;
        }
        final List profileEntries = new ArrayList<>();
        service.sendLogs(profileEntries, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                advanceSyncProgress(onSyncObserver);
                startSyncIfReady(onSyncObserver, profileEntries);
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                failSync(errorMessage, onSyncObserver);
            }
        });
    }

    /**
     * Without an observer a failure is silent and progress is left as it is. With one, progress
     * returns to 0 so a new sync can start.
     */
    private void failSync(String errorMessage, AuthService.OnSyncObserver onSyncObserver) {
        if (onSyncObserver == null) return;

        syncProgress = 0;
        onSyncObserver.onSyncFail(errorMessage);
    }

    /**
     * performSync starts at 10 and its version fetch brings it to 20. Each of the nine sections
     * from General to CollectionBookmark adds 10, so the bookmark step reaches 110, which records
     * the sync time, reports success and resets to 0. Other values are passed on as text, e.g. 30
     * becomes "30%".
     */
    private void advanceSyncProgress(AuthService.OnSyncObserver onSyncObserver) {
        if (onSyncObserver == null) return;
        syncProgress += 10;
        if (syncProgress == 110) {
            markSyncTime();
            onSyncObserver.onSyncSuccess();
            syncProgress = 0;
        } else {
            String status = String.format(Locale.ENGLISH, "%d%%", syncProgress);
            onSyncObserver.onSyncProgress(status);
        }
    }

    private void markSyncTime() {
        AppPreferences.setProfileSyncTime(System.currentTimeMillis());
    }

    /**
     * Sends the section name and version to the service with a plain observer, so the result is
     * not acted on.
     */
    private void reportSettingsVersion(String name, long version) {
        service.verifyCode(name, version, new AuthService.OnInvokeObserver());
    }

    /**
     * Does nothing before init. Otherwise the time is passed to the service's cancelRequest.
     */
    public void refreshSinceTime(long timeSince) {
        if (service == null) return;
        service.cancelRequest(timeSince);
    }

    /**
     * Reads the file named by cachedRouteId, which findSavedRouteId sets, so that call must come
     * first; with -1 the key ends in "_-1". The response is applied without being saved again. Any
     * exception, including a missing file, ends the method silently before the null status is
     * sent.
     */
    public void reloadRouteFromFile() {
        try {
            String content = readFileText(routeFilePath(cachedRouteId));
            JSONObject response = new JSONObject(content);
            applyRouteAssignment(response, false);
            notifyRouteStatus(null);
        } catch (Exception ignored) {
        }
    }

    private String routeFilePath(int routeId) {
        return NavigationEngine.nativeGetWritableFolder() + buildRouteFileKey(routeId) + ".json";
    }

    /**
     * Does nothing unless signed in with a known server route. The listener must not be null.
     */
    public void refreshAssignment(final AuthService.OnInvokeObserver listener) {
        if (!service.isSignedIn()) return;
        if (routeId == -1) return;

        AuthService.OnInvokeObserver internalListener = new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                // The fetched assignment is read later from the service's last response, and
                // applied and saved there.
                fetchRouteAssignment();
                listener.onInvokeSuccess();
                notifyRouteStatus(null);
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                listener.onInvokeFail(errorCode, errorMessage);
                notifyRouteStatus(null);
                // After a failure, the latest assignment is asked for again.
                refreshRouteStatus();
            }
        };

        fetchAssignmentById(routeId, internalListener);
    }

    /**
     * Sends the new status for the server route id. Success reloads the assignment from the
     * service's last response; failure asks for the latest assignment again. Both send a null
     * status to the UI.
     */
    private void uploadRouteStatus(int newStatus) {
        AuthService.OnUploadObserver internalListener = new AuthService.OnUploadObserver() {
            @Override
            public void onUploadSuccess() {
                fetchRouteAssignment();
                notifyRouteStatus(null);
            }

            @Override
            public void onUploadFail() {
                notifyRouteStatus(null);
                refreshRouteStatus();
            }
        };
        updateRouteStatus(routeId, newStatus, internalListener);
    }
    /**
     * Created with the instance and registered in init.
     */
    private final NavApplication.RouteArriveObserver routeArriveObserver = new NavApplication.RouteArriveObserver() {
        @Override
        public void routeArrive() {
            RouteEngine.nativeCancelRoute();
            uploadRouteStatus(14);
        }
    };

    /**
     * The same timestamp is used both to cancel requests and as the load time, with a full check.
     */
    public void refreshLiveData() {
        long timeSince = System.currentTimeMillis();
        refreshSinceTime(timeSince);
        loadLiveBoundBoxes(timeSince, true);
    }

    private long lastLoadTime = 0L;

    /**
     * Loads live camera data for the engine's current area in two requests: first the bounding
     * boxes, then the objects inside them. It hands both to the radar engine.
     */
    public void loadLiveBoundBoxes(final long timeSince, final boolean fullCheck) {
        if (service == null) return;
        if (!NavApplication.get().isCoreInitialized()) return;

        // Once failures exceed 10, the first call records its time and goes ahead. Calls within
        // 60000 ms of that time return early, and the first call after that clears the time and
        // tries again; e.g. times 1000, 30000 and 61000 go ahead, are skipped, and go ahead.
        if (failureCount > 10) {
            if (lastLoadTime == 0) {
                lastLoadTime = timeSince;
            } else if (timeSince - lastLoadTime < 60000) {
                return;
            } else {
                lastLoadTime = 0;
            }
        }

        final int detailLevel = NavigationEngine.nativeGetDataDetailLevel();
        if (detailLevel == -1) return;
        // A detail level of -1 stops any load. A partial check also stops when the level is above
        // 13.
        if (!fullCheck && detailLevel > 13) return;

        LiveMapBoundBox[] liveBloBoxes = RadarDetectorEngine.nativeGetLiveBoundBoxes(fullCheck);

        // Only the first box is inspected. A positive version there means the engine already holds
        // data for this area.
        if (liveBloBoxes != null && liveBloBoxes.length > 0 && liveBloBoxes[0].getVersion() > 0) {
            return;
        }
        if (loadingBoxes) return;

        loadingBoxes = true;
        // A full check asks the server for level 0 and passes -1 to the engine; a partial check
        // uses the current detail level for both.
        int level = fullCheck ? 0 : detailLevel;
        // A first box with version 0 means only the box versions are compared before any objects
        // are fetched.
        final boolean justVersion = liveBloBoxes != null && liveBloBoxes.length > 0 && liveBloBoxes[0].getVersion() == 0;
        final MapBoundBox userBBox = RadarDetectorEngine.nativeGetLiveBoundBox(fullCheck);
        if (service == null) {
            loadingBoxes = false;
            return;
        }

        final List<LiveMapBoundBox> list = new ArrayList<>();
        service.getObjectsInBounds(list, level, userBBox, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                failureCount = 0;
                final LiveMapBoundBox[] boxes = new LiveMapBoundBox[list.size()];
                list.toArray(boxes);
                if (boxes.length <= 0) {
                    loadingBoxes = false;
                    return;
                }

                if (justVersion) {
                    // When this engine check returns true, the load ends without requesting
                    // objects.
                    if (RadarDetectorEngine.nativeCompareLiveBboxesVersions(fullCheck ? -1 : detailLevel, boxes)) {
                        loadingBoxes = false;
                        return;
                    }
                }

                List<MapBoundBox> boundBoxes = new ArrayList<>();
                for (int k = 0; k < boxes.length; k++) {
                    // Objects are requested for all returned boxes combined into one bounding box.
                    boundBoxes.add(boxes[k].getBbox());
                }

                final List<MapObject> objects = new ArrayList<>();
                service.getCamerasInBounds(objects, MapBoundBox.getArrayBoundBox(boundBoxes), new AuthService.OnInvokeObserver() {
                    @Override
                    public void onInvokeSuccess() {
                        failureCount = 0;
                        final MapObject[] objectsArray = new MapObject[objects.size()];
                        objects.toArray(objectsArray);

                        // Adding objects to the engine is posted to the main thread.
                        // loadingBoxes is cleared before that work runs.
                        BackgroundExecutor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RadarDetectorEngine.nativeAddLiveObjectsWithBboxes(fullCheck ? -1 : detailLevel, boxes, objectsArray);
                            }
                        }, 0L);

                        loadingBoxes = false;
                    }

                    @Override
                    public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                        loadingBoxes = false;
                        failureCount++;
                    }
                });
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                loadingBoxes = false;
                failureCount++;
            }
        });
    }

    /**
     * Signed-in config load used by loadConfig; the service fills profile.
     */
    public void loadProfileData(ProfileSettings profile, AuthService.OnInvokeObserver listener) {
        service.signInByProvider(profile, listener);
    }

    /**
     * Public config load used by loadConfig before sign-in; the service fills settings.
     */
    public void fetchProfileData(ProfileSettings settings, final AuthService.OnInvokeObserver listener) {
        service.signInWithCode(settings, listener);
    }

    /**
     * Saves the correction locally, then sends it with the geocoded address and the nearest road's
     * speed limit. With credentials it uses sendCameraCorrections, and without them
     * reportCameraCorrections.
     */
    public void addCameraCorrection(final int newCameraType, final double longitude, final double latitude, final double orientation, int radarLimit, CameraCorrection.CameraCorrectionKind kind, final String kindComment) {

        final MapPoint point = new MapPoint(longitude, latitude);
        final MapRoad nearestRoad = NavigationEngine.nativeGetNearestRoad(point.getLon(), point.getLat());
        final MapAddress address = NavigationEngine.nativeGeocodePoint(point.getLon(), point.getLat());

        // saved locally first; the local copy is removed once the server accepts it
        RadarDetectorEngine.nativeSaveCorrection(longitude, latitude, 169, newCameraType, orientation, CorrectionKindConverter.kindToCode(kind, kindComment));

        final List<Long> ids = new ArrayList<>();
        if (AppPreferences.hasAppCredentials()) {
            service.sendCameraCorrections(ids, newCameraType, longitude, latitude,
                    orientation, radarLimit, 0.0, "", kind,
                    kindComment, address.getFullAddress(), nearestRoad.getSpeedLimit(), new
                            AuthService.OnInvokeObserver() {
                                @Override
                                public void onInvokeSuccess() {
                                    // Only the first id the service returned is removed locally. A
                                    // failure leaves the local copy in place.
                                    if (!ids.isEmpty()) {
                                        long id = ids.get(0);
                                        RadarDetectorEngine.nativeRemoveCorrection(id);
                                    }
                                }

                                @Override
                                public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                                }
                            });
        } else {
            service.reportCameraCorrections(ids, newCameraType, longitude, latitude,
                    orientation, radarLimit, 0.0, "", kind,
                    kindComment, address.getFullAddress(), nearestRoad.getSpeedLimit(), new
                            AuthService.OnInvokeObserver() {
                                @Override
                                public void onInvokeSuccess() {
                                    if (!ids.isEmpty()) {
                                        long id = ids.get(0);
                                        RadarDetectorEngine.nativeRemoveCorrection(id);
                                    }
                                }

                                @Override
                                public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
                                }
                            });
        }
    }

    /**
     * Bumping first marks the folder section as newer locally: with local and server both at 3,
     * local becomes 4, and the next sync reports 4 instead of taking the server's copy.
     */
    public void addFolder(MapFolder folder) {
        if (folder == null) return;

        bumpSettingsVersion("CollectionFolder");
        service.uploadFolder(folder, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Tracks without coordinates are ignored. The version bumped depends on the object's type, as
     * in bumpVersionForObject.
     */
    public void addTrack(MapObject track) {
        if (!(track.getCoords() != null && track.getCoords().length > 0)) return;

        bumpVersionForObject(track);
        service.deleteObject(track, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    public void updateFolder(MapFolder folder) {
        if (folder == null) return;

        bumpSettingsVersion("CollectionFolder");
        service.createFolder(folder, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    public void updateObject(MapObject object) {
        if (object == null) return;

        bumpVersionForObject(object);
        service.uploadObject(object, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Passes the object's type and external id to the service after bumping the matching section
     * version.
     */
    public void deleteObjectByType(MapObject object) {
        if (object == null) return;

        bumpVersionForObject(object);
        service.getDrivenRoutes(object.getType(), object.getExternalId(), new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Bumps the speed camera section even when the request later fails.
     */
    public void updateSpeedCamera(MapObject camera) {
        bumpSettingsVersion("CollectionSpeedCamera");
        service.checkObject(camera, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    public void submitItem(RouteInfo routeInfo, String fileName, AuthService.OnInvokeObserver observer) {
        service.sendFeedback(routeInfo, fileName, observer);
    }

    public void deleteObject(long objectId) {
        service.getCorrection(objectId, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
            }
        });
    }

    public void deleteObjects(List ids, AuthService.OnInvokeObserver observer) {
        service.getObjectsByIds(ids, observer);
    }

    public void deleteById(String extId, final AuthService.OnInvokeObserver observer) {
        service.searchObjects(extId, observer);
    }

    /**
     * Needs stored credentials. Both outcomes of the upload are ignored.
     */
    public void addNote(String extId, String name, long userId) {
        if (!AppPreferences.hasAppCredentials()) return;

        TorsaTia entry = new TorsaTia(extId, name, userId);
        service.uploadPhoto(entry, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }

            @Override
            public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorMessage) {
            }
        });
    }

    public void updateProfile(String newUsername, String newPassword, String headerUsername, final AuthService.OnInvokeObserver observer) {
        service.changePassword(newUsername, newPassword, headerUsername, observer);
    }

    public void fetchAccount(AuthService.OnInvokeObserver observer) {
        service.getProfileInfo(observer);
    }

    public void addSpeedCamera(MapObject camera) {
        bumpSettingsVersion("CollectionSpeedCamera");
        service.addObject(camera, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    public void uploadPhotoFile(String fileName, List uiTasks, final AuthService.OnInvokeObserver observer) {
        service.updateFolder(0L, fileName, uiTasks, observer);
    }

    public void deleteSpeedCamera(MapObject camera) {
        if (camera == null) return;

        bumpSettingsVersion("CollectionSpeedCamera");
        service.deleteFolder(camera.getExternalId(), new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    public void deleteSpeedCameraPicture(long pictureId) {
        bumpSettingsVersion("CollectionSpeedCameraPicture");
        service.getObjectById(pictureId, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Each call bumps the picture section version, including calls made while pictures are being
     * synced.
     */
    public void uploadSpeedCameraPhoto(long cameraId, String photoFile, List uiTasks) {
        bumpSettingsVersion("CollectionSpeedCameraPicture");
        service.updateFolder(cameraId, photoFile, uiTasks, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Bumps the picture section version before the upload; the observer receives the result.
     */
    public void uploadSpeedCameraPhotoById(Long cameraId, String photoFile, final AuthService.OnInvokeObserver observer) {
        List uiTasks = new ArrayList<>();
        bumpSettingsVersion("CollectionSpeedCameraPicture");
        service.updateFolder(cameraId, photoFile, uiTasks, observer);
    }

    public void addFolderNamed(String folderName) {
        bumpSettingsVersion("CollectionFolder");
        service.renameFolder(new MapFolder(folderName, "", false, 0, 0, 0), new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Bumps all four collection sections before the request, whatever its outcome.
     */
    public void syncUserCollections(String tracks, String speedCameras) {
        bumpSettingsVersion("CollectionFolder");
        bumpSettingsVersion("CollectionTrack");
        bumpSettingsVersion("CollectionBookmark");
        bumpSettingsVersion("CollectionSpeedCamera");
        service.signIn(
tracks, speedCameras, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
            }
        });
    }

    /**
     * Runs only the General report path, with no observer and no version list. Without credentials
     * only the local bump happens.
     */
    public void downloadGeneralSettings() {
        long version = bumpSettingsVersion("General");
        if (!AppPreferences.hasAppCredentials()) return;

        syncGeneral(null, null, version);
    }

    public void downloadNavigationSettings() {
        long version = bumpSettingsVersion("Navigation");
        if (!AppPreferences.hasAppCredentials()) return;

        syncNavigation(null, null, version);
    }

    /**
     * Fetches the server versions first, because the radar detector step compares them with the
     * local version.
     */
    public void downloadRadarDetectorNow() {
        bumpSettingsVersion("RadarDetector");
        if (!AppPreferences.hasAppCredentials()) return;

        final List entries = new ArrayList<>();
        service.sendLogs(entries, new AuthService.OnInvokeObserver() {
            @Override
            public void onInvokeSuccess() {
                syncRadarDetectorSettings(null, entries);
            }
        });
    }

    /**
     * Runs only the Speedometer report path, so the chain does not go on to folders.
     */
    public void syncSpeedometerNow() {
        long version = bumpSettingsVersion("Speedometer");
        if (!AppPreferences.hasAppCredentials()) return;

        syncSpeedometer(null, null, version);
    }

    /**
     * Reads the service's last assignment response later on the main thread, then applies it and
     * saves it to disk.
     */
    private void fetchRouteAssignment() {
        BackgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                JSONObject response = service.getLastResponse();
                if (response == null) return;
                applyRouteAssignment(response, true);
            }
        });
    }
}
