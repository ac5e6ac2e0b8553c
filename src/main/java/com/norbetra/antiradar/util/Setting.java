/*
 * Gives typed access to named settings stored through native load and save functions. Each named
 * getter or setter maps to one fixed key and a type-specific private helper. Reads are gated by
 * the static loaded flag: until it is set true, every read returns the type's zero value ("",
 * false, 0 or 0.0) and ignores its default. Writes go to native code whatever the flag says.
 * setBoolean, setLong, getLong and isSettingEnabled are public and accept any key.
 */
package com.norbetra.antiradar.util;

public abstract class Setting {

    /**
     * No method in this class sets it. While it is false, each getter returns a zero value instead
     * of reading the store.
     */
    public static boolean loaded = false;

	private static String loadString(String key) {
		return loadStringOrDefault(key, "");
	}

	/**
	 * Writes are not gated by loaded, so a setter called before loading still reaches native code.
	 */
	private static void saveInt(String key, int value) {
		nativeSaveInt(key, value);
	}
	
	/**
	 * Returns "" rather than defaultValue while loaded is false.
	 */
	private static String loadStringOrDefault(String key, String defaultValue) {
		if (!loaded)
			return "";
		
		return nativeLoadString(key, defaultValue);
	}

	private static void saveLong(String key, long value) {
		nativeSaveLong(key, value);
	}

	public static String getVoiceLanguage() {
		return loadString("voice_language");
	}
	
	public static void setOverlapWindowsPermissionAsk(boolean value) {
		saveBoolean("overlap_windows_permission_ask", value);
	}
	
	public static int getVoiceDesiredOutput() {
		return getInt("voice_desired_output", 0);
	}
	
	public static void setOverlapWindowsPermission(boolean value) {
		saveBoolean("overlap_windows_permission", value);
	}
	
	public static double getVoiceVolume() {
		return getDouble("voice_volume", 1.0);
	}
	
	public static void setPipWindowType(int value) {
		saveInt("pip_window_type", value);
	}
	
	public static int getVoteMode() {
		return getInt("vote_mode", 2);
	}
	
	public static void setRecordedVoiceLanguage(String value) {
		saveString("recorded_voice_language", value);
	}
	
	public static boolean isShowCamProOnBackgroundNotifications() {
		return getBoolean("show_cam_pro_on_background_notifications", true);
	}
	
	public static void setShowZoomButtons(boolean value) {
		saveBoolean("show_zoom_buttons", value);
	}
	
	public static boolean isBackgroundNotificationsTransparencyBackground() {
		return getBoolean("background_notifications_transparency_background", true);
	}
	
	public static void setSilentDuringCall(boolean value) {
		saveBoolean("silent_during_call", value);
	}
	
	public static boolean isAlertUnlockScreen() {
		return getBoolean("alert_unlock_screen", false);
	}
	
	public static void setSoundDucking(boolean value) {
		saveBoolean("sound_ducking", value);
	}
	
	public static boolean isBackgroundNotificationsVeracity() {
		return getBoolean("background_notifications_veracity", true);
	}
	
	public static void setSoundVolume(double value) {
		saveDouble("sound_volume", value);
	}
	
	public static boolean isBluetoothPermission() {
		return getBoolean("bluetooth_permission", false);
	}
	
	public static void setSpeedometerOn(boolean value) {
		saveBoolean("speedometer_on", value);
	}
	
	public static boolean isGpsAutoTurnOff() {
		return getBoolean("gps_auto_turn_off", false);
	}
	
	/**
	 * Takes no value and always writes true, so it can only turn the option on; no setter here
	 * writes false for this key.
	 */
	public static void setStorageOptimization() {
		saveBoolean("storage_optimization", true);
	}
	
	public static boolean isGpsStatusCheck() {
		return getBoolean("gps_status_check", false);
	}
	
	public static void setWritableFolder(String value) {
		saveString("writable_folder", value);
	}
	
	/**
	 * Default false, so the direct settings redirect in RequestHelper.checkOverlayPermission stays
	 * off until this key is written true.
	 */
	public static boolean isOverlapWindowsPermissionAsk() {
		return getBoolean("overlap_windows_permission_ask", false);
	}
	
	private static void saveString(String key, String value) {
		nativeSaveString(key, value);
	}
	
	public static boolean isOverlapWindowsPermission() {
		return getBoolean("overlap_windows_permission", false);
	}
	
	public static void setBoolean(String key, boolean value) {
		saveBoolean(key, value);
	}
	
	public static boolean isShowZoomButtons() {
		return getBoolean("show_zoom_buttons", true);
	}
	
	public static void setVoiceLanguage(String value) {
		saveString("voice_language", value);
	}
	
	public static boolean isSilentDuringCall() {
		return getBoolean("silent_during_call", false);
	}
	
