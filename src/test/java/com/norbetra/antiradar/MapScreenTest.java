package com.norbetra.antiradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

import uz.radaraniqlovchi.azizbek.R;

/** The map screen: the launcher opens it with its controls, and the controls act. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /** A fresh install's first start: the map screen asks for location, the user allows it. */
    private MainActivity launch() {
        ActivityController<StartActivity> start = AppHost.launchFromLauncher();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        AppHost.grantPermissionsAndStorage();
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Allowed: the screen is made again, now with the map.
        shadowOf(Looper.getMainLooper()).idle();
        main = (MainActivity) NavApplication.backgroundTracker().getTopActivity();
        AppHost.createMapSurface(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherOpensTheMapWithItsControls() {
        MainActivity main = launch();
        assertTrue(NavApplication.get().isCoreInitialized());
        assertTrue(NavigationEngine.nativeIsRenderCreated());
        assertNotNull(main.findViewById(R.id.map_surfaceview));
        for (int id : new int[] {R.id.nav_zoom_in, R.id.nav_zoom_out, R.id.control_2d_3d, R.id.control_sound_on_off,
                R.id.control_record_track, R.id.control_rotate_nav, R.id.control_add_camera})
            assertTrue(main.findViewById(id).isShown());

        // The sound button switches the voice off and on again.
        boolean voice = Setting.isVoiceEnabled();
        main.findViewById(R.id.control_sound_on_off).performClick();
        assertEquals(!voice, Setting.isVoiceEnabled());
        main.findViewById(R.id.control_sound_on_off).performClick();
        assertEquals(voice, Setting.isVoiceEnabled());

        // In and out of simple navigation, twice: the locate button comes back each time.
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.control_hud).performClick();
            assertFalse(main.findViewById(R.id.control_rotate_nav).isShown());
            main.findViewById(R.id.control_exit_sn).performClick();
            assertTrue(main.findViewById(R.id.control_rotate_nav).isShown());
        }
    }

    @Test
    public void reviewIsAskedFromTheFifthLaunch() {
        launch();
        for (int i = 2; i < 5; i++)
            AppHost.launchFromLauncher();
        ShadowLog.clear();
        AppHost.openMapScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The app asks Google Play for its in-app review (Play answers that it is not on this device).
        assertTrue(ShadowLog.getLogsForTag("PlayCore").toString().contains("requestInAppReview"));
    }

    @Test
    public void menuAndObjectSlotOpenTheirScreens() {
        MainActivity main = launch();
        main.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(PrefActivity.class.getName(), settings.getComponent().getClassName());

        // The slot after the enabled road objects holds "add": it opens the road-object picker.
        int[] slots = {R.id.control_road_objects, R.id.control_road_objects_two, R.id.control_road_objects_three};
        main.findViewById(slots[RadarDetectorEngine.nativeGetEnabledRoadObjectsCount()]).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(RoadObjectsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("hazardListMode", 0));
        assertFalse(main.isFinishing());
    }
}
