package com.norbetra.antiradar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapObjectCoord;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.stub.StandInServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uz.radaraniqlovchi.azizbek.R;

/**
 * My collections: a bookmark added with a long press on the map is listed, renamed and deleted in
 * PrefUserDataFragment; folders are added, renamed, hidden and deleted; a user speed camera's type,
 * limit and flags set through the pickers read back; an object is shared as a file; signed in, the
 * bookmark's changes reach the account server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-port-xhdpi")
public class CollectionsTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = AppHost.grantPermissionsAndStorage();
        AppHost.enableGps();
    }

    /**
     * Each test gets a fresh server and application state, with permissions, storage and GPS set
     * up before any test opens the map.
     */
    @After
    public void tearDown() {
        // the map leaves the screen, which stops its timers: they would move the next test's map
        if (map != null)
            map.pause();
        // The map field is set only by openMap, so the null check covers a test that failed before
        // opening the map.
        server.stop();
    }

    @Test
    public void bookmarkFromLongPressIsRenamedSharedAndDeleted() throws Exception {
        MainActivity main = openMap();
        // held while dragging left: a drag, not a long press
        AppHost.longPress(main.findViewById(R.id.map_fragment_container), 300, 400, 240);
        // The point view staying hidden shows that a press which moves is not taken as a long
        // press on the map.
        assertFalse(main.findViewById(R.id.point_view).isShown());
        // A still long press at the same point opens the point view, and its left button then adds
        // the bookmark that the rest of the test reads as "Bookmark".
        AppHost.longPress(main.findViewById(R.id.map_fragment_container), 300, 400);
        main.findViewById(R.id.point_view_left_button).performClick();
        // Runs the queued main-looper work so the new bookmark is in place before the next long
        // press finds it.
        idle();

        // a long press on the bookmark offers its details, which open it in My collections
        AppHost.longPress(main.findViewById(R.id.map_fragment_container), 300, 400);
        main.findViewById(R.id.point_view_right_button).performClick();
        // Robolectric only records the started intent, so the settings activity is built by hand
        // from that same intent on the next line.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), details.getComponent().getClassName());
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, details).setup().get();
        idle();
        // The RecyclerView is taken while the object screen is open and read again after Back,
        // where row 0 is the renamed bookmark.
        RecyclerView list = list(prefs);
        // A visible bottom frame means the object screen, which holds the delete button used
        // later, is shown rather than the folder list.
        assertEquals(View.VISIBLE, prefs.findViewById(R.id.bottom_frame).getVisibility());

        // rename: type the name and press Enter
        View top = prefs.findViewById(R.id.top_frame);
        EditText name = top.findViewById(R.id.input);
        assertEquals("Bookmark", name.getText().toString());
        name.setText("Home");
        // Only the key-down Enter is sent, so the name must be committed on key down for the KML
        // and list checks below to see "Home".
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // its colour through the colour picker
        pick(prefs, R.id.color_frame, 2);
        // The colour picker's row and the colour name array share one index: picking row 2 must
        // show map_bookmark_color_name[2].
        assertEquals(prefs.getResources().getStringArray(R.array.map_bookmark_color_name)[2],
                ((TextView) prefs.findViewById(R.id.object_color)).getText().toString());

        // share as KML: the file is written and a chooser gets it through the FileProvider
        idle();
        android.view.Menu menu = prefs.getToolbar().getMenu();
        assertNotNull(menu);
        android.view.MenuItem share = menu.findItem(R.id.action_share);
        // Opening the share action exposes its submenu, whose KML entry is found by its localized
        // title because no item id is known here.
        menu.performIdentifierAction(R.id.action_share, 0);
        android.view.SubMenu sub = share.getSubMenu();
        for (int i = 0; i < sub.size(); i++) {
            if (sub.getItem(i).getTitle().toString().equals(prefs.getString(R.string.ud_save_as_kml))) {
                sub.performIdentifierAction(sub.getItem(i).getItemId(), 0);
            }
        }
        Intent chooser = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.norbetra.antiradar.util.GenericShareFileProvider", uri.getAuthority());
        // The test expects the provider's path to map to a "files" directory under the cache dir,
        // with the URI's last segment as the file name.
        java.io.File file = new java.io.File(app.getCacheDir(), "files/" + uri.getLastPathSegment());
        String kml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        // The file name starting with "Home." and the KML name element show the rename was
        // committed before sharing; the KML text is the failure message.
        assertTrue(kml, uri.getLastPathSegment().startsWith("Home.") && kml.contains("<name>Home</name>"));

        // Back closes the object screen, and the list then shows the folder's contents with the
        // bookmark at row 0.
        prefs.onBackPressed();
        idle();
        assertEquals("Home", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());

        // delete from the object screen
        row(list, 0).performClick();
        idle();
        prefs.findViewById(R.id.bottom_frame).findViewById(R.id.delete_object).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void foldersAreAddedRenamedHiddenAndDeletedOnlyWhenEmpty() {
        MainActivity main = openMap();
        AppHost.longPress(main.findViewById(R.id.map_fragment_container), 300, 400);
        main.findViewById(R.id.point_view_left_button).performClick();
        idle();
        PrefActivity prefs = openCollections(main);
        RecyclerView list = list(prefs);

        // an empty name adds nothing; a name adds the folder
        row(list, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Two rows remain: the add-folder entry and the single default folder, so the empty name
        // added nothing.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field has no known id, so it is found by walking the dialog's view
        // tree.
        findEditText(input.getWindow().getDecorView()).setText("Trips");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new folder is listed after the default folder, at position 2.
        assertEquals("Trips", title(row(list, 2)));

        // move the bookmark to it through the folder picker
        row(list, 1).performClick();
        idle();
        row(list, 0).performClick();
        idle();
        // In the folder picker row 0 is taken by the default folder, so row 1 is the new "Trips"
        // folder.
        pick(prefs, R.id.folder_frame, 1);
        assertEquals("Trips", ((TextView) prefs.findViewById(R.id.folder_name)).getText().toString());
        prefs.onBackPressed();
        // Two Backs: the first closes the object screen, the second leaves the folder, back to the
        // folder list.
        prefs.onBackPressed();
        idle();
        // An empty folder shows an empty count text, not "0".
        assertEquals("", count(row(list, 1)));
        assertEquals("1", count(row(list, 2)));

        // a folder holding objects is not deleted; the first folder offers no delete at all
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.details).getVisibility());
        actionSheet(row(list, 2), prefs.getString(R.string.global_delete));
        assertEquals(prefs.getString(R.string.folders_cannot_delete_folder_with_objects), ShadowToast.getTextOfLatestToast());
        // Still three rows: the folder holding the bookmark was kept, with only a toast.
        assertEquals(3, list.getAdapter().getItemCount());

        // rename and hide it from its own screen
        row(list, 2).performClick();
        idle();
        EditText name = prefs.findViewById(R.id.top_frame).findViewById(R.id.input);
        assertEquals("Trips", name.getText().toString());
        name.setText("Holidays");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The visibility switch on the folder's own screen hides the folder; the grey icon checked
        // below shows the result.
        prefs.findViewById(R.id.top_frame).findViewById(R.id.sw_visibility).performClick();
        // delete its object from the list's action sheet
        actionSheet(row(list, 0), prefs.getString(R.string.global_delete));
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        prefs.onBackPressed();
        idle();
        assertEquals("Holidays", title(row(list, 2)));
        // getCreatedFromResId tells which drawable resource the row icon was made from: grey for a
        // hidden folder, colour for a shown one.
        assertEquals(R.drawable.mm_folder_gray, shadowOf(((ImageView) row(list, 2).findViewById(R.id.image))
                .getDrawable()).getCreatedFromResId());
        // shown again with a tap on its icon
        row(list, 2).findViewById(R.id.image).performClick();
        idle();
        assertEquals(R.drawable.mm_folder_color, shadowOf(((ImageView) row(list, 2).findViewById(R.id.image))
                .getDrawable()).getCreatedFromResId());

        // now empty, it is deleted
        actionSheet(row(list, 2), prefs.getString(R.string.global_delete));
        idle();
        // With the folder gone, the add-folder row and the default folder remain.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("My places", title(row(list, 1)));
    }

    @Test
    public void userCameraTypeLimitAndFlagsReadBack() {
        MainActivity main = openMap();
        View map = main.findViewById(R.id.map_fragment_container);
        // a camera where the map is pressed (the map centres on it), saved there, and a bookmark
        // elsewhere: My places lists the camera first and the bookmark after it
        AppHost.longPress(map, 300, 400);
        main.findViewById(R.id.point_view_right_button).performClick();
        main.findViewById(R.id.btn_stationary_speed_camera).performClick();
        main.findViewById(R.id.cam_position).findViewById(R.id.save).performClick();
        // Pressing the same screen point again lands elsewhere on the map, because saving the
        // camera centred the map on it.
        AppHost.longPress(map, 300, 400);
        main.findViewById(R.id.point_view_left_button).performClick();
        idle();

        // a long press on the camera offers its details: the camera's screen in My collections
        AppHost.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
        main.findViewById(R.id.point_view_right_button).performClick();
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        View camera = prefs.findViewById(R.id.camera_frame);
        assertEquals(View.VISIBLE, camera.getVisibility());
        TextView type = camera.findViewById(R.id.camera_type_text);
        // A camera made with the stationary camera button starts with the stationary type.
        assertEquals(prefs.getString(R.string.hz_cat_stationary_camera), type.getText().toString());

        // Type row 4 reads back as mobile, limit row 5 as 70, and flags row 1 adds crossroad
        // control to the flags text.
        pick(prefs, R.id.camera_type_frame, 4);
        assertEquals(prefs.getString(R.string.hz_speed_camera_mobile), type.getText().toString());
        pick(prefs, R.id.camera_limit_frame, 5);
        assertEquals(prefs.getString(R.string.radar_limit) + " 70",
                ((TextView) camera.findViewById(R.id.camera_limit_text)).getText().toString());
        pick(prefs, R.id.camera_flags_frame, 1);
        assertTrue(((TextView) camera.findViewById(R.id.camera_flags_text)).getText().toString()
                .contains(prefs.getString(R.string.hz_feature_crossroad_control)));

        // backshot keeps the type, and head-on turns it back
        camera.findViewById(R.id.camera_backshot).performClick();
        assertEquals(prefs.getString(R.string.hz_speed_camera_mobile), type.getText().toString());
        Intent typePicker = pickerIntent(prefs, R.id.camera_type_frame);
        // The type picker receives currentType 5 after row 4 was picked, so picker rows and type
        // values are different numbers.
        assertEquals(1, typePicker.getIntExtra("backshot", 0));
        assertEquals(5, typePicker.getIntExtra("currentType", 0));
        camera.findViewById(R.id.camera_head_on).performClick();
        // The default of 1 makes the check fail if the backshot extra is missing, so head-on must
        // write 0 explicitly.
        assertEquals(0, pickerIntent(prefs, R.id.camera_type_frame).getIntExtra("backshot", 1));

        // picking the limit it already has changes nothing and leaves the picker open
        Intent limit = pickerIntent(prefs, R.id.camera_limit_frame);
        // Limit row 5 picked earlier comes back as a current limit of 70.
        assertEquals(70, limit.getIntExtra("currentLimit", 0));
        Activity picker = Robolectric.buildActivity(
                com.norbetra.antiradar.preference.user.PrefCameraLimitActivity.class, limit).setup().get();
        ((ListView) picker.findViewById(R.id.mainListView)).performItemClick(null, 5, 5);
        // Picking the row of the current limit does not finish the picker, unlike pick, which
        // asserts it finishes.
        assertTrue(!picker.isFinishing());

        // copy: the position editor of a new camera at the camera's place
        AppHost.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f);
        // On a long press over an existing camera, the left button copies it, opening the position
        // editor instead of adding a bookmark.
        main.findViewById(R.id.point_view_left_button).performClick();
        // Idles three seconds of main-looper time so work posted with delays runs before the
        // editor is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(main.findViewById(R.id.cam_position).isShown());
        MapObject[] cameras = NavigationEngine.nativeGetAllSpeedCameras();
        // Two cameras exist now: the saved one and its copy.
        assertEquals(2, cameras.length);
        assertTrue(NavigationEngine.nativeIsMapObjectPinned());
        MapObjectCoord at = cameras[0].getCoords()[0];
        // %f always prints six decimals, and the UK locale gives a dot as the separator, matching
        // how the editor shows the coordinates.
        assertEquals(String.format(java.util.Locale.UK, "%f, %f", at.getLat(), at.getLon()),
                ((TextView) main.findViewById(R.id.custom_input).findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void signedInChangesReachTheServer() throws Exception {
        server.addUser("driver@example.com", "secret12");
        MainActivity main = openMap();
        View profile = openSettings(main, R.string.settings_my_profile)
                .getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The first tap on the main button comes before the fields are filled; the second, after
        // filling them, submits the sign-in.
        profile.findViewById(R.id.main_button).performClick();
        ((EditText) profile.findViewById(R.id.username)).setText("driver@example.com");
        ((EditText) profile.findViewById(R.id.password)).setText("secret12");
        profile.findViewById(R.id.main_button).performClick();
        // Sign-in finishes asynchronously, so the test polls the preference until it reports a
        // signed-in user.
        AppHost.await("sign-in", AppPreferences::isSignedIn);

        AppHost.longPress(main.findViewById(R.id.map_fragment_container), 300, 400);
        main.findViewById(R.id.point_view_left_button).performClick();
        // The upload is not awaited by the app code, so the test polls the server until the
        // bookmark appears with its default name.
        AppHost.await("bookmark upload", () -> "Bookmark".equals(bookmarkOnServer("name")));
        assertEquals("My places", bookmarkOnServer("folderName"));

        PrefActivity prefs = openCollections(main);
        RecyclerView list = list(prefs);
        // Row 1 opens the default folder, and its row 0 is the uploaded bookmark.
        row(list, 1).performClick();
        idle();
        row(list, 0).performClick();
        idle();
        EditText name = prefs.findViewById(R.id.top_frame).findViewById(R.id.input);
        name.setText("Home");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.await("rename upload", () -> "Home".equals(bookmarkOnServer("name")));

        prefs.findViewById(R.id.bottom_frame).findViewById(R.id.delete_object).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server query returns null only when the user has no bookmarks, which shows the
        // delete reached it.
        AppHost.await("delete upload", () -> bookmarkOnServer("name") == null);
    }

    /** A field of the signed-in user's bookmark on the server, or null when it holds none. */
    private String bookmarkOnServer(String field) {
        try {
            // The query asks for bookmarks only, and expects server.url() to end with a slash.
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                    server.url() + "user/collectionsObjects?type=Bookmark").openConnection();
            // The token saved at sign-in is sent, so the query returns this user's objects only.
            connection.setRequestProperty("Authorization", "bearer " + AppPreferences.getAccessToken());
            try (java.io.InputStream in = connection.getInputStream()) {
                org.json.JSONArray objects = new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8"));
                // Only the first returned object is read, because each test that calls this leaves
                // at most one bookmark.
                return objects.length() == 0 ? null : objects.getJSONObject(0).optString(field);
            }
        } catch (Exception e) {
            // Any network or JSON failure fails the test as an AssertionError instead of being
            // returned as null.
            throw new AssertionError(e);
        }
    }
    /**
     * Kept so tearDown can pause the map screen that openMap opened.
     */
    private ActivityController<MainActivity> map;

    private MainActivity openMap() {
        map = AppHost.openMapScreen();
        MainActivity main = map.get();
        // Sends one GPS fix with the current time, then idles two seconds so work posted with
        // delays runs and the map reacts to it.
        AppHost.sendFix(AppHost.fix(41.3111, 69.2797, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /** Settings (a long press on the map's HUD button), there the given entry, as the user opens it. */
    private static PrefActivity openSettings(MainActivity main, int entry) {
        // A long click on the HUD button starts settings; the started intent is taken from the
        // shadow and built by hand.
        main.findViewById(R.id.control_hud).performLongClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, settings).setup().get();
        idle();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) prefs.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // The entry is found by its key, the string resource passed in, and clicked as the user
        // would.
        root.findPreference(prefs.getString(entry)).performClick();
        idle();
        return prefs;
    }

    private static PrefActivity openCollections(MainActivity main) {
        return openSettings(main, R.string.settings_my_collections);
    }

    private static RecyclerView list(PrefActivity prefs) {
        // The cast fails unless the My collections fragment is the one in content_frame.
        PrefUserDataFragment fragment = (PrefUserDataFragment) prefs.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        return fragment.getRecyclerView();
    }

    private static View row(RecyclerView list, int position) {
        // An exact measure and layout make the RecyclerView bind its rows; without them
        // findViewHolderForAdapterPosition returns null, as it does for rows that do not fit in
        // 2000 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.count)).getText().toString();
    }

    /**
     * Depth-first search returning the first EditText found, or null when the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Opens a row's action sheet and taps the entry. */
    private static void actionSheet(View row, String entry) {
        row.findViewById(R.id.details).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The entry is found in the sheet by its text, so the call fails if the sheet lacks that
        // entry.
        AppHost.findText(sheet.getWindow().getDecorView(), entry).performClick();
        idle();
    }

    /** Taps the frame, which opens a picker for a result, and returns the picker's intent. */
    private static Intent pickerIntent(PrefActivity prefs, int frame) {
        prefs.findViewById(frame).performClick();
        // Takes the next for-result intent without starting the picker.
        return shadowOf(prefs).getNextStartedActivityForResult().intent;
    }

    /** Taps the frame, picks the row in the picker it opens and hands the result back. */
    private static Intent pick(PrefActivity prefs, int frame, int position) {
        prefs.findViewById(frame).performClick();
        Intent intent = shadowOf(prefs).getNextStartedActivityForResult().intent;
        Class<? extends Activity> type;
        try {
            // The picker class is loaded by name from the intent, so one helper serves every
            // picker.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity picker = Robolectric.buildActivity(type, intent).setup().get();
        ListView listView = picker.findViewById(R.id.mainListView);
        // The row's position is also passed as its id.
        listView.performItemClick(null, position, position);
        idle();
        // A finished picker means it set a result, which is then handed back to the settings
        // activity as onActivityResult would receive it.
        assertTrue(picker.isFinishing());
        shadowOf(prefs).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return intent;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
