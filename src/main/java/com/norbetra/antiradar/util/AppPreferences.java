package com.norbetra.antiradar.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbetra.antiradar.NavApplication;

import java.util.HashSet;
import java.util.Set;

import uz.radaraniqlovchi.azizbek.R;

/**
 * App settings kept in SharedPreferences, in the file named by R.string.settings_preference_file_name.
 * The service receivers read the start and stop keys of this file directly, so those keys must not
 * change.
 */
public final class AppPreferences {

    private AppPreferences() {
    }

    private static SharedPreferences prefs() {
        Context context = NavApplication.get();
        // The system returns the same SharedPreferences object for a file name, so fetching it on
        // each call is cheap.
        return context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static void putBoolean(String key, boolean value) {
        // apply returns before the disk write; reads in this process see the value at once. The
        // other setters do the same.
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static String getString(String key) {
        // Never null: a missing key reads as "".
        return prefs().getString(key, "");
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // Service start and stop triggers (read by the receivers in service/)

    public static boolean isStartOnBootEnabled() {
        return getBoolean("StartOnBoot", false);
    }

    public static void setStartOnBootEnabled(boolean value) {
        putBoolean("StartOnBoot", value);
    }

    public static boolean isStartOnCharging() {
        return getBoolean("StartOnCharging", false);
    }

    public static void setStartOnCharging(boolean value) {
        putBoolean("StartOnCharging", value);
    }

    public static boolean isStopOnCharging() {
        return getBoolean("StopOnCharging", false);
    }

    public static void setStopOnCharging(boolean value) {
        putBoolean("StopOnCharging", value);
    }

    public static boolean isStartOnDock() {
        return getBoolean("StartOnDock", false);
    }

    public static void setStartOnDock(boolean value) {
        putBoolean("StartOnDock", value);
    }

    public static boolean isStopOnDock() {
        return getBoolean("StopOnDock", false);
    }

    public static void setStopOnDock(boolean value) {
        putBoolean("StopOnDock", value);
    }

    public static boolean isStartOnGps() {
        // The key is spelled StartOnGPS, unlike the method.
        return getBoolean("StartOnGPS", false);
    }

    public static void setStartOnGPS(boolean value) {
        putBoolean("StartOnGPS", value);
    }

    public static boolean isStopOnGps() {
        return getBoolean("StopOnGPS", false);
    }

    public static void setStopOnGPS(boolean value) {
        putBoolean("StopOnGPS", value);
    }

    public static boolean isStartOnBluetooth() {
        return getBoolean("StartOnBluetooth", false);
    }

    public static void setStartOnBluetooth(boolean value) {
        putBoolean("StartOnBluetooth", value);
    }

    public static boolean isStopOnBluetooth() {
        return getBoolean("StopOnBluetooth", false);
    }

    public static void setStopOnBluetooth(boolean value) {
        putBoolean("StopOnBluetooth", value);
    }

    /**
     * True (the default) when every Bluetooth device triggers; otherwise only the listed devices do.
     */
    public static boolean isBluetoothAllDevices() {
        // Defaults to true, unlike the other triggers.
        return getBoolean("BluetoothAllDevices", true);
    }

    public static void setBluetoothAllDevices(boolean value) {
        putBoolean("BluetoothAllDevices", value);
    }

    /**
     * Returns a copy, so callers may change it and store it back with setBluetoothDeviceList.
     */
    public static Set<String> getBluetoothDeviceList() {
        // The set SharedPreferences returns must not be changed, so a copy is handed out.
        return new HashSet<>(prefs().getStringSet("BluetoothDeviceList", new HashSet<String>()));
    }

    public static void setBluetoothDeviceList(Set<String> value) {
        // A copy is stored, so later changes to value are not saved by accident.
        prefs().edit().putStringSet("BluetoothDeviceList", new HashSet<>(value)).apply();
    }

    public static void clearBluetoothDeviceList() {
        // Removed, so the next read returns an empty set.
        prefs().edit().remove("BluetoothDeviceList").apply();
    }

    // General

    /**
     * Background work is on by default.
     */
    public static boolean isWorkBackground() {
        return getBoolean("WorkBackground", true);
    }

    public static void setWorkBackground(boolean value) {
        putBoolean("WorkBackground", value);
    }

    /**
     * An empty value (the default) or "def" means the system language.
     */
    public static String getAppLocale() {
        return getString("AppLocale");
    }

    public static void setAppLocale(String value) {
        putString("AppLocale", value);
    }

    /**
     * Package of the navigator launched at start-up; empty when none is selected.
     */
    public static String getActiveStartUpAppScheme() {
        return getString("StartUpAppScheme");
    }

    public static void setActiveStartUpAppScheme(String value) {
        putString("StartUpAppScheme", value);
    }

    public static void setActiveStartUpAppRequiredLocation(boolean value) {
        putBoolean("StartUpAppRequiredLocation", value);
    }

    public static int getBackgroundWidgetX() {
        // 0, 0 until the widget has been moved and its position stored.
        return getInt("BackgroundWidgetX", 0);
    }

    public static void setBackgroundWidgetX(int value) {
        putInt("BackgroundWidgetX", value);
    }

    public static int getBackgroundWidgetY() {
        return getInt("BackgroundWidgetY", 0);
    }

    public static void setBackgroundWidgetY(int value) {
        putInt("BackgroundWidgetY", value);
    }

    public static boolean isResetFlag() {
        // Read here only; no setter writes ResetFlag.
        return getBoolean("ResetFlag", false);
    }

    // Account: credentials, tokens and profile sync

    /**
     * True when a login and password are stored and not merely pending a first sign-in.
     */
    public static boolean hasAppCredentials() {
        // After setPendingCredentials the login and password still read back, but this stays false
        // until clearPendingCredentials.
        return !getString("AppLogin").isEmpty() && !getString("AppPassword").isEmpty()
                && !getBoolean("CredentialsPending", false);
    }

    public static String getAppUsername() {
        return getString("AppLogin");
    }

    public static String getAppPassword() {
        return getString("AppPassword");
    }

    /**
     * Stores the credentials a sign-in is about to try; clearPendingCredentials confirms them.
     */
    public static void setPendingCredentials(String login, String password) {
        // One edit, so the credentials are never seen without the pending mark.
        prefs().edit().putString("AppLogin", login).putString("AppPassword", password)
                .putBoolean("CredentialsPending", true).apply();
    }

    public static void clearPendingCredentials() {
        // Confirms the credentials setPendingCredentials stored.
        putBoolean("CredentialsPending", false);
    }

    public static boolean isSignedIn() {
        return getBoolean("SignedIn", false);
    }

    public static void markSignedIn() {
        putBoolean("SignedIn", true);
    }

    /**
     * Signs out: drops the credentials, the tokens and the signed-in mark.
     */
    public static void clearCredentials() {
        // One edit removes the whole session together. ProfileSyncTime and ServerSettingsSynced
        // survive a sign-out.
        prefs().edit().remove("AppLogin").remove("AppPassword").remove("CredentialsPending")
                .remove("SignedIn").remove("AccessToken").remove("RefreshToken").remove("TokenExpiry").apply();
    }

    public static String getAccessToken() {
        return getString("AccessToken");
    }

    public static void setAccessToken(String value) {
        putString("AccessToken", value);
    }

    public static String getRefreshToken() {
        return getString("RefreshToken");
    }

    public static void setRefreshToken(String value) {
        putString("RefreshToken", value);
    }

    /**
     * Time in milliseconds when the access token expires; 0 when there is no session.
     */
    public static long getTtla() {
        // Reads the TokenExpiry key.
        return getLong("TokenExpiry", 0L);
    }

    public static void setTokenExpiry(long value) {
        putLong("TokenExpiry", value);
    }

    /**
     * Time in milliseconds of the last profile sync; 0 when none happened yet.
     */
    public static long getProfileSyncTime() {
        return getLong("ProfileSyncTime", 0L);
    }

    public static void setProfileSyncTime(long value) {
        putLong("ProfileSyncTime", value);
    }

    public static boolean isServerSettingsSyncDue() {
        // Due until markServerSettingsSynced runs; nothing here sets it due again.
        return !getBoolean("ServerSettingsSynced", false);
    }

    public static void markServerSettingsSynced() {
        putBoolean("ServerSettingsSynced", true);
    }

    // Server addresses (the start class and tests point them at the stand-in server)

    /**
     * Base address of the account and data API, ending in "/"; https://api.example/ by default.
     */
    public static String getApiUrl() {
        // Read directly, as the getString helper would give an empty default.
        return prefs().getString("ApiUrl", "https://api.example/");
    }

    public static void setApiUrl(String value) {
        putString("ApiUrl", value);
    }

    /**
     * Base address of the delivery-assignment backend, ending in "/"; http://backend.example/ by default.
     */
    public static String getDeliveryUrl() {
        // Read directly for the same reason as getApiUrl.
        return prefs().getString("DeliveryUrl", "http://backend.example/");
    }

    public static void setDeliveryUrl(String value) {
        putString("DeliveryUrl", value);
    }

    /**
     * The map and voice download mirror; empty (the default) keeps the mirrors chosen by country.
     */
    public static String getDownloadMirrorUrl() {
        return getString("DownloadMirrorUrl");
    }

    public static void setDownloadMirrorUrl(String value) {
        putString("DownloadMirrorUrl", value);
    }

    // Purchases and premium

    public static boolean isRussianSpeedcamsEnabled() {
        // One key serves both the purchase and the enabled state, so buying turns the cameras on.
        return getBoolean("RussianSpeedcams", false);
    }

    public static void markRussianSpeedcamsPurchased() {
        putBoolean("RussianSpeedcams", true);
    }

    public static boolean isPremiumGranted() {
        return getBoolean("PremiumGranted", false);
    }

    public static void markPremiumGranted() {
        putBoolean("PremiumGranted", true);
    }

    public static int getPremiumPromptCount() {
        return getInt("PremiumPromptCount", 0);
    }

    public static int getPurchaseFlowShowedAtSession() {
        return getInt("PurchaseFlowShowedAtSession", 0);
    }

    public static void setPurchaseFlowShowedAtSession(int value) {
        putInt("PurchaseFlowShowedAtSession", value);
    }

    // Sessions, feedback and declined prompts

    public static int getAppSessionCount() {
        return getInt("AppSessionCount", 0);
    }

    public static void countAppSession() {
        // A missing count starts at 0, so the first session stores 1.
        putInt("AppSessionCount", getAppSessionCount() + 1);
    }

    public static void setLastRatedSession(int value) {
        putInt("LastRatedSession", value);
    }

    public static boolean isFirstInstalledInCurrentVersion() {
        return getBoolean("FirstInstalledInCurrentVersion", false);
    }

    public static boolean isShowFeedbackToOldUser08() {
        return getBoolean("ShowFeedbackToOldUser08", false);
    }

    public static void setShowFeedbackToOldUser08(boolean value) {
        putBoolean("ShowFeedbackToOldUser08", value);
    }

    public static boolean isNotificationsAlertDeclined() {
        return getBoolean("NotificationsAlertDeclined", false);
    }

    public static void markNotificationsAlertDeclined() {
        putBoolean("NotificationsAlertDeclined", true);
    }

    public static boolean isBackgroundLocationAlertDeclined() {
        return getBoolean("BackgroundLocationAlertDeclined", false);
    }

    public static void markBackgroundLocationAlertDeclined() {
        putBoolean("BackgroundLocationAlertDeclined", true);
    }

    public static boolean isOverlayAlertDeclined() {
        return getBoolean("OverlayAlertDeclined", false);
    }

    public static void markOverlayAlertDeclined() {
        putBoolean("OverlayAlertDeclined", true);
    }

    public static boolean isBluetoothAlertDeclined() {
        return getBoolean("BluetoothAlertDeclined", false);
    }

    public static void markBluetoothAlertDeclined() {
        putBoolean("BluetoothAlertDeclined", true);
    }

    /**
     * True once the user declined the location service alert, so location errors are not shown again.
     */
    public static boolean isLocationErrorAnnoying() {
        // Shares the LocationServiceAlertDeclined key with markLocationServiceAlertDeclined.
        return getBoolean("LocationServiceAlertDeclined", false);
    }

    public static void markLocationServiceAlertDeclined() {
        putBoolean("LocationServiceAlertDeclined", true);
    }

}
