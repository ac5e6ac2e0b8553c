/*
 * Builds the settings screen for one hazard's alert profile, where the hazard is a category, a
 * feature or a feature sequence, depending on the mode passed in the arguments. onCreate reads the
 * mode and the matching id, then binds a master switch to the hazard's enabled state. When the
 * hazard is enabled, an own-settings switch is added. When that profile is also enabled, controls
 * for capture distance, sound, vibration, beep, voice, speed limits, notifications and more are
 * created and placed in one category. Each control takes its first state from the DrivenProfile in
 * RadarDetectorEngine. On every change the profile is fetched again, one field is edited and
 * saveDrivenProfile writes it to the engine and to AppProfile. Controls are added and removed at
 * runtime, and setOrder fixes their position whatever order they are inserted in.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.core.HazardCategory;
import com.norbetra.antiradar.core.HazardFeature;
import com.norbetra.antiradar.core.HazardFeatureSeq;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.UIHelper;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Keeps only the mode and the ids. It caches no profile or hazard object, and every getter asks
 * RadarDetectorEngine again, so each read reflects the latest stored state.
 */
public class PrefHazardProfileFragment extends BasePreferenceFragment implements BackPressHandler {
    /**
     * Read from the arguments only in the camera and no-camera modes. In any other mode it stays
     * 0, and isWarnTimeSupported still reads it.
     */
    private int categoryId;
    /**
     * Read from the arguments only in feature mode; otherwise it stays 0.
     */
    private int featureId;
    /**
     * Read from the arguments only in feature-sequence mode; otherwise it stays 0.
     */
    private int featureSeqId;
    /**
     * Selects which profile set is read and written. isHazardEnabled treats 0 as the city flag and
     * 1 as the highway flag, and returns false for any other value.
     */
    private int profileType;
    /**
     * Set once in onCreate. Every isXxxMode check reads it, so it decides which id field and which
     * engine calls all later methods use.
     */
    HazardProfileListMode listMode;

    /**
     * Each constant's value equals its ordinal, and onCreate turns the integer argument into a
     * constant by indexing values(). The constants must therefore stay in the order of their
     * numbers.
     */
    public enum HazardProfileListMode {
        HAZARD_PROFILE_NONE(0), HAZARD_PROFILE_CAMERA(1), HAZARD_PROFILE_NO_CAMERA(2), HAZARD_PROFILE_FEATURE(3), HAZARD_PROFILE_FEATURE_SEQ(4);
        private final int value;

        private HazardProfileListMode(int v) {
            this.value = v;
        }

        public int getValue() {
            return this.value;
        }
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.preference_hazard_profile;
    }

