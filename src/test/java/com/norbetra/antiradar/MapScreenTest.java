package com.norbetra.antiradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import uz.radaraniqlovchi.azizbek.R;

/** The map screen: the launcher opens it with its controls, and the controls act. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The window's surface for the map comes up, as Android reports it to the map view.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.map_surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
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
