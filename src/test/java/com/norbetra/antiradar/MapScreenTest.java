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
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.location.LocationAnalyzer;

import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uz.radaraniqlovchi.azizbek.R;

/** The map screen: the launcher opens it with its controls, and the controls act. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private MainActivity launch() {
        AppHost.grantPermissionsAndStorage();
        ActivityController<StartActivity> start = AppHost.launchFromLauncher();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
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

    @Test
    public void gpsSwitchedOffWhileDrivingOffersTheLocationSettingsAndComesBack() {
        LocationManager gps = AppHost.enableGps();
        // The location feed outlives a test: take the provider afresh from this device.
        LocationAnalyzer.INSTANCE.restartLocationProvider();
        MainActivity main = launch();
        AppHost.sendFix(AppHost.fix(41.3111, 69.2797, System.currentTimeMillis()));
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationAnalyzer.INSTANCE.isLocationActive());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.location_service_is_disabled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Switched on again, fixes come again.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationAnalyzer.INSTANCE.isLocationActive());
        Location fix = AppHost.fix(41.3121, 69.2797, System.currentTimeMillis() + 1000);
        AppHost.sendFix(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fix, LocationAnalyzer.INSTANCE.getLastLocation());
    }
}
