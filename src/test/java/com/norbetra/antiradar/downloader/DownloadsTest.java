/*
 * Drives WebAssetManager downloads against a fresh StandInServer mirror for each test, after
 * AppHost.resetDownloads and with ShadowStatFs giving both storage folders free space. Tests first
 * write any package files that should exist before the app runs, then call start(), which starts
 * the core, waits for the index read, and opens PrefActivity. From there they walk the settings
 * and downloader lists by clicking preferences, rows, status icons and sheet actions, idling the
 * main looper after each. Installs finish off the main thread, so waitInstalled polls a unit's
 * state and then idles to run what the install posted. WebAssetManager.INSTANCE is one object for
 * the whole run.
 */
package com.norbetra.antiradar.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.preference.PrefGeneralFragment;
import com.norbetra.antiradar.preference.PrefMainFragment;
import com.norbetra.antiradar.preference.PrefRadarDetectorFragment;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.stub.StandInServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map and voice downloads: the index is read from the stand-in mirror at the app's start, a map and
 * a voice are downloaded, installed and removed from the downloader screen, the speed-camera base is
 * refreshed from the settings and on its own at a location fix, what is installed is found again at
 * the next start, and a failed or corrupt download leaves nothing installed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * A new mirror per test, stopped in tearDown; a test that stops it midway starts it again
     * before it ends.
     */
    private StandInServer server;
    /**
     * Set by start() and replaced when a test needs the settings screen from its root again.
     */
    private PrefActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests downloaded before anything else runs.
        AppHost.resetDownloads();
        server = new StandInServer();
        server.start();
        AppPreferences.setDownloadMirrorUrl(server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Reports 1 << 20 = 1,048,576 blocks, of which 524,288 are free and available, for both
        // the files folder and the app folder.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(SystemHelper.getAppDirPath(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** The app's start of its core, which reads the index from the mirror; then the settings screen. */
    private void start() throws InterruptedException {
        // The core must start; this is what begins the index read.
        assertTrue(NavApplication.get().initPlatformAndCore());
        // Polls WebAssetManager's private updateFinished flag by reflection until it is true.
        AppHost.await("the index from the mirror", () -> field("updateFinished").equals(true));
        // Built only after the index is read, so the download lists show the mirror's units.
        activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mapAndVoiceDownloadInstallAndRemove() throws Exception {
        // A Russian voice installed before, not in use.
        write(SystemHelper.getAppFilesDirPath() + "RussianVoice/IrinaVoice/" + IntVoicePhrase.PHRASE_YOU_ARE_IN_A_RADAR_ZONE.getIdString() + ".m4a", "Irina");
        start();
        // A map: settings -> Maps -> Download maps -> Uzbekistan -> Tashkent, the download icon.
        openMaps();
        // Row clicks without the icon open the next level; on Tashkent the status icon starts the
        // download directly.
        clickRow(activity.getString(R.string.mm_download_maps), false);
        clickRow(localized("Uzbekistan"), false);
        // The unit is looked up before the click, so the same object is the one watched through
        // the install.
        WebAssetUnit tashkent = WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Tashkent");
        clickRow(localized("Tashkent"), true);
        waitInstalled(tashkent);
        assertEquals(WebAssetUnit.WebAssetState.StateDownloaded, tashkent.getState());
        File map = new File(NavigationEngine.nativeGetWritableFolder() + "Uzbekistan/Tashkent/map.dat");
        assertTrue(map.getPath(), map.isFile());
        // Only map.dat remains after the install; download.dat, the name the transfer writes to,
        // is gone.
        assertFalse(new File(map.getParentFile(), "download.dat").exists());
        // The engine names regions by country and region joined, here "UzbekistanTashkent".
        assertNotNull("the engine lists the installed map", NavigationEngine.nativeGetRegionBBox("UzbekistanTashkent"));
        assertEquals(1, WebAssetManager.INSTANCE.countDownloaded(AssetType.assetMap));

        // The row now offers "Delete map" in its sheet.
        clickRow(localized("Tashkent"), false);
        // With the map installed, a row click opens a sheet offering deletion.
        chooseInSheet(activity.getString(R.string.mm_delete_map));
        assertFalse(map.exists());
        assertEquals(WebAssetUnit.WebAssetState.StateNone, tashkent.getState());
        // Deleting removes the file, clears the unit's state and takes the region out of the
        // engine.
        assertEquals(null, NavigationEngine.nativeGetRegionBBox("UzbekistanTashkent"));

        // A voice: settings -> General -> Voices -> Download voices -> Uzbek voice -> Sardor.
        activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
        openVoices();
        clickRow(activity.getString(R.string.op_download_voices), false);
        clickRow(localized("UzbekVoice"), false);
        WebAssetUnit sardor = WebAssetManager.INSTANCE.findUnit("UzbekVoice", "SardorVoice");
        // Unlike a map's icon, a voice row opens a sheet whose Download action starts the
        // transfer.
        clickRow(localized("SardorVoice"), false);
        chooseInSheet(activity.getString(R.string.mm_download));
        waitInstalled(sardor);
        File folder = new File(sardor.getBaseDir() + "UzbekVoice/SardorVoice");
        // Every phrase of IntVoicePhrase must be present as an .m4a file.
        for (IntVoicePhrase phrase : IntVoicePhrase.values())
            assertTrue(phrase.getIdString(), new File(folder, phrase.getIdString() + ".m4a").isFile());

        // The first voice installed is taken into use; the user can stop and start using it.
        assertEquals("UzbekVoiceSardorVoice", NavigationEngine.nativeGetUseVoiceId());
        assertEquals(View.VISIBLE, row(localized("SardorVoice")).findViewById(R.id.image_used).getVisibility());
        clickRow(localized("SardorVoice"), false);
        chooseInSheet(activity.getString(R.string.op_do_not_use_voice));
        // An empty id means no voice is in use; the mark is then GONE.
        assertEquals("", NavigationEngine.nativeGetUseVoiceId());
        assertEquals(View.GONE, row(localized("SardorVoice")).findViewById(R.id.image_used).getVisibility());
        clickRow(localized("SardorVoice"), false);
        chooseInSheet(activity.getString(R.string.op_use_voice));
        assertEquals("UzbekVoiceSardorVoice", NavigationEngine.nativeGetUseVoiceId());
        assertEquals(View.VISIBLE, row(localized("SardorVoice")).findViewById(R.id.image_used).getVisibility());

        // Deleting the other voice, not in use, leaves Sardor in use.
        activity.onBackPressed();
        clickRow(localized("RussianVoice"), false);
        clickRow(localized("IrinaVoice"), false);
        chooseInSheet(activity.getString(R.string.op_delete_voice));
        assertEquals("UzbekVoiceSardorVoice", NavigationEngine.nativeGetUseVoiceId());
        // Back again and into the Uzbek voices for the last step.
        activity.onBackPressed();
        clickRow(localized("UzbekVoice"), false);

        // Deleting the voice removes its phrases and stops its use.
        clickRow(localized("SardorVoice"), false);
        chooseInSheet(activity.getString(R.string.op_delete_voice));
        // The phrase files go with the voice, the voice in use is cleared, and the unit returns to
        // StateNone.
        assertFalse(new File(folder, IntVoicePhrase.PHRASE_YOU_ARE_IN_A_RADAR_ZONE.getIdString() + ".m4a").exists());
        assertEquals("", NavigationEngine.nativeGetUseVoiceId());
        assertEquals(WebAssetUnit.WebAssetState.StateNone, sardor.getState());
    }

    @Test
    public void installedPackagesAreFoundAgainAtTheNextStart() throws Exception {
        // Maps live under getAppDirPath, voices under getAppFilesDirPath.
        String maps = SystemHelper.getAppDirPath();
        write(maps + "Uzbekistan/Tashkent/map.dat", "5.0 1.0 1767225600\n");
        // Of a format newer than this app reads: dropped at the start.
        write(maps + "Uzbekistan/Samarkand/map.dat", "6.0 1.0 1767225600\n");
        String voice = SystemHelper.getAppFilesDirPath() + "UzbekVoice/SardorVoice/";
        // A voice package is known by its package.vpk header next to its phrase files.
        write(voice + "package.vpk", "7.0 1.0 1767225600\n");
        write(voice + IntVoicePhrase.PHRASE_YOU_ARE_IN_A_RADAR_ZONE.getIdString() + ".m4a", "Sardor");
        start();

        // The settings show one map and one voice downloaded.
        assertEquals("1", preferenceCount(R.string.settings_maps));
        assertEquals("1", preferenceCount(R.string.settings_general));
        openMaps();
        // The country row's subtitle counts its installed maps.
        TextView count = row(localized("Uzbekistan")).findViewById(R.id.subtitle);
        assertEquals(activity.getString(R.string.countMaps) + ": 1", count.getText().toString());
        assertEquals(WebAssetUnit.WebAssetState.StateDownloaded, WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Tashkent").getState());
        assertNotNull(NavigationEngine.nativeGetRegionBBox("UzbekistanTashkent"));
        // The Samarkand map of the newer format is deleted at the start and its unit left in
        // StateNone.
        assertFalse(new File(maps + "Uzbekistan/Samarkand/map.dat").exists());
        assertEquals(WebAssetUnit.WebAssetState.StateNone, WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Samarkand").getState());

        // A new settings screen, since openMaps left the maps list on top.
        activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
        openVoices();
        count = row(localized("UzbekVoice")).findViewById(R.id.subtitle);
        assertEquals(activity.getString(R.string.countVoices) + ": 1", count.getText().toString());
    }

    @Test
    public void aTransferFinishedWhileTheAppWasClosedIsInstalledAtTheStart() throws Exception {
        // The download service finished Tashkent's transfer while the app was closed: its file is in
        // place and its id is kept under the unit's key. (Robolectric numbers transfers from 0, which
        // the app reads as none; a device's start at 1, so one is taken first.)
        String maps = SystemHelper.getAppDirPath();
        // The finished transfer's file under its working name, download.dat.
        write(maps + "Uzbekistan/Tashkent/download.dat", "5.0 1.0 1767225600\n");
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(server.url() + "Uzbekistan/Tashkent/map.dat");
        // This first transfer only takes id 0 and is dropped.
        manager.enqueue(new DownloadManager.Request(uri));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        long id = manager.enqueue(request);
        // The shadow of the request is marked as finished.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The transfer id is stored under the unit's key, which is how the app finds it at the
        // start.
        Setting.setLong("UzbekistanTashkent", id);
        start();

        WebAssetUnit tashkent = WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Tashkent");
        // Without the index read the unit would be null and waitInstalled would fail on it.
        assertNotNull("the mirror's index is read, with Tashkent", tashkent);
        waitInstalled(tashkent);
        assertTrue(new File(maps + "Uzbekistan/Tashkent/map.dat").isFile());
        // At the start the file is renamed into place and the region reaches the engine.
        assertFalse(new File(maps + "Uzbekistan/Tashkent/download.dat").exists());
        assertNotNull(NavigationEngine.nativeGetRegionBBox("UzbekistanTashkent"));
    }

    @Test
    public void speedCameraBaseUpdatesFromTheRadarSettings() throws Exception {
        // An old camera base installed before the start makes the unit StateDownloadedNeedUpdate.
        File base = oldSpeedCameraBase();
        start();
        WebAssetUnit unit = WebAssetManager.INSTANCE.findUnit("Russia", "RussiaSpeedcams");
        assertEquals(WebAssetUnit.WebAssetState.StateDownloadedNeedUpdate, unit.getState());

        // "Update now" is a paid feature: unpaid, the buy offer shows and nothing is downloaded.
        clickPreference(PrefMainFragment.class, R.string.settings_radar_detector);
        // Unpaid, the change listener refuses the choice and shows the buy offer as a dialog.
        assertFalse(chooseUpdateNow());
        idle();
        assertEquals(WebAssetUnit.WebAssetState.StateDownloadedNeedUpdate, unit.getState());
        assertNotNull(ShadowDialog.getLatestDialog());

        // Marked as bought, the same choice now starts the update.
        AppPreferences.markRussianSpeedcamsPurchased();
        chooseUpdateNow();
        waitInstalled(unit);
        assertEquals(activity.getString(R.string.cam_base_is_updated), ShadowToast.getTextOfLatestToast());
        // The installed base now has the mirror's header, and the manager reports the date field
        // from it.
        assertTrue(readHeader(base).startsWith("5.4 1.0 "));
        assertEquals(1767225600L, WebAssetManager.INSTANCE.getSpeedcamsDate());

        // A second "update now" with the base current shows the up-to-date toast and downloads
        // nothing.
        chooseUpdateNow();
        idle();
        assertEquals(activity.getString(R.string.cam_base_is_up_to_date), ShadowToast.getTextOfLatestToast());
        assertEquals(WebAssetUnit.WebAssetState.StateDownloaded, unit.getState());
    }

    @Test
    public void speedCameraBaseUpdatesOnItsOwnAtALocationFix() throws Exception {
        File base = oldSpeedCameraBase();
        start();
        WebAssetUnit unit = WebAssetManager.INSTANCE.findUnit("Russia", "RussiaSpeedcams");
        Application app = RuntimeEnvironment.getApplication();
        // The location path needs both location permissions and GPS on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.enableGps();
        // As in a fresh process: the location owner (one for the whole run) may still hold the
        // provider (with the location service) and the last fix of a test before; it drops fixes
        // older than that one.
        ReflectionHelpers.setField(LocationAnalyzer.INSTANCE, "provider", null);
        ReflectionHelpers.setField(LocationAnalyzer.INSTANCE, "lastLocation", null);
        LocationAnalyzer.INSTANCE.initialize();
        // The device's clock at a date of its own (Robolectric's starts near 1970): the base was
        // never updated, so the update period is long over.
        assertTrue(SystemClock.setCurrentTimeMillis(1772323200000L));
        idle();
        // A single position sent with the new clock time is what starts the update on its own.
        AppHost.sendFix(AppHost.fix(55.75, 37.62, System.currentTimeMillis()));
        waitInstalled(unit);
        assertTrue(readHeader(base).startsWith("5.4 1.0 "));
        assertEquals(activity.getString(R.string.cam_base_is_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondDownloadWaitsInTheQueueUntilTheFirstIsInstalled() throws InterruptedException {
        start();
        openMaps();
        clickRow(activity.getString(R.string.mm_download_maps), false);
        clickRow(localized("Uzbekistan"), false);
        // The status icons of both rows are taken from one layout pass before either click.
        View tashkentIcon = row(localized("Tashkent")).findViewById(R.id.downloader_status);
        View samarkandIcon = row(localized("Samarkand")).findViewById(R.id.downloader_status);
        WebAssetUnit tashkent = WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Tashkent");
        WebAssetUnit samarkand = WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Samarkand");
        // Two clicks with no idle between: the first unit is downloading and the second waits in
        // the queue.
        tashkentIcon.performClick();
        samarkandIcon.performClick();
        assertEquals(WebAssetUnit.WebAssetState.StateDownloading, tashkent.getState());
        assertEquals(WebAssetUnit.WebAssetState.StateQueue, samarkand.getState());
        // Both units install in turn, giving two downloaded maps.
        waitInstalled(tashkent);
        waitInstalled(samarkand);
        assertEquals(2, WebAssetManager.INSTANCE.countDownloaded(AssetType.assetMap));
    }

    @Test
    public void aCorruptOrFailedDownloadInstallsNothing() throws Exception {
        start();
        openMaps();
        clickRow(activity.getString(R.string.mm_download_maps), false);
        clickRow(localized("Uzbekistan"), false);
        // The country's folder in the engine's writable storage, used to check both files are
        // absent.
        File folder = new File(NavigationEngine.nativeGetWritableFolder() + "Uzbekistan");

        // Damaged on the way: the checksum fails.
        server.damage("Samarkand");
        WebAssetUnit samarkand = WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Samarkand");
        clickRow(localized("Samarkand"), true);
        // Waits until the unit is back at StateNone and no longer working, so the cleanup has
        // finished before the files are checked.
        AppHost.await("the download to end", () -> samarkand.getState() == WebAssetUnit.WebAssetState.StateNone
                && !samarkand.isWorking());
        assertFalse(samarkand.isDownloaded());
        assertFalse(new File(folder, "Samarkand/map.dat").exists());
        assertFalse(new File(folder, "Samarkand/download.dat").exists());
        // After the failed checksum neither file remains and the engine does not know the region.
        assertEquals(null, NavigationEngine.nativeGetRegionBBox("UzbekistanSamarkand"));

        // The mirror can't be reached.
        server.stop();
        WebAssetUnit tashkent = WebAssetManager.INSTANCE.findUnit("Uzbekistan", "Tashkent");
        clickRow(localized("Tashkent"), true);
        // With the mirror stopped, the unit only has to return to StateNone.
        AppHost.await("the download to fail", () -> tashkent.getState() == WebAssetUnit.WebAssetState.StateNone);
        assertFalse(tashkent.isDownloaded());
        assertFalse(new File(folder, "Tashkent/map.dat").exists());
        assertEquals(0, WebAssetManager.INSTANCE.countDownloaded(AssetType.assetMap));
        // Started again so tearDown stops a running server.
        server.start();
    }

    // ---- helpers ----

    /** A camera base of version 0.9 left installed by an earlier run, before the app starts. */
    private static File oldSpeedCameraBase() throws Exception {
        // The Russia camera base is stored as a map package, under the maps folder.
        File base = new File(SystemHelper.getAppDirPath() + "Russia/RussiaSpeedcams/map.dat");
        write(base.getPath(), "5.4 0.9 1700000000\n");
        return base;
    }

    /**
     * Creates any missing parent folders, then writes the text as ASCII, replacing any file
     * already there.
     */
    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Reads the whole file; callers check only its start.
     */
    private static String readHeader(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    /** Picks "update now" in the camera base update list; answers whether the list took it. */
    private boolean chooseUpdateNow() {
        // The radar settings must be the visible fragment.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) visibleFragment(PrefRadarDetectorFragment.class);
        ListPreference list = fragment.findPreference(activity.getString(R.string.settings_update_hazards_period));
        // Passes the value "4" through the list's change listener without storing it; the result
        // is the listener's answer.
        return list.callChangeListener("4");
    }

    private void openMaps() {
        clickPreference(PrefMainFragment.class, R.string.settings_maps);
    }

    /**
     * Voices sit under General, so two screens are opened in turn.
     */
    private void openVoices() {
        clickPreference(PrefMainFragment.class, R.string.settings_general);
        clickPreference(PrefGeneralFragment.class, R.string.settings_voices);
    }

    private void clickPreference(Class<? extends PreferenceFragmentCompat> type, int key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) visibleFragment(type);
        // Clicking a preference by its key string opens its screen; idling lets the fragment
        // change complete.
        fragment.findPreference(activity.getString(key)).performClick();
        idle();
    }

    /** The count shown on a row of the settings root. */
    private String preferenceCount(int key) {
        // The title is taken from the preference so the row can be matched by the text it shows.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) visibleFragment(PrefMainFragment.class);
        CharSequence title = fragment.findPreference(activity.getString(key)).getTitle();
        RecyclerView list = fragment.getListView();
        // The list is measured and laid out by hand at 1080 by 8000, tall enough that the lower
        // rows are also laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = row.findViewById(android.R.id.title);
            TextView count = row.findViewById(R.id.update_count);
            // Returns the shown count, or an empty string when the count view is not VISIBLE.
            if (rowTitle != null && count != null && title.toString().contentEquals(rowTitle.getText()))
                return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
        }
        // Fails when no laid-out row has that title.
        throw new AssertionError("no row " + title);
    }

    private Fragment visibleFragment(Class<?> type) {
        // Returns the first fragment of the type that is visible, so a hidden one left in the back
        // stack is skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isVisible())
                return fragment;
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    private RecyclerView list() {
        // The downloader's list must be on screen for rows to be found.
        return ((WebAssetFragment) visibleFragment(WebAssetFragment.class)).getRecyclerView();
    }

    /** Clicks the row whose title is the text: on the row, or on its status icon. */
    private void clickRow(String title, boolean icon) {
        View row = row(title);
        (icon ? row.findViewById(R.id.downloader_status) : row).performClick();
        idle();
    }

    /** The list's row whose title is the text. */
    private View row(String title) {
        RecyclerView list = list();
        // Measured and laid out at 1080 by 4000, so rows are bound without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            // Rows have their title in R.id.name or, for extended rows, in
            // R.id.downloader_ext_title; rows with neither are skipped.
            if (name == null)
                name = row.findViewById(R.id.downloader_ext_title);
            if (name == null)
                continue;
            // Collects every title seen, so a failure lists what the list showed.
            seen.append(" [").append(name.getText()).append(']');
            if (title.contentEquals(name.getText()))
                return row;
        }
        throw new AssertionError("no row " + title + " in" + seen);
    }

    /** Clicks the action of the sheet that is shown. */
    private void chooseInSheet(String action) {
        // Idles first so the sheet opened by the last click is showing.
        idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the action, ignoring case; the
        // next line keeps exact matches only.
        root.findViewsWithText(found, action, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !action.contentEquals(((TextView) view).getText()));
        assertFalse("no " + action + " in the sheet", found.isEmpty());
        // Clicks the first exact match, then idles so the action's work runs.
        found.get(0).performClick();
        idle();
    }

    private String localized(String key) {
        // Row titles are compared with what getLocalizedOrRaw gives for the key.
        return UIHelper.getLocalizedOrRaw(activity, key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the unit's install has ended with it installed, then runs what the install posted. */
    private static void waitInstalled(WebAssetUnit unit) throws InterruptedException {
        // Both conditions together: the state alone can reach StateDownloaded while the unit is
        // still working.
        AppHost.await(unit.key + " installed", () -> unit.getState() == WebAssetUnit.WebAssetState.StateDownloaded
                && !unit.isWorking());
        // Runs what the install posted to the main looper, such as the toast the tests check.
        idle();
    }

    private static Object field(String name) {
        try {
            Field field = WebAssetManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Reads the private field from the singleton; a missing field or access failure
            // becomes an AssertionError.
            return field.get(WebAssetManager.INSTANCE);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
