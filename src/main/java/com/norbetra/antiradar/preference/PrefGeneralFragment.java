/*
 * Builds the general settings screen from an XML preference resource and ties each control to a
 * stored value in AppPreferences, Setting or a native engine. Every init method looks up its item
 * by a key from string resources, copies the current state into it and attaches a listener that
 * writes back and then calls saveProfile. onCreate sets up most items once. onResume refreshes
 * what can change while the screen is away: voice summaries, the voice language list, background
 * widget and notification summaries, and the Bluetooth items, whose list is rebuilt again by
 * headset callbacks. Voice language picks go through the languageStates map, with a detour to the
 * TTS data installer when the chosen language is not installed.
 */
package com.norbetra.antiradar.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.audio.BluetoothHeadsetUtils;
import com.norbetra.antiradar.audio.LanguageState;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.downloader.AssetType;
import com.norbetra.antiradar.downloader.WebAssetFragment;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.downloader.WebAssetUnit;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.AssetsPreference;
import com.norbetra.antiradar.widget.BackgroundNotificationsPreference;
import com.norbetra.antiradar.widget.BackgroundWidgetPreference;
import com.norbetra.antiradar.widget.SeekBarPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import navigation.ExternalNavigator;
import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Each init method returns early when findPreference yields null, so an item missing from the XML
 * is skipped rather than causing a crash.
 */
public class PrefGeneralFragment extends BasePreferenceFragment implements BackPressHandler {

    /**
     * Maps a voice language code to its LanguageState and is rebuilt by refreshLanguageList.
     * languageChangeListener and onActivityResult read it to turn a chosen code back into a state;
     * a code missing from the last loaded list yields null.
     */
    private final Map languageStates = new HashMap<>();
    /**
     * Created lazily by initBluetoothHelper and left null on Android 12 and later until Bluetooth
     * permission is granted. The device-list code treats null as having no connected device name.
     */
    BluetoothHelper bluetoothHelper;

    /**
     * Looked up once in onCreate. If it is null, refreshLanguageList,
     * setVoiceLanguageListenerEnabled and applyLanguageState leave the list untouched.
     */
    private ListPreference voiceLanguagePref;
    /**
     * Holds the code the user last picked so it survives the trip to the TTS installer activity
     * and can be applied in onActivityResult.
     */
    private String selectedLanguage;

    /**
     * Returns false on every path, so the ListPreference never stores the picked value itself. The
     * shown value comes from refreshLanguageList, which selects the engine's current language
     * after applyLanguageState runs.
     */
    private final Preference.OnPreferenceChangeListener languageChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
            if (newValue == null) {
                return false;
            }

            // Stored before the lookup so the code is still known if the installer is launched
            // below.
            selectedLanguage = (String) newValue;

            // Null when the code is not in the map, for example if the list was refreshed without
            // that language.
            LanguageState state = (LanguageState) languageStates.get(selectedLanguage);

            if (state == null) {
                return false;
            }

            if (state.installed) {
                applyLanguageState(state);
            } else {
                // Request code 1 is matched in onActivityResult. There the language is applied
                // only if its refreshed state reports it as installed.
                Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivityForResult(intent, 1);
            }