	public static void setUseGoogleLocationService(boolean value) {
		saveBoolean("use_google_location_service", value);
	}
	
	public static boolean isSoundDucking() {
		return getBoolean("sound_ducking", true);
	}
	
	public static void setVoiceDesiredOutput(int value) {
		saveInt("voice_desired_output", value);
	}
	
	public static boolean isSpeedometerOn() {
		return getBoolean("speedometer_on", true);
	}
	
	public static void setVoiceEnabled(boolean value) {
		saveBoolean("voice_enabled", value);
	}
	
	public static boolean isStorageOptimization() {
		return getBoolean("storage_optimization", false);
	}
	
	public static void setVoiceVolume(double value) {
		saveDouble("voice_volume", value);
	}
	
	/**
	 * Generic boolean read that treats a missing key as enabled by passing true as the default.
	 * Before loading it still returns false.
	 */
	public static boolean isSettingEnabled(String key) {
		return getBoolean(key, true);
	}
	
	public static void setVoteMode(int value) {
		saveInt("vote_mode", value);
	}
	
	public static boolean isUseGoogleLocationService() {
		return getBoolean("use_google_location_service", true);
	}
	
	public static void setVoteMobileOnBackgroundWidget(boolean value) {
		saveBoolean("vote_mobile_on_background_widget", value);
	}
	
	public static boolean isVoiceEnabled() {
		return getBoolean("voice_enabled", true);
	}
	
	/**
	 * The secondary and tertiary variants read the same voice_enabled key with the same default as
	 * isVoiceEnabled, so all three return the same value.
	 */
	public static boolean isVoiceEnabledSecondary() {
		return getBoolean("voice_enabled", true);
	}
	
	public static boolean isVoiceEnabledTertiary() {
		return getBoolean("voice_enabled", true);
	}
	
	public static boolean isVoteMobileOnBackgroundWidget() {
		return getBoolean("vote_mobile_on_background_widget", true);
	}
	
	public static int getAutoUpdatePeriod() {
		return getInt("auto_update_period", 3);
	}

    public static void setAutoUpdatePeriod(int value) {
		saveInt("auto_update_period", value);
	}
	
	/**
	 * Defaults to 0.0 through getDoubleOrZero.
	 */
	public static double getAutoUpdateTime() {
		return getDoubleOrZero("auto_update_time");
	}

    public static void setAutoUpdateTime(double value) {
		saveDouble("auto_update_time", value);
	}
	
	public static int getBackgroundNotificationsLightMode() {
		return getInt("background_notifications_light_mode", 3);
	}
	
	public static void setShowCamProOnBackgroundNotifications(boolean value) {
		saveBoolean("show_cam_pro_on_background_notifications", value);
	}
	
	public static int getBackgroundAlertPosition() {
		return getInt("background_alert_position", 0);
	}
	
	public static void setBackgroundNotificationsLightMode(int value) {
		saveInt("background_notifications_light_mode", value);
	}
	
	/**
	 * The getter and setBackgroundAlertSize both use the key backround_alert_size, so the two
	 * strings must stay identical for stored values to be found.
	 */
	public static int getBackgroundAlertSize() {
		return getInt("backround_alert_size", 0);
	}
	
	public static void setBackgroundNotificationsTransparencyBackground(boolean value) {
		saveBoolean("background_notifications_transparency_background", value);
	}
	
	public static int getBackgroundWidgetAllowHazards() {
		return getInt("background_widget_allow_hazards", 1);
	}
	
	public static void setBackgroundAlertPosition(int value) {
		saveInt("background_alert_position", value);
	}
	
	public static String getBackgroundWidgetMainEndColor() {
		return loadString("background_widget_main_end_color");
	}
	
	public static void setBackgroundAlertSize(int value) {
		saveInt("backround_alert_size", value);
	}
	
	public static String getBackgroundWidgetMainStartColor() {
		return loadString("background_widget_main_start_color");
	}
	
	public static void setAlertUnlockScreen(boolean value) {
		saveBoolean("alert_unlock_screen", value);
	}
	
	/**
	 * Default 2. Before loading this returns 0, which RequestHelper.showPendingDialogs reads as
	 * widget size type 0 when deciding on the overlay dialog.
	 */
	public static int getBackgroundWidgetSizeType() {
		return getInt("background_widget_size_type", 2);
	}
	
	public static void setBackgroundNotificationsVeracity(boolean value) {
		saveBoolean("background_notifications_veracity", value);
	}
	
	public static String getBackgroundWidgetMainColor() {
		return loadString("background_widget_main_color");
	}
	
	public static void setBackgroundWidgetAllowHazards(int value) {
		saveInt("background_widget_allow_hazards", value);
	}
	
	public static int getBackgroundWidgetTransparency() {
		return getInt("background_widget_transparency", 100);
	}
	
	public static void setBackgroundWidgetMainEndColor(String value) {
		saveString("background_widget_main_end_color", value);
	}
	
