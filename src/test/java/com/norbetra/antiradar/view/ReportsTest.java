package com.norbetra.antiradar.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.stub.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uz.radaraniqlovchi.azizbek.R;

/**
 * What a driver reports from the map: objects added with the add buttons go to the engine and the
 * server; after passing a live object or camera the "still there?" vote goes to the server, and a "No"
 * on a camera offers the correction grid, whose choice goes to the server for review; the reviews'
 * outcomes are shown at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private static final String EMAIL = "driver@example.com";
    private static final String PASSWORD = "secret12";
    /** Where the drive starts; the road runs east. */
    private static final double LON = 69.2797;
    private static final double LAT = 41.3111;
    /** Degrees of longitude per metre at LAT. */
    private static final double DEG_PER_M = 1 / (111320 * Math.cos(Math.toRadians(LAT)));

    private StandInServer server;
    private ActivityController<MainActivity> screen;
    private MainActivity main;
    /** The device's clock for fixes: it only moves forward, from test to test too. */
    private static long fixTime = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user who signed in before: the app signs in again with the stored credentials when it starts. */
    private void signedInBefore() {
        AppHost.signedInBefore(server, EMAIL, PASSWORD);
    }

    /** Starts the app as Android would and brings up the map surface. */
    private void launch() throws Exception {
        AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
        // The location feed and the profile are one per process and outlive an earlier test's
        // application: the feed is started afresh on this application's location service, and the
        // live-map loading forgets loads of earlier tests (one may still hang on an unreachable
        // address, which would hold off every load), as does the download manager, as in a new process.
        LocationAnalyzer.INSTANCE.restartLocationProvider();
        AppHost.resetDownloads();
        setField("loadingBoxes", false);
        setField("failureCount", 0);
        setField("lastLoadTime", 0L);
        screen = AppHost.openMapScreen();
        main = screen.get();
        idle();
    }

    private static void setField(String name, Object value) throws Exception {
        Field field = AppProfile.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(AppProfile.INSTANCE, value);
    }

    /** A location fix metres east of the start, driving east at 16 m/s. */
    private void driveTo(double metresEast) {
        fixTime += 5000;
        AppHost.sendFix(AppHost.fix(LAT, LON + metresEast * DEG_PER_M, fixTime, 16, 90));
        // The next fix comes a few seconds later, as the location service hands them on.
        wait(Duration.ofSeconds(5));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A condition; one that cannot be checked yet (the server has not got it) does not hold. */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception | AssertionError e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds: the app's HTTP calls answer on OkHttp threads. */
    private static void await(String what, Condition condition) throws InterruptedException {
        for (int waited = 0; !holds(condition); waited += 10) {
            assertTrue("timed out waiting for " + what, waited < 15000);
            Thread.sleep(10);
            idle();
        }
    }

    /** Calls the stand-in server as another client would. */
    private String call(String method, String path, String auth, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", auth);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The live objects the server shows other drivers around the start. */
    private JSONArray liveMap() throws Exception {
        return new JSONArray(call("GET", "live/getObjectsV2?x1=69.2&y1=41.4&x2=69.4&y2=41.2", "Basic c3RhbmQ6aW4=", null));
    }

    private String userGet(String path) throws Exception {
        return call("GET", path, "bearer " + AppPreferences.getAccessToken(), null);
    }

    @Test
    public void driverAddsCameraAndAccidentThatReachTheServer() throws Exception {
        signedInBefore();
        launch();
        await("sign-in", () -> !AppPreferences.getAccessToken().isEmpty());
        driveTo(0);

        // The add button places a speed camera where the car is; 6 s later it is saved to the account.
        assertTrue(main.findViewById(R.id.control_add_camera).isShown());
        main.findViewById(R.id.control_add_camera).performClick();
        MapObject camera = NavigationEngine.nativeGetLastSpeedCameraObject();
        assertNotNull(camera);
        assertEquals(LON, camera.getCoords()[0].getLon(), 1e-6);
        wait(Duration.ofSeconds(7));
        await("camera upload", () -> new JSONArray(userGet("user/camerasObjects")).length() == 1);

        // Later (the camera is no longer held for editing), a road accident: tap "add", then the
        // accident in the fan that opens; it replaces the camera just placed and goes to the live map.
        wait(Duration.ofSeconds(5));
        driveTo(200);
        main.findViewById(R.id.control_add_camera).performClick();
        main.findViewById(R.id.control_add_live_road_accident).performClick();
        MapObject accident = NavigationEngine.nativeGetLastLiveObject();
        assertEquals(234, accident.getRecordType());
        assertEquals(1, NavigationEngine.nativeGetAllSpeedCameras().length);
        wait(Duration.ofSeconds(7));
        await("live report", () -> liveMap().length() == 1);
        JSONObject reported = liveMap().getJSONObject(0);
        assertEquals("RoadAccident", reported.getString("type"));
        assertEquals(LON + 200 * DEG_PER_M, reported.getDouble("lon"), 1e-5);
        // The accident is now the default add button.
        assertTrue(main.findViewById(R.id.control_add_live_road_accident).isShown());
    }

    /** Another driver reports a live object of the type the given metres east of the start. */
    private int otherDriverReports(String type, double metresEast) throws Exception {
        server.addUser("other@example.com", "other123");
        String token = token("other@example.com", "other123");
        call("POST", "live", "bearer " + token, new JSONObject().put("lon", LON + metresEast * DEG_PER_M).put("lat", LAT)
                .put("type", type).put("subType", "Default").put("radarLimit", 0).put("dir", 270)
                .put("radarLength", 150).put("visibility", true).put("name", "").put("description", "").toString());
        return liveMap().getJSONObject(0).getInt("id");
    }

    private static boolean hazardOfType(int type) {
        for (HazardState state : RadarDetectorEngine.nativeGetHazardsState())
            if (state.type == type)
                return true;
        return false;
    }

    /**
     * The driver lets the map follow the car and zooms out to the area around it (the live map is
     * loaded for area views), driving on until the live objects around are known.
     */
    private void showLiveMapAroundTheCar() throws Exception {
        main.findViewById(R.id.control_rotate_nav).performClick();
        View zoomOut = main.findViewById(R.id.nav_zoom_out);
        while (NavigationEngine.nativeGetDataDetailLevel() > 13) {
            zoomOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            zoomOut.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            idle();
        }
        await("live map", () -> {
            driveTo(0);
            return hazardOfType(235);
        });
    }

    /** Whether the vote panel has slid up onto the screen. */
    private boolean voteShown() {
        View vote = main.findViewById(R.id.vote_view);
        return vote.isShown() && vote.getTranslationY() < SystemHelper.getDisplaySize(main).y / 2f;
    }

    @Test
    public void passingALiveObjectAsksAndSendsTheVote() throws Exception {
        int works = otherDriverReports("RoadWorks", 500);
        launch();
        driveTo(0);
        showLiveMapAroundTheCar();
        assertFalse(voteShown());
        driveTo(300);
        assertFalse(voteShown());

        // Once the car has passed them, the panel asks whether they are still there; "Yes" confirms.
        driveTo(700);
        wait(Duration.ofSeconds(1));
        assertTrue(voteShown());
        main.findViewById(R.id.vote_yes).performClick();
        await("like", () -> liveMap().getJSONObject(0).getInt("veracity") == 2);
        assertEquals(works, liveMap().getJSONObject(0).getInt("id"));
        wait(Duration.ofSeconds(1));
        assertFalse(voteShown());

        // Driving on past them, the question is not asked again.
        driveTo(900);
        assertFalse(voteShown());

        // The next time past them it is; "No" takes the confirmation back.
        driveTo(0);
        driveTo(700);
        assertTrue(voteShown());
        main.findViewById(R.id.vote_no).performClick();
        await("dislike", () -> liveMap().getJSONObject(0).getInt("veracity") == 1
                && RadarDetectorEngine.nativeGetSavedVotes().length == 0);

        // With the server out of reach the "Yes" is kept on the device; the next start, with the
        // server back, sends it once and clears it.
        server.stop();
        driveTo(0);
        driveTo(700);
        assertTrue(voteShown());
        main.findViewById(R.id.vote_yes).performClick();
        assertEquals(1, RadarDetectorEngine.nativeGetSavedVotes().length);
        AppHost.endProcess(screen);
        AppHost.startServer(server);
        launch();
        await("kept vote sent", () -> RadarDetectorEngine.nativeGetSavedVotes().length == 0);
        assertEquals(2, liveMap().getJSONObject(0).getInt("veracity"));
    }

    @Test
    public void longPressOnALiveObjectLikesAndDislikesIt() throws Exception {
        otherDriverReports("RoadWorks", 50);
        launch();
        driveTo(0);
        showLiveMapAroundTheCar();

        // The panel of the works held on the map offers "like" on the right and "dislike" on the left.
        View map = main.findViewById(R.id.map_fragment_container);
        AppHost.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
        main.findViewById(R.id.point_view_right_button).performClick();
        await("like", () -> liveMap().getJSONObject(0).getInt("veracity") == 2);
        AppHost.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
        main.findViewById(R.id.point_view_left_button).performClick();
        await("dislike", () -> liveMap().getJSONObject(0).getInt("veracity") == 1);
    }

    @Test
    public void reportsNeedMotionAndAnAccount() throws Exception {
        int works = otherDriverReports("RoadWorks", 500);
        launch();

        // Standing still: nothing is added, the driver is told why.
        main.findViewById(R.id.control_add_camera).performClick();
        idle();
        assertEquals(main.getString(R.string.add_camera_in_motion), ShadowToast.getTextOfLatestToast());
        assertEquals(0, NavigationEngine.nativeGetAllSpeedCameras().length);
        assertEquals(null, NavigationEngine.nativeGetLastLiveObject());

        // Without an account a live report is not sent: the driver is asked to sign in.
        driveTo(0);
        main.findViewById(R.id.control_add_camera).performClick();
        // The fan opens again after the earlier one closed.
        assertTrue(main.findViewById(R.id.control_add_live_speed_camera).isShown());
        main.findViewById(R.id.control_add_live_speed_camera).performClick();
        assertEquals(232, NavigationEngine.nativeGetLastLiveObject().getRecordType());
        wait(Duration.ofSeconds(7));
        assertEquals(main.getString(R.string.you_are_not_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(1, liveMap().length());
        assertEquals(works, liveMap().getJSONObject(0).getInt("id"));

        // With voting switched off, passing a live object asks nothing.
        Setting.setVoteMode(1);
        showLiveMapAroundTheCar();
        driveTo(300);
        driveTo(700);
        assertFalse(voteShown());
    }

    @Test
    public void noOnACameraOffersTheCorrectionGrid() throws Exception {
        // The Tashkent map the driver installed holds a stationary camera of the base where the drive starts.
        File tashkent = new File(SystemHelper.getAppDirPath() + "Uzbekistan/Tashkent/map.dat");
        tashkent.getParentFile().mkdirs();
        Files.write(tashkent.toPath(), ("5.0 1.0 1767225600\n" + LON + " " + LAT + " 1 60 90\n").getBytes(StandardCharsets.US_ASCII));
        signedInBefore();
        launch();
        await("sign-in", () -> !AppPreferences.getAccessToken().isEmpty());

        // Past the camera the driver answers "No": the grid offers corrections of it.
        driveTo(-500);
        driveTo(300);
        assertTrue(voteShown());
        main.findViewById(R.id.vote_no).performClick();
        wait(Duration.ofSeconds(1));
        View typeButton = main.findViewById(R.id.button_eleven);
        assertTrue(typeButton.isShown());
        assertEquals(1f, typeButton.getAlpha(), 0.01);
        assertEquals(main.getString(R.string.correction_dummy_from_stationary),
                ((TextView) main.findViewById(R.id.sign_value_eleven)).getText().toString());
        typeButton.performClick();

        // The correction of the camera's type reaches the account for review.
        await("correction", () -> server.reviewCorrections(EMAIL, "Accepted", "") == 1);
        JSONObject sent = new JSONArray(userGet("user/reviewCorrection")).getJSONObject(0);
        assertEquals("TYPE", sent.getString("kind"));
        assertEquals("Dummy", sent.getString("kindValue"));
        assertEquals(LON, sent.getDouble("lon"), 1e-6);

        // A long press on the camera on the map offers a correction from a template, sent for review,
        // and blocks the camera, which is then no longer announced.
        View map = main.findViewById(R.id.map_fragment_container);
        AppHost.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
        assertTrue(main.findViewById(R.id.top_block).isShown());
        ((Spinner) main.findViewById(R.id.templates)).setSelection(2);
        idle();
        main.findViewById(R.id.send_correction).performClick();
        await("correction from the map", () -> main.getString(R.string.correction_has_been_sent_for_review)
                .equals(ShadowToast.getTextOfLatestToast()));
        AppHost.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
        main.findViewById(R.id.point_view_left_button).performClick();
        assertEquals(main.getString(R.string.op_hazard_has_blocked), ShadowToast.getTextOfLatestToast());
        driveTo(300);
        assertFalse(hazardOfType(169));

        // The next start sends the corrections still kept on the device: none reaches the account twice.
        AppHost.endProcess(screen);
        launch();
        await("kept corrections sent", () -> RadarDetectorEngine.nativeGetSavedCorrections().length == 0);
        assertEquals(1, server.reviewCorrections(EMAIL, "Accepted", ""));
        assertEquals("LOCATION", new JSONArray(userGet("user/reviewCorrection")).getJSONObject(1).getString("kind"));
    }

    @Test
    public void reviewOutcomesAreShownAtStartUntilRead() throws Exception {
        // Two corrections the driver sent earlier: the reviewers accepted one and rejected the other.
        signedInBefore();
        String auth = "bearer " + token(EMAIL, PASSWORD);
        call("POST", "user/reviewCorrection", auth, correction(LON, "RADAR_LIMIT", "60", "").toString());
        server.reviewCorrections(EMAIL, "Accepted", "Limit set to 60");
        call("POST", "user/reviewCorrection", auth, correction(LON + 0.01, "DELETING", "", "No camera here").toString());
        server.reviewCorrections(EMAIL, "Rejected", "The camera is there");

        launch();
        await("sign-in", () -> !AppPreferences.getAccessToken().isEmpty());
        wait(Duration.ofSeconds(3));
        await("first outcome", () -> main.getString(R.string.op_your_correction_accepted).equals(text(R.id.review_message)));
        assertEquals(main.getString(R.string.app_thanks), text(R.id.review_title));
        assertEquals("Limit set to 60", text(R.id.review_details));

        // "Read": the next outcome follows, and the server lists neither as unseen any more.
        main.findViewById(R.id.review_read).performClick();
        await("second outcome", () -> {
            wait(Duration.ofMillis(200));
            return main.getString(R.string.op_your_correction_rejected).equals(text(R.id.review_message));
        });
        assertEquals(main.getString(R.string.app_ups), text(R.id.review_title));
        assertEquals("The camera is there", text(R.id.review_details));
        assertEquals("No camera here", text(R.id.owm_message));
        main.findViewById(R.id.review_read).performClick();
        await("read", () -> new JSONArray(userGet("user/reviewCorrection")).length() == 0);
    }

    /** A correction as the app sends it. */
    private static JSONObject correction(double lon, String kind, String kindValue, String comment) throws Exception {
        return new JSONObject().put("lon", lon).put("lat", LAT).put("radarDirection", 90).put("radarLimit", 40)
                .put("backshot", false).put("kind", kind).put("kindValue", kindValue).put("correction", comment)
                .put("address", "").put("roadLimit", 0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String token(String email, String password) throws Exception {
        return new JSONObject(call("POST", "oauth/token", "Basic c3RhbmQ6aW4=",
                "grant_type=password&username=" + email + "&password=" + password)).getString("access_token");
    }
}

