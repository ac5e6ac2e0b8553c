/*
 * Runs MainActivity under Robolectric as a user would, through the AppHost helpers. launch() goes
 * from the launcher through StartActivity to the map screen, optionally answering the first-run
 * permission request, and stores the controller in the map field that later newIntent and
 * lifecycle calls use, so every test calls it first. The tests then press controls, dispatch built
 * pinch gestures, send locations, deliver intents and lifecycle changes, idling the main looper
 * after each step so posted work has run. Results are read back from NavigationEngine's native
 * queries, Setting, view visibility and the LocationAnalyzer singleton, which is one object for
 * the whole run.
 */
package com.norbetra.antiradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.common.MirroredRelativeLayout;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapPoint;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.Setting;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import uz.radaraniqlovchi.azizbek.R;

/** The map screen: the launcher opens it with its controls, and the controls act. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Set by launch() to the controller of the first MainActivity built from StartActivity's
     * intent; tests use it to deliver new intents or to pause, stop and restart that activity.
     */
    private ActivityController<MainActivity> map;

    /** The launcher starts the app; on a fresh install the map screen asks for location and the user allows it. */
    private MainActivity launch(boolean freshInstall) {
        // On a normal run the permissions are granted before launch, so the map screen asks for
        // nothing; on a fresh install they are granted only after the request has been checked.
        if (!freshInstall)
            AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
        // LocationAnalyzer.INSTANCE outlives a single test, so its provider is restarted after
        // enableGps to start from the GPS state just set.
        LocationAnalyzer.INSTANCE.restartLocationProvider();
        ActivityController<StartActivity> start = AppHost.launchFromLauncher();
        // Pops the intent StartActivity fired; if it started nothing this is null and the next
        // line throws a NullPointerException, not an assertion failure.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity hands over and finishes itself; it must not stay under the map.
        assertTrue(start.get().isFinishing());
        // The map activity is built from that exact intent, so any extras StartActivity added
        // reach MainActivity; setup() takes it through create, start and resume.
        map = Robolectric.buildActivity(MainActivity.class, next).setup();
        start.pause().stop().destroy(); // Android closes the finished StartActivity once the map is up.
        MainActivity main = map.get();
        if (freshInstall) {
            // The shadow records the last permission request; its code 1 is what is passed back to
            // onRequestPermissionsResult below.
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(1, request.requestCode);
            AppHost.grantPermissionsAndStorage();
            // new int[n] holds only zeros, which is PackageManager.PERMISSION_GRANTED, so every
            // requested permission is reported as allowed.
            main.onRequestPermissionsResult(1, request.requestedPermissions, new int[request.requestedPermissions.length]);
            // Allowed: the screen is made again, now with the map.
            shadowOf(Looper.getMainLooper()).idle();
            // After the result the screen is made again, so the instance in main may be stale; the
            // tracker's top activity is the current one.
            main = (MainActivity) NavApplication.backgroundTracker().getTopActivity();
        }
        // AppHost supplies the map surface by hand, then the looper runs what that queued, so
        // callers get a screen ready for clicks.
        AppHost.createMapSurface(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Uses the fresh-install path, so the permission request and the screen being made again are
     * covered too.
     */
    @Test
    public void launcherOpensTheMapWithItsControls() {
        // Each of the seven controls must be shown, not just present in the layout.
        MainActivity main = launch(true);
        assertTrue(NavApplication.get().isCoreInitialized());
        assertTrue(NavigationEngine.nativeIsRenderCreated());
        assertNotNull(main.findViewById(R.id.map_surfaceview));
        for (int id : new int[] {R.id.nav_zoom_in, R.id.nav_zoom_out, R.id.control_2d_3d, R.id.control_sound_on_off,
                R.id.control_record_track, R.id.control_rotate_nav, R.id.control_add_camera})
            assertTrue(main.findViewById(id).isShown());

        // The sound button switches the voice off and on again.
        boolean voice = Setting.isVoiceEnabled();
        // Clicking twice and comparing with the starting value keeps the test valid whichever
        // voice setting an earlier test left.
        main.findViewById(R.id.control_sound_on_off).performClick();
        assertEquals(!voice, Setting.isVoiceEnabled());
        main.findViewById(R.id.control_sound_on_off).performClick();
        assertEquals(voice, Setting.isVoiceEnabled());

        // Spreading two fingers on the map zooms in, pinching them together zooms out again.
        View map = main.findViewById(R.id.map_fragment_container);
        // Lets a second of delayed main-looper work run before the starting detail level is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        double level = NavigationEngine.nativeGetDetailLevel();
        // Example: apart 100 puts the fingers at x 110 and 210; apart 400 puts them at -40 and
        // 360, both around x 160.
        pinch(map, 100, 400);
        double zoomedIn = NavigationEngine.nativeGetDetailLevel();
        // Each pinch must change the level by more than half a step, so small drift does not pass
        // as a zoom.
        assertTrue(zoomedIn > level + 0.5);
        pinch(map, 400, 100);
        assertTrue(NavigationEngine.nativeGetDetailLevel() < zoomedIn - 0.5);
    }

    /** Two fingers touch the map the given distance apart and move to the other distance, within 0.2 s. */
    private static void pinch(View map, float from, float to) {
        // One down time for the whole gesture; event times then step by 16 ms from it.
        long start = SystemClock.uptimeMillis();
        // The first finger goes down alone, so this event carries a single pointer.
        map.dispatchTouchEvent(fingers(start, start, MotionEvent.ACTION_DOWN, 1, from));
        // The action carries pointer index 1 in its index bits: the second finger goes down, and
        // the event now reports two pointers.
        map.dispatchTouchEvent(fingers(start, start, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, from));
        // Ten moves, 16 ms apart, with the distance in linear steps; for 100 to 400 they are 130,
        // 160 and so on up to 400 at 160 ms.
        for (int i = 1; i <= 10; i++)
            map.dispatchTouchEvent(fingers(start, start + 16 * i, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 10));
        // The pointer-up event still reports both pointers, with index 1 leaving, at 176 ms; the
        // last finger lifts at 192 ms, inside 0.2 s.
        map.dispatchTouchEvent(fingers(start, start + 176, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, to));
        map.dispatchTouchEvent(fingers(start, start + 192, MotionEvent.ACTION_UP, 1, to));
        // Runs what the gesture posted, so callers can read the detail level right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event of the fingers (one, or two side by side) that are the given distance apart. */
    private static MotionEvent fingers(long down, long time, int action, int count, float apart) {
        // Pointer ids match array positions: 0 for the first finger, 1 for the second.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // With count 1 only the first finger exists, at 160 - apart / 2; with two they sit
            // symmetric about x 160, all at y 240.
            at[i].x = 160 + (i == 0 ? -apart : apart) / 2;
            at[i].y = 240;
        }
        // The arguments after the coordinates are metaState 0, buttonState 0, precision 1 by 1,
        // device 0, edge flags 0, the touchscreen source and flags 0.
        return MotionEvent.obtain(down, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * launch() is the first start; the loop, i from 2 to 4, adds three more, so openMapScreen is
     * the fifth.
     */
    @Test
    public void reviewIsAskedFromTheFifthLaunch() {
        launch(false);
        for (int i = 2; i < 5; i++)
            AppHost.launchFromLauncher();
        // The log is cleared so that only lines written after the fifth opening are searched.
        ShadowLog.clear();
        AppHost.openMapScreen();
        // Three seconds of main-looper time let the delayed Play request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The app asks Google Play for its in-app review (Play answers that it is not on this device).
        assertTrue(ShadowLog.getLogsForTag("PlayCore").toString().contains("requestInAppReview"));
    }

    /**
     * Uses the controls set by launch(false), with permissions granted beforehand.
     */
    @Test
    public void menuAndObjectSlotOpenTheirScreens() {
        MainActivity main = launch(false);
        // The settings button starts PrefActivity; the shadow records it rather than launching it.
        main.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(PrefActivity.class.getName(), settings.getComponent().getClassName());

        // The slot after the enabled road objects holds "add": it opens the road-object picker.
        int[] slots = {R.id.control_road_objects, R.id.control_road_objects_two, R.id.control_road_objects_three};
        // The enabled-object count indexes the slots: with none enabled the first slot holds
        // "add", with two the third; a count of three or more throws
        // ArrayIndexOutOfBoundsException here.
        main.findViewById(slots[RadarDetectorEngine.nativeGetEnabledRoadObjectsCount()]).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(RoadObjectsActivity.class.getName(), picker.getComponent().getClassName());
        // Defaulting to 0 makes a missing extra fail, since the picker must be opened with mode 1.
        assertEquals(1, picker.getIntExtra("hazardListMode", 0));
        // The map stays open beneath the picker.
        assertFalse(main.isFinishing());
    }

    /**
     * The controls that simple navigation and picture-in-picture hide and the full map screen
     * shows.
     */
    private static final int[] CONTROLS = {R.id.control_2d_3d, R.id.control_sound_on_off, R.id.control_record_track,
            R.id.control_add_camera, R.id.control_hud};

    /**
     * Uses each view's resource entry name as the failure message, so a failing check names the
     * view.
     */
    private static void assertShown(MainActivity main, boolean shown, int... ids) {
        for (int id : ids)
            assertEquals(main.getResources().getResourceEntryName(id), shown, main.findViewById(id).isShown());
    }

    /** A fix here, driving north at 72 km/h. */
    private static void drive(double lat, double lon) {
        // 20 m/s times 3.6 gives the 72 km/h; a second of looper time lets the app take in the
        // location.
        AppHost.sendFix(AppHost.fix(lat, lon, System.currentTimeMillis(), 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void intentsShowAPointAndMoveACameraToEditing() {
        // Starts with a position so the add-camera button has a place to add at.
        MainActivity main = launch(false);
        // A camera added while driving and saved, as My collections lists it.
        drive(41.3111, 69.2797);
        // Pressed twice, then Save, to store a camera; the engine's last speed-camera object is
        // then the one saved.
        main.findViewById(R.id.control_add_camera).performClick();
        main.findViewById(R.id.control_add_camera).performClick();
        main.findViewById(R.id.save).performClick();
        MapObject camera = NavigationEngine.nativeGetLastSpeedCameraObject();
        // Once saved, the position editor is closed.
        assertFalse(main.findViewById(R.id.cam_position).isShown());

        // "Show on map" (as My collections sends it): the map goes to the point.
        map.newIntent(new Intent(main, MainActivity.class)
                .putExtra(MainActivity.SHOW_ON_MAP, new MainActivity.ShowMapPointTask(69.25, 41.29, false)));
        // Read without idling: the map centre has already moved while onNewIntent ran.
        // ShowMapPointTask takes longitude first, then latitude.
        MapPoint center = NavigationEngine.nativeGetMapCenter();
        assertEquals(69.25, center.getLon(), 1e-9);
        assertEquals(41.29, center.getLat(), 1e-9);

        // "Edit on map": the map goes to the camera, held for editing in the position editor.
        map.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.MOVE_TO_EDITING,
                new MainActivity.MoveToEditingTask(69.2797, 41.3111, 0, camera.getFolder(), 0)));
        // The position editor shows as soon as the intent is handled; pinning the object takes
        // queued work, so three seconds are idled before that check.
        assertTrue(main.findViewById(R.id.cam_position).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(NavigationEngine.nativeIsMapObjectPinned());
        // The centre is on the camera's latitude passed in the task.
        assertEquals(41.3111, NavigationEngine.nativeGetMapCenter().getLat(), 1e-9);
        assertEquals(main.getString(R.string.radar_limit) + ": 0",
                ((TextView) main.findViewById(R.id.radar_limit)).getText().toString());
    }

    @Test
    public void simpleNavigationSwapsTheControlsAndHudMirrorsTheScreen() {
        MainActivity main = launch(false);
        MirroredRelativeLayout screen = main.findViewById(R.id.mirrored_layout);
        // The locate button comes back after a first round in and out of simple navigation.
        main.findViewById(R.id.control_hud).performClick();
        main.findViewById(R.id.control_exit_sn).performClick();
        main.findViewById(R.id.control_hud).performClick();
        assertTrue(NavigationEngine.nativeIsSimpleNav());
        assertShown(main, false, CONTROLS);
        // Inside simple navigation only its own exit and HUD buttons show.
        assertShown(main, true, R.id.control_exit_sn, R.id.control_hud_sn);

        // The HUD button mirrors the screen and sets window brightness to 1, the top of its 0 to 1
        // range; a second press undoes the mirror.
        main.findViewById(R.id.control_hud_sn).performClick();
        assertTrue(screen.isMirrored());
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0);
        main.findViewById(R.id.control_hud_sn).performClick();
        assertFalse(screen.isMirrored());

        // Leaving simple navigation restores the full control set, including the rotate button.
        main.findViewById(R.id.control_exit_sn).performClick();
        assertFalse(NavigationEngine.nativeIsSimpleNav());
        assertShown(main, true, CONTROLS);
        assertShown(main, true, R.id.control_rotate_nav);
        assertShown(main, false, R.id.control_exit_sn, R.id.control_hud_sn);
    }

    @Test
    public void backWhileDrivingEntersPictureInPicture() {
        MainActivity main = launch(false);
        // Declares picture-in-picture support on the shadow package manager before back is
        // pressed.
        shadowOf(main.getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);
        // Back is pressed while the app has a moving position, which is when it enters
        // picture-in-picture.
        drive(41.3111, 69.2797);
        main.onBackPressed();
        assertTrue(NavigationEngine.nativeIsPip());
        assertTrue(main.isInPictureInPictureMode());
        assertShown(main, false, CONTROLS);
        // A second position 0.001 degrees further north at the same 20 m/s; the small window's
        // speedometer shows 72.
        drive(41.3121, 69.2797);
        assertEquals("72", ((TextView) main.findViewById(R.id.rd_pip_speedometer)).getText().toString());

        // The user opens the window full again: the system reports PiP left.
        main.onPictureInPictureModeChanged(false, main.getResources().getConfiguration());
        assertFalse(NavigationEngine.nativeIsPip());
        assertShown(main, true, CONTROLS);
        // Driving on in the full window: the HUD panel hidden for PiP is back.
        drive(41.3131, 69.2797);
        // The HUD panel is checked only after another position has been handled in the full
        // window.
        assertShown(main, true, R.id.rd_hud_frame);
    }

    @Test
    public void gpsSwitchedOffWhileDrivingOffersTheLocationSettingsAndComesBack() {
        // enableGps returns the LocationManager whose shadow the test uses to switch the provider
        // off and on.
        LocationManager gps = AppHost.enableGps();
        MainActivity main = launch(false);
        AppHost.sendFix(AppHost.fix(41.3111, 69.2797, System.currentTimeMillis()));
        // Switching GPS off after a position has come in is what brings up the dialog.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationAnalyzer.INSTANCE.isLocationActive());
        // The latest dialog must be an AlertDialog whose message is the location-disabled text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.location_service_is_disabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Its positive button opens the system location settings, recorded by the shadow as the
        // next started activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Switched on again, fixes come again.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationAnalyzer.INSTANCE.isLocationActive());
        Location fix = AppHost.fix(41.3121, 69.2797, System.currentTimeMillis());
        AppHost.sendFix(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The very Location sent must come back as the last location.
        assertEquals(fix, LocationAnalyzer.INSTANCE.getLastLocation());
    }

    @Test
    public void gpsAutoTurnOffStopsLocationInTheBackgroundAgainAfterTheAppIsReopened() {
        launch(false);
        // The user switches "turn off GPS when idle" on, as the General settings switch does.
        Setting.setGpsAutoTurnOff(true);
        LocationAnalyzer.INSTANCE.setGpsAutoTurnOff(true);
        // Background the map, then let 11 minutes of main-looper time pass standing still.
        map.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse(LocationAnalyzer.INSTANCE.isLocationActive());

        // Opened again, location comes back; left again standing still, it stops again.
        map.restart().resume();
        assertTrue(LocationAnalyzer.INSTANCE.isLocationActive());
        map.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertFalse("GPS still on after 11 idle minutes in the background", LocationAnalyzer.INSTANCE.isLocationActive());
        // The singleton keeps this flag across tests, so it is switched back off.
        LocationAnalyzer.INSTANCE.setGpsAutoTurnOff(false);
    }
}