            return false;
        }
    };

    // селектор языка интерфейса
    private void initAppLanguage() {
        // Restores the interface language pick. On change, it stores the choice and recreates the
        // settings activity.
        final ListPreference languagePref = findPreference(getString(R.string.settings_app_language));
        if (languagePref == null) {
            return;
        }

        Setting.getVoiceDesiredOutput();

        // An empty stored locale means the system language, which the list shows as its "def"
        // entry.
        String locale = AppPreferences.getAppLocale();
        if (locale.isEmpty()) {
            languagePref.setValue("def");
        } else {
            languagePref.setValue(locale);
        }
        // getEntry returns the label paired with the value just set. It is null if the value has
        // no matching entry.
        languagePref.setSummary(languagePref.getEntry());

        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String val = ((String) newValue);

                // "def" (system language) is stored as the empty locale that is read as the default.
                AppPreferences.setAppLocale(val.equals("def") ? "" : val);

                // The application and the activity get the raw value, "def" included; only the
                // stored value maps "def" to empty.
                NavApplication.get().setLocale(val);
                SystemHelper.setAppLocale(getActivity(), val);

                // Recreating the settings activity rebuilds its screens with the new language.
                getSettingsActivity().recreate();

                // The summary update is posted instead of run inline because, inside this
                // listener, the preference still holds the old value until true is returned.
                // getEntry would otherwise show the previous label. The same pattern recurs in the
                // other list listeners.
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        languagePref.setSummary(languagePref.getEntry());
                    }
                });

                return true;
            }
        });
    }

    /**
     * Syncs the background-mode switch. Toggling it stores the flag, shows or hides the dependent
     * items and starts or stops the service.
     */
    private void initWorkInBackground() {
        Preference preference = findPreference(getString(R.string.settings_work_background));
        if (preference == null) {
            return;
        }

        // Attaches or detaches the dependent items to match the stored flag before the switch
        // itself is set.
        updateBackgroundPreferences(AppPreferences.isWorkBackground());

        TwoStatePreference sw = (TwoStatePreference) preference;

        sw.setChecked(AppPreferences.isWorkBackground());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Compared with the stored flag so that an event carrying an unchanged value does
                // not save again or touch the service.
                boolean enable = AppPreferences.isWorkBackground();
                boolean value = (boolean) newValue;

                if (enable != value) {
                    AppPreferences.setWorkBackground(value);
                    saveProfile();

                    // Called after the flag is stored so the dependent items reflect the new value
                    // at once.
                    updateBackgroundPreferences(value);

                    if (value) { // включаем сервис в фоновом режиме
                        MainServiceTrigger.applyServiceMode(false);
                    } else { // выключаем сервис
                        MainServiceTrigger.stopService();
                    }
                }

                return true;
            }
        });
    }

    // обновляем отображение пунктов при переключении "Работа в фоновом режиме"
    private void updateBackgroundPreferences(boolean enable) {
        // When enabling, the three init methods build or reconfigure their items and attach them.
        // Once an item is removed from the category, findPreference no longer finds it, so those
        // methods create a fresh instance when the lookup returns null.
        if (enable) {
            initAutoTurnOffGps();
            initBackgroundWidget();
            initBackgroundNotifications();
        }
        // Without this category nothing is attached or detached, though the init calls above have
        // already run.
        PreferenceCategory preferences = findPreference(getString(R.string.settings_general_three));
        if (preferences == null) {
            return;
        }

        // Each item is found by key and then added or removed by the shared flag. An item that is
        // not found is skipped.
        Preference autoTurnOffGpsPref = findPreference(getString(R.string.settings_auto_turn_off_gps));
        if (autoTurnOffGpsPref != null) {
            setPreferenceAttached(preferences, autoTurnOffGpsPref, enable);
        }

        Preference widgetPref = findPreference(getString(R.string.settings_background_widget));
        if (widgetPref != null) {
            setPreferenceAttached(preferences, widgetPref, enable);
        }

        Preference backgroundNotificationsPref = findPreference(getString(R.string.settings_background_notifications));
        if (backgroundNotificationsPref != null) {
            setPreferenceAttached(preferences, backgroundNotificationsPref, enable);
        }
    }

    /**
     * Adds the item to or removes it from the category. Any exception from either call is caught
     * and dropped, so callers get no error. A null category makes the call do nothing.
     */
    private void setPreferenceAttached(PreferenceCategory preferences, Preference preference, boolean attached) {
        if (preferences == null) {
            return;
        }

        try {
            if (attached) {
                preferences.addPreference(preference);
            } else {
                preferences.removePreference(preference);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the stored minimap type. The type is kept as an int, while the list works with string
     * values.
     */
    private void initMinimapType() {
        final ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_minimap_type));
        if (pref == null) {
            return;
        }

        int minimapType = Setting.getPipWindowType();
        // The int is turned into the string form used by the list's entry values; for example, 2
        // becomes "2".
        pref.setValue(String.valueOf(minimapType));
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int oldValue = Setting.getPipWindowType();
                String val = ((String) newValue);
                // Parses the picked string back to an int; for example, "1" becomes 1. A value
                // that is not numeric would throw NumberFormatException, so entry values in the
                // XML must be integers.
                int value = Integer.valueOf(val).intValue();
                // Stores and saves only on a real change. The summary is also left alone
                // otherwise, since it already matches.
                if (value != oldValue) {
                    Setting.setPipWindowType(value);
                    saveProfile();

                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            pref.setSummary(pref.getEntry());
                        }
                    });
                }

                return true;
            }
        });
    }

    private void initNoop() {

    }

    /**
     * Builds or reuses the auto GPS turn-off switch and attaches it to the background category.
     * This is reached only through updateBackgroundPreferences when background mode is on.
     */
    private void initAutoTurnOffGps() {
        final PreferenceCategory preferences = findPreference(getString(R.string.settings_general_three));

        Preference preference = findPreference(getString(R.string.settings_auto_turn_off_gps));

        if (preference == null) {
            // A new switch is created with the category's context when the lookup fails. That
            // happens after background mode was off and the item was removed.
            preference = new SwitchPreferenceCompat(preferences.getContext());
        }

        preference.setKey(getString(R.string.settings_auto_turn_off_gps));
        preference.setTitle(R.string.op_auto_turn_off_gps);
        preference.setSummary(R.string.op_auto_turn_off_gps_summary);
        // Orders 3, 4 and 5 on this switch, the widget item and the notifications item keep the
        // three in a fixed sequence within the category, whatever order they are attached in.
        preference.setOrder(3);
        preference.setIconSpaceReserved(false);

        setPreferenceAttached(preferences, preference, true);

        TwoStatePreference sw = (TwoStatePreference) preference;

        sw.setChecked(Setting.isGpsAutoTurnOff());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = Setting.isGpsAutoTurnOff();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    Setting.setGpsAutoTurnOff(value);
                    // Besides the stored setting, the live LocationAnalyzer is updated so the
                    // change applies without a restart.
                    LocationAnalyzer.INSTANCE.setGpsAutoTurnOff(value);

                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Builds or reuses the background notifications item. Its summary is read from native engine
     * data, which is why it is skipped until the core is initialized.
     */
    private void initBackgroundNotifications() {
        if (!NavApplication.get().isCoreInitialized()) {
            return;
        }

        final PreferenceCategory preferences = findPreference(getString(R.string.settings_general_three));
        BackgroundNotificationsPreference preference = findPreference(getString(R.string.settings_background_notifications));

        if (preference == null) {
            // Created with the category's context when absent, like the auto GPS switch above.
            preference = new BackgroundNotificationsPreference(preferences.getContext());
        }

        preference.setKey(getString(R.string.settings_background_notifications));
        preference.setTitle(R.string.op_background_notifications_title);
        preference.setOrder(5);
        preference.setIconSpaceReserved(false);

        setPreferenceAttached(preferences, preference, true);

        String summary = null;
        // The summary starts as the "none" text and changes only when the profile reports local
        // notifications.
        DrivenProfile profile = RadarDetectorEngine.nativeGetHazardProfile(0);
        summary = getResources().getString(R.string.global_none);
        if (profile.isLocalNotifications()) {
            // The stored position is matched against the numeric values array to find its label.
            // If no value matches, the summary stays "none".
            int value = Setting.getBackgroundAlertPosition();
            String[] entries = getResources().getStringArray(R.array.background_notifications_position_choice);
            String[] values = getResources().getStringArray(R.array.background_notifications_position_choice_values);

            for (int i = 0; i < values.length; i++) {

                int position = Integer.parseInt(values[i]);
                // At the matching index i, the summary becomes "title: label" with the label from
                // the parallel entries array. The label is lowercased with Locale.ROOT so the
                // result does not depend on the device locale.
                if (value == position) {
                    String title = getResources().getString(R.string.op_background_notifications_summary);
                    String summaryValue = entries[i];
                    summary = String.format("%s: %s", title, summaryValue.toLowerCase(Locale.ROOT));

                    break;
                }

            }
        }
        preference.setSummary(summary);
    }

    /**
     * Builds or reuses the background widget item and shows its stored size type as the summary.
     */
    private void initBackgroundWidget() {
        final PreferenceCategory preferences = findPreference(getString(R.string.settings_general_three));
        BackgroundWidgetPreference preference = findPreference(getString(R.string.settings_background_widget));

        if (preference == null) {
            preference = new BackgroundWidgetPreference(preferences.getContext());
        }

        preference.setKey(getString(R.string.settings_background_widget));
        preference.setTitle(R.string.android_background_widget);
        preference.setOrder(4);
        preference.setIconSpaceReserved(false);

        setPreferenceAttached(preferences, preference, true);

        int value = Setting.getBackgroundWidgetSizeType();
        String[] entries = getResources().getStringArray(R.array.background_widget_size_type);
        // The stored size type is used directly as an index, so it must be within the length of
        // the size type array or this throws.
        preference.setSummary(entries[value]);
    }

    /**
     * The toggles from here to initStopOnGps share one pattern. Each copies a stored flag into a
     * switch, and its listener stores and saves only when the new value differs from the stored
     * one.
     */
    private void initStartOnBoot() {
        Preference preference = findPreference(getString(R.string.settings_start_on_boot));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStartOnBootEnabled());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStartOnBootEnabled();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStartOnBootEnabled(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Set up in onResume rather than onCreate, together with the other Bluetooth items, so the
     * state is re-read each time the screen returns.
     */
    private void initStopOnBluetooth() {
        Preference preference = findPreference(getString(R.string.settings_stop_on_bluetooth));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStopOnBluetooth());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStopOnBluetooth();
                boolean value = (boolean) newValue;

                // Asks for Bluetooth access on any change, on or off, while permission is missing.
                // The new flag is still stored without waiting for the answer.
                if (!Setting.isBluetoothPermission()) {
                    getSettingsActivity().requestBluetoothAccess();
                }

                if (enable != value) {
                    AppPreferences.setStopOnBluetooth(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    private void initStopOnCharging() {
        Preference preference = findPreference(getString(R.string.settings_stop_on_charging));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStopOnCharging());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStopOnCharging();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStopOnCharging(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    private void initStartOnCharging() {
        Preference preference = findPreference(getString(R.string.settings_start_on_charging));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStartOnCharging());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStartOnCharging();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStartOnCharging(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    private void initStartOnDock() {
        Preference preference = findPreference(getString(R.string.settings_start_on_dock));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStartOnDock());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStartOnDock();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStartOnDock(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    private void initStopOnDock() {
        Preference preference = findPreference(getString(R.string.settings_stop_on_dock));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStopOnDock());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStopOnDock();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStopOnDock(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Same shape as initStopOnBluetooth, including the permission request made on every change
     * without permission.
     */
    private void initStartOnBluetooth() {
        Preference preference = findPreference(getString(R.string.settings_start_on_bluetooth));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStartOnBluetooth());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStartOnBluetooth();
                boolean value = (boolean) newValue;

                // The permission request does not block the change; the value below is stored
                // either way.
                if (!Setting.isBluetoothPermission()) {
                    getSettingsActivity().requestBluetoothAccess();
                }

                if (enable != value) {
                    AppPreferences.setStartOnBluetooth(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    private void initStartOnGps() {
        Preference preference = findPreference(getString(R.string.settings_start_on_gps));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStartOnGps());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStartOnGps();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStartOnGPS(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    private void initStopOnGps() {
        Preference preference = findPreference(getString(R.string.settings_stop_on_gps));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(AppPreferences.isStopOnGps());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = AppPreferences.isStopOnGps();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    AppPreferences.setStopOnGPS(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Fills the startup navigation list from installed apps, with a leading "none" entry. It also
     * restores and tracks the selected app.
     */
    private void initStartUpNavigationApp() {
        final ListPreference pref = findPreference(getString(R.string.settings_start_up_navigation_app));
        if (pref == null) {
            return;
        }

        // The returned list holds ExternalNavigator objects, which are cast as each entry is
        // filled.
        List list = ExternalNavigator.getInstalledApps();

        // One extra slot holds the "none" entry at index 0, and app i sits at index i+1. With two
        // installed apps, both arrays have length 3.
        CharSequence[] entries = new CharSequence[list.size() + 1];
        CharSequence[] values = new CharSequence[list.size() + 1];

        for (int i = 0; i < list.size() + 1; i++) {
            if (i == 0) {
                entries[i] = getString(R.string.global_none);
                // The empty string marks "none"; the listener below tests for it to reset the
                // selection.
                values[i] = "";
                continue;
            }
            entries[i] = UIHelper.getLocalizedOrRaw(getContext(), ((ExternalNavigator) list.get(i - 1)).getName());
            values[i] = ((ExternalNavigator) list.get(i - 1)).getPackageName();
        }

        pref.setEntries(entries);
        pref.setEntryValues(values);

        // A null selected name means nothing is chosen, so the list shows the prompt summary and
        // the empty "none" value.
        String currentAutoNavigation = ExternalNavigator.getInstalledSelectedName();
        if (currentAutoNavigation == null) {
            pref.setSummary(getString(R.string.op_start_up_navigation_summary));
            pref.setValue("");
        } else {
            // The value is the selected package; the summary shows the localized app name.
            pref.setValue(ExternalNavigator.getSelectedPackage());
            pref.setSummary(UIHelper.getLocalizedOrRaw(getContext(), currentAutoNavigation));
        }

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String val = ((String) newValue);

                // An empty value clears the selection and restores the prompt summary instead of
                // an app label.
                if (val.equalsIgnoreCase("")) {
                    ExternalNavigator.resetSelection();

                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            pref.setSummary(getString(R.string.op_start_up_navigation_summary));
                        }
                    });
                } else {
                    // Any non-empty value is an app id taken from ExternalNavigator.getInstalledApps().
                    ExternalNavigator.setSelection(val, false);

                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            pref.setSummary(pref.getEntry());
                        }
                    });
                }

                return true;
            }
        });
    }

    /**
     * Builds the Bluetooth device list. Value "0" means all devices, "1" means other devices or do
     * not use this device, and "2" is the currently connected device's name. Any exception here is
     * caught, leaving the list as it was.
     */
    private void initBluetoothDeviceList() {
        try {
            boolean isFound = false;

            final ListPreference deviceList = findPreference(getString(R.string.settings_bluetooth_device_list));
            if (deviceList == null) {
                return;
            }

            // The connected device name comes from bluetoothHelper. It stays null when the helper
            // was not created.
            String currentDeviceName = null;
            if (bluetoothHelper != null) {
                currentDeviceName = bluetoothHelper.getBluetoothDeviceName();
            }

            CharSequence[] entries;
            CharSequence[] values;

            // In all-devices mode, index 0 is selected whether or not a device is connected. Only
            // the number of entries depends on a known device name.
            if (AppPreferences.isBluetoothAllDevices()) {
                // With no connected device, only two entries are offered, since there is no name
                // to show as a third.
                if (currentDeviceName == null || currentDeviceName.length() <= 0) {
                    entries = new CharSequence[]{
                            getString(R.string.android_op_bluetooth_all_devices),
                            getString(R.string.android_op_bluetooth_other_devices)
                    };
                    values = new CharSequence[]{
                            "0",
                            "1"
                    };

                    deviceList.setEntries(entries);
                    deviceList.setEntryValues(values);
                } else {
                    entries = new CharSequence[]{
                            getString(R.string.android_op_bluetooth_all_devices),
                            getString(R.string.android_op_bluetooth_do_not_use_device),
                            currentDeviceName
                    };
                    values = new CharSequence[]{
                            "0",
                            "1",
                            "2"
                    };

                    deviceList.setEntries(entries);
                    deviceList.setEntryValues(values);
                }

                deviceList.setValueIndex(0);
                deviceList.setSummary(deviceList.getEntry());

                isFound = true;
            } else {
                // Not in all-devices mode and a device is known: three entries are offered, and
                // the saved list decides below whether index 2 or 1 is selected.
                if (currentDeviceName != null && currentDeviceName.length() > 0) {
                    entries = new CharSequence[]{
                            getString(R.string.android_op_bluetooth_all_devices),
                            getString(R.string.android_op_bluetooth_do_not_use_device),
                            currentDeviceName
                    };
                    values = new CharSequence[]{
                            "0",
                            "1",
                            "2"
                    };

                    deviceList.setEntries(entries);
                    deviceList.setEntryValues(values);

                } else {
                    // No device is known, so "other devices" at index 1 is selected directly and
                    // the saved-list check is skipped.
                    entries = new CharSequence[]{
                            getString(R.string.android_op_bluetooth_all_devices),
                            getString(R.string.android_op_bluetooth_other_devices)
                    };
                    values = new CharSequence[]{
                            "0",
                            "1",
                    };

                    deviceList.setEntries(entries);
                    deviceList.setEntryValues(values);

                    deviceList.setValueIndex(1);
                    deviceList.setSummary(deviceList.getEntry());

                    isFound = true;
                }

                // Reached only when a device name is known and not in all-devices mode.
                if (!isFound) {
                    Set<String> nameList = AppPreferences.getBluetoothDeviceList();

                    for (String name : nameList) {
                        // Names are compared case-insensitively. A match selects the device entry
                        // and shows its name.
                        if (name.equalsIgnoreCase(currentDeviceName)) {
                            deviceList.setValueIndex(2);
                            deviceList.setSummary(currentDeviceName);
                            isFound = true;
                        }
                    }

                    // A connected device missing from the saved list shows as "do not use" at
                    // index 1.
                    if (!isFound) {
                        deviceList.setValueIndex(1);
                        deviceList.setSummary(deviceList.getEntry());
                    }
                }
            }

            deviceList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The entry values are "0" to "2", so parsing them gives the branch below.
                    int value = Integer.parseInt(((String) newValue));

                    String deviceName = null;
                    if (bluetoothHelper != null) {
                        deviceName = bluetoothHelper.getBluetoothDeviceName();
                    }

                    // Value 0 only switches all-devices mode on. The saved device list is left
                    // unchanged.
                    if (value == 0) {
                        AppPreferences.setBluetoothAllDevices(true);
                        deviceList.setValueIndex(0);
                    } else if (value == 1) {
                        // Value 1 turns all-devices mode off and, if a device is connected,
                        // removes its name from the saved list and writes the list back.
                        AppPreferences.setBluetoothAllDevices(false);
                        if (deviceName != null && deviceName.length() > 0) {
                            Set<String> nameList = AppPreferences.getBluetoothDeviceList();
                            nameList.remove(deviceName);
                            AppPreferences.setBluetoothDeviceList(nameList);
                            deviceList.setValueIndex(1);
                        }
                    } else if (value == 2) {
                        // Value 2 turns all-devices mode off and adds the connected device's name
                        // to the saved list. With no device name, the list and index are not
                        // changed.
                        AppPreferences.setBluetoothAllDevices(false);
                        if (deviceName != null && deviceName.length() > 0) {
                            Set<String> nameList = AppPreferences.getBluetoothDeviceList();
                            nameList.add(deviceName);
                            AppPreferences.setBluetoothDeviceList(nameList);
                            deviceList.setValueIndex(2);
                        }
                    }

                    // Saved for all three values, even when no device name was available.
                    saveProfile();

                    // A final copy is made so the posted runnable can read the name captured when
                    // the change was handled.
                    final String selectedDeviceName = deviceName;
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            String name = selectedDeviceName;
                            // For value 2, the summary shows the device name when there is one;
                            // otherwise it falls back to the entry label.
                            if (value == 2) {
                                if (name != null && name.length() > 0) {
                                    deviceList.setSummary(selectedDeviceName);
                                } else {
                                    deviceList.setSummary(deviceList.getEntry());
                                }
                            } else {
                                deviceList.setSummary(deviceList.getEntry());
                            }

                        }
                    });

                    return true;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Toggles sound ducking. A change also goes straight to AudioEngine so it applies without a
     * restart.
     */
    private void initSoundDucking() {
        Preference preference = findPreference(getString(R.string.settings_sound_ducking));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(Setting.isSoundDucking());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = Setting.isSoundDucking();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    Setting.setSoundDucking(value);
                    AudioEngine.INSTANCE.setSoundDucking(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Shows the stored voice output channel and, on change, stores it, passes it to AudioEngine
     * and saves.
     */
    private void initDesiredOutput() {
        final ListPreference desiredOutput = findPreference(getString(R.string.settings_desired_output));
        if (desiredOutput == null) {
            return;
        }

        int channelType = Setting.getVoiceDesiredOutput();

        // Both branches set the value and summary the same way, so any stored number is shown. A
        // number with no matching entry leaves the summary null.
        switch (channelType) {
            case 0:
            case 1:
            case 2:
                desiredOutput.setValue(String.valueOf(channelType));
                desiredOutput.setSummary(desiredOutput.getEntry());
                break;
            default:
                desiredOutput.setValue(String.valueOf(channelType));
                desiredOutput.setSummary(desiredOutput.getEntry());
        }

        desiredOutput.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String val = ((String) newValue);

                // The picked string is parsed for both the stored setting and AudioEngine. A
                // non-numeric entry value would throw here before anything is saved.
                Setting.setVoiceDesiredOutput(Integer.parseInt(val));

                AudioEngine.INSTANCE.setDesiredOutput(Integer.parseInt(val), true);
                saveProfile();

                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        desiredOutput.setSummary(desiredOutput.getEntry());
                    }
                });

                return true;
            }
        });
    }

    /**
     * Toggles the GPS status check, updating the stored setting and the live LocationAnalyzer.
     */
    private void initGpsStatusCheck() {
        Preference preference = findPreference(getString(R.string.settings_gps_status_check));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(Setting.isGpsStatusCheck());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = Setting.isGpsStatusCheck();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    Setting.setGpsStatusCheck(value);
                    LocationAnalyzer.INSTANCE.setGpsStatusCheck(value);

                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Offers the Google location service switch only when Play Services reports SUCCESS for this
     * app; otherwise the item is removed from the screen.
     */
    private void initGoogleLocation() {
        Preference preference = findPreference(getString(R.string.settings_google_location));
        if (preference == null) {
            return;
        }

        // The check uses the application context from NavApplication rather than the fragment's
        // context.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(NavApplication.get());
        if (resultCode != ConnectionResult.SUCCESS) {
            removeFromScreen(preference);
        } else {
            TwoStatePreference sw = (TwoStatePreference) preference;
            sw.setChecked(Setting.isUseGoogleLocationService());

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enable = Setting.isUseGoogleLocationService();
                    boolean value = (boolean) newValue;
                    if (enable != value) {
                        Setting.setUseGoogleLocationService(value);
                        // The location provider is restarted so the newly chosen source is used
                        // right away.
                        LocationAnalyzer.INSTANCE.restartLocationProvider();

                        saveProfile();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Toggles the units flag. The flag lives in the native NavigationEngine rather than in
     * Setting, so the switch is left unset when the core is not initialized.
     */
    private void initIsUnits() {
        Preference preference = findPreference(getString(R.string.settings_isunits));
        if (preference == null) {
            return;
        }

        if (!NavApplication.get().isCoreInitialized()) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(NavigationEngine.nativeIsISUnits());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = NavigationEngine.nativeIsISUnits();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    // Written straight to the engine and then saved through the profile. No
                    // separate stored copy exists here.
                    NavigationEngine.nativeSetISUnits(value);

                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Links the voice volume slider to the stored volume. The setting holds a fraction and the
     * slider an integer percent.
     */
    private void initOutputVolume() {
        final SeekBarPreference seekBar = findPreference(getString(R.string.settings_volume_output));
        if (seekBar == null) {
            return;
        }

        // The fraction is scaled by 100 and truncated; for example, 0.75 becomes 75 and 0.755 also
        // becomes 75.
        seekBar.setValue((int) (Setting.getVoiceVolume() * 100.0));

        seekBar.setListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Changes not made by the user are ignored, so calls to setValue do not feed back
                // into the setting.
                if (!fromUser)
                    return;

                seekBar.setValue(progress);
                // Dividing by 100.0 gives a double fraction; for example, progress 40 is stored as
                // 0.4.
                Setting.setVoiceVolume(progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Saved once when the drag ends rather than on every step of progress.
                saveProfile();
            }
        });
    }

    /**
     * Same scheme as initOutputVolume, applied to the sound volume setting.
     */
    private void initOutputSoundVolume() {
        final SeekBarPreference seekBar = findPreference(getString(R.string.settings_volume_output_sound));
        if (seekBar == null) {
            return;
        }

        seekBar.setValue((int) (Setting.getSoundVolume() * 100.0));

        seekBar.setListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser == false)
                    return;

                seekBar.setValue(progress);
                // For example, progress 25 is stored as 0.25.
                Setting.setSoundVolume(progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                saveProfile();
            }
        });
    }

    /**
     * Sets the voices item's summary to the current voice and its badge text to the number of
     * downloaded voices.
     */
    private void updateVoicesSummary() {
        AssetsPreference voicesPref = findPreference(getString(R.string.settings_voices));

        if (voicesPref == null) {
            return;
        }

        WebAssetUnit unit = AudioEngine.INSTANCE.getCurrentVoice();

        if (unit != null) {
            // The format gives "name( group )", with each part localized when a localized form
            // exists.
            String summaryText = String.format("%s( %s )",
                    UIHelper.getLocalizedOrRaw(getContext(), unit.getName()),
                    UIHelper.getLocalizedOrRaw(getContext(), unit.getGroup()));

            voicesPref.setSummary(summaryText);
        } else {
            voicesPref.setSummary(getString(R.string.op_voices_not_loaded));
        }

        int count = WebAssetManager.INSTANCE.countDownloaded(AssetType.assetVoice);
        // A count of zero shows an empty badge instead of "0".
        voicesPref.setText(count > 0 ? String.valueOf(count) : "");
    }

    /**
     * Toggles silence during calls, storing and saving only a real change.
     */
    private void initSilentDuringCall() {
        Preference preference = findPreference(getString(R.string.settings_silent_during_call));
        if (preference == null) {
            return;
        }

        TwoStatePreference sw = (TwoStatePreference) preference;
        sw.setChecked(Setting.isSilentDuringCall());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = Setting.isSilentDuringCall();
                boolean value = (boolean) newValue;
                if (enable != value) {
                    Setting.setSilentDuringCall(value);
                    saveProfile();
                }

                return true;
            }
        });
    }

    /**
     * Called by every listener that changes a stored value. The volume sliders call it only when
     * dragging stops.
     */
    private void saveProfile() {
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

    /**
     * Creates the headset helper at most once. On Android 12 (S) and later it is created only
     * after Bluetooth permission is granted, so later calls can create it once the permission
     * appears.
     */
    private void initBluetoothHelper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!Setting.isBluetoothPermission()) {
                return;
            }
        }

        // An existing helper is kept, so repeated calls from onCreate, onResume and onDestroy
        // share one instance.
        if (bluetoothHelper != null) {
            return;
        }

        bluetoothHelper = new BluetoothHelper(getContext());
    }

    // перечитываем список доступных языков озвучки, например после установки данных TTS
    private void refreshLanguageList() {
        // Reloads voice languages from AudioEngine into the list and the languageStates map, then
        // selects the engine's current language.
        if (voiceLanguagePref == null) {
            return;
        }

        setVoiceLanguageListenerEnabled(false); // отключаем листнер на время обновления списка

        List list = AudioEngine.INSTANCE.getLanguages();

        // Cleared first so languages no longer reported by the engine cannot be looked up.
        languageStates.clear();

        // An empty list disables the item and clears its summary. The listener is reattached
        // before returning so it is not left detached.
        if (list.isEmpty()) {
            voiceLanguagePref.setEnabled(false);
            voiceLanguagePref.setSummary(null);
            setVoiceLanguageListenerEnabled(true);

            return;
        }

        CharSequence[] entries = new CharSequence[list.size()];
        CharSequence[] values = new CharSequence[list.size()];

        // Entries and values are parallel: index i holds the name and code of the i-th language,
        // and the code also keys the map.
        for (int i = 0; i < list.size(); i++) {
            LanguageState state = (LanguageState) list.get(i);

            entries[i] = state.name;
            values[i] = state.code;

            languageStates.put(values[i], state);
        }

        voiceLanguagePref.setEntries(entries);
        voiceLanguagePref.setEntryValues(values);

        // The engine picks the current language from the list just loaded.
        LanguageState current = AudioEngine.INSTANCE.getCurrentLanguage(list);

        // freaking is true only if there is a current language and it is installed. Otherwise the
        // list is disabled, with no summary and no selected value.
        boolean freaking = current != null && current.installed;

        voiceLanguagePref.setEnabled(freaking);

        voiceLanguagePref.setSummary(freaking ? current.name : null);
        voiceLanguagePref.setValue(freaking ? current.code : null);

        setVoiceLanguageListenerEnabled(true);
    }

    // включает или отключает листнер выбора языка озвучки
    private void setVoiceLanguageListenerEnabled(boolean enabled) {
        if (voiceLanguagePref != null) {
            voiceLanguagePref.setOnPreferenceChangeListener(enabled ? languageChangeListener : null);
        }
    }

    /**
     * Applies a language to AudioEngine, shows its name and saves, then refreshes the language
     * list and voices summary, since the selected value and current voice come from the engine.
     */
    private void applyLanguageState(LanguageState state) {
        AudioEngine.INSTANCE.setLanguage(state, null);

        if (voiceLanguagePref != null) {
            voiceLanguagePref.setSummary(state.name);
            // Saving happens only when the list item exists, while the engine language is set
            // either way.
            saveProfile();
        }

        // This refresh selects the language in the list, since languageChangeListener returned
        // false and stored nothing.
        refreshLanguageList();
        updateVoicesSummary();
    }

    /**
     * Handles the return from the TTS install activity started with request code 1. The result
     * code is not checked; the refreshed installed flag decides instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // Refreshed first so languageStates holds the states after installation before
            // selectedLanguage is looked up.
            refreshLanguageList();

            LanguageState state = (LanguageState) languageStates.get(selectedLanguage);

            if (state != null && state.installed) {
                applyLanguageState(state);
            }
        }
    }

    /**
     * The helper is created and voiceLanguagePref is found before the init calls, because
     * refreshLanguageList relies on that field. Bluetooth items, the voices summary and the
     * language list are handled again in onResume.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBluetoothHelper();

        voiceLanguagePref = findPreference(getString(R.string.settings_voice_language));

        initAppLanguage();
        initDesiredOutput();
        initOutputVolume();
        initOutputSoundVolume();
        initSilentDuringCall();
        initSoundDucking();
        initIsUnits();
        // initWorkInBackground also attaches or detaches the auto GPS, widget and notifications
        // items through updateBackgroundPreferences.
        initWorkInBackground();
        initMinimapType();
        initGpsStatusCheck();
        initGoogleLocation();
        initStartUpNavigationApp();
        initStartOnBoot();
        initStartOnCharging();
        initStopOnCharging();
        initStartOnDock();
        initStopOnDock();
        initStartOnGps();
        initStopOnGps();

        refreshLanguageList();
        initNoop();
    }

    /**
     * Stops the headset helper. If it was never created and permission now allows it,
     * initBluetoothHelper first creates it, then it is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        initBluetoothHelper();
        if (bluetoothHelper != null) {
            bluetoothHelper.stop();
        }
    }

    /**
     * Routes clicks by key: voice help, voices, background widget and background notifications
     * open their own screens, and reset shows a confirmation dialog.
     */
    @Override
    public boolean onPreferenceTreeClick(@NonNull Preference preference) {
        if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_voice_help))) {
            getSettingsActivity().openFragment(PrefVoiceHelpFragment.class, "Google TTS", null);
        } else if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_voices))) {
            Bundle args = new Bundle();
            // The voices screen receives the voice asset type as a string under "webAssetType".
            args.putString("webAssetType", AssetType.assetVoice.toString());

            getSettingsActivity().openFragment(WebAssetFragment.class, getString(R.string.op_voices), args);
        } else if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_background_widget))) {
            Bundle args = new Bundle();

            getSettingsActivity().openFragment(PrefBackgroundWidgetFragment.class, getString(R.string.android_background_widget), args);
        } else if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_background_notifications))) {
            Bundle args = new Bundle();

            getSettingsActivity().openFragment(PrefBackgroundNotificationsFragment.class, getString(R.string.op_background_notifications_title), args);
        } else if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_reset_settings))) {
            showResetSettingsDialog();
        } else if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_bluetooth_device_list))) {
            // Without Bluetooth permission, returning false skips the default handling, so the
            // device list does not open and access is requested instead.
            if (!Setting.isBluetoothPermission()) {
                getSettingsActivity().requestBluetoothAccess();
                return false;
            }
        }

        // Reached for every other key, and for the device list once permission is granted, so the
        // default handling runs.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.preference_general;
    }

    /**
     * Re-reads state that may change while the screen is away, such as installed voices, the
     * language list and Bluetooth permission, then starts the headset helper.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateVoicesSummary();
        refreshLanguageList();

        // The widget and notification items are refreshed only when present, because their init
        // methods attach the item. Calling them while background mode has removed the item would
        // show it again.
        BackgroundWidgetPreference widgetPref = findPreference(getString(R.string.settings_background_widget));
        if (widgetPref != null) {
            initBackgroundWidget();
        }

        BackgroundNotificationsPreference notificationsPref = findPreference(getString(R.string.settings_background_notifications));
        if (notificationsPref != null) {
            initBackgroundNotifications();
        }

        // The Bluetooth items are set up here so a permission granted elsewhere is picked up on
        // return.
        initStartOnBluetooth();
        initStopOnBluetooth();
        initBluetoothDeviceList();

        // May create the helper if permission was granted since onCreate, then starts it so
        // headset events reach the device list.
        initBluetoothHelper();
        if (bluetoothHelper != null) {
            bluetoothHelper.start();
        }
    }

    /**
     * Returns this fragment itself.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Asks for confirmation before resetting settings. The negative button only closes the dialog,
     * and OK passes the negated reset flag to SystemHelper.resetSettings.
     */
    void showResetSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.op_reset_settings_title)
                .setMessage(R.string.op_reset_settings_question)
                .setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.global_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SystemHelper.resetSettings(!AppPreferences.isResetFlag());
                    }
                });

        builder.show();
    }

    /**
     * Rebuilds the Bluetooth device list on headset connect, headset disconnect and A2DP connect,
     * so the connected device name stays current.
     */
    private class BluetoothHelper extends BluetoothHeadsetUtils {

        public BluetoothHelper(Context ctx) {
            super(ctx);
        }

        @Override
        public void onHeadsetConnected() {
            initBluetoothDeviceList();
        }

        @Override
        public void onHeadsetDisconnected() {
            initBluetoothDeviceList();
        }

        @Override
        public void onA2DPConnected() {
            initBluetoothDeviceList();
        }


        /**
         * SCO audio events do not change the device list, so these handlers are empty.
         */
        @Override
        public void onScoAudioConnected() {
        }

        @Override
        public void onScoAudioDisconnected() {
        }
    }

    /**
     * Removes the item through the root PreferenceScreen, unlike setPreferenceAttached, which
     * works on a given category.
     */
    private void removeFromScreen(Preference preference) {
        getPreferenceScreen().removePreference(preference);
    }

}
