/*
 * Builds the background-notification settings screen: one main switch, backed by hazard profiles 0
 * and 1 in the native engine, decides whether seven sub-settings are shown in the information
 * category. onCreate leads to setupMainSwitch, which reads profile 0, checks the switch and calls
 * setSubPreferencesEnabled. When the switch is on, that method builds or reuses each
 * sub-preference through its setup method and then adds it to the category; when off, it removes
 * whichever of them the category still holds. Each sub-preference reads its current value from
 * Setting, and its listener writes back to Setting and calls saveAppProfile. Main-switch changes
 * write both hazard profiles through saveHazardProfile.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.Setting;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Acts as its own callback fragment and lets every back press pass through, because onBackPressed
 * returns false.
 */
public class PrefBackgroundNotificationsFragment extends BasePreferenceFragment implements BackPressHandler {

    @Override
    protected int getPreferenceXmlRes() {
        // Supplies the preference hierarchy that findPreference searches; any sub-setting key not
        // found there is created in code by its setup method.
        return R.xml.preference_background_notification;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pIntent) {
        // Adds nothing to the base handling; the result is passed straight through.
        super.onActivityResult(requestCode, resultCode, pIntent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the setup steps below can look up entries with
        // findPreference.
        super.onCreate(savedInstanceState);

        // This is the only entry point into the setup chain; every other setup method is reached
        // through setupMainSwitch and setSubPreferencesEnabled.
        initPreferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference pPreference) {
        return super.onPreferenceTreeClick(pPreference);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPreferences() {
        setupMainSwitch();
    }

    private void setupMainSwitch() {
        // Profile 0 is read once here only to seed the switch and the first show/hide pass; the
        // listener reads fresh copies at change time.
        final DrivenProfile driverProfile1 = RadarDetectorEngine.nativeGetHazardProfile(0);
        Preference preference = findPreference(getString(R.string.settings_background_notifications_switch));
        // If the switch key is not in the hierarchy, setup stops here, so no sub-preference is
        // built, shown or hidden.
        if (preference == null) {
            return;
        }

        ((TwoStatePreference) preference).setChecked(driverProfile1.isLocalNotifications());
        // On first display with notifications off, sub-preferences declared in the XML are removed
        // from the category rather than greyed out.
        setSubPreferencesEnabled(driverProfile1.isLocalNotifications());

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Both profiles are fetched again here so the comparison and the writes use the
                // engine's current state, not the copy captured at setup time.
                DrivenProfile driverProfile = RadarDetectorEngine.nativeGetHazardProfile(0);
                DrivenProfile driverProfileCity = RadarDetectorEngine
                        .nativeGetHazardProfile(1);

                boolean isLocalNotificationsOld = driverProfile.isLocalNotifications();
                boolean isLocalNotificationsNew = (Boolean) newValue;

                // Runs before the old/new check, so the sub-preferences are shown or hidden even
                // when the stored value is already equal to the new one.
                setSubPreferencesEnabled(isLocalNotificationsNew);

                // Every switch to on sets the overlap-windows permission ask flag, even if local
                // notifications were already on.
                if (isLocalNotificationsNew) {
                    Setting.setOverlapWindowsPermissionAsk(true);
                }

                // Both profiles are written only on a real change. Example: old false, new true
                // sets profile 0 to true and saves it to the engine and to AppProfile, then sets
                // profile 1 to true and saves it to the engine only.
                if (isLocalNotificationsOld != isLocalNotificationsNew) {
                    driverProfile.setLocalNotifications(isLocalNotificationsNew);
                    saveHazardProfile(0, driverProfile, true);

                    driverProfileCity.setLocalNotifications(isLocalNotificationsNew);
                    saveHazardProfile(1, driverProfileCity, false);
                }

                // Returning true lets the switch keep the new checked state.
                return true;
            }
        });
    }

    /**
     * Reuses the light-mode list from the hierarchy if present, otherwise creates one, and in both
     * cases resets its key, labels, order and value from Setting.
     */
    private void setupLightModePreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        // findPreference runs twice for the same key; a new ListPreference is created only when
        // the first lookup finds nothing.
        ListPreference pref = findPreference(getString(R.string.settings_background_notifications_light_mode)) == null
                ? new ListPreference(preferenceInformation.getContext())
                : (ListPreference) findPreference(getString(R.string.settings_background_notifications_light_mode));

        pref.setKey(getString(R.string.settings_background_notifications_light_mode));
        pref.setTitle(R.string.android_op_background_notifications_light_mode);
        pref.setEntries(R.array.light_mode);
        pref.setEntryValues(R.array.light_mode_values);
        // The orders set across the setup methods (unlock 2, transparency 3, position 4, size 5,
        // light mode 6, cam pro 7, veracity 8) fix the display order inside the category.
        pref.setOrder(6);
        pref.setIconSpaceReserved(false);
        // Added before the value is set, so a newly created list is attached to the category.
        addOrRemovePreference(preferenceInformation, pref, true);
        // Setting stores the mode as an int, so it is turned into a string to match an entry
        // value; if no entry value matches, getEntry gives null and the summary is null.
        pref.setValue(String.valueOf(Setting.getBackgroundNotificationsLightMode()));
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isSettingsChanged = false;
                String lightMode = (String) newValue;

                // сохранить Режим Лайт
                int lightModeOld = Setting.getBackgroundNotificationsLightMode();
                // Entry values from light_mode_values must parse as integers, or parseInt throws
                // inside the listener.
                int lightModeNew = Integer.parseInt(lightMode);
                // Picking the value that is already stored saves nothing and leaves the summary as
                // it is.
                if (lightModeNew != lightModeOld) {
                    isSettingsChanged = true;
                    Setting.setBackgroundNotificationsLightMode(lightModeNew);
                }

                if (isSettingsChanged) {
                    saveAppProfile();

                    // The summary refresh is posted instead of run here because, while the
                    // listener runs, the list still holds its old value; the posted task reads
                    // getEntry once the accepted new value is in place.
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
     * Same create-or-reuse pattern as the light-mode list, for the alert position stored in
     * Setting.
     */
    private void setupPositionPreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        final ListPreference pref = findPreference(getString(R.string.settings_background_notifications_position_choice)) == null
                ? new ListPreference(preferenceInformation.getContext())
                : (ListPreference) findPreference(getString(R.string.settings_background_notifications_position_choice));

        pref.setKey(getString(R.string.settings_background_notifications_position_choice));
        pref.setTitle(R.string.android_op_background_notifications_position);
        pref.setEntries(R.array.background_notifications_position_choice);
        pref.setEntryValues(R.array.background_notifications_position_choice_values);
        pref.setOrder(4);
        pref.setIconSpaceReserved(false);
        addOrRemovePreference(preferenceInformation, pref, true);
        pref.setValue(String.valueOf(Setting.getBackgroundAlertPosition()));
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String backgroundAlertPosition = (String) newValue;

                // save
                Setting.setBackgroundAlertPosition(Integer.parseInt(backgroundAlertPosition));

                saveAppProfile();

                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        pref.setSummary(pref.getEntry());
                    }
                });

                return true;
            }
        });
    }

    /**
     * Builds or reuses the cam-pro switch; a key found in the XML must be a TwoStatePreference,
     * because the checked state is set through that cast.
     */
    private void setupCamProPreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        Preference pref = findPreference(getString(R.string.settings_background_notifications_show_cam_pro));

        if (pref == null) {
            pref = new SwitchPreferenceCompat(preferenceInformation.getContext());
        }

        pref.setKey(getString(R.string.settings_background_notifications_show_cam_pro));
        pref.setTitle(R.string.android_op_background_notifications_show_cam_pro);
        pref.setOrder(7);
        pref.setIconSpaceReserved(false);
        addOrRemovePreference(preferenceInformation, pref, true);
        ((TwoStatePreference) pref).setChecked(Setting.isShowCamProOnBackgroundNotifications());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean showCamPro = Setting.isShowCamProOnBackgroundNotifications();
                boolean showCamProNew = (Boolean) newValue;
                // Setting and the app profile are written only when the checked state actually
                // changes.
                if (showCamPro != showCamProNew) {
                    Setting.setShowCamProOnBackgroundNotifications(showCamProNew);
                    saveAppProfile();
                }
                return true;
            }
        });
    }

    /**
     * Same create-or-reuse pattern as the light-mode list, for the alert size stored in Setting.
     */
    private void setupSizePreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        final ListPreference pref = findPreference(getString(R.string.settings_background_notifications_size)) == null
                ? new ListPreference(preferenceInformation.getContext())
                : (ListPreference) findPreference(getString(R.string.settings_background_notifications_size));

        pref.setKey(getString(R.string.settings_background_notifications_size));
        pref.setTitle(R.string.android_op_background_notifications_size);
        pref.setEntries(R.array.background_notifications_sizes);
        pref.setEntryValues(R.array.background_notifications_sizes_values);
        pref.setOrder(5);
        pref.setIconSpaceReserved(false);
        addOrRemovePreference(preferenceInformation, pref, true);
        pref.setValue(String.valueOf(Setting.getBackgroundAlertSize()));
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isSettingsChanged = false;
                String size = (String) newValue;

                // сохранить размер
                int sizeOld = Setting.getBackgroundAlertSize();
                // Integer.valueOf is unboxed for the comparison, so it behaves like parseInt here,
                // including throwing on a non-numeric entry value.
                int sizeNew = Integer.valueOf(size);
                if (sizeNew != sizeOld) {
                    isSettingsChanged = true;
                    Setting.setBackgroundAlertSize(sizeNew);
                }

                if (isSettingsChanged) {
                    saveAppProfile();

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
     * Builds or reuses the locked-screen transparency switch with a fixed summary text, since a
     * switch's label does not depend on its value.
     */
    private void setupLockedTransparencyPreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        Preference pref = findPreference(getString(R.string.settings_background_notifications_locked_transparency));

        if (pref == null) {
            pref = new SwitchPreferenceCompat(preferenceInformation.getContext());
        }
        pref.setKey(getString(R.string.settings_background_notifications_locked_transparency));
        pref.setTitle(R.string.android_op_background_notifications_locked_screen_transparency);
        pref.setSummary(R.string.android_op_background_notifications_locked_screen_transparency_summary);
        pref.setOrder(3);
        pref.setIconSpaceReserved(false);
        addOrRemovePreference(preferenceInformation, pref, true);
        ((TwoStatePreference) pref).setChecked(Setting.isBackgroundNotificationsTransparencyBackground());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isTransparencyActive = Setting.isBackgroundNotificationsTransparencyBackground();
                boolean isTransparencyActiveNew = (Boolean) newValue;
                // Saves only on a real change of the transparency flag.
                if (isTransparencyActive != isTransparencyActiveNew) {
                    Setting.setBackgroundNotificationsTransparencyBackground(isTransparencyActiveNew);
                    saveAppProfile();
                }
                return true;
            }
        });
    }

    /**
     * Builds or reuses the unlock-screen switch, placed first among the sub-settings by its order
     * of 2.
     */
    private void setupUnlockScreenPreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        Preference pref = findPreference(getString(R.string.settings_background_notifications_unlock_screen));

        if (pref == null) {
            pref = new SwitchPreferenceCompat(preferenceInformation.getContext());
        }

        pref.setKey(getString(R.string.settings_background_notifications_unlock_screen));
        pref.setTitle(R.string.android_op_background_notifications_unlock_screen);
        pref.setSummary(R.string.android_op_background_notifications_unlock_screen_summary);
        pref.setOrder(2);
        pref.setIconSpaceReserved(false);
        addOrRemovePreference(preferenceInformation, pref, true);
        ((TwoStatePreference) pref).setChecked(Setting.isAlertUnlockScreen());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean unlockScreen = Setting.isAlertUnlockScreen();
                boolean unlockScreenNew = (Boolean) newValue;
                // Saves only on a real change of the unlock-screen flag.
                if (unlockScreen != unlockScreenNew) {
                    Setting.setAlertUnlockScreen(unlockScreenNew);
                    saveAppProfile();
                }
                return true;
            }
        });
    }

    /**
     * Builds or reuses the veracity switch, placed last by its order of 8.
     */
    private void setupVeracityPreference() {
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));

        Preference pref = findPreference(getString(R.string.settings_background_notifications_veracity));

        if (pref == null) {
            pref = new SwitchPreferenceCompat(preferenceInformation.getContext());
        }

        pref.setKey(getString(R.string.settings_background_notifications_veracity));
        pref.setTitle(R.string.android_op_background_notifications_veracity);
        pref.setOrder(8);
        pref.setIconSpaceReserved(false);
        addOrRemovePreference(preferenceInformation, pref, true);
        ((TwoStatePreference) pref).setChecked(Setting.isBackgroundNotificationsVeracity());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean veracity = Setting.isBackgroundNotificationsVeracity();
                boolean veracityNew = (Boolean) newValue;
                // Saves only on a real change of the veracity flag.
                if (veracity != veracityNew) {
                    Setting.setBackgroundNotificationsVeracity(veracityNew);
                    saveAppProfile();
                }
                return true;
            }
        });
    }

    /**
     * Shows or hides the seven sub-settings as one group; all setup methods must run before the
     * lookups below, so the lookups find every preference when enabled.
     */
    private void setSubPreferencesEnabled(boolean enabled) {
        if (enabled) {
            // A preference removed earlier is no longer in the hierarchy, so on re-enable its
            // setup method creates a fresh instance and reloads its value from Setting.
            setupUnlockScreenPreference();
            setupLockedTransparencyPreference();
            setupPositionPreference();
            setupSizePreference();
            setupLightModePreference();
            setupCamProPreference();
            setupVeracityPreference();
        }

        // When enabling, the setup methods have already added each preference, so the add calls
        // below reach preferences that are already in the category.
        PreferenceCategory preferenceInformation = (PreferenceCategory)
                findPreference(getString(R.string.settings_background_notifications_information));
        // Without the category there is nothing to show or hide in, so the pass ends here.
        if (preferenceInformation == null) {
            return;
        }

        ListPreference pref = (ListPreference)
                findPreference(getString(R.string.settings_background_notifications_position_choice));
        // Each lookup is null-checked because a sub-setting missing from the XML is never created
        // while the switch is off.
        if (pref != null) {
            addOrRemovePreference(preferenceInformation, pref, enabled);
        }

        Preference pref1 = findPreference(getString(R.string.settings_background_notifications_unlock_screen));
        if (pref1 != null) {
            addOrRemovePreference(preferenceInformation, pref1, enabled);
        }

        Preference pref2 = findPreference(getString(R.string.settings_background_notifications_locked_transparency));
        if (pref2 != null) {
            addOrRemovePreference(preferenceInformation, pref2, enabled);
        }

        ListPreference pref3 = (ListPreference)
                findPreference(getString(R.string.settings_background_notifications_size));
        if (pref3 != null) {
            addOrRemovePreference(preferenceInformation, pref3, enabled);
        }

        ListPreference pref4 = (ListPreference) findPreference(getString(R.string.settings_background_notifications_light_mode));
        if (pref4 != null) {
            addOrRemovePreference(preferenceInformation, pref4, enabled);
        }

        Preference pref5 = findPreference(getString(R.string.settings_background_notifications_show_cam_pro));
        if (pref5 != null) {
            addOrRemovePreference(preferenceInformation, pref5, enabled);
        }

        Preference pref6 = findPreference(getString(R.string.settings_background_notifications_veracity));
        if (pref6 != null) {
            addOrRemovePreference(preferenceInformation, pref6, enabled);
        }
    }

    /**
     * Central add/remove helper used by every setup method and the show/hide pass; a null category
     * makes it do nothing.
     */
    private void addOrRemovePreference(PreferenceCategory preferenceCategory, Preference pref, boolean enabled) {
        if (preferenceCategory == null) {
            return;
        }

        // Any exception from adding or removing is dropped, so callers always continue with the
        // next preference.
        try {
            if (enabled) {
                preferenceCategory.addPreference(pref);
            } else {
                preferenceCategory.removePreference(pref);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the profile to the native engine under the given type (0 or 1 in this screen),
     * converting it with getInnerDrivenProfile; AppProfile also receives it only when
     * isServerDownload is true.
     */
    private void saveHazardProfile(int type, DrivenProfile driverProfile, boolean isServerDownload) {
        RadarDetectorEngine.nativeSetMainHazardProfile(
                type, DrivenProfile.getInnerDrivenProfile(driverProfile)
        );
        if (isServerDownload) {
            AppProfile.INSTANCE.updateDrivenProfile(
                    null, null, null, type, driverProfile
            );
        }
    }

    /**
     * Every sub-setting listener saves through this single call after writing its value to
     * Setting.
     */
    private void saveAppProfile() {
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        // Never reports the back press as handled.
        return false;
    }
}