    public PrefHazardProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The mode argument must be 0 to 4. A missing key reads as 0 (HAZARD_PROFILE_NONE), and a
        // value of 5 or more throws ArrayIndexOutOfBoundsException. In NONE mode no id is read,
        // the enabled checks return false and getDrivenProfile returns null.
        listMode = HazardProfileListMode.values()[args.getInt("hazardProfileMode")];
        profileType = args.getInt("hazardProfileType");
        // Only the id that matches the mode is read, so the other two id fields keep 0.
        if (isCategoryMode()) {
            categoryId = args.getInt("hazardProfileCategory");
        } else if (isFeatureMode()) {
            featureId = args.getInt("hazardProfileFeature");
        } else if (isFeatureSeqMode()) {
            featureSeqId = args.getInt("hazardProfileFeatureSeq");
        }
        // Both states are read from the engine before anything is bound, so the master switch and
        // the controls below it start out matching what the engine stores.
        boolean isEnabled = isHazardEnabled();
        boolean isEnableProfile = isHazardProfileEnabled();
        bindHazardEnabledPreference(isEnabled);
        refreshPreferences(isEnabled, isEnableProfile);
    }

    /**
     * Three outcomes. If the hazard is off, everything below the master switch is removed. If the
     * hazard is on but its profile is off, only the own-settings switch is shown. If both are on,
     * the full set of profile controls is shown as well.
     */
    private void refreshPreferences(boolean isHazardEnabled, boolean isEnableProfile) {
        if (isHazardEnabled) {
            addOwnSettingsPreference(isEnableProfile);
            if (isEnableProfile) {
                addProfilePreferences();
            } else {
                removeProfilePreferences();
            }
        } else {
            removeOwnSettingsPreference();
            removeProfilePreferences();
        }
    }

    /**
     * Returns without attaching a listener if no switch with this key is found in the hierarchy.
     */
    private void bindHazardEnabledPreference(boolean isEnabled) {
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_enabled));
        if (p == null) {
            return;
        }
        p.setChecked(isEnabled);
        // Each branch runs the paid check first, then the engine toggle, then the AppProfile
        // update. A rejected change returns before the engine or AppProfile is touched.
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                if (isCategoryMode()) {
                    // some categories can only be toggled with paid features
                    if ((categoryId == 15 || categoryId == 2 || categoryId == 8) && !AppPreferences.isRussianSpeedcamsEnabled()) {
                        // Returning false rejects the change, so the switch keeps its old state
                        // while the purchase dialog is shown.
                        UIHelper.showBuyProDialog(getActivity(), paidFeaturesListener);
                        return false;
                    }
                    // This call flips the stored state rather than applying value. The switch and
                    // the engine stay in step only because the switch was set from this same
                    // engine state in onCreate.
                    RadarDetectorEngine.nativeToggleHazardCategory(profileType, categoryId);
                    // The engine is toggled first and then the category object is read back, so
                    // updateDrivenProfile receives the state after the toggle.
                    AppProfile.INSTANCE.updateDrivenProfile(getHazardCategory(), null, null, profileType, getDrivenProfile());
                    // The dialog appears only when categories 3 or 10 are switched on; switching
                    // them off skips it.
                    if ((categoryId == 3 || categoryId == 10) && (Boolean) value) {
                        UIHelper.showMessageDialog(getActivity(), R.string.alert_mobile_post_fake_alerts, "");
                    }
                } else if (isFeatureMode()) {
                    // Feature 1 is the only feature that can be toggled without passing the paid
                    // check.
                    if (featureId != 1 && !AppPreferences.isRussianSpeedcamsEnabled()) {
                        UIHelper.showBuyProDialog(getActivity(), paidFeaturesListener);
                        return false;
                    }
                    RadarDetectorEngine.nativeToggleHazardFeature(profileType, featureId);
                    AppProfile.INSTANCE.updateDrivenProfile(null, getHazardFeature(), null, profileType, getDrivenProfile());
                } else if (isFeatureSeqMode()) {
                    // Every feature sequence, whatever its id, goes through the paid check.
                    if (!AppPreferences.isRussianSpeedcamsEnabled()) {
                        UIHelper.showBuyProDialog(getActivity(), paidFeaturesListener);
                        return false;
                    }
                    RadarDetectorEngine.nativeToggleHazardFeatureSeq(profileType, featureSeqId);
                    AppProfile.INSTANCE.updateDrivenProfile(null, null, getHazardFeatureSeq(), profileType, getDrivenProfile());
                }
                // The dependent controls are rebuilt from freshly read engine state rather than
                // from value, so they show what the toggle actually stored.
                refreshPreferences(isHazardEnabled(), isHazardProfileEnabled());
                // Returning true lets the switch take the new checked state.
                return true;
            }
        });
    }

    /**
     * Like every remove method here, it acts only if a preference with the key is found. A missing
     * category makes attachPreference do nothing.
     */
    private void removeSoundPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_hazard_sound));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the background-notification switch at order 12, after speed excess (11) and before
     * backshot only (13).
     */
    private void addAlertEnabledPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        // A new switch is created on each call and added to the category before its key is set.
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_alert_enabled));
        p.setTitle(R.string.op_background_notifications_title);
        p.setOrder(12);
        p.setIconSpaceReserved(false);
        p.setChecked(profile.isLocalNotifications());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object value) {
                DrivenProfile hazardProfile = getDrivenProfile();
                // The old state is read before it is overwritten, so the permission-ask flag is
                // raised only when notifications go from off to on. Turning them off leaves the
                // flag alone.
                if (!hazardProfile.isLocalNotifications()) {
                    Setting.setOverlapWindowsPermissionAsk(true);
                }
                hazardProfile.setLocalNotifications((Boolean) value);
                saveDrivenProfile(hazardProfile);
                return true;
            }
        });
    }

    private void removeBeepPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_hazard_beep));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the capture-distance list at order 2, directly under the own-settings switch.
     */
    private void addCaptureDistancePreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p = new ListPreference(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_choose_distance));
        p.setTitle(R.string.op_camera_distance);
        p.setEntries(R.array.capture_distances);
        p.setEntryValues(R.array.capture_distances_values);
        p.setOrder(2);
        p.setIconSpaceReserved(false);
        double captureDistance = profile.getCaptureDistance();
        // The double is narrowed to float and printed with String.valueOf; for example, 300.0
        // becomes "300.0". The entry values must use that form for an entry to be selected and for
        // getEntry to return a summary.
        float fvalue = (float) captureDistance;
        p.setValue(String.valueOf(fvalue));
        // A distance of 0 shows the automatic label instead of the list entry.
        if (fvalue == 0.0f) {
            p.setSummary(getString(R.string.global_auto));
        } else {
            p.setSummary(p.getEntry());
        }
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                final String sval = (String) value;
                // parseDouble throws NumberFormatException if an entry value is not numeric.
                final double dval = Double.parseDouble(sval);
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setCaptureDistance(dval);
                saveDrivenProfile(hazardProfile);
                final ListPreference p1 = p;
                // The summary is set in a posted task because androidx stores a ListPreference's
                // new value only after this listener returns true. Calling getEntry here would
                // still give the previous entry.
                BackgroundExecutor.post(new Runnable() {

                    public void run() {
                        // Uses the same zero test as the first summary; 0.0f is widened to double
                        // for the comparison.
                        if (dval == 0.0f) {
                            p1.setSummary(getString(R.string.global_auto));
                        } else {
                            p1.setSummary(p1.getEntry());
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Adds the beep list at order 5, between vibration (4) and voice (6).
     */
    private void addBeepPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p = new ListPreference(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_beep));
        p.setTitle(R.string.op_beep);
        p.setEntries(R.array.beep_excess);
        p.setEntryValues(R.array.beep_excess_values);
        p.setOrder(5);
        p.setIconSpaceReserved(false);
        // The value -128 stands for "beeper off". A profile with the beeper disabled selects that
        // entry whatever beepId it still holds.
        if (profile.isBeeper()) {
            int beepId = profile.getBeepId();
            p.setValue(String.valueOf(beepId));
            // Ids 0 and -127 show the raw entry. Any other id, for example 20, has its entry
            // passed through formatSpeedWithUnit.
            if (beepId == 0 || beepId == -127) {
                p.setSummary(p.getEntry());
            } else {
                p.setSummary(UIHelper.formatSpeedWithUnit(getContext(), p.getEntry()));
            }
        } else {
            p.setValue(String.valueOf(-128));
            p.setSummary(p.getEntry());
        }
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                final String sval = (String) value;
                int ival = Integer.valueOf(sval).intValue();
                // Choosing -128 only clears the beeper flag and leaves the previous beepId stored,
                // so switching back on restores nothing by itself.
                if (ival == -128) {
                    DrivenProfile hazardProfile = getDrivenProfile();
                    hazardProfile.setBeeper(false);
                    saveDrivenProfile(hazardProfile);
                } else {
                    DrivenProfile hazardProfile2 = getDrivenProfile();
                    hazardProfile2.setBeeper(true);
                    hazardProfile2.setBeepId(ival);
                    saveDrivenProfile(hazardProfile2);
                }
                final ListPreference p1 = p;
                // Deferred for the same reason as the other list summaries: the new value is not
                // stored until this listener returns.
                BackgroundExecutor.post(new Runnable() {

                    public void run() {
                        // Repeats the first-summary rule using string comparison. It also lists
                        // -128, because the off entry is shown as is.
                        if (sval.equals(String.valueOf(-128)) || sval.equals("0") || sval.equals(String.valueOf(-127))) {
                            p1.setSummary(p1.getEntry());
                        } else {
                            p1.setSummary(UIHelper.formatSpeedWithUnit(getContext(), p1.getEntry()));
                        }
                    }
                });
                return true;
            }
        });
    }

    /**
     * Adds the voice switch at order 6. Its state decides whether the short-voice and radar-zone
     * switches are shown.
     */
    private void addVoicePreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_voice_enabled));
        p.setTitle(R.string.op_voice);
        p.setOrder(6);
        p.setIconSpaceReserved(false);
        p.setChecked(profile.isVoice());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setVoice((Boolean) value);
                saveDrivenProfile(hazardProfile);
                // The flag is read back after it is set, so the detail switches follow the new
                // value. On adds them and off removes them.
                if (hazardProfile.isVoice()) {
                    addVoiceDetailPreferences(hazardProfile);
                } else {
                    removeVoicePreferences();
                }
                return true;
            }
        });
    }

    /**
     * Adds the vibration switch at order 4. A change only rewrites the vibro flag.
     */
    private void addVibroPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_vibro));
        p.setTitle(R.string.op_vibro);
        p.setOrder(4);
        p.setIconSpaceReserved(false);
        p.setChecked(profile.isVibro());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setVibro((Boolean) value);
                saveDrivenProfile(hazardProfile);
                return true;
            }
        });
    }

    /**
     * Adds the sound list at order 3. Choosing an entry also plays that sound.
     */
    private void addSoundPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p = new ListPreference(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_sound));
        p.setTitle(R.string.op_sound);
        p.setEntries(R.array.hazard_sound);
        p.setEntryValues(R.array.hazard_sound_values);
        p.setIconSpaceReserved(false);
        p.setOrder(3);
        p.setIconSpaceReserved(false);
        if (profile.isSound()) {
            int soundId = profile.getSoundId();
            // Ids outside 0..38 are shown as 0. For example, a stored 45 selects entry "0", while
            // the profile keeps 45 until the user picks another entry.
            if (soundId < 0 || soundId > 38) {
                soundId = 0;
            }
            p.setValue(String.valueOf(soundId));
            p.setSummary(p.getEntry());
        } else {
            // -1 is the off entry and is selected whenever sound is disabled, whatever soundId
            // holds.
            p.setValue(String.valueOf(-1));
            p.setSummary(p.getEntry());
        }
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String val = (String) value;
                DrivenProfile hazardProfile = getDrivenProfile();
                int id = Integer.valueOf(val).intValue();
                // Choosing -1 only clears the sound flag and keeps the old sound id.
                if (id == -1) {
                    hazardProfile.setSound(false);
                } else {
                    hazardProfile.setSound(true);
                    hazardProfile.setSoundId(id);
                    // Plays the chosen sound at once as a preview.
                    AudioEngine.INSTANCE.playSound(id);
                }
                saveDrivenProfile(hazardProfile);
                final ListPreference p1 = p;
                // Posted so getEntry reads the value the list stores once this listener returns
                // true.
                BackgroundExecutor.post(new Runnable() {

                    public void run() {
                        p1.setSummary(p1.getEntry());
                    }
                });
                return true;
            }
        });
    }

    /**
     * Removes the background-notification switch if it is present.
     */
    private void removeAlertEnabledPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_alert_enabled));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    private void removeVoiceEnabledPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_voice_enabled));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    private void removeVibroPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_vibro));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    private void removeCaptureDistancePreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_hazard_choose_distance));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Removes the own-settings switch. refreshPreferences does this whenever the hazard itself is
     * disabled.
     */
    private void removeOwnSettingsPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_own_settings));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the own-settings switch at order 1, so it sits first in the category. Its checked state
     * comes from the caller rather than from a profile.
     */
    private void addOwnSettingsPreference(boolean isEnableProfile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_own_settings));
        p.setTitle(R.string.op_hazard_profile);
        p.setOrder(1);
        p.setIconSpaceReserved(false);
        p.setChecked(isEnableProfile);
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // value is not used. toggleProfileStatus flips the stored status and rebuilds the
                // controls from it, so the switch and the stored status must start out matching.
                toggleProfileStatus();
                return true;
            }
        });
    }

    /**
     * Adds the speed-limit list at order 10.
     */
    private void addSpeedLimitPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p = new ListPreference(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_speed_limit));
        p.setTitle(R.string.op_warn_speed_limit);
        p.setEntries(R.array.speed_limit);
        p.setEntryValues(R.array.speed_limit_values);
        p.setOrder(10);
        p.setIconSpaceReserved(false);
        int speedLimit = profile.getWarnSpeedLimit();
        p.setValue(String.valueOf(speedLimit));
        // A limit of 0 shows the plain entry; any other value gets the speed unit through
        // formatSpeedWithUnit.
        if (speedLimit == 0) {
            p.setSummary(p.getEntry());
        } else {
            p.setSummary(UIHelper.formatSpeedWithUnit(getContext(), p.getEntry()));
        }
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                final String val = (String) value;
                DrivenProfile hazardProfile = getDrivenProfile();
                // parseInt throws NumberFormatException if an entry value is not numeric.
                hazardProfile.setWarnSpeedLimit(Integer.parseInt(val));
                saveDrivenProfile(hazardProfile);
                final ListPreference p1 = p;
                // Posted so the summary reads the entry for the stored new value rather than the
                // old one.
                BackgroundExecutor.post(new Runnable() {

                    public void run() {
                        if (val.equals("0")) {
                            p1.setSummary(p1.getEntry());
                        } else {
                            p.setSummary(UIHelper.formatSpeedWithUnit(getContext(), p1.getEntry()));
                        }
                    }
                });
                return true;
            }
        });
    }

    private void removeSpeedLimitPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_hazard_speed_limit));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the no-camera voice list at order 9. Choosing an entry with id 3 or more plays a
     * preview.
     */
    private void addSoundOffPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p;
        // Unlike the other add methods, this reuses an existing preference with the same key, so
        // repeated calls do not create a second list.
        ListPreference p1 = (ListPreference) findPreference(getString(R.string.settings_hazard_sound_off_main));
        if (p1 == null) {
            p = new ListPreference(category.getContext());
        } else {
            p = (ListPreference) findPreference(getString(R.string.settings_hazard_sound_off_main));
        }
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_sound_off_main));
        p.setTitle(R.string.op_no_camera_voice);
        p.setEntries(R.array.sound_off_type);
        p.setEntryValues(R.array.sound_off_type_value);
        p.setOrder(9);
        p.setIconSpaceReserved(false);
        // The stored sound-off id is shown unchanged. If it matches no entry value, getEntry gives
        // no summary.
        p.setValue(String.valueOf(profile.getSoundOffId()));
        p.setSummary(p.getEntry());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String val = (String) value;
                int id = Integer.valueOf(val).intValue();
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setSoundOffId(id);
                // Ids from 3 up preview the sound whose id is 3 lower; for example, 5 plays sound
                // 2. Ids 0 to 2 play nothing.
                if (id >= 3) {
                    AudioEngine.INSTANCE.playSound(id - 3);
                }
                saveDrivenProfile(hazardProfile);
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        p.setSummary(p.getEntry());
                    }
                });
                return true;
            }
        });
    }

    private void removeSoundOffPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_hazard_sound_off_main));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the speed-excess list at order 11. Its summary follows the same zero rule as the speed
     * limit.
     */
    private void addSpeedExcessPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p = new ListPreference(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_speed_excess));
        p.setTitle(R.string.op_warn_excess);
        p.setEntries(R.array.speed_excess);
        p.setEntryValues(R.array.speed_excess_values);
        p.setOrder(11);
        p.setIconSpaceReserved(false);
        int speedExcess = profile.getWarnSpeedExcess();
        p.setValue(String.valueOf(speedExcess));
        // A non-zero excess is shown with the speed unit; 0 shows the plain entry.
        if (speedExcess != 0) {
            p.setSummary(UIHelper.formatSpeedWithUnit(getContext(), p.getEntry()));
        } else {
            p.setSummary(p.getEntry());
        }
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                final String val = (String) value;
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setWarnSpeedExcess(Integer.parseInt(val));
                saveDrivenProfile(hazardProfile);
                final ListPreference p1 = p;
                BackgroundExecutor.post(new Runnable() {

                    public void run() {
                        if (val.equals("0")) {
                            p1.setSummary(p.getEntry());
                        } else {
                            p1.setSummary(UIHelper.formatSpeedWithUnit(getContext(), p1.getEntry()));
                        }
                    }
                });
                return true;
            }
        });
    }

    private void removeShortVoicePreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_short_voice));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    private void removeSpeedExcessPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_hazard_speed_excess));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    private void removeRadarZonePreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_radar_zone));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the short-voice switch at order 7. It is shown only while voice is on.
     */
    private void addShortVoicePreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_short_voice));
        p.setTitle(R.string.op_short_voice);
        p.setOrder(7);
        p.setIconSpaceReserved(false);
        p.setChecked(profile.isShortVoice());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setShortVoice((Boolean) value);
                saveDrivenProfile(hazardProfile);
                return true;
            }
        });
    }

    private void removeBackshotOnlyPreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        TwoStatePreference p = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_backshot_only));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the radar-zone voice switch at order 8. Like short voice, it is shown only while voice
     * is on.
     */
    private void addRadarZonePreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_radar_zone));
        p.setTitle(R.string.op_radar_distance_voice);
        p.setOrder(8);
        p.setIconSpaceReserved(false);
        p.setChecked(profile.isRadarDistanceVoice());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setRadarDistanceVoice((Boolean) value);
                saveDrivenProfile(hazardProfile);
                return true;
            }
        });
    }

    /**
     * Adds the backshot-only switch at order 13. It is called only in camera mode.
     */
    private void addBackshotOnlyPreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        SwitchPreferenceCompat p = new SwitchPreferenceCompat(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_hazard_backshot_only));
        p.setTitle(R.string.op_warn_backshot_only);
        p.setOrder(13);
        p.setIconSpaceReserved(false);
        // Reads the profile for the whole profileType, not the one for this hazard. If that
        // profile requires backshot only, this switch is forced on and disabled.
        DrivenProfile innerDrivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileType);
        if (innerDrivenProfile.isBackshotOnly()) {
            p.setChecked(true);
            p.setEnabled(false);
        } else {
            // Otherwise the switch shows this hazard's own stored flag and stays editable.
            p.setChecked(profile.isBackshotOnly());
        }
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                DrivenProfile hazardProfile = getDrivenProfile();
                // While the switch is locked, the user cannot change it, so this listener does not
                // run.
                hazardProfile.setBackshotOnly((Boolean) value);
                saveDrivenProfile(hazardProfile);
                return true;
            }
        });
    }

    private void removeWarnTimePreference() {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        ListPreference p = (ListPreference) findPreference(getString(R.string.settings_warn_time));
        if (p != null) {
            attachPreference(category, p, false);
        }
    }

    /**
     * Adds the warn-time list at order 14, the last position. It is called only when
     * isWarnTimeSupported is true.
     */
    private void addWarnTimePreference(final DrivenProfile profile) {
        PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_profile_one));
        final ListPreference p = new ListPreference(category.getContext());
        attachPreference(category, p, true);
        p.setKey(getString(R.string.settings_warn_time));
        p.setTitle(R.string.android_warn_time);
        p.setEntries(R.array.warn_time_array);
        p.setEntryValues(R.array.warn_time_array_values);
        p.setIconSpaceReserved(false);
        p.setOrder(14);
        p.setIconSpaceReserved(false);
        int warnTime = profile.getWarnTime();
        p.setValue(String.valueOf(warnTime));
        p.setSummary(p.getEntry());
        p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                final String val = (String) value;
                DrivenProfile hazardProfile = getDrivenProfile();
                hazardProfile.setWarnTime(Integer.valueOf(val).intValue());
                saveDrivenProfile(hazardProfile);
                final ListPreference p1 = p;
                // Posted so the summary reads the entry for the stored new value.
                BackgroundExecutor.post(new Runnable() {

                    public void run() {
                        p1.setSummary(p1.getEntry());
                    }
                });
                return true;
            }
        });
    }

    /**
     * True only for the camera list. It decides whether the backshot-only switch is added or
     * removed.
     */
    private boolean isCameraMode() {
        return this.listMode == HazardProfileListMode.HAZARD_PROFILE_CAMERA;
    }

    /**
     * Both the camera and no-camera lists count as category mode, so both use categoryId and the
     * category engine calls.
     */
    private boolean isCategoryMode() {
        return this.listMode == HazardProfileListMode.HAZARD_PROFILE_CAMERA || this.listMode == HazardProfileListMode.HAZARD_PROFILE_NO_CAMERA;
    }

    private boolean isFeatureMode() {
        return this.listMode == HazardProfileListMode.HAZARD_PROFILE_FEATURE;
    }

    private boolean isFeatureSeqMode() {
        return this.listMode == HazardProfileListMode.HAZARD_PROFILE_FEATURE_SEQ;
    }

    /**
     * Returns false for categories 0, 1, 2, 4, 5, 10, 11, 12 and 25, and true for any other. In
     * feature and feature-sequence modes categoryId stays 0, so warn time is never shown there.
     */
    private boolean isWarnTimeSupported() {
        return (this.categoryId == 0 || this.categoryId == 1 || this.categoryId == 2 || this.categoryId == 4 || this.categoryId == 5 || this.categoryId == 25 || this.categoryId == 10 || this.categoryId == 11 || this.categoryId == 12) ? false : true;
    }

    /**
     * Every change listener ends here. In NONE mode nothing is written.
     */
    private void saveDrivenProfile(DrivenProfile drivenProfile) {
        if (isCategoryMode()) {
            // The engine receives the profile converted by getInnerDrivenProfile. AppProfile
            // receives the unconverted object, together with the hazard category freshly read back
            // from the engine.
            RadarDetectorEngine.nativeSetHazardCategoryProfile(profileType, categoryId, DrivenProfile.getInnerDrivenProfile(drivenProfile));
            AppProfile.INSTANCE.updateDrivenProfile(getHazardCategory(), null, null, profileType, drivenProfile);
        } else if (isFeatureMode()) {
            RadarDetectorEngine.nativeSetHazardFeatureProfile(profileType, featureId, DrivenProfile.getInnerDrivenProfile(drivenProfile));
            AppProfile.INSTANCE.updateDrivenProfile(null, getHazardFeature(), null, profileType, drivenProfile);
        } else if (isFeatureSeqMode()) {
            RadarDetectorEngine.nativeSetHazardFeatureSeqProfile(profileType, featureSeqId, DrivenProfile.getInnerDrivenProfile(drivenProfile));
            AppProfile.INSTANCE.updateDrivenProfile(null, null, getHazardFeatureSeq(), profileType, drivenProfile);
        }
    }

    /**
     * Adds the preference when show is true and removes it otherwise. A null category makes this a
     * no-op. Any exception from the add or remove is caught and dropped, so callers get no sign of
     * failure.
     */
    private void attachPreference(PreferenceCategory queueCategory, Preference queuePreference, boolean show) {
        if (queueCategory == null) {
            return;
        }
        try {
            if (show) {
                queueCategory.addPreference(queuePreference);
            } else {
                queueCategory.removePreference(queuePreference);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors addProfilePreferences, removing the same controls under the same conditions. The
     * profile is read first only to decide whether the voice detail switches need removing.
     */
    void removeProfilePreferences() {
        DrivenProfile hazardProfile = getDrivenProfile();
        removeCaptureDistancePreference();
        removeSoundPreference();
        removeVibroPreference();
        removeBeepPreference();
        removeVoiceEnabledPreference();
        removeSpeedLimitPreference();
        removeSpeedExcessPreference();
        removeSoundOffPreference();
        // Detail switches are removed only when the stored profile has voice on. When voice is
        // off, the voice listener has already removed them.
        if (hazardProfile.isVoice()) {
            removeVoicePreferences();
        }
        removeAlertEnabledPreference();
        // The same camera-mode and warn-time conditions as in addProfilePreferences, so no control
        // is left behind that was added.
        if (isCameraMode()) {
            removeBackshotOnlyPreference();
        }
        if (isWarnTimeSupported()) {
            removeWarnTimePreference();
        }
    }

    void removeVoicePreferences() {
        removeShortVoicePreference();
        removeRadarZonePreference();
    }

    /**
     * Called when both the hazard and its profile are enabled. All controls share one profile
     * snapshot taken here for their first state.
     */
    void addProfilePreferences() {
        DrivenProfile hazardProfile = getDrivenProfile();
        // Insertion order does not decide the layout. Each control sets its own order value, from
        // 2 for capture distance to 14 for warn time.
        addCaptureDistancePreference(hazardProfile);
        addSoundPreference(hazardProfile);
        addVibroPreference(hazardProfile);
        addBeepPreference(hazardProfile);
        addVoicePreference(hazardProfile);
        addSpeedLimitPreference(hazardProfile);
        addSpeedExcessPreference(hazardProfile);
        addSoundOffPreference(hazardProfile);
        // The detail switches appear only if voice is already on; otherwise the voice switch adds
        // them when it is turned on.
        if (hazardProfile.isVoice()) {
            addVoiceDetailPreferences(hazardProfile);
        }
        addAlertEnabledPreference(hazardProfile);
        if (isCameraMode()) {
            addBackshotOnlyPreference(hazardProfile);
        }
        if (isWarnTimeSupported()) {
            addWarnTimePreference(hazardProfile);
        }
    }

    /**
     * Adds the two switches that depend on voice, at orders 7 and 8.
     */
    void addVoiceDetailPreferences(DrivenProfile drivenProfile) {
        addShortVoicePreference(drivenProfile);
        addRadarZonePreference(drivenProfile);
    }

    /**
     * Selects the city flag for profileType 0 and the highway flag for 1 on the hazard object that
     * matches the mode. Any other profile type, or NONE mode, gives false.
     */
    boolean isHazardEnabled() {
        boolean z = false;
        if (isCategoryMode()) {
            if (profileType == 0) {
                if (getHazardCategory().isEnabledCity()) {
                    z = true;
                }
                return z;
            } else if (profileType == 1) {
                if (getHazardCategory().isEnabledHighway()) {
                    z = true;
                }
                return z;
            }
        } else if (isFeatureMode()) {
            if (profileType == 0) {
                z = getHazardFeature().isEnabledCity();
                return z;
            } else if (profileType == 1) {
                z = getHazardFeature().isEnabledHighway();
                return z;
            }
        } else if (isFeatureSeqMode()) {
            if (profileType == 0) {
                z = getHazardFeatureSeq().isEnabledCity();
                return z;
            } else if (profileType == 1) {
                if (getHazardFeatureSeq().isEnabledHighway()) {
                    z = true;
                }
                return z;
            }
        }
        return false;
    }

    /**
     * Asks the engine whether this hazard's own profile is enabled for the current profileType.
     * NONE mode gives false.
     */
    boolean isHazardProfileEnabled() {
        if (isCategoryMode()) {
            return RadarDetectorEngine.nativeIsHazardCategoryProfileEnabled(profileType, categoryId);
        }
        if (isFeatureMode()) {
            return RadarDetectorEngine.nativeIsHazardFeatureProfileEnabled(profileType, featureId);
        }
        if (isFeatureSeqMode()) {
            return RadarDetectorEngine.nativeIsHazardFeatureSeqProfileEnabled(profileType, featureSeqId);
        }
        return false;
    }

    /**
     * Flips the stored profile status, saves it, then shows or hides the profile controls to match
     * the saved status.
     */
    void toggleProfileStatus() {
        DrivenProfile hazardProfile = getDrivenProfile();
        // Only 0 and 1 are flipped. Any other status is saved unchanged and, because it is not 1,
        // the controls are removed.
        if (hazardProfile.getStatus() == 0) {
            hazardProfile.setStatus(1);
        } else if (hazardProfile.getStatus() == 1) {
            hazardProfile.setStatus(0);
        }
        saveDrivenProfile(hazardProfile);
        if (hazardProfile.getStatus() == 1) {
            addProfilePreferences();
        } else {
            removeProfilePreferences();
        }
    }

    /**
     * Read fresh from the engine on each call using categoryId. In non-category modes that id is
     * 0.
     */
    HazardCategory getHazardCategory() {
        return RadarDetectorEngine.nativeGetHazardCategory(categoryId);
    }

    /**
     * Returns the engine's profile for the current mode and profileType, or null in NONE mode.
     * Listeners call this on each change rather than reusing the profile captured when the control
     * was built, so edits start from the latest stored values.
     */
    DrivenProfile getDrivenProfile() {
        if (isCategoryMode()) {
            return RadarDetectorEngine.nativeGetHazardCategoryProfile(profileType, categoryId);
        }
        if (isFeatureMode()) {
            return RadarDetectorEngine.nativeGetHazardFeatureProfile(profileType, featureId);
        }
        if (isFeatureSeqMode()) {
            return RadarDetectorEngine.nativeGetHazardFeatureSeqProfile(profileType, featureSeqId);
        }
        return null;
    }

    /**
     * Read fresh from the engine on each call using featureId.
     */
    HazardFeature getHazardFeature() {
        return RadarDetectorEngine.nativeGetHazardFeature(featureId);
    }

    /**
     * Read fresh from the engine on each call using featureSeqId.
     */
    HazardFeatureSeq getHazardFeatureSeq() {
        return RadarDetectorEngine.nativeGetHazardFeatureSeq(featureSeqId);
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Passed to the buy-pro dialog each time a paid toggle is rejected in the master switch
     * listener.
     */
    DialogInterface.OnClickListener paidFeaturesListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only which == 0 opens the in-app purchase screen; every other button value returns
            // without any action.
            switch (which) {
                case 0:
                    getSettingsActivity().openFragment(PrefIABFragment.class, getString(R.string.iap_paid_features), null);
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Delegates every click to the base class; no preference here is handled by click.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }
}
