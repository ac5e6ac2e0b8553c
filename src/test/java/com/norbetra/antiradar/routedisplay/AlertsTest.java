package com.norbetra.antiradar.routedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.audio.SoundEngine;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.stub.StandInServer;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The live alerts on the map screen: a speed camera the user adds with the add-camera button, and
 * location fixes around it, drive the radar-detector panel, the speedometer and the alert sound.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    /** The camera is added here, driving north. */
    private static final double LAT = 41.3111;
    private static final double LON = 69.2797;
    /** About 300 m in latitude. */
    private static final double M300 = 0.0027;

    private StandInServer server;
    private Activity main;

    @Before
    public void openMap() throws Exception {
        server = AppHost.startServer();
        AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
        // The process-wide location owner outlives each test's application: start it afresh on this one.
        LocationAnalyzer.INSTANCE.restartLocationProvider();
        main = AppHost.openMapScreen().get();
        idle();
    }

    @After
    public void closeServer() {
        server.stop();
    }

    @Test
    public void cameraAheadIsShownAndSoundedUntilPassed() throws Exception {
        // The user downloads the first voice offered (Settings, General, Voices), Russian Irina: it is taken into use.
        firstRow(R.string.settings_general, R.string.settings_voices).findViewById(R.id.downloader_status).performClick();
        AppHost.await("the voice in use", SoundEngine.INSTANCE::hasRecordedVoice);
        // Its "camera" phrase fails to play; the others last 10 s.
        String voice = SystemHelper.getAppFilesDirPath() + "RussianVoice/IrinaVoice/";
        // Every media file reports 10 s, so a phrase started by the alert is still playing when
        // the test checks it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The camera phrase fails when it is opened. The check that the 300 m phrase plays shows
        // the voice goes on past that failure.
        ShadowMediaPlayer.addException(DataSource.toDataSource(voice + "PhraseCamera.m4a"), new IOException("missing"));
        fix(LAT, LON, 20);
        // 20 m/s × 3.6 = 72 km/h.
        assertEquals("72", text(R.id.speed));
        assertFalse(shown(R.id.rd_distance_one_slot));
        editNewCamera();
        click(R.id.save);

        fix(LAT - 7 * M300, LON, 25);
        assertFalse("2 km away: no alert yet", shown(R.id.rd_distance_one_slot));
        // Clears what played up to now, so alertPlayed() sees only the sounds of the next fix.
        sounds().clearPlayed();

        // 300 m short of the camera at 25 m/s (90 km/h), which is over the limit of 60, hence the
        // red speed.
        fix(LAT - M300, LON, 25);
        assertTrue(shown(R.id.rd_one_slot) && shown(R.id.rd_distance_one_slot));
        assertEquals("300", text(R.id.distance));
        assertEquals("60", text(R.id.sign_value));
        assertEquals("90", text(R.id.speed));
        assertEquals(main.getColor(R.color.red), ((TextView) main.findViewById(R.id.speed)).getCurrentTextColor());
        assertTrue("the alert sound plays", alertPlayed());
        MediaPlayer voicePlayer = ReflectionHelpers.getField(SoundEngine.INSTANCE, "mediaPlayer");
        assertEquals("the voice goes on with the distance", DataSource.toDataSource(voice + "Phrase300Meters.m4a"),
                shadowOf(voicePlayer).getDataSource());
        assertTrue(voicePlayer.isPlaying());

        // About 2.1 km north of the camera, past it in the direction of travel.
        fix(LAT + 7 * M300, LON, 25);
        assertFalse("passed: the alert clears", shown(R.id.rd_distance_one_slot));
        assertEquals("90", text(R.id.speed));
        // The car was at the camera at 72 when its limit became 60: a fine, listed with its excess.
        assertEquals(main.getString(R.string.op_your_excess) + " 12 " + main.getString(R.string.radar_limit_measure),
                ((TextView) firstRow(R.string.settings_radar_detector, R.string.settings_registered_fines_list)
                        .findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void cameraTypeSoundSwitchAndBlockingSign() {
        fix(LAT, LON, 20);
        editNewCamera();
        // The type arrows name each camera type (1 stationary, 2 built-in, 3 average speed start).
        click(R.id.right_button);
        click(R.id.right_button);
        assertEquals("Average speed camera (start).", text(R.id.radar_type));
        click(R.id.save);
        fix(LAT - 7 * M300, LON, 25);

        // Sound off: the camera is still shown but nothing plays.
        click(R.id.control_sound_on_off);
        sounds().clearPlayed();
        fix(LAT - M300, LON, 25);
        assertEquals("300", text(R.id.distance));
        assertFalse(alertPlayed());

        // Tapping the camera's sign blocks it: it is gone from the next fix on.
        main.findViewById(R.id.rd_one_slot).findViewById(R.id.sign).performClick();
        idle();
        assertEquals(main.getString(R.string.op_hazard_has_blocked), ShadowToast.getTextOfLatestToast());
        // Half of 300 m away, nearer than the fix that showed it, and still not shown.
        fix(LAT - M300 / 2, LON, 25);
        assertFalse(shown(R.id.rd_distance_one_slot));
        assertEquals("90", text(R.id.speed));
        // The black list shows it by its type.
        assertEquals(main.getString(R.string.hz_speed_camera_pair),
                ((TextView) firstRow(R.string.settings_radar_detector, R.string.settings_hazard_black_list)
                        .findViewById(R.id.title)).getText().toString());
    }

    /** The settings entries in turn, as the user opens them: the list's first row. */
    private static View firstRow(int... entries) {
        // A new settings activity for each call, so the entries are always opened from the root.
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class).setup().get();
        for (int key : entries) {
            // Commits the previous click's fragment change before the current screen is looked up.
            idle();
            ((PreferenceFragmentCompat) prefs.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                    .findPreference(prefs.getString(key)).performClick();
        }
        idle();
        RecyclerView list = ((CommonNavRecyclerFragment) prefs.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getRecyclerView();
        // An unlaid RecyclerView has bound no rows; without measure and layout the lookup below
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** As a user does it while driving: add a camera here, open it for editing and raise its limit to 60. */
    private void editNewCamera() {
        // The first press adds the camera, the second opens it for editing.
        click(R.id.control_add_camera);
        click(R.id.control_add_camera);
        // Six presses of the up button take the limit to 60, as checked next.
        for (int i = 0; i < 6; i++)
            click(R.id.top_button);
        assertEquals(main.getString(R.string.radar_limit) + ": 60", text(R.id.radar_limit));
    }

    private void fix(double lat, double lon, float speedMs) {
        AppHost.sendFix(AppHost.fix(lat, lon, System.currentTimeMillis(), speedMs, 0));
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Advances the clock a second as well, so tasks the app delays by up to a second run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The pool the app plays its alert sounds from. */
    private static ShadowSoundPool sounds() {
        return shadowOf((SoundPool) ReflectionHelpers.getField(SoundEngine.INSTANCE, "soundPool"));
    }

    /**
     * Whether the default alert sound (id 0) played. A sound the app loads for the first time plays
     * once the system reports it loaded, which the system does once per load.
     */
    private static boolean alertPlayed() {
        // A null pool id means the alert sound was never loaded; then only wasResourcePlayed
        // decides.
        Object poolId = ((Map<?, ?>) ReflectionHelpers.getField(SoundEngine.INSTANCE, "alertSoundIds")).get(0);
        // The load is reported only while the id is not yet counted as loaded, matching the single
        // report the system gives per load.
        if (poolId != null && !((Set<?>) ReflectionHelpers.getField(SoundEngine.INSTANCE, "loadedSoundIds")).contains(poolId))
            sounds().notifyResourceLoaded(R.raw.sound_alert_0, true);
        return sounds().wasResourcePlayed(R.raw.sound_alert_0);
    }
}
