/*
 * Drives the permission and prompt dialogs for one Activity. showPendingDialogs checks stored
 * preferences, runtime permission state and API level, then opens at most one of the notification,
 * background-location or overlay dialogs per call before running the Bluetooth and premium checks.
 * Each permission dialog keeps a Dialog reference and an in-memory asked flag. Cancelling persists
 * a decline through AppPreferences, while the positive button clears the reference, sets the flag
 * and starts the system request. The notification, background-location, overlay and Bluetooth
 * dialogs also get a 15000 ms timeout runnable on BackgroundExecutor; cancelTimeouts and
 * dismissAllDialogs tear these down separately.
 */
package com.norbetra.antiradar.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.location.LocationAnalyzer;

import permissions.PermissionHelper;
import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class RequestHelper {

    /**
     * Package-private so PendingPositiveListener can pass it to onPendingContext.
     */
    Activity activity;

    // Each timeout dismisses its dialog if it is still showing and marks the request as asked.
    private Dialog notificationsDialog;
    /**
     * Asked flags live only in this instance, so a new RequestHelper starts with all of them
     * false. showPendingDialogs checks the notification, background-location, overlay and
     * Bluetooth flags before offering those dialogs.
     */
    private boolean notificationsAsked;
    /**
     * Dismissing here does not fire the dialog's cancel listener. A timed-out dialog therefore
     * sets only this session flag and never writes the AppPreferences decline, so a later
     * RequestHelper can offer it again.
     */
    private final Runnable notificationsTimeout = () -> {
        if (notificationsDialog != null && notificationsDialog.isShowing()) {
            notificationsDialog.dismiss();
            notificationsAsked = true;
            notificationsDialog = null;
        }
    };

    private Dialog backgroundLocationDialog;
    private boolean backgroundLocationAsked;
    private final Runnable backgroundLocationTimeout = () -> {
        if (backgroundLocationDialog != null && backgroundLocationDialog.isShowing()) {
            backgroundLocationDialog.dismiss();
            backgroundLocationAsked = true;
            backgroundLocationDialog = null;
        }
    };

    private Dialog overlayDialog;
    private boolean overlayAsked;
    private final Runnable overlayTimeout = () -> {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
            overlayAsked = true;
            overlayDialog = null;
        }
    };

    private Dialog bluetoothDialog;
    private boolean bluetoothAsked;
    private final Runnable bluetoothTimeout = () -> {
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
            bluetoothAsked = true;
            bluetoothDialog = null;
        }
    };

    /**
     * Package-private so PendingCancelListener and PendingPositiveListener can clear the reference
     * and set the flag.
     */
    Dialog pendingDialog;
    boolean pendingAsked;
    private final Runnable pendingTimeout = () -> {
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
            pendingAsked = true;
            pendingDialog = null;
        }
    };
    private Dialog locationServiceDialog;
    /**
     * Set when the location-service dialog is cancelled and read through
     * getLocationServiceDeclined; setLocationServiceDeclined lets callers clear it again.
     */
    private boolean locationServiceDeclined = false;

    /**
     * The premium dialogs get no timeout runnable, so they stay open until a button, a cancel or
     * dismissAllDialogs closes them.
     */
    private Dialog premiumDialog;

    private Dialog premiumShareDialog;

    public RequestHelper(Activity activity) {
        this.activity = activity;
    }

    public static void onPendingContext(Context context) {
    }

    /**
     * Stores the overlay permission as false before opening the system overlay settings screen.
     * The package: URI scopes that screen to this app, and request code 3453 tags the result.
     */
    private void requestOverlayPermission() {
        Setting.setOverlapWindowsPermission(false);
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 3453);
    }

    /**
     * Dismisses every dialog still showing, but skips them all once the activity is finishing; any
     * exception is swallowed. Queued timeout runnables are left alone. They later find isShowing
     * false and do nothing, so neither the asked flags nor the references are reset here.
     */
    public void dismissAllDialogs() {
        try {
            if (locationServiceDialog != null && locationServiceDialog.isShowing() && !activity.isFinishing()) {
                locationServiceDialog.dismiss();
            }
            if (notificationsDialog != null && notificationsDialog.isShowing() && !activity.isFinishing()) {
                notificationsDialog.dismiss();
            }
            if (backgroundLocationDialog != null && backgroundLocationDialog.isShowing() && !activity.isFinishing()) {
                backgroundLocationDialog.dismiss();
            }
            if (overlayDialog != null && overlayDialog.isShowing() && !activity.isFinishing()) {
                overlayDialog.dismiss();
            }
            if (bluetoothDialog != null && bluetoothDialog.isShowing() && !activity.isFinishing()) {
                bluetoothDialog.dismiss();
            }
            if (pendingDialog != null && pendingDialog.isShowing() && !activity.isFinishing()) {
                pendingDialog.dismiss();
            }
            if (premiumDialog != null && premiumDialog.isShowing() && !activity.isFinishing()) {
                premiumDialog.dismiss();
            }
            if (premiumShareDialog != null && premiumShareDialog.isShowing() && !activity.isFinishing()) {
                premiumShareDialog.dismiss();
            }
        } catch (Exception ignored) {}
    }

    private void showBackgroundLocationDialog() {
        // This null-or-not-showing guard opens every show method here and stops a second copy of
        // the same dialog from stacking over one already on screen.
        if (backgroundLocationDialog == null || !backgroundLocationDialog.isShowing()) {
            backgroundLocationDialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.android_background_location_alert_title)
                .setMessage(R.string.android_background_location_alert_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                        AppPreferences.markBackgroundLocationAlertDeclined();
                        backgroundLocationAsked = true;
                    }
                })
                .setPositiveButton(R.string.android_background_location_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        // Clearing the reference lets a later call build a fresh dialog. The asked
                        // flag set next is what keeps showPendingDialogs from offering it again in
                        // this instance.
                        if (backgroundLocationDialog != null) {
                            backgroundLocationDialog.dismiss();
                        }
                        backgroundLocationDialog = null;
                        backgroundLocationAsked = true;
                        PermissionHelper.requestBackgroundLocationPermissions(activity, 1);
                    }
                })
                .show();
            // Posted only when a new dialog is built. cancelTimeouts passes this same runnable
            // instance to BackgroundExecutor.cancel.
            BackgroundExecutor.postDelayed(backgroundLocationTimeout, 15000L);
        }
    }

    private void showBluetoothDialog() {
        if (bluetoothDialog == null || !bluetoothDialog.isShowing()) {
            bluetoothDialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.android_bluetooth_permission_alert_title)
                .setMessage(R.string.android_bluetooth_permission_alert_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                        AppPreferences.markBluetoothAlertDeclined();
                        bluetoothAsked = true;
                    }
                })
                .setPositiveButton(R.string.android_grant_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (bluetoothDialog != null) {
                            bluetoothDialog.dismiss();
                        }
                        bluetoothDialog = null;
                        bluetoothAsked = true;
                        // Clears the stored bluetooth_permission flag before the runtime request.
                        // Request code 14 is also the one requestBluetoothPermission uses.
                        Setting.setBluetoothPermission(false);
                        PermissionHelper.requestBluetoothPermissions(activity, 14);
                    }
                })
                .show();
            BackgroundExecutor.postDelayed(bluetoothTimeout, 15000L);
        }
    }

    /**
     * msg is the string resource id shown as the message. Unlike the permission dialogs,
     * cancelling does nothing and no asked flag exists, so showPendingDialogs can offer it again
     * on a later call whenever its conditions still hold.
     */
    private void showPremiumDialog(int msg) {
        if (premiumDialog == null || !premiumDialog.isShowing()) {
            premiumDialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.android_grant_premium_title)
                .setMessage(msg)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                    }
                })
                .setPositiveButton(String.format("%s %s", activity.getString(R.string.global_activate), activity.getString(R.string.iap_paid_features)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (premiumDialog != null) {
                            premiumDialog.dismiss();
                        }
                        premiumDialog = null;
                        // Marks premium as granted, asks SystemHelper to reset the app, then opens
                        // the share dialog. Once granted, showPendingDialogs no longer reaches
                        // this dialog.
                        AppPreferences.markPremiumGranted();
                        SystemHelper.resetAppWithConfirm(activity, false);
                        showPremiumShareDialog();
                    }
                })
                .show();
        }
    }

    private void showOverlayDialog() {
        if (overlayDialog == null || !overlayDialog.isShowing()) {
            overlayDialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.android_overlap_permission_alert_title)
                .setMessage(R.string.android_overlap_permission_alert_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                        AppPreferences.markOverlayAlertDeclined();
                        overlayAsked = true;
                    }
                })
                .setPositiveButton(R.string.android_grant_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (overlayDialog != null) {
                            overlayDialog.dismiss();
                        }
                        overlayDialog = null;
                        overlayAsked = true;
                        // The granted state is stored only later, when checkOverlayPermission sees
                        // Settings.canDrawOverlays return true.
                        requestOverlayPermission();
                    }
                })
                .show();
            BackgroundExecutor.postDelayed(overlayTimeout, 15000L);
        }
    }

    private void showNotificationsDialog() {
        if (notificationsDialog == null || !notificationsDialog.isShowing()) {
            notificationsDialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.android_post_notifications_alert_title)
                .setMessage(R.string.android_post_notifications_alert_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                        AppPreferences.markNotificationsAlertDeclined();
                        notificationsAsked = true;
                    }
                })
                .setPositiveButton(R.string.android_post_notifications_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (notificationsDialog != null) {
                            notificationsDialog.dismiss();
                        }
                        notificationsDialog = null;
                        notificationsAsked = true;
                        PermissionHelper.requestNotificationPermissions(activity, 5413);
                    }
                })
                .show();
            BackgroundExecutor.postDelayed(notificationsTimeout, 15000L);
        }
    }

    /**
     * Follow-up shown after premium activation. Its button passes a share-text resource to
     * SystemHelper.shareText, and cancelling does nothing.
     */
    private void showPremiumShareDialog() {
        if (premiumShareDialog == null || !premiumShareDialog.isShowing()) {
            premiumShareDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.android_grant_premium_title)
                .setMessage(R.string.android_grant_premium_share_message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                    }
                })
                .setPositiveButton(String.format("%s", activity.getString(R.string.android_grant_premium_share)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (premiumShareDialog != null) {
                            premiumShareDialog.dismiss();
                        }
                        premiumShareDialog = null;
                        SystemHelper.shareText(activity, R.string.android_grant_premium_share_to_friends, true);
                    }
                })
                .show();
        }
    }

    /**
     * Below API 23, overlay drawing needs no runtime grant, so the stored flag is simply set true.
     * On 23 and above, an ungranted permission sends the user to settings only when the ask flag
     * is set. The flag is cleared first, so each time it is set yields a single redirect. An
     * already granted permission stores true.
     */
    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(activity)) {
                if (Setting.isOverlapWindowsPermissionAsk()) {
                    Setting.setOverlapWindowsPermissionAsk(false);
                    requestOverlayPermission();
                }
            } else {
                Setting.setOverlapWindowsPermission(true);
            }
        } else {
            Setting.setOverlapWindowsPermission(true);
        }
    }

    public boolean getLocationServiceDeclined() {
        return locationServiceDeclined;
    }

    /**
     * True if any of the eight dialogs is showing while the activity is not finishing. An
     * exception yields false, which lets showPendingDialogs go ahead and show a dialog.
     */
    public boolean isAnyDialogShowing() {
        try {
            return (locationServiceDialog != null && locationServiceDialog.isShowing() && !activity.isFinishing())
                || (notificationsDialog != null && notificationsDialog.isShowing() && !activity.isFinishing())
                || (backgroundLocationDialog != null && backgroundLocationDialog.isShowing() && !activity.isFinishing())
                || (overlayDialog != null && overlayDialog.isShowing() && !activity.isFinishing())
                || (bluetoothDialog != null && bluetoothDialog.isShowing() && !activity.isFinishing())
                || (pendingDialog != null && pendingDialog.isShowing() && !activity.isFinishing())
                || (premiumDialog != null && premiumDialog.isShowing() && !activity.isFinishing())
                || (premiumShareDialog != null && premiumShareDialog.isShowing() && !activity.isFinishing());
        } catch (Exception exception) { return false; }
    }

    /**
     * Cancels the five timeout runnables; the premium and location-service dialogs have none.
     */
    public void cancelTimeouts() {
        BackgroundExecutor.cancel(notificationsTimeout);
        BackgroundExecutor.cancel(backgroundLocationTimeout);
        BackgroundExecutor.cancel(overlayTimeout);
        BackgroundExecutor.cancel(pendingTimeout);
        BackgroundExecutor.cancel(bluetoothTimeout);
    }

    /**
     * The caller passes the Intent that the positive button starts, so it decides which settings
     * screen opens. Cancelling sets locationServiceDeclined and persists the decline. There is no
     * timeout, so the dialog stays until answered or dismissed.
     */
    public void showLocationServiceDialog(Intent paramIntent) {
        if (locationServiceDialog == null || !locationServiceDialog.isShowing()) {
            locationServiceDialog = (new AlertDialog.Builder(activity))
                .setTitle(R.string.enable_location_service_short)
                .setMessage(R.string.location_service_is_disabled)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface paramDialogInterface) {
                        locationServiceDeclined = true;
                        AppPreferences.markLocationServiceAlertDeclined();
                    }
                })
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        if (locationServiceDialog != null) {
                            locationServiceDialog.dismiss();
                        }
                        locationServiceDialog = null;
                        activity.startActivity(paramIntent);
                    }
                })
                .show();
        }
    }

    public void requestBluetoothPermission() {
        PermissionHelper.requestBluetoothPermissions(activity, 14);
    }

    /**
     * Runs its checks in a fixed order: notifications, background location, overlay, Bluetooth,
     * premium. show() marks a dialog as showing at once, so the first dialog opened blocks the
     * later guarded ones. For example, when notification and background-location permissions are
     * both missing, only the notifications dialog appears, and background location waits for a
     * later call once that dialog is gone.
     */
    public void showPendingDialogs() {
        if (!notificationsAsked && !isAnyDialogShowing()) {
            // The notification and background-location prompts apply only when background work is
            // enabled and the user has not declined them before.
            if (!AppPreferences.isNotificationsAlertDeclined() && AppPreferences.isWorkBackground()) {
                if (!PermissionHelper.hasNotification()) {
                    showNotificationsDialog();
                }
            }
        }
        if (!backgroundLocationAsked && !isAnyDialogShowing()) {
            if (!AppPreferences.isBackgroundLocationAlertDeclined() && AppPreferences.isWorkBackground()) {
                if (!PermissionHelper.hasBackgroundLocation()) {
                    showBackgroundLocationDialog();
                }
            }
        }
        if (!overlayAsked && !isAnyDialogShowing()) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(activity)) {
                    // Offered only while the ask flag is off, because checkOverlayPermission
                    // handles the flag-on case by opening settings directly. It also needs a
                    // non-zero widget size type or local notifications in hazard profile 0.
                    if (!Setting.isOverlapWindowsPermissionAsk()) {
                        if (!AppPreferences.isOverlayAlertDeclined() && (
                            Setting.getBackgroundWidgetSizeType() != 0 || RadarDetectorEngine.nativeGetHazardProfile(0).isLocalNotifications())) {
                            showOverlayDialog();
                        }
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 31) {
            // Bluetooth runtime permissions apply from API 31. A stored true is reset when the
            // permission is no longer held, so the stored flag does not report a grant that is
            // gone.
            if (Setting.isBluetoothPermission() && !PermissionHelper.hasBluetooth()) {
                Setting.setBluetoothPermission(false);
            }
            // The Bluetooth dialog is considered only when starting or stopping on Bluetooth is
            // enabled.
            if (AppPreferences.isStartOnBluetooth() || AppPreferences.isStopOnBluetooth()) {
                if (!bluetoothAsked && !AppPreferences.isBluetoothAlertDeclined() && !PermissionHelper.hasBluetooth()) {
                    showBluetoothDialog();
                }
            }
        }
        // The premium prompt needs no dialog showing, API 23 or above, premium not yet granted and
        // a prompt count below 3; a count of 2 passes, 3 stops it.
        if (!isAnyDialogShowing() && Build.VERSION.SDK_INT >= 23 && !AppPreferences.isPremiumGranted() && AppPreferences.getPremiumPromptCount() < 3) {
            // Skipped when no last location is known. The point is geocoded with longitude first,
            // and the country name is compared case-insensitively with "Russia".
            Location location = LocationAnalyzer.INSTANCE.getLastLocation();
            if (location != null && NavigationEngine
                .nativeGeocodePoint(location.getLongitude(), location.getLatitude()).getCountry().equalsIgnoreCase("Russia")) {
                showPremiumDialog(R.string.android_grant_premium_message_ru);
            }
        }
    }

    public void setLocationServiceDeclined(boolean locationServiceDeclined) {
        this.locationServiceDeclined = locationServiceDeclined;
    }
}