	/**
	 * Before loading, every boolean read is false, even for keys whose default is true, such as
	 * isSpeedometerOn. Callers cannot tell an off setting from an unloaded store.
	 */
	private static boolean getBoolean(String key, boolean defaultValue) {
		if (!loaded)
			return false;
		
		return nativeLoadBoolean(key, defaultValue);
	}
	
	public static void setBackgroundWidgetMainStartColor(String value) {
		saveString("background_widget_main_start_color", value);
	}
	
	public static String getCurrentSavedRoute() {
		return loadString("current_saved_route");
	}
	
	public static void setBackgroundWidgetSizeType(int value) {
		saveInt("background_widget_size_type", value);
	}
	
	public static int getAddLiveObjectButtonType() {
		return getInt("add_live_object_button_type", 0);
	}
	
	public static void setBackgroundWidgetMainColor(String value) {
		saveString("background_widget_main_color", value);
	}
	
	public static int getDeviceDpi() {
		return getInt("device_dpi", 0);
	}
	
	public static void setBackgroundWidgetTransparency(int value) {
		saveInt("background_widget_transparency", value);
	}
	
	public static int getDeviceHeight() {
		return getInt("device_height", 0);
	}
	
	public static void setBluetoothPermission(boolean value) {
		saveBoolean("bluetooth_permission", value);
	}
	
	public static int getDeviceWidth() {
		return getInt("device_width", 0);
	}
	
	private static void saveBoolean(String key, boolean value) {
		nativeSaveBoolean(key, value);
	}
	
	private static double getDoubleOrZero(String key) {
		return getDouble(key, 0.0);
	}
	
	public static void setCurrentSavedRoute(String value) {
		saveString("current_saved_route", value);
	}
	
	/**
	 * For example, getVoiceVolume before loading gives 0.0, not its 1.0 default. After loading, it
	 * passes 1.0 to nativeLoadDouble as the default.
	 */
	private static double getDouble(String key, double defaultValue) {
		if (!loaded)
			return 0.0;
		
		return nativeLoadDouble(key, defaultValue);
	}
	
	public static void setAddLiveObjectButtonType(int value) {
		saveInt("add_live_object_button_type", value);
	}
	
	/**
	 * Public generic read with default 0. getLongOrDefault also returns 0 before loading, so the
	 * default and the gated value are the same.
	 */
	public static long getLong(String key) {
		return getLongOrDefault(key, 0);
	}
	
	public static void setDeviceDpi(int value) {
		saveInt("device_dpi", value);
	}
	
	/**
	 * Returns 0 before loading, so getBackgroundWidgetTransparency yields 0 instead of 100 and
	 * getVoteMode 0 instead of 2.
	 */
	private static int getInt(String key, int defaultValue) {
		if (!loaded)
			return 0;
		
		return nativeLoadInt(key, defaultValue);
	}
	
	public static void setDeviceHeight(int value) {
		saveInt("device_height", value);
	}
	
	private static long getLongOrDefault(String key, long defaultValue) {
		if (!loaded)
			return 0;
		
		return nativeLoadLong(key, defaultValue);
	}
	
	public static void setDeviceWidth(int value) {
		saveInt("device_width", value);
	}
	
	public static int getPipWindowType() {
		return getInt("pip_window_type", 1);
	}
	
	private static void saveDouble(String key, double value) {
		nativeSaveDouble(key, value);
	}
	
	public static String getRecordedVoiceLanguage() {
		return loadString("recorded_voice_language");
	}
	
	public static void setLong(String key, long value) {
		saveLong(key, value);
	}
	
	public static double getSoundVolume() {
		return getDouble("sound_volume", 1.0);
	}
	
	public static void setGpsAutoTurnOff(boolean value) {
		saveBoolean("gps_auto_turn_off", value);
	}
	
	public static String getWritableFolder() {
		return loadString("writable_folder");
	}
	
	public static void setGpsStatusCheck(boolean value) {
		saveBoolean("gps_status_check", value);
	}
	
	/**
	 * Native functions hold the actual storage. Each load receives the caller's default, and no
	 * Java-side caching sits between them and the public accessors.
	 */
	private static native boolean nativeLoadBoolean(String key, boolean defaultValue);
	
	private static native double nativeLoadDouble(String key, double defaultValue);
	
	private static native int nativeLoadInt(String key, int defaultValue);
	
	private static native long nativeLoadLong(String key, long defaultValue);
	
	private static native String nativeLoadString(String key, String defaultValue);
	
	private static native void nativeSaveBoolean(String key, boolean value);
	
	private static native void nativeSaveDouble(String key, double value);
	
	private static native void nativeSaveInt(String key, int value);
	
	private static native void nativeSaveLong(String key, long value);
	
	private static native void nativeSaveString(String key, String value);
}
