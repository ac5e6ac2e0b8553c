package com.norbetra.antiradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.Setting;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

        // Spreading two fingers on the map zooms in, pinching them together zooms out again.
        View map = main.findViewById(R.id.map_fragment_container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        double level = NavigationEngine.nativeGetDetailLevel();
        pinch(map, 100, 400);
        double zoomedIn = NavigationEngine.nativeGetDetailLevel();
        assertTrue(zoomedIn > level + 0.5);
        pinch(map, 400, 100);
        assertTrue(NavigationEngine.nativeGetDetailLevel() < zoomedIn - 0.5);
    }

    /** Two fingers touch the map the given distance apart and move to the other distance, within 0.2 s. */
    private static void pinch(View map, float from, float to) {
        long start = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(fingers(start, start, MotionEvent.ACTION_DOWN, 1, from));
        map.dispatchTouchEvent(fingers(start, start, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, from));
        for (int i = 1; i <= 10; i++)
            map.dispatchTouchEvent(fingers(start, start + 16 * i, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 10));
        map.dispatchTouchEvent(fingers(start, start + 176, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, to));
        map.dispatchTouchEvent(fingers(start, start + 192, MotionEvent.ACTION_UP, 1, to));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch event of the fingers (one, or two side by side) that are the given distance apart. */
    private static MotionEvent fingers(long down, long time, int action, int count, float apart) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 160 + (i == 0 ? -apart : apart) / 2;
            at[i].y = 240;
        }
        return MotionEvent.obtain(down, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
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
