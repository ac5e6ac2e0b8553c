package com.norbetra.antiradar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.downloader.WebAssetFragment;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.profile.AppProfileFragment;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.stub.StandInServer;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The settings: the root opens every screen, and what a user changes on a screen is stored where the
 * app keeps it (the engine's settings and profiles, or AppPreferences) and shown again on reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;
    /**
     * Reassigned after the settings are recreated, so the helpers act on the live instance and not
     * on a destroyed one.
     */
    private PrefActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Settings are opened from the map screen, which has started the core by then.
        assertTrue(NavApplication.get().initPlatformAndCore());
        // setup() takes the activity through create, start and resume, so the root settings
        // fragment is already in the content frame.
        activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // clockAt changes the JVM's default time zone; passing null restores the original default,
        // so later tests see the real clock.
        TimeZone.setDefault(null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The looper is idled before the lookup, so a fragment transaction started by the last click
     * has been committed.
     */
    private Fragment shown() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The result is an unchecked cast to whatever type the caller expects: a hidden row returns
     * null, and a wrong type fails at the caller.
     */
    private <T extends Preference> T pref(int keyRes) {
        return ((PreferenceFragmentCompat) shown()).findPreference(activity.getString(keyRes));
    }

    private void click(int keyRes) {
        Preference pref = pref(keyRes);
        // The key text is the assertion message, so a missing or hidden row names itself in the
        // failure.
        assertNotNull(activity.getString(keyRes), pref);
        pref.performClick();
        idle();
    }

    /** Opens a list row and picks the entry with the value from the dialog it shows. */
    private void choose(int keyRes, String value) {
        // The preference is read before the click so its own value list gives the dialog position;
        // findIndexOfValue returns -1 for an unknown value.
        ListPreference list = pref(keyRes);
        click(keyRes);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The position must match the order of the list's entries, because the dialog's rows
        // follow that order.
        items.performItemClick(null, list.findIndexOfValue(value), 0);
        idle();
    }

    private void back() {
        // Back pops one screen at a time; the looper is idled so the toolbar title has been reset
        // before it is read.
        activity.onBackPressed();
        idle();
    }

    private void opens(int keyRes, Class<?> screen, int titleRes) {
        click(keyRes);
        assertEquals(screen, shown().getClass());
        // The toolbar title is checked as well as the class, because each screen sets its own
        // title when it opens.
        assertEquals(activity.getString(titleRes), activity.getToolbar().getTitle().toString());
    }

    @Test
    public void rootOpensEachScreen() {
        assertEquals(PrefMainFragment.class, shown().getClass());
        // The three arrays are parallel, with key, title and screen class at the same index; the
        // loop runs over the keys' length, so all three must stay equal in length and order.
        int[] keys = {R.string.settings_general, R.string.settings_speedometer, R.string.settings_navigation,
                R.string.settings_radar_detector, R.string.settings_my_collections, R.string.settings_maps,
                R.string.settings_about, R.string.settings_correct_radar_base, R.string.settings_premium_functions,
                R.string.settings_my_profile};
        int[] titles = {R.string.op_general, R.string.op_speedometer, R.string.op_navigation,
                R.string.op_radar_detector, R.string.op_my_collections, R.string.op_maps, R.string.op_about,
                R.string.op_correct_radar_base_short_title, R.string.iap_paid_features, R.string.op_my_profile};
        Class<?>[] screens = {PrefGeneralFragment.class, PrefSpeedometerFragment.class, PrefNavigationFragment.class,
                PrefRadarDetectorFragment.class, PrefUserDataFragment.class, WebAssetFragment.class,
                PrefAboutProgram.class, PrefCorrectRadarBase.class, PrefIABFragment.class, AppProfileFragment.class};
        for (int i = 0; i < keys.length; i++) {
            opens(keys[i], screens[i], titles[i]);
            back();
            assertEquals(PrefMainFragment.class, shown().getClass());
            // After each back, the root's title is restored as well as its fragment.
            assertEquals(activity.getString(R.string.op_settings), activity.getToolbar().getTitle().toString());
        }

        // General's sub-screens open inside General, so each back returns to General, and the
        // final second back leaves it for the root.
        opens(R.string.settings_general, PrefGeneralFragment.class, R.string.op_general);
        opens(R.string.settings_background_widget, PrefBackgroundWidgetFragment.class, R.string.android_background_widget);
        back();
        opens(R.string.settings_background_notifications, PrefBackgroundNotificationsFragment.class,
                R.string.op_background_notifications_title);
        back();
        opens(R.string.settings_voices, WebAssetFragment.class, R.string.op_voices);
        back();
        back();

        opens(R.string.settings_radar_detector, PrefRadarDetectorFragment.class, R.string.op_radar_detector);
        opens(R.string.settings_vote, PrefVoteFragment.class, R.string.vote_settings);
        back();
        opens(R.string.settings_hazard_list, PrefHazardVisualListFragment.class, R.string.roadProfileCity);
        back();
        opens(R.string.settings_hazard_black_list, PrefHazardBlackListFragment.class, R.string.op_black_list);
        back();
        opens(R.string.settings_registered_fines_list, PrefRegisteredFinesListFragment.class, R.string.op_registered_fines);
        back();
        // Each of the four sub-screens is left with one back, which returns to the radar detector
        // screen and not to the root.
        assertEquals(PrefRadarDetectorFragment.class, shown().getClass());
    }

    @Test
    public void generalSettingsAreStoredAndShownAgain() {
        click(R.string.settings_general);
        // Background work is on by default, which is why the widget row is present.
        assertTrue(((TwoStatePreference) pref(R.string.settings_work_background)).isChecked());
        assertNotNull(pref(R.string.settings_background_widget));

        // The switch and the minimap choice are stored at once, before the screen is left.
        click(R.string.settings_work_background);
        choose(R.string.settings_minimap_type, "3");
        assertFalse(AppPreferences.isWorkBackground());
        assertEquals(3, Setting.getPipWindowType());
        // "Wide" is the entry text shown for value 3.
        assertEquals("Wide", pref(R.string.settings_minimap_type).getSummary().toString());

        back();
        click(R.string.settings_general);
        assertFalse(((TwoStatePreference) pref(R.string.settings_work_background)).isChecked());
        // Background work off: its widget, notification and GPS rows are hidden.
        assertNull(pref(R.string.settings_background_widget));
        assertNull(pref(R.string.settings_auto_turn_off_gps));
        ListPreference minimap = pref(R.string.settings_minimap_type);
        assertEquals("3", minimap.getValue());
        assertEquals("Wide", minimap.getSummary().toString());

        // A language is stored by its code and the settings reopen in it; the system language as "".
        choose(R.string.settings_app_language, "ru");
        assertEquals("ru", AppPreferences.getAppLocale());
        // Choosing a language recreates the settings, so the current activity is read again from
        // the background tracker before more clicks.
        activity = (PrefActivity) NavApplication.backgroundTracker().getTopActivity();
        assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The summary is shown in English even though the activity's locale is now Russian.
        assertEquals("Russian", pref(R.string.settings_app_language).getSummary().toString());
        choose(R.string.settings_app_language, "def");
        assertEquals("", AppPreferences.getAppLocale());
    }

    @Test
    public void updatePeriodNeedsPremiumExceptTheFreeChoice() {
        click(R.string.settings_radar_detector);
        ListPreference period = pref(R.string.settings_update_hazards_period);
        // 3 is the default and also the one period an unpaid app may choose.
        assertEquals("3", period.getValue());

        // Unpaid: another period is refused with the offer to buy, and nothing is stored.
        choose(R.string.settings_update_hazards_period, "2");
        // The refused choice leaves both the stored period and the list's own value at 3; the
        // offer's first item is the purchase entry.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(activity.getString(R.string.mm_purchase_iap_pro_version),
                offer.getListView().getAdapter().getItem(0));
        assertEquals(3, Setting.getAutoUpdatePeriod());
        assertEquals("3", period.getValue());
        // Choosing the offer's first item moves straight to the purchase screen.
        offer.getListView().performItemClick(null, 0, 0);
        assertEquals(PrefIABFragment.class, shown().getClass());
        back();

        // Marking the purchase directly turns on premium without going through billing, and the
        // same choice is then accepted.
        AppPreferences.markRussianSpeedcamsPurchased();
        choose(R.string.settings_update_hazards_period, "2");
        assertEquals(2, Setting.getAutoUpdatePeriod());

        back();
        click(R.string.settings_radar_detector);
        period = pref(R.string.settings_update_hazards_period);
        assertEquals("2", period.getValue());
        // The summary for value 2, read after the screen has been reopened.
        assertEquals("Every 12 hours", period.getSummary().toString());
    }

    @Test
    public void hazardProfileChangesGoToTheChosenRoadType() {
        click(R.string.settings_radar_detector);
        // The vibration row starts off for the city profile.
        assertFalse(((TwoStatePreference) pref(R.string.settings_hazard_vibro_city)).isChecked());
        click(R.string.settings_hazard_vibro_city);
        choose(R.string.settings_hazard_distance_city, "300.0");
        // Profile 0 holds the city values and profile 1 the highway values, as the checks below
        // show.
        assertTrue(RadarDetectorEngine.nativeGetHazardProfile(0).isVibro());
        assertEquals(300.0, RadarDetectorEngine.nativeGetHazardProfile(0).getCaptureDistance(), 0);

        // The highway profile: its own values, and a change there leaves the city's alone.
        View highway = ((PreferenceFragmentCompat) shown()).getListView().findViewById(R.id.profile_highway);
        highway.performClick();
        idle();
        // The same keys now show the highway profile: vibration off and a distance of 1000 m.
        assertFalse(((TwoStatePreference) pref(R.string.settings_hazard_vibro_city)).isChecked());
        assertEquals("1000 m", pref(R.string.settings_hazard_distance_city).getSummary().toString());
        choose(R.string.settings_hazard_distance_city, "1500.0");
        assertEquals(1500.0, RadarDetectorEngine.nativeGetHazardProfile(1).getCaptureDistance(), 0);
        // Changing the highway distance leaves the city's 300 in place.
        assertEquals(300.0, RadarDetectorEngine.nativeGetHazardProfile(0).getCaptureDistance(), 0);
        assertFalse(RadarDetectorEngine.nativeGetHazardProfile(1).isVibro());

        back();
        click(R.string.settings_radar_detector);
        // Reopening goes back to the city profile, with both changes kept.
        assertTrue(((TwoStatePreference) pref(R.string.settings_hazard_vibro_city)).isChecked());
        assertEquals("300 m", pref(R.string.settings_hazard_distance_city).getSummary().toString());

        // The root names the profile in use: the city one, or quiet city once allowed.
        back();
        assertEquals("Profile: city", pref(R.string.settings_radar_detector).getSummary().toString());
        click(R.string.settings_radar_detector);
        // The sound-only row stays disabled until quiet city is allowed; allowing it also changes
        // the root's summary.
        assertFalse(pref(R.string.settings_allow_quiet_city_sound_only).isEnabled());
        click(R.string.settings_allow_quiet_city);
        assertTrue(pref(R.string.settings_allow_quiet_city_sound_only).isEnabled());
        back();
        assertEquals("Profile: quiet city", pref(R.string.settings_radar_detector).getSummary().toString());
    }

    @Test
    public void votingOptionsFollowTheVoteType() {
        click(R.string.settings_radar_detector);
        click(R.string.settings_vote);
        // Under the starting vote type, the vote-mode row is absent.
        assertNull(pref(R.string.settings_vote_mode));

        // Vote type 2 is shown as "All objects", and the vote-mode and mobile-only rows appear
        // with it.
        choose(R.string.settings_vote_type, "2");
        assertEquals(2, RadarDetectorEngine.nativeGetRadarDetectorVoteType());
        assertEquals("All objects", pref(R.string.settings_vote_type).getSummary().toString());
        click(R.string.settings_vote_mobile_only);
        // Vote mode 0 is shown as "On the map" after reopening.
        choose(R.string.settings_vote_mode, "0");
        assertTrue(RadarDetectorEngine.nativeIsRadarDetectorVoteMobileOnly());
        assertEquals(0, Setting.getVoteMode());

        back();
        // The root's vote row repeats the vote type's summary.
        assertEquals("All objects", pref(R.string.settings_vote).getSummary().toString());
        click(R.string.settings_vote);
        assertTrue(((TwoStatePreference) pref(R.string.settings_vote_mobile_only)).isChecked());
        assertEquals("On the map", pref(R.string.settings_vote_mode).getSummary().toString());

        // Voting off hides its options again.
        choose(R.string.settings_vote_type, "0");
        // Type 0 removes both dependent rows from the screen.
        assertNull(pref(R.string.settings_vote_mode));
        assertNull(pref(R.string.settings_vote_mobile_only));
    }

    @Test
    public void backgroundNotificationsAreStoredForBothRoadTypes() {
        click(R.string.settings_general);
        assertEquals(activity.getString(R.string.global_none),
                pref(R.string.settings_background_notifications).getSummary().toString());
        click(R.string.settings_background_notifications);
        // The position row is absent while background notifications are off.
        assertNull(pref(R.string.settings_background_notifications_position_choice));

        // One switch sets local notifications on both the city and the highway profiles.
        click(R.string.settings_background_notifications_switch);
        assertTrue(RadarDetectorEngine.nativeGetHazardProfile(0).isLocalNotifications());
        assertTrue(RadarDetectorEngine.nativeGetHazardProfile(1).isLocalNotifications());
        // Position 7 is shown as "Bottom centre" here and as "Position: bottom centre" on the
        // General screen.
        choose(R.string.settings_background_notifications_position_choice, "7");
        assertEquals(7, Setting.getBackgroundAlertPosition());

        back();
        assertEquals("Position: bottom centre",
                pref(R.string.settings_background_notifications).getSummary().toString());
        click(R.string.settings_background_notifications);
        assertTrue(((TwoStatePreference) pref(R.string.settings_background_notifications_switch)).isChecked());
        assertEquals("Bottom centre",
                pref(R.string.settings_background_notifications_position_choice).getSummary().toString());
    }

    /** Clicks the hazard-list row showing the title. */
    private void clickRow(String title) {
        // Only rows currently laid out as children are searched, so a title scrolled off screen is
        // not found and the helper throws.
        RecyclerView list = shown().getView().findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares against any CharSequence, so styled text in the title view
            // still matches.
            if (text != null && title.contentEquals(text.getText())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void hazardCategoryToggleIsStoredPerRoadType() {
        click(R.string.settings_radar_detector);
        click(R.string.settings_hazard_list);
        clickRow("Speed control cameras");
        assertEquals(PrefHazardProfileFragment.class, shown().getClass());
        assertEquals("Speed control cameras", activity.getToolbar().getTitle().toString());
        // By default the camera category is on and has no settings of its own.
        assertTrue(((TwoStatePreference) pref(R.string.settings_hazard_enabled)).isChecked());
        assertFalse(((TwoStatePreference) pref(R.string.settings_hazard_own_settings)).isChecked());

        // Turning on own settings brings in per-category rows such as the sound row.
        click(R.string.settings_hazard_own_settings);
        assertNotNull(pref(R.string.settings_hazard_sound));
        // Switching the category off for the city leaves the highway on and removes the
        // own-settings row.
        click(R.string.settings_hazard_enabled);
        assertFalse(RadarDetectorEngine.nativeGetHazardCategory(1).isEnabledCity());
        assertTrue(RadarDetectorEngine.nativeGetHazardCategory(1).isEnabledHighway());
        assertNull(pref(R.string.settings_hazard_own_settings));

        back();
        clickRow("Speed control cameras");
        assertFalse(((TwoStatePreference) pref(R.string.settings_hazard_enabled)).isChecked());
        click(R.string.settings_hazard_enabled);
        // Switching it back on restores own settings as they were left.
        assertTrue(((TwoStatePreference) pref(R.string.settings_hazard_own_settings)).isChecked());
        back();

        // Average speed cameras may be switched off only with premium.
        clickRow("Average speed cameras");
        // Category 2 refuses the click while unpaid: a dialog shows and both the engine and the
        // switch stay on.
        click(R.string.settings_hazard_enabled);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RadarDetectorEngine.nativeGetHazardCategory(2).isEnabledCity());
        assertTrue(((TwoStatePreference) pref(R.string.settings_hazard_enabled)).isChecked());
    }

    @Test
    public void speedLimitWarningShowsItsTypeOnlyWhenOn() {
        click(R.string.settings_speedometer);
        // The warning-type row is absent while the speed restriction is 0.
        assertNull(pref(R.string.settings_speed_restriction_type));

        choose(R.string.settings_speed_restriction, "10");
        assertEquals(10, NavigationEngine.nativeGetSpeedRestriction());
        // The summary uses the app's speed unit, so it is built with the same formatter rather
        // than written out.
        assertEquals(UIHelper.formatSpeedWithUnit(activity, "+10"), pref(R.string.settings_speed_restriction).getSummary().toString());
        // Type 2 turns voice and vibration off and stores sound 1, shown as "Sound 1".
        choose(R.string.settings_speed_restriction_type, "2");
        assertFalse(NavigationEngine.nativeIsRestrictionVoice());
        assertFalse(NavigationEngine.nativeIsRestrictionVibro());
        assertEquals(1, NavigationEngine.nativeGetRestrictionSound());
        assertNotNull(pref(R.string.settings_only_unusual_restrictions));

        back();
        click(R.string.settings_speedometer);
        assertEquals("10", ((ListPreference) pref(R.string.settings_speed_restriction)).getValue());
        assertEquals("Sound 1", pref(R.string.settings_speed_restriction_type).getSummary().toString());

        // Setting the restriction back to 0 removes both dependent rows.
        choose(R.string.settings_speed_restriction, "0");
        assertNull(pref(R.string.settings_speed_restriction_type));
        assertNull(pref(R.string.settings_only_unusual_restrictions));
    }

    @Test
    public void nightLightingRepaintsTheSettings() {
        click(R.string.settings_navigation);
        // The screen's background is the day card colour before any change.
        assertEquals(activity.getColor(R.color.bg_cards), ((ColorDrawable) shown().getView().getBackground()).getColor());
        choose(R.string.settings_light_mode, "2");
        assertEquals(2, NavigationEngine.nativeGetLightingMode());

        // The settings are recreated in the night colours, on the same screen.
        assertNotSame(activity, NavApplication.backgroundTracker().getTopActivity());
        activity = (PrefActivity) NavApplication.backgroundTracker().getTopActivity();
        assertEquals(PrefNavigationFragment.class, shown().getClass());
        assertEquals(activity.getColor(R.color.bg_cards_night), ((ColorDrawable) shown().getView().getBackground()).getColor());
        assertEquals("Night", pref(R.string.settings_light_mode).getSummary().toString());
    }

    /** The device's clock shows the hour (the engine's auto lighting is night from 21:00 to 6:00). */
    private static void clockAt(int hour) {
        // Chooses a zone offset so the local hour equals the wanted hour. With UTC at 9 and hour
        // 23: floorMod(23 - 9 + 12, 24) = 2, minus 12 gives -10, and 9 - 10 is hour 23. The offset
        // always falls between -12 and 11, so every hour can be reached.
        int utc = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(hour - utc + 12, 24) - 12)));
    }

    private static boolean night(ActivityController<MainActivity> map) {
        // Night is detected by comparing the theme's main colour attribute with the night colour
        // resource.
        return ThemeUtils.resolveThemeColor(map.get(), R.attr.bgRDMainColor) == map.get().getColor(R.color.rd_main_color_night);
    }

    /** The map leaves the screen for Settings -> Navigation -> light mode, where the user picks the mode. */
    private void pickLightModeOver(ActivityController<MainActivity> map, String mode) {
        // The map is paused and stopped before a new settings activity is built, and restarted
        // afterwards, so it sees the new mode when it resumes.
        map.pause().stop();
        activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
        click(R.string.settings_navigation);
        choose(R.string.settings_light_mode, mode);
        map.restart().resume();
        idle();
    }

    @Test
    public void lightModeReachesTheOpenMap() {
        // Noon makes auto lighting pick day; GPS and the location provider are set up so that the
        // fix sent later reaches the map.
        clockAt(12);
        AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
        LocationAnalyzer.INSTANCE.restartLocationProvider();
        ActivityController<MainActivity> map = AppHost.openMapScreen();
        assertFalse(night(map));
        // Mode 2 is night, whatever the clock says.
        pickLightModeOver(map, "2");
        assertTrue(night(map));

        // Auto: the map follows the engine's night flag, also while it stays open.
        pickLightModeOver(map, "3");
        assertFalse(night(map));
        // Moving the clock alone is not enough; a new fix makes the open map read the engine's
        // night flag again.
        clockAt(23);
        AppHost.sendFix(AppHost.fix(41.3111, 69.2797, System.currentTimeMillis()));
        idle();
        assertTrue(night(map));
    }

    @Test
    public void widgetSizeIsStoredAndShownInGeneral() {
        click(R.string.settings_general);
        // The widget size starts at Medium, shown on the General row.
        assertEquals("Medium", pref(R.string.settings_background_widget).getSummary().toString());
        click(R.string.settings_background_widget);
        // One click stores 0, so the option was on before it.
        click(R.string.settings_background_widget_allow_hazards);
        assertEquals(0, Setting.getBackgroundWidgetAllowHazards());

        // Size "Off" hides the widget's options.
        choose(R.string.settings_background_widget_size_type, "0");
        assertEquals(0, Setting.getBackgroundWidgetSizeType());
        assertNull(pref(R.string.settings_background_widget_allow_hazards));

        back();
        assertEquals("Off", pref(R.string.settings_background_widget).getSummary().toString());
        click(R.string.settings_background_widget);
        assertEquals("Off", pref(R.string.settings_background_widget_size_type).getSummary().toString());
        // Turning the size back on brings the row back with the 0 stored earlier, so it shows
        // unchecked.
        choose(R.string.settings_background_widget_size_type, "3");
        assertEquals(3, Setting.getBackgroundWidgetSizeType());
        assertFalse(((TwoStatePreference) pref(R.string.settings_background_widget_allow_hazards)).isChecked());
    }

    /** The screen's web view loads the bundled page, and shows it once the page has loaded. */
    private void assertLoads(String page) throws Exception {
        View screen = shown().getView();
        WebView web = screen.findViewById(R.id.webview);
        // The page is expected to be loaded from the bundled assets.
        String url = "file:///android_asset/" + page;
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Opening and closing the asset proves the page is bundled.
        activity.getAssets().open(page).close();
        // Robolectric's web view loads nothing, so onPageFinished is called by hand; after it, the
        // web view shows and the progress indicator is hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertTrue(web.isShown());
        assertFalse(screen.findViewById(R.id.progress).isShown());
    }

    @Test
    public void aboutCopyrightsVoiceHelpAndCorrectionPagesOpenTheirPagesAndLinks() throws Exception {
        click(R.string.settings_about);
        // The privacy-policy view starts a view intent for its link.
        shown().getView().findViewById(R.id.privacy_policy).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://google.com", link.getDataString());
        shown().getView().findViewById(R.id.copyrights).performClick();
        assertEquals(PrefCopyrightsFragment.class, shown().getClass());
        assertEquals(activity.getString(R.string.op_copyrights), activity.getToolbar().getTitle().toString());
        assertLoads("copyrights.html");
        back();
        back();

        click(R.string.settings_general);
        click(R.string.settings_voice_help);
        assertEquals(PrefVoiceHelpFragment.class, shown().getClass());
        assertLoads("google_tts_help.html");
        back();
        back();

        // A video link asks first, then opens the video.
        click(R.string.settings_correct_radar_base);
        shown().getView().findViewById(R.id.new_object_video).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("vnd.youtube:QA_Fc0QitDQ", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void chosenNavigatorStartsAfterTheCountdownUnlessCancelled() throws Exception {
        // Waze is installed.
        ComponentName waze = new ComponentName("com.waze", "com.waze.MainActivity");
        // The navigator's activity is registered with a main launcher filter, so package-manager
        // queries for launchable apps find it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(waze);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(waze, launcher);
        click(R.string.settings_general);
        // The list stores the package name, and the summary shows the app's label.
        choose(R.string.settings_start_up_navigation_app, "com.waze");
        assertEquals("Waze", pref(R.string.settings_start_up_navigation_app).getSummary().toString());

        // The map starts: the countdown names the navigator; Cancel stops it.
        AppHost.grantPermissionsAndStorage();
        // Every dialog shown so far is searched for the countdown message, and its positive button
        // is pressed; the check below shows that this button cancels the start.
        AppHost.openMapScreen();
        String message = "Waze " + activity.getString(R.string.op_app_will_be_started);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (AppHost.findText(dialog.getWindow().getDecorView(), message) != null)
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five seconds on the clock is past the countdown, yet no activity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // The next start launches it once the countdown ends.
        AppHost.openMapScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(waze, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
    }
}
