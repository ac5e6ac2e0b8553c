package com.norbetra.antiradar.routedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.stub.StandInServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Routes and tracks on the map: a delivery assignment offered to the signed-in driver, applied,
 * navigated along with location fixes and ended on arrival; and a track recorded with the map's
 * record button.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    private static final String EMAIL = "courier@example.com";
    private static final String PASSWORD = "secret12";
    /** The route's points (lon, lat): east along one street, then north. */
    private static final double[][] POINTS = {
            {69.2700, 41.3100}, {69.2720, 41.3100}, {69.2740, 41.3100}, {69.2740, 41.3120}, {69.2740, 41.3140}};

    /**
     * The time (ms) of the last fix given; it only goes on, as the app's location owner drops fixes
     * older than the last one.
     */
    private static long fixTime = 1_765_000_000_000L;

    private StandInServer server;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app as AppStart does, up to the map with its surface. */
    private void launch() {
        AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
        // The launcher screen only starts the next activity; its intent is taken to build
        // MainActivity.
        Intent next = shadowOf(AppHost.launchFromLauncher().get()).getNextStartedActivity();
        // As in a fresh process: the app's location owner, a process-wide singleton, still holds the
        // provider (and location service) and the last fix of the test before; it drops fixes older
        // than that one.
        ReflectionHelpers.setField(LocationAnalyzer.INSTANCE, "lastLocation", null);
        LocationAnalyzer.INSTANCE.restartLocationProvider();
        screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = screen.get();
        // The map needs its surface before fixes are drawn on it.
        AppHost.createMapSurface(main);
        idle();
    }

    /** A driver who signed in earlier: the app signs in with the stored credentials at start. */
    private void signedInDriver() {
        // Called before launch(), so the app finds the credentials when it starts.
        AppHost.signedInBefore(server, EMAIL, PASSWORD);
    }

    /** One instruction: the route's points first..last, its length (m) and its text. */
    private static JSONObject step(int first, int last, int metres, String text) throws Exception {
        return new JSONObject().put("interval", new JSONArray().put(first).put(last)).put("distance", metres)
                .put("time", metres * 120).put("text", text).put("street_name", "");
    }

    /** An assignment from the depot to the market over POINTS, in the backend's format. */
    private static JSONObject assignment(int id, JSONObject... steps) throws Exception {
        JSONArray coordinates = new JSONArray();
        for (double[] p : POINTS)
            coordinates.put(new JSONObject().put("lng", p[0]).put("lat", p[1]));
        JSONObject route = new JSONObject().put("coordinates", coordinates).put("instructions", new JSONArray(steps));
        // The backend sends the distance as a string, shown as "779 m", and the route as JSON text
        // inside the JSON.
        return new JSONObject().put("id", id).put("start", "Depot").put("end", "Market").put("distance", "779")
                .put("assignment", route.toString());
    }

    /** The signed-in driver is offered the assignment on the map and accepts it. */
    private void acceptOffer(JSONObject assignment) throws Exception {
        signedInDriver();
        // Added before launch, so the offer is already there when the app first asks.
        server.addAssignment(EMAIL, assignment);
        launch();
        View banner = main.findViewById(R.id.suggested_new_route);
        AppHost.await("route offer", banner::isShown);
        assertEquals("Depot", text(R.id.new_route_start));
        assertEquals("Market", text(R.id.new_route_finish));
        assertEquals("779 m", text(R.id.new_route_distance));
        main.findViewById(R.id.new_route_button).performClick();
        int id = assignment.getInt("id");
        // The status the app posts on accepting; the route becomes active along with it.
        AppHost.await("status posted", () -> status(id) == 2);
        assertTrue(RouteEngine.nativeIsRouteActive());
        AppHost.await("offer closed", () -> !banner.isShown());
    }

    /** A location fix a second after the last one (the app asks for one a second). */
    private void fix(double lon, double lat) {
        // Moves the app clock a second before each fix, in step with fixTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fixTime += 1000;
        Location fix = AppHost.fix(lat, lon, fixTime);
        // 12 m/s × 3.6 = 43.2 km/h, the "43 km/h" maximum of the recorded track.
        fix.setSpeed(12);
        // Stamped with the current elapsed time so the fix counts as fresh.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        AppHost.sendFix(fix);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int status(int id) {
        return server.getAssignment(id).optInt("status", 0);
    }

    @Test
    public void deliveryRouteIsOfferedNavigatedAndEndsOnArrival() throws Exception {
        acceptOffer(assignment(7, step(0, 2, 334, "Turn left onto Amir Temur"), step(2, 4, 445, "Arrive at Market")));

        View panel = main.findViewById(R.id.navigation_frame);
        fix(POINTS[1][0], POINTS[1][1]);
        assertTrue(panel.isShown());
        View turnFrame = main.findViewById(R.id.nav_next_turn_frame);
        ImageView turn = turnFrame.findViewById(R.id.turn);
        assertEquals(R.drawable.turn_left, shadowOf(turn.getDrawable()).getCreatedFromResId());
        // Half of the first step (334 m) is left, and all of the second (445 m).
        assertEquals("167 m", ((TextView) turnFrame.findViewById(R.id.distance)).getText().toString());
        // 167 m of the first step plus 445 m of the second.
        assertEquals("612 m", text(R.id.distance_value) + " " + text(R.id.distance_dimen));

        fix(POINTS[2][0], POINTS[2][1]);
        fix(POINTS[3][0], POINTS[3][1]);
        assertEquals(R.drawable.straight_finish, shadowOf(turn.getDrawable()).getCreatedFromResId());

        // Arriving ends the route and reports the delivery done.
        fix(POINTS[4][0], POINTS[4][1]);
        assertFalse(RouteEngine.nativeIsRouteActive());
        AppHost.await("arrival posted", () -> status(7) == 14);
        // A further fix at the same point lets the screen take down the ended route's panel.
        fix(POINTS[4][0], POINTS[4][1]);
        assertFalse(panel.isShown());
    }

    @Test
    public void instructionsBecomeTheTurnsShown() throws Exception {
        // A one-point step is dropped unless it is a waypoint; a roundabout carries its exit number.
        acceptOffer(assignment(8, step(0, 1, 167, "At roundabout, take the 2nd exit"), step(1, 1, 0, "Continue"),
                step(1, 2, 167, "Turn right onto Navoi"), step(2, 2, 0, "Waypoint 1"), step(2, 4, 445, "Arrive at Market")));
        View turnFrame = main.findViewById(R.id.nav_next_turn_frame);
        View nextFrame = main.findViewById(R.id.nav_next_next_turn_frame);
        fix(POINTS[0][0], POINTS[0][1]);
        assertEquals(R.drawable.roundabout, shadowOf(((ImageView) turnFrame.findViewById(R.id.turn)).getDrawable())
                .getCreatedFromResId());
        assertEquals("2", ((TextView) turnFrame.findViewById(R.id.circle_exit)).getText().toString());
        // The next turn is near (under 0.2 miles): its box shows it with its distance.
        assertTrue(nextFrame.isShown());
        assertEquals(R.drawable.turn_right_s, shadowOf(((ImageView) nextFrame.findViewById(R.id.turn)).getDrawable())
                .getCreatedFromResId());
        // The length of the right-turn step, 167 m.
        assertEquals("167 m", text(R.id.next_distance));

        // Past the roundabout: a plain turn shows no exit number, and the waypoint comes next.
        fix(POINTS[1][0], POINTS[1][1]);
        assertFalse(turnFrame.findViewById(R.id.circle_exit).isShown());
        assertEquals(R.drawable.straight_finish_s, shadowOf(((ImageView) nextFrame.findViewById(R.id.turn))
                .getDrawable()).getCreatedFromResId());
        // From point 1: 167 m to point 2 plus 445 m to the end. The dropped and the waypoint steps
        // add 0.
        assertEquals("612 m", text(R.id.distance_value) + " " + text(R.id.distance_dimen));
    }

    @Test
    public void roundaboutWithoutExitNumberIsStillApplied() throws Exception {
        acceptOffer(assignment(11, step(0, 2, 334, "At roundabout, take the exit"), step(2, 4, 445, "Arrive at Market")));
        fix(POINTS[1][0], POINTS[1][1]);
        assertTrue(main.findViewById(R.id.navigation_frame).isShown());
        View turnFrame = main.findViewById(R.id.nav_next_turn_frame);
        assertEquals(R.drawable.roundabout, shadowOf(((ImageView) turnFrame.findViewById(R.id.turn)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void savedRouteIsOfferedAgainWhenTheBackendIsUnreachable() throws Exception {
        acceptOffer(assignment(9, step(0, 2, 334, "Turn left onto Amir Temur"), step(2, 4, 445, "Arrive at Market")));
        // Stopped before arrival, so the status can't be posted.
        server.stop();
        fix(POINTS[2][0], POINTS[2][1]);
        fix(POINTS[4][0], POINTS[4][1]);
        assertFalse(RouteEngine.nativeIsRouteActive());

        // The arrival can't be posted; the route kept on the device is offered to restore.
        View banner = main.findViewById(R.id.suggested_new_route);
        AppHost.await("restore offer", banner::isShown);
        // Named by the assignment id, as no start or end is shown.
        assertEquals("Route 9", text(R.id.new_route_title));
        assertFalse(main.findViewById(R.id.new_route_start).isShown());
        assertEquals("Restore route", text(R.id.new_route_button));
        main.findViewById(R.id.new_route_button).performClick();
        idle();
        assertTrue(RouteEngine.nativeIsRouteActive());
        fix(POINTS[1][0], POINTS[1][1]);
        assertEquals("612 m", text(R.id.distance_value) + " " + text(R.id.distance_dimen));

        // The app is closed and started afresh (a new process) with the backend back; it answers
        // before the map screen shows, and the saved route is offered to restore all the same.
        AppHost.endProcess(screen);
        AppHost.startServer(server);
        // As in a new process, no assignment is known yet.
        ReflectionHelpers.setField(AppProfile.INSTANCE, "routeId", -1);
        Intent next = shadowOf(AppHost.launchFromLauncher().get()).getNextStartedActivity();
        // Only created: the screen goes on after the backend has answered, which is the order this
        // case needs.
        screen = Robolectric.buildActivity(MainActivity.class, next).create();
        AppHost.await("the newest assignment", () -> (int) ReflectionHelpers.getField(AppProfile.INSTANCE, "routeId") == 9);
        // The status read from it is posted to the main thread right after.
        Thread.sleep(100);
        idle();
        main = screen.start().postCreate(null).resume().visible().get();
        AppHost.await("restore offer at start", main.findViewById(R.id.suggested_new_route)::isShown);
        assertEquals("Restore route", text(R.id.new_route_button));
    }

    @Test
    public void emulationDrivesTheActiveRouteUntilStopped() throws Exception {
        acceptOffer(assignment(10, step(0, 2, 334, "Turn left onto Amir Temur"), step(2, 4, 445, "Arrive at Market")));
        View play = main.findViewById(R.id.emulate_play);
        View stop = main.findViewById(R.id.emulate_stop);
        assertTrue(play.isShown());
        assertFalse(stop.isShown());
        play.performClick();
        // One route point a second: the car starts at the depot and is at the second point a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("612 m", text(R.id.distance_value) + " " + text(R.id.distance_dimen));
        assertTrue(stop.isShown());
        stop.performClick();
        assertFalse(LocationAnalyzer.INSTANCE.isEmulating());
        assertFalse(RouteEngine.nativeIsRouteActive());
        assertFalse(stop.isShown());
    }

    /** Opens settings from the map (long press on the HUD button) and there "My collections". */
    private View openCollections() {
        main.findViewById(R.id.control_hud).performLongClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, settings).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) prefs.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        root.findPreference(prefs.getString(R.string.settings_my_collections)).performClick();
        idle();
        return prefs.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Taps the row at the position of the first list on the screen. */
    private static void tapRow(View screen, int position) {
        RecyclerView list = findList(screen);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Throws if the list has no row at that position.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Depth-first; the first RecyclerView found wins.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void recordButtonRecordsATrackShownInCollections() throws Exception {
        launch();
        fix(POINTS[0][0], POINTS[0][1]);
        View record = main.findViewById(R.id.control_record_track);
        record.performClick();
        assertEquals("Track recording started", ShadowToast.getTextOfLatestToast());
        assertTrue(NavigationEngine.nativeIsTrackRecording());
        fix(POINTS[1][0], POINTS[1][1]);
        fix(POINTS[2][0], POINTS[2][1]);
        record.performClick();
        assertEquals("Track recording stopped and saved", ShadowToast.getTextOfLatestToast());
        assertFalse(NavigationEngine.nativeIsTrackRecording());

        // With a track kept, the button asks: a new track or the last one continued.
        record.performClick();
        idle();
        AppHost.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue the last track").performClick();
        idle();
        assertTrue(NavigationEngine.nativeIsTrackRecording());
        fix(POINTS[3][0], POINTS[3][1]);
        fix(POINTS[4][0], POINTS[4][1]);
        record.performClick();

        // My collections: the first folder holds the track; opening it shows the track's summary.
        View screen = openCollections();
        // The first folder is row 1 of this list.
        tapRow(screen, 1);
        // One track only: continuing added to the last one instead of saving a second.
        assertEquals(1, findList(screen).getAdapter().getItemCount());
        TextView title = findList(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Track 1", title.getText().toString());
        tapRow(screen, 0);
        assertTrue(screen.findViewById(R.id.track_frame).isShown());
        // Fixes a second apart over the 779 m of the route's points, at 12 m/s, in one track.
        assertEquals("779 meters", ((TextView) screen.findViewById(R.id.track_distance)).getText().toString());
        // Five fixes a second apart span 4 s.
        assertEquals("00:00:04", ((TextView) screen.findViewById(R.id.track_time)).getText().toString());
        assertEquals("43 km/h", ((TextView) screen.findViewById(R.id.track_max_speed)).getText().toString());
        // 779 m / 4 s = 194.75 m/s × 3.6 ≈ 701 km/h.
        assertEquals("701 km/h", ((TextView) screen.findViewById(R.id.track_average_speed)).getText().toString());
    }
}
