package com.norbetra.antiradar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.AppHost;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.OnLockedScreenActivity;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.StartActivity;
import com.norbetra.antiradar.StopServiceActivity;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.widget.app.AppWidget;
import com.norbetra.stub.StandInServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The background service: started as the app starts it, it tracks location while the map is hidden,
 * shows the floating widget and, near a held camera, the lock-screen alert; the exit stops it. The
 * receivers start it by their settings, the launcher shortcut starts it; the home-screen widget
 * shows its state and starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Robolectric reuses this application object across the tests in this class only as far as its
     * shadows are reset; anything the app keeps in statics is reset in setUp below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app's statics outlive a test under Robolectric.
        OnLockedScreenActivity.isActive = false;
        // Left true by an earlier test, this would let the floating widget or the alert show
        // before this test allows them.
        MainService.overlayAllowed = false;
        MainService.suppressed = false;
        // A non-zero touch time counts as an open car launcher session, which would route alerts
        // away from the lock screen.
        MainService.setLastTouchTime(0);
        server = AppHost.startServer();
        AppHost.grantPermissionsAndStorage();
        // Background location is granted apart from the rest because the service tracks location
        // while the map is hidden.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.enableGps();
        // The location feed outlives a test too: take the provider afresh from this device.
        LocationAnalyzer.INSTANCE.restartLocationProvider();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceWorksInBackgroundAndAlertsNearHeldCamera() {
        // The user turned the lock-screen alerts on (the background notifications switch).
        DrivenProfile profile = RadarDetectorEngine.nativeGetHazardProfile(0);
        profile.setLocalNotifications(true);
        // The change is written back to profile 0 through the engine, since the service reads the
        // profile from there, not from this object.
        RadarDetectorEngine.nativeSetMainHazardProfile(0, DrivenProfile.getInnerDrivenProfile(profile));

        ActivityController<MainActivity> main = openMap();

        // Work in background is on by default: the launch starts the service and the app asks for
        // notifications; once allowed, it starts the service again in background mode.
        ServiceController<MainService> service = startedService();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.android_post_notifications_alert_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button only asks for the permission; idling lets the request reach the
        // activity's shadow.
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(main.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle(1);
        // Delivered to the same controller, so the running service switches to background mode;
        // the start id is 2 because this is its second start.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.service_notification_background),
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.service_notification_exit), notification.actions[0].title.toString());

        // The map goes to the background: the floating widget shows.
        main.pause().stop();
        idle(1);
        // Null here would mean the widget window was never added.
        View widget = shownWidget();
        assertNotNull(widget);

        // Driving, the user taps the widget and then its camera button: a camera is held here.
        fix(41.3111, 69.2797, 16);
        assertEquals("57", ((TextView) widget.findViewById(R.id.background_widget_speed)).getText().toString());
        View cameraButton = widget.findViewById(R.id.widget_btn_stationary_camera_frame);
        // The camera button stays invisible until the widget is tapped.
        assertEquals(0f, cameraButton.getAlpha(), 0);
        tap(widget);
        idle(1);
        assertEquals(1f, cameraButton.getAlpha(), 0);
        widget.findViewById(R.id.widget_btn_stationary_camera).performClick();
        idle(1);
        assertEquals(1, NavigationEngine.nativeGetSpeedCamerasCount());

        // Coming back to it, the lock-screen alert opens.
        fix(41.3131, 69.2797, 16);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(OnLockedScreenActivity.class.getName(), alert.getComponent().getClassName());
        OnLockedScreenActivity shown = Robolectric.buildActivity(OnLockedScreenActivity.class, alert).setup().get();
        idle(1);
        assertEquals("222 m", ((TextView) shown.findViewById(R.id.notification_distance_one)).getText().toString());
        assertTrue(shown.findViewById(R.id.slot_one).isShown());
        assertFalse(shown.isFinishing());

        // The notification's exit action stops the service and removes the widget.
        Robolectric.buildActivity(StopServiceActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).setup().pause().stop().destroy();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop only asks Android; the test destroys the service itself, and only then is the
        // widget removed.
        service.destroy();
        idle(1);
        assertNull(shownWidget());
    }

    @Test
    public void laterLaunchStartsTheServiceAndTheWidgetShowsTheSpeed() {
        // Notifications were allowed on an earlier launch: this one asks nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> main = openMap();
        startedService();
        main.pause().stop();
        idle(1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.service_notification_background),
                shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        fix(41.3111, 69.2797, 16);
        assertEquals("57", ((TextView) shownWidget().findViewById(R.id.background_widget_speed)).getText().toString());
    }

    @Test
    public void launcherShortcutStartsTheServiceWithBackgroundWorkOff() {
        AppPreferences.setWorkBackground(false);
        openMap();
        // With background work off, opening the map starts nothing; only the shortcut does.
        assertNull(shadowOf(app).getNextStartedService());
        AppHost.open(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent());
        startedService();
    }

    @Test
    public void floatingWidgetKeepsTheCornerItIsDraggedToAndItsMenuButtonsCloseIt() {
        ActivityController<MainActivity> main = openMap();
        main.pause().stop();
        idle(1);
        View widget = shownWidget();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) widget.getLayoutParams();
        int x = window.x, y = window.y, size = window.width;

        // Dragged from the top right to the bottom left corner: the place is saved.
        long now = SystemClock.uptimeMillis();
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The move is twice the window's offset in each direction, so the widget mirrors across
        // the screen: from x = 300 it ends at x = -300.
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10 - 2 * x, 10 - 2 * y, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10 - 2 * x, 10 - 2 * y, 0));
        assertEquals(-x, AppPreferences.getBackgroundWidgetX());
        assertEquals(-y, AppPreferences.getBackgroundWidgetY());
        // A non-zero rule means the frame is aligned to the bottom after the drag.
        assertNotEquals(0, ((RelativeLayout.LayoutParams) widget.findViewById(R.id.background_widget_frame)
                .getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        // The menu's sound button switches the voice and closes the menu.
        boolean voice = Setting.isVoiceEnabled();
        tap(widget);
        idle(1);
        // The tap opens the menu, which widens the window; going back to the first width means the
        // menu closed.
        assertNotEquals(size, window.width);
        widget.findViewById(R.id.widget_btn_sound).performClick();
        idle(1);
        assertEquals(!voice, Setting.isVoiceEnabled());
        assertEquals(size, window.width);

        // With the device's animations off, a button pressed as soon as the menu shows closes it for
        // good too: the menu's own timed close later leaves it as it is.
        ValueAnimator.setDurationScale(0);
        tap(widget);
        // 600 ms lets the menu show but is short of its own timed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        widget.findViewById(R.id.widget_btn_mobile_camera).performClick();
        // Ten seconds runs past the timed close; width and x must still be the closed state and
        // the saved corner.
        idle(10);
        assertEquals(size, window.width);
        assertEquals(-x, window.x);
    }

    @Test
    public void bootAndChargingStartTheServiceOnlyWhenTheirSettingIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        // Boot with the setting off must start nothing.
        assertNull(shadowOf(app).getNextStartedService());
        AppPreferences.setStartOnBootEnabled(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startedService();
        // Started so, it opens the lock-screen alert too.
        MainService.updateHazards(Arrays.asList(alerting()), null, 0, 0);
        assertEquals(OnLockedScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The alert opened above set this flag; cleared so the charging checks start from no alert
        // shown.
        OnLockedScreenActivity.isActive = false;

        // Power connected: the plug type comes from the battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(1);
        // USB power with the setting off must start nothing.
        assertNull(shadowOf(app).getNextStartedService());
        AppPreferences.setStartOnCharging(true);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        startedService();
        // A wireless charger (neither AC nor USB): the charging status comes from the battery state too.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        startedService();
    }

    @Test
    @Config(shadows = HomeScreen.class)
    public void homeScreenWidgetShowsServiceStateAndKeepsItsTap() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Each update rebuilds the widget's view, so the view is fetched again after every state
        // change.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(manager).createWidget(AppWidget.class, R.layout.lay_app_widget);
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Off", ((TextView) widget.findViewById(R.id.widget_text)).getText().toString());

        // The click runs the widget's pending intent, which asks for the service.
        widget.findViewById(R.id.image_widget).performClick();
        ServiceController<MainService> service = startedService();
        widget = shadowOf(manager).getViewFor(id);
        assertEquals("On", ((TextView) widget.findViewById(R.id.widget_text)).getText().toString());

        // Asked as a user stop, so destroying the service posts no stopped notice.
        MainService.stopMonitoring();
        service.destroy();
        widget = shadowOf(manager).getViewFor(id);
        assertEquals("Off", ((TextView) widget.findViewById(R.id.widget_text)).getText().toString());
        // The tap still starts it after the state updates.
        widget.findViewById(R.id.image_widget).performClick();
        startedService();
    }

    @Test
    public void lockScreenAlertOpensOnlyWhenAllowedAndNotDismissed() {
        HazardState camera = alerting();
        HazardState muted = alerting();
        // Flagged for the alert, but sign type 2 must still open nothing.
        muted.signType = 2;
        HazardState silent = new HazardState();

        // Without the overlay permission nothing opens.
        ShadowSettings.setCanDrawOverlays(false);
        MainService.startMonitoring(true);
        ServiceController<MainService> service = startedService();
        MainService.updateHazards(Arrays.asList(camera), null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        MainService.startMonitoring(true);
        // Starting monitoring again sends a new start to the running service, its second.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Hazards without a lock-screen alert, or of sign type 2, open nothing.
        MainService.updateHazards(Arrays.asList(silent, muted), null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Dismissed 10 s ago: still away; 16 s ago: back.
        MainService.suppressed = true;
        // Dismissed 10 s ago: still inside the quiet period; at 16 s, below, it has passed.
        MainService.suppressedSince = ShadowSystem.currentTimeMillis() - 10000;
        MainService.updateHazards(Arrays.asList(camera), null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        MainService.suppressedSince = ShadowSystem.currentTimeMillis() - 16000;
        MainService.updateHazards(Arrays.asList(camera), null, 0, 0);
        assertEquals(OnLockedScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // While a car launcher session is open, the launcher shows the alerts.
        OnLockedScreenActivity.isActive = false;
        MainService.setLastTouchTime(ShadowSystem.currentTimeMillis());
        MainService.updateHazards(Arrays.asList(camera), null, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void carLaunchersCommandTheAppAndHearTheAlertsWhileTheirSessionIsOpen() {
        // Agama asks for the service.
        app.sendBroadcast(new Intent("com.norbetra.antiradar.AGAMA_COMMAND").putExtra("agama_command", 11));
        startedService();

        // GarveMex takes the focus (its session opens) and holds a camera where the car is.
        fix(41.3111, 69.2797, 16);
        // Focus true with a package and command 1 opens that launcher's session and holds a camera
        // at the car's place.
        app.sendBroadcast(new Intent("com.norbetra.antiradar.CAR_LAUNCHER_COMMAND").putExtra("car_launcher_focus", true)
                .putExtra("car_launcher_package", "com.example.launcher").putExtra("car_launcher_command", 1));
        idle(1);
        assertEquals(1, NavigationEngine.nativeGetSpeedCamerasCount());

        // Coming to it again, the alert goes to the launcher.
        fix(41.3091, 69.2797, 16);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The alert is the last broadcast sent, addressed to the launcher's package only.
        Intent alert = sent.get(sent.size() - 1);
        assertEquals("com.norbetra.antiradar.CAR_LAUNCHER_BROAD", alert.getAction());
        assertEquals("com.example.launcher", alert.getPackage());
        assertTrue(alert.getBooleanExtra("active_alert", false));
        assertEquals(222, alert.getIntExtra("distance", 0));
    }

    @Test
    public void serviceStoppedBySystemTellsTheUserButAnAskedStopDoesNot() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainService.startMonitoring(true);
        ServiceController<MainService> service = startedService();
        MainService.stopMonitoring();
        service.destroy();
        // Id 1 is the stopped-service notice; a stop the user asked for must not post it.
        assertNull(shadowOf(notifications).getNotification(1));

        MainService.startMonitoring(true);
        // Destroyed without stopMonitoring, as the system would stop it, so the notice is posted.
        startedService().destroy();
        Notification stopped = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.location_service_has_been_stopped_title),
                stopped.extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * The home screen's part: Robolectric keeps placed widgets but drops updates addressed to the
     * provider and partial updates; these apply them to the placed widgets as a launcher does.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Updates addressed to the provider go to every widget placed for it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            // Reapplying onto the placed view keeps the parts of it the partial update leaves out.
            for (int id : ids)
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    /** A hazard the engine flags for the lock-screen alert. */
    private static HazardState alerting() {
        HazardState hazard = new HazardState();
        hazard.localNotification = true;
        return hazard;
    }

    private ActivityController<MainActivity> openMap() {
        ActivityController<StartActivity> start = AppHost.launchFromLauncher();
        // The next activity is read before StartActivity is torn down, while its shadow still
        // holds it.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        // StartActivity may finish itself on forwarding; then it is destroyed as Android would.
        if (start.get().isFinishing())
            start.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Two seconds lets the map's delayed start-up work run, including the service start and
        // the notifications prompt.
        idle(2);
        return main;
    }

    /** Android's part: the service the app asked for is created and started. */
    private ServiceController<MainService> startedService() {
        idle(1);
        Intent intent = shadowOf(app).getNextStartedService();
        // Null means the app never asked for the service.
        assertNotNull(intent);
        assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class, intent).create()
                .startCommand(0, 1);
        idle(1);
        return controller;
    }

    /**
     * Returns null once the widget window is removed.
     */
    private View shownWidget() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View view : views)
            if (view.getId() == R.id.background_widget)
                return view;
        return null;
    }

    private void fix(double lat, double lon, float speed) {
        // The fix carries the current shadow clock time, so it is not treated as stale.
        AppHost.sendFix(AppHost.fix(lat, lon, System.currentTimeMillis(), speed, 0));
        idle(1);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down and up at the same point 50 ms apart count as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
