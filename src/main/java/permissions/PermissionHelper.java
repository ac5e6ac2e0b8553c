/*
 * Checks and requests Android runtime permissions according to the running API level. currentState
 * asks the system about each permission in the version's required list. createState folds any
 * permission-to-granted map into a PermissionState using version-specific rules, and treats
 * permissions that do not exist on that version as granted. Each has* query builds a fresh
 * snapshot this way. The request methods choose which set to ask for by API level, and
 * onRequestPermissionsResult reads the user's answers for codes 5413 and 14 to update service mode
 * or Bluetooth preferences.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.core.app.ActivityCompat;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class PermissionHelper {

    /**
     * Required set below Android 12; on API 29-30 background location is checked, while below 29
     * currentState skips it.
     */
    private static final String[] STORAGE_AND_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Required set on API 31-32, which adds the Bluetooth scan and connect permissions.
     */
    private static final String[] STORAGE_LOCATION_BLUETOOTH_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * Required set from API 33, which adds notification posting to the Android 12 set.
     */
    private static final String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Asked for by requestBackgroundLocationPermissions below Q, where background location is not
     * a separate permission.
     */
    private static final String[] LEGACY_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Asked for by requestLocationPermissions below Q, with storage bundled alongside location.
     */
    private static final String[] LEGACY_STORAGE_AND_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Asked for from Q, so background access is requested along with foreground location.
     */
    private static final String[] BACKGROUND_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    private static final String[] NOTIFICATION_PERMISSIONS = new String[]{
            Manifest.permission.POST_NOTIFICATIONS
    };

    private static final String[] BLUETOOTH_PERMISSIONS = new String[]{
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
    };

    /**
     * Compares the picture-in-picture app op for this process's uid against MODE_ALLOWED; a
     * default, ignored or errored mode gives false.
     */
    public static boolean isPictureInPictureAllowed(Context context, String packageName) {
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The argument is not used; the op is checked for this app's own package.
        return appOpsMgr.checkOp("android:picture_in_picture", Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Dispatches a permission answer by request code: 5413 may turn service mode on, 1 is ignored,
     * 14 updates Bluetooth settings, and any other code does nothing.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String permissions[],
                                                  int[] grantResults) {
        // An empty result array means the request was cancelled without a decision, so nothing is
        // updated.
        if (grantResults.length == 0) {
            return;
        }

        if (requestCode == 5413) {
            PermissionState permissionState = parseGrantResults(permissions, grantResults);

            // Only from API 33 does a notification grant trigger applyServiceMode; below that, the
            // answer for this code is parsed but not acted on.
            if (Build.VERSION.SDK_INT >= 33) {
                if (permissionState.isNotificationsGranted()) {
                    MainServiceTrigger.applyServiceMode(true);
                }
            }
        } else if (requestCode == 1) {
            // nothing to do for this request code
        } else if (requestCode == 14) {
            // Only permissions present in this result count. On API 31 and up, Bluetooth needs
            // both scan and connect granted in the same answer; below 31, createState reports it
            // as granted.
            PermissionState permissionState = parseGrantResults(permissions, grantResults);

            if (permissionState.isBluetoothGranted()) {
                Setting.setBluetoothPermission(true);
            } else {
                // On refusal, Bluetooth-triggered start and stop are switched off and the
                // all-devices preference is set to true.
                AppPreferences.setStartOnBluetooth(false);
                AppPreferences.setStopOnBluetooth(false);
                AppPreferences.setBluetoothAllDevices(true);
            }
        }
    }

    /**
     * Queries the system on every call, using the application context so no Activity is needed.
     * Skipped permissions stay out of the map, and createState reads an absent permission as not
     * granted.
     */
    private static PermissionState currentState() {
        Context context = NavApplication.get().getApplicationContext();

        Map<String, Boolean> checkedPermissions = new HashMap<>();
        for (String permission : requiredPermissions()) {
            // ignore older than Q
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && permission.equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                continue;
            }

            // ignore older than Tiramisu
            if (Build.VERSION.SDK_INT < 33
                    && permission.equalsIgnoreCase(Manifest.permission.POST_NOTIFICATIONS)) {
                continue;
            }

            // Below M (API 23), permissions are granted at install time, so entries are marked
            // true without calling checkSelfPermission.
            checkedPermissions.put(
                    permission,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            );
        }

        return createState(checkedPermissions);
    }

    /**
     * Pairs permissions[i] with grantResults[i]. grantResults must be at least as long as
     * permissions or the indexing throws, and a permission listed twice keeps its last result.
     */
    public static PermissionState parseGrantResults(String[] permissions,
                                                    int[] grantResults) {
        Map<String, Boolean> results = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        return createState(results);
    }

    /**
     * Picks the list that currentState checks: for example, API 32 gets the six-entry Bluetooth
     * set and API 30 gets the four-entry storage and location set.
     */
    private static String[] requiredPermissions() {
        // return for Android 13+
        if (Build.VERSION.SDK_INT >= 33) {
            return ALL_PERMISSIONS;
        }

        // return for Android 12+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return STORAGE_LOCATION_BLUETOOTH_PERMISSIONS;
        }

        // all before Android 12
        return STORAGE_AND_LOCATION_PERMISSIONS;
    }

    /**
     * A permission missing from the map counts as not granted; permissions that do not exist on
     * the running version are reported as granted instead of being looked up.
     */
    private static PermissionState createState(Map<String, Boolean> checkedPermissions) {
        // && binds tighter than ||, so this reads isFeatureAvailable() || (present && granted);
        // when the feature check is true, the map is not consulted.
        boolean storageGranted = SystemHelper.isFeatureAvailable()
                || checkedPermissions.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkedPermissions.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean locationGranted;
        boolean backgroundLocationGranted;
        boolean bluetoothGranted;
        boolean notificationsGranted;
        // Android 13+
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 31 only fine location counts, so a user who grants approximate (coarse)
            // location alone gets false here.
            locationGranted = checkedPermissions.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_FINE_LOCATION);

            backgroundLocationGranted = checkedPermissions.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            // Both Bluetooth permissions must be present and granted; one denial makes the whole
            // flag false.
            bluetoothGranted = checkedPermissions.containsKey(Manifest.permission.BLUETOOTH_CONNECT)
                    && checkedPermissions.get(Manifest.permission.BLUETOOTH_CONNECT)
                    && checkedPermissions.containsKey(Manifest.permission.BLUETOOTH_SCAN)
                    && checkedPermissions.get(Manifest.permission.BLUETOOTH_SCAN);

            notificationsGranted = checkedPermissions.containsKey(Manifest.permission.POST_NOTIFICATIONS)
                    && checkedPermissions.get(Manifest.permission.POST_NOTIFICATIONS);

            // Android 12+
        } else if (Build.VERSION.SDK_INT >= 31) {
            locationGranted = checkedPermissions.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_FINE_LOCATION);

            backgroundLocationGranted = checkedPermissions.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            bluetoothGranted = checkedPermissions.containsKey(Manifest.permission.BLUETOOTH_CONNECT)
                    && checkedPermissions.get(Manifest.permission.BLUETOOTH_CONNECT)
                    && checkedPermissions.containsKey(Manifest.permission.BLUETOOTH_SCAN)
                    && checkedPermissions.get(Manifest.permission.BLUETOOTH_SCAN);

            // Notification posting needs no runtime grant below API 33, so it is reported as
            // granted.
            notificationsGranted = true;

            // Android 10-11
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29-30, any one of coarse, fine or background gives location; for example,
            // coarse granted with fine denied yields true.
            locationGranted = (checkedPermissions.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_COARSE_LOCATION))
                    || (checkedPermissions.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_FINE_LOCATION))
                    || (checkedPermissions.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION));

            backgroundLocationGranted = checkedPermissions.containsKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            // The Bluetooth scan and connect permissions do not exist below API 31, so Bluetooth
            // is reported as granted.
            bluetoothGranted = true;
            notificationsGranted = true;

            // older
        } else {
            locationGranted = (checkedPermissions.containsKey(Manifest.permission.ACCESS_COARSE_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_COARSE_LOCATION))
                    || (checkedPermissions.containsKey(Manifest.permission.ACCESS_FINE_LOCATION)
                    && checkedPermissions.get(Manifest.permission.ACCESS_FINE_LOCATION));

            // Background access needs no separate grant before Q.
            backgroundLocationGranted = true;
            bluetoothGranted = true;
            notificationsGranted = true;
        }

        // The argument order is storage, location, background, Bluetooth, notifications, matching
        // the PermissionState constructor.
        return new PermissionState(
                storageGranted, locationGranted, backgroundLocationGranted, bluetoothGranted, notificationsGranted
        );
    }

    /**
     * Checks if we have Background Location access
     */
    public static boolean hasBackgroundLocation() {
        // Builds a full snapshot on each call; below Q the result is always true.
        return currentState().isBackgroundLocationGranted();
    }

    /**
     * Checks if the Application has access to Bluetooth
     */
    public static boolean hasBluetooth() {
        return currentState().isBluetoothGranted();
    }

    public static boolean isPermissionFlowSupported() {
        // Returns true on every version; no check is made.
        return true;
    }

    /**
     * Checks to see if any of the Permission have a rationale to be shown
     */
    public static boolean shouldShowRationale(Activity activity) {
        // Returns true if any listed permission warrants an explanation. Background location is
        // included only from Q, where it exists as a separate permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasLocation() {
        // From API 31 this needs fine location; below 31, coarse alone is enough.
        return currentState().isLocationGranted();
    }

    public static boolean hasNotification() {
        // Always true below API 33, because createState sets the flag there.
        return currentState().isNotificationsGranted();
    }

    public static void requestBluetoothPermissions(Activity activity, int requestCode) {
        // Below API 31 no request is made, so no result callback follows for requestCode.
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }

        ActivityCompat.requestPermissions(activity, BLUETOOTH_PERMISSIONS, requestCode);
    }

    /**
     * Request all needed access for a new version of Android 10+
     */
    public static void requestBackgroundLocationPermissions(Activity activity, int requestCode) {
        // From Q, background location is asked for together with coarse and fine; before Q, only
        // coarse and fine are asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity, BACKGROUND_LOCATION_PERMISSIONS, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, LEGACY_LOCATION_PERMISSIONS, requestCode);
        }
    }

    /**
     * Request all needed access for a new version of Android 10+
     */
    public static void requestLocationPermissions(Activity activity, int requestCode) {
        // From Q only coarse and fine are asked for; before Q, storage write access is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, LEGACY_STORAGE_AND_LOCATION_PERMISSIONS, requestCode);
        }
    }

    public static void requestNotificationPermissions(Activity activity, int requestCode) {
        // No request is made below 33, where notifications need no runtime grant.
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }

        ActivityCompat.requestPermissions(activity, NOTIFICATION_PERMISSIONS, requestCode);
    }

}
