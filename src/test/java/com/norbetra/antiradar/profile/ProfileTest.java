package com.norbetra.antiradar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.stub.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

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
 * The profile: sign-up and sign-in on the app's profile screen (settings, "My profile") against the
 * stand-in server, the sync the signed-in app runs, and the error paths of the form.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String EMAIL = "driver@example.com";
    private static final String PASSWORD = "secret12";

    private StandInServer server;
    private ActivityController<PrefActivity> prefsScreen;
    private PrefActivity prefs;
    private View profile;

    @Before
    public void setUp() throws Exception {
        // As in a fresh process: the profile (one for the whole run) may still count a sync that a
        // test before left unfinished, and refuses a new one until it ends.
        ReflectionHelpers.setField(AppProfile.INSTANCE, "syncProgress", 0);
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app as AppStart does, opens settings from the map screen and there "My profile". */
    private void openProfileScreen() {
        AppHost.grantPermissionsAndStorage();
        Activity main = AppHost.openMapScreen().get();
        idle();

        // A long press on the map screen's HUD button opens the settings.
        main.findViewById(R.id.control_hud).performLongClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), settings.getComponent().getClassName());
        prefsScreen = Robolectric.buildActivity(PrefActivity.class, settings).setup();
        prefs = prefsScreen.get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) prefs.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        root.findPreference(prefs.getString(R.string.settings_my_profile)).performClick();
        idle();
        Fragment shown = prefs.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof AppProfileFragment);
        profile = shown.getView();
    }

    /** The view of the screen settings show now. */
    private View shownScreen() {
        return prefs.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
    private TextView text(int id) {
        return (TextView) profile.findViewById(id);
    }

    private void type(int id, String value) {
        ((EditText) profile.findViewById(id)).setText(value);
        idle();
    }

    private void click(int id) {
        profile.findViewById(id).performClick();
        idle();
    }

    /** The message of the dialog on screen, or null. */
    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void register(String email, String password) {
        click(R.id.register);
        assertEquals("Registration", text(R.id.main_button).getText().toString());
        type(R.id.username, email);
        type(R.id.password, password);
        type(R.id.confirm_password, password);
        click(R.id.main_button);
    }

    private void signIn(String email, String password) {
        type(R.id.username, email);
        type(R.id.password, password);
        click(R.id.main_button);
    }

    /** What the server holds for the signed-in user under a mobile/ path. */
    private JSONObject serverGet(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestProperty("Authorization", "bearer " + AppPreferences.getAccessToken());
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void signUpSignInAndSync() throws Exception {
        AppPreferences.setStartOnCharging(true);
        openProfileScreen();
        assertTrue(NavigationEngine.nativeIsRenderCreated());

        // Welcome -> sign-in form -> registration
        click(R.id.main_button);
        assertEquals("Sign in", text(R.id.main_button).getText().toString());
        register(EMAIL, PASSWORD);
        AppHost.await("registration", () -> "Registration complete".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Sign in", text(R.id.main_button).getText().toString());
        assertFalse(AppPreferences.isSignedIn());

        signIn(EMAIL, PASSWORD);
        AppHost.await("sign-in", AppPreferences::isSignedIn);
        assertEquals(View.VISIBLE, text(R.id.sign_in_name).getVisibility());
        assertEquals(EMAIL, text(R.id.sign_in_name).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.password_input).getVisibility());

        // The sync after sign-in pushes the device's settings and reports the time it finished.
        AppHost.await("sync", () -> text(R.id.sync_time).getText().toString().startsWith("Synchronized: ")
                && AppPreferences.getProfileSyncTime() > 0);
        assertTrue(serverGet("mobile/settingsGeneral").getBoolean("serviceOnCharging"));
        assertEquals(1, NavigationEngine.nativeGetSettingsVersion("General"));

        // Signed out, the same account on a fresh install: signing in reads the settings back.
        click(R.id.sign_out);
        assertFalse(AppPreferences.hasAppCredentials());
        AppPreferences.setStartOnCharging(false);
        NavigationEngine.nativeSetSettingsVersion("General", 0);
        AppPreferences.setProfileSyncTime(0);
        signIn(EMAIL, PASSWORD);
        AppHost.await("second sync", () -> AppPreferences.getProfileSyncTime() > 0);
        assertTrue(AppPreferences.isStartOnCharging());
        assertEquals(1, NavigationEngine.nativeGetSettingsVersion("General"));

        // Profile settings -> "Change password": a too short or a mismatched password is refused, two
        // equal ones change it on the server and sign the user out; only the new one signs in then.
        click(R.id.main_button);
        profile = shownScreen();
        click(R.id.first_button);
        // Leaving the app with the form open and coming back shows both buttons again, usable.
        prefsScreen.pause().resume();
        idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.second_button).getVisibility());
        assertTrue(profile.findViewById(R.id.first_button).isClickable());
        click(R.id.first_button);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.confirm_password_input).getVisibility());
        type(R.id.password, "abc");
        type(R.id.confirm_password, "abc");
        assertFalse(profile.findViewById(R.id.first_button).isClickable());
        type(R.id.password, "new&pass+34");
        type(R.id.confirm_password, "newpass35");
        assertFalse(profile.findViewById(R.id.first_button).isClickable());
        type(R.id.confirm_password, "new&pass+34");
        assertTrue(profile.findViewById(R.id.first_button).isClickable());
        click(R.id.first_button);
        AppHost.await("password change", () -> "Your password was changed".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(AppPreferences.hasAppCredentials());
        // Half a second later the screen goes back to the profile, now signed out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        profile = shownScreen();
        click(R.id.main_button);
        signIn(EMAIL, PASSWORD);
        AppHost.await("old password refused", () -> "Wrong email or password".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // A password with "&" and "+" signs in as typed.
        signIn(EMAIL, "new&pass+34");
        AppHost.await("sign-in with the new password", AppPreferences::isSignedIn);
    }

    @Test
    public void formRejectsBadInputAndServerErrors() throws Exception {
        server.addUser(EMAIL, PASSWORD);
        openProfileScreen();
        click(R.id.main_button);

        // A wrong password shows the error and leaves the user signed out, with no credentials kept.
        signIn(EMAIL, "wrongpass");
        AppHost.await("sign-in error", () -> "Wrong email or password".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(AppPreferences.isSignedIn());
        assertFalse(AppPreferences.hasAppCredentials());
        assertEquals("Sign in", text(R.id.main_button).getText().toString());

        // Registration is offered only for a valid e-mail and two equal passwords.
        click(R.id.register);
        type(R.id.username, EMAIL);
        type(R.id.password, PASSWORD);
        type(R.id.confirm_password, PASSWORD + "x");
        assertFalse(profile.findViewById(R.id.main_button).isClickable());
        type(R.id.confirm_password, PASSWORD);
        assertTrue(profile.findViewById(R.id.main_button).isClickable());
        type(R.id.username, "driver@example");
        assertFalse(profile.findViewById(R.id.main_button).isClickable());

        // Registering an e-mail that already has an account shows the error and stays in the form.
        type(R.id.username, EMAIL.toUpperCase());
        click(R.id.main_button);
        AppHost.await("registration error", () -> "A user with this email already exists".equals(dialogMessage()));
        assertEquals("Registration", text(R.id.main_button).getText().toString());
        assertFalse(AppPreferences.isSignedIn());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.confirm_password_input).getVisibility());
    }
}
