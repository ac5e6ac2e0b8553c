/*
 * Drives the radar-detector settings screen. It reads a per-mode hazard profile from
 * RadarDetectorEngine, loads its values into the preferences inflated from
 * R.xml.preference_radar_detector, and writes each user change back to the engine. The field
 * profileMode (0 for the city button, 1 for highway) is the shared state that chooses which
 * profile the profile-based listeners read and save; the profile toggle changes it and then
 * rebuilds the screen through refreshPreferences. Several switches and lists are found or created
 * on demand and added to or removed from the main options category, so their presence follows the
 * voice flag and the selected mode. Asset status callbacks are registered in onResume and removed
 * in onPause.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.core.DrivenProfile;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.downloader.WebAssetUnit;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.BlackListPreference;
import com.norbetra.antiradar.widget.HazardListPreference;
import com.norbetra.antiradar.widget.ProfileTypePreference;
import com.norbetra.antiradar.widget.RegisteredFinesPreference;
import com.norbetra.antiradar.widget.VotePreference;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class PrefRadarDetectorFragment extends BasePreferenceFragment implements BackPressHandler {

    /**
     * Selected road profile: 0 for city and 1 for highway, set by the toggle listener. Listeners
     * read this field when a change happens rather than capturing it at setup, so a listener
     * attached before a mode switch still writes to the mode that is current when the user edits.
     */
    private int profileMode = 0;
    
    /**
     * Shared by the purchase dialogs in the update-period and quick-settings listeners. Only
     * button index 0 opens the in-app purchase fragment; any other index does nothing here.
     */
    DialogInterface.OnClickListener paidFeaturesDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                getSettingsActivity().openFragment(PrefIABFragment.class,
                        getString(R.string.iap_paid_features), null);
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause. Only status changes for the asset named
     * RussiaRussiaSpeedcams, compared case-insensitively, recolour the freshness category;
     * progress events are ignored.
     */
    private final WebAssetManager.AssetCallback webAssetCallback = new WebAssetManager.AssetCallback() {
        @Override
        public void onStatusChanged(WebAssetUnit.WebAssetState state, String assetName) {
            if (assetName.equalsIgnoreCase("RussiaRussiaSpeedcams")) {
                updateHazardsStatusCategory();
            }
        }

        @Override
        public void onProgress(String assetName, float progress) {}
    };

    /**
     * Maps the checked button to profileMode and then rebuilds the whole screen. An uncheck event
     * leaves the mode unchanged but still triggers a refresh.
     */
    MaterialButtonToggleGroup.OnButtonCheckedListener profileTypeCheckedListener = new MaterialButtonToggleGroup.OnButtonCheckedListener() {
        @Override
        public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int id, boolean checked) {
            if (id == R.id.profile_city && checked) {
                profileMode = 0;
            } else if (id == R.id.profile_highway && checked) {
                profileMode = 1;
            }
            refreshPreferences();
        }
    };

    /**
     * Finds or creates the speed-excess list, attaches it to the main options category and fills
     * it from the given profile. Reusing the instance found by key keeps repeated refreshes from
     * adding a second copy, while a newly built one gets its key, title, entries and order here.
     */
    private void setupWarnSpeedExcessPreference(DrivenProfile currentProfile) {
        if (!NavApplication.get().isCoreInitialized())
            return;

        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));

        // On the first refresh, or after the preference was removed, nothing is found and a fresh
        // ListPreference is built with the category's context.
        ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_hazard_speed_excess_city));
        if (pref == null)
            pref = new ListPreference(mainOptionsCategory.getContext());

        // Does nothing when the category is null and drops any exception raised by the group.
        attachPreference(mainOptionsCategory, pref, true);

        pref.setKey(getString(R.string.settings_hazard_speed_excess_city));
        pref.setTitle(R.string.op_warn_excess);
        pref.setEntries(R.array.speed_excess);
        pref.setEntryValues(R.array.speed_excess_values);
        // Order 10 places it after the speed-limit entry, which uses order 9.
        pref.setOrder(10);
        pref.setIconSpaceReserved(false);

        int value = currentProfile.getWarnSpeedExcess();
        pref.setValue(String.valueOf(value));

        // A value of 0 shows the entry text as it is; any other value has its entry label passed
        // through UIHelper.formatSpeedWithUnit.
        pref.setSummary(value == 0 ? pref.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), pref.getEntry()));

        final ListPreference excessPref = pref;
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the chosen entry value string from R.array.speed_excess_values; it
                // is parsed to an int for the profile, so each entry value must be numeric or
                // parseInt throws.
                final String val = (String) newValue;

                // The profile is fetched again for the current profileMode instead of using the
                // one passed in, so a mode switch after setup saves into the newly selected
                // profile.
                DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);
                drivenProfile.setWarnSpeedExcess(Integer.parseInt(val));
                saveHazardProfile(profileMode, drivenProfile, true);

                // The summary update is deferred because ListPreference stores the new value only
                // after this listener returns true; reading getEntry inline would still give the
                // old label.
                BackgroundExecutor.post(new Runnable() {
                    public void run() {
                        if (val.equals("0"))
                            excessPref.setSummary(excessPref.getEntry());
                        else
                            excessPref.setSummary(UIHelper.formatSpeedWithUnit(getContext(), excessPref.getEntry()));
                    }
                });

                // Returning true lets the ListPreference store and show the new value.
                return true;
            }
        });
    }

    /**
     * Same find-or-create pattern as the speed-excess list, for the speed-limit warning, placed at
     * order 9 in the main options category.
     */
    private void setupWarnSpeedLimitPreference(DrivenProfile currentProfile) {
        if (!NavApplication.get().isCoreInitialized())
            return;

        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));
        ListPreference pref = null;

        pref = (ListPreference) findPreference(getString(R.string.settings_hazard_speed_limit_city));
        if (pref == null)
            pref = new ListPreference(mainOptionsCategory.getContext());

        attachPreference(mainOptionsCategory, pref, true);

        pref.setKey(getString(R.string.settings_hazard_speed_limit_city));
        pref.setTitle(R.string.op_warn_speed_limit);
        pref.setEntries(R.array.speed_limit);
        pref.setEntryValues(R.array.speed_limit_values);
        pref.setOrder(9);
        pref.setIconSpaceReserved(false);

        int value = currentProfile.getWarnSpeedLimit();
        pref.setValue(String.valueOf(value));

        // Zero shows the plain entry text; other values get the speed unit through
        // UIHelper.formatSpeedWithUnit.
        pref.setSummary(value == 0 ? pref.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), pref.getEntry()));

        final ListPreference limitPref = pref;
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final String val = (String) newValue;

                // Re-read at change time so the save lands in the profile of the currently
                // selected mode.
                DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

                drivenProfile.setWarnSpeedLimit(Integer.parseInt(val));
                saveHazardProfile(profileMode, drivenProfile, true);

                // Deferred for the same reason as in the speed-excess listener: the new entry can
                // only be read once this listener has returned true.
                BackgroundExecutor.post(new Runnable() {
                    public void run() {
                        if (val.equals("0"))
                            limitPref.setSummary(limitPref.getEntry());
                        else
                            limitPref.setSummary(UIHelper.formatSpeedWithUnit(getContext(), limitPref.getEntry()));
                    }
                });

                return true;
            }
        });
    }
    
    /**
     * Shows the download period stored in WebAssetManager and routes the user's choice. With the
     * Russian speedcam feature disabled, only value 3 is accepted and every other value, 4
     * included, opens the purchase dialog; with it enabled, 4 starts an immediate refresh and
     * every other value becomes the new period.
     */
    private void setupUpdateHazardsPeriodPreference() {
        final ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_update_hazards_period));
        if (pref == null)
            return;

        int updatePeriod = WebAssetManager.INSTANCE.getUpdatePeriod();
        // The stored period doubles as the list value, so the summary comes from whichever entry
        // carries that value.
        pref.setValue(String.valueOf(updatePeriod));
        pref.setSummary(pref.getEntry());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final int index = Integer.parseInt((String) newValue);

                // Trace: feature off and value 2 gives the purchase dialog; feature off and value
                // 3 sets the period; feature on and value 4 refreshes now.
                if (index == 3 || AppPreferences.isRussianSpeedcamsEnabled()) {
                    if (index == 4) {
                        // update hazards now
                        WebAssetManager.INSTANCE.refreshSpeedcams();
                        // Returning false keeps the stored selection unchanged, so the refresh-now
                        // action never becomes the saved period.
                        return false;
                    } else {
                        // set update period
                        WebAssetManager.INSTANCE.setUpdatePeriod(index);
                        // The profile side is told through applyProfileChanges after the period is
                        // stored, as for the other engine-level settings in this class.
                        applyProfileChanges();

                        // Deferred so that getEntry reflects the value the list stores after this
                        // listener returns true.
                        BackgroundExecutor.post(new Runnable() {
                            public void run() {
                                pref.setSummary(pref.getEntry());
                            }
                        });
                    }
                } else {
                    // Returning false afterwards vetoes the change, so the list keeps its old
                    // value while the dialog is open.
                    UIHelper.showBuyProDialog(getActivity(), paidFeaturesDialogListener);
                    return false;
                }

                return true;
            }
        });
    }

    /**
     * Recolours and retitles the freshness category from the speedcam image timestamp: data
     * younger than 8 hours is green, younger than 24 hours is yellow, and older is red. A zero
     * timestamp means no data and is shown red with the no-hazards title.
     */
    private void updateHazardsStatusCategory() {
        long hazardsDate = WebAssetManager.INSTANCE.getSpeedcamsImageDate();
        PreferenceCategory cat = null;

        if (hazardsDate != 0) {
            // Hazards imported and presents

            try {
                // The lookup and cast are wrapped so that any exception leaves cat null, and the
                // method then changes nothing.
                cat = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_four));
            } catch (Exception e) {
                cat = null;
            }

            if (cat != null) {
                
                // Elapsed milliseconds since the import; a timestamp in the future gives a
                // negative difference, which falls in the green band.
                final long timeDiff = System.currentTimeMillis() - hazardsDate;

                // 32 * 3600 * 250 is 28,800,000 ms, the same as 8 * 3600 * 1000, so the first
                // threshold is eight hours as noted; 24 * 3600 * 1000 is 86,400,000 ms, and both
                // fit in an int.
                if (timeDiff < 32 * 3600 * 250) // 8 hours
                    cat.setLayoutResource(R.layout.lay_category_green);
                else if (timeDiff < 24 * 3600 * 1000) // 24 hours
                    cat.setLayoutResource(R.layout.lay_category_yellow);
                else
                    cat.setLayoutResource(R.layout.lay_category_red);

                // The title becomes the localized updated label, a colon and the relative time of
                // the last import from UIHelper.
                String lastUpdateText = UIHelper.getRelativeTimeString(hazardsDate);
                cat.setTitle(getContext().getString(R.string.op_updated) + ": " + lastUpdateText);
            }
        } else {
            // hazards is not available
            try {
                cat = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_four));
            } catch (Exception e) {
                cat = null;
            }

            if (cat != null) {
                // With no data, the red layout is used whatever the last state was.
                cat.setLayoutResource(R.layout.lay_category_red);
                cat.setTitle(R.string.no_hazards);
            }
        }

    }
    
    /**
     * Initialises the vibration switch from the given profile. On change it compares with the
     * engine's profile for the current mode and saves only when the value differs, which avoids a
     * redundant save and profile update.
     */
    private void setupVibroPreference(final DrivenProfile currentProfile) {
        final Preference vibroPref = findPreference(getString(R.string.settings_hazard_vibro_city));
        if (vibroPref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            ((TwoStatePreference) vibroPref).setChecked(currentProfile.isVibro());
            vibroPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

                    boolean currentVibro = drivenProfile.isVibro();
                    boolean newVibro = (Boolean) newValue;
                    if (currentVibro != newVibro) {
                        drivenProfile.setVibro(newVibro);
                        saveHazardProfile(profileMode, drivenProfile, true);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Voice switch; besides saving the flag, a change also adds or removes the dependent
     * short-voice and radar-distance switches without a full refresh.
     */
    private void setupVoicePreference(final DrivenProfile currentProfile) {
        final Preference soundPref = findPreference(getString(R.string.settings_hazard_voice_city));
        if (soundPref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            ((TwoStatePreference) soundPref).setChecked(currentProfile.isVoice());
            soundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

                    boolean currentVoice = drivenProfile.isVoice();
                    boolean newVoice = (Boolean) newValue;

                    // When the engine already holds the new value, nothing is saved and the
                    // dependent switches stay as they are.
                    if (currentVoice != newVoice) {
                        drivenProfile.setVoice(newVoice);
                        saveHazardProfile(profileMode, drivenProfile, true);
                        // Turning voice on builds the two dependent switches from the updated
                        // profile; turning it off detaches them from the main options category.
                        if (drivenProfile.isVoice())
                            enableVoiceOptions(drivenProfile);
                        else
                            removeVoicePreferences();
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Shows the engine's vote type by using it as an index into R.array.vote_types, so that array
     * must have an entry for every value the engine can return.
     */
    private void updateVoteSummary() {
        VotePreference pref = (VotePreference) findPreference(getString(R.string.settings_vote));
        if (pref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            int value = RadarDetectorEngine.nativeGetRadarDetectorVoteType();
            String[] names = getResources().getStringArray(R.array.vote_types);
            pref.setSummary(names[value]);
        }
    }

    /**
     * Finds or creates the quiet-city auto-profile switch inside the given category. Its state is
     * kept in the engine through calls whose first argument is 1, not in the driven profile, and a
     * change also enables or disables the dependent sound-only switch.
     */
    private void setupAllowQuietCityPreference(PreferenceCategory cat) {

        if (!NavApplication.get().isCoreInitialized())
            return;

        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_allow_quiet_city));
        if (pref == null)
            pref = new SwitchPreferenceCompat(cat.getContext());

        attachPreference(cat, pref, true);

        pref.setKey(getString(R.string.settings_allow_quiet_city));
        pref.setTitle(getString(R.string.op_quiet_city));
        // Order 1 puts it before the sound-only switch at order 2.
        pref.setOrder(1);
        pref.setIconSpaceReserved(false);
        pref.setChecked(RadarDetectorEngine.nativeIsAllowAutoProfile(1));
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean newValueBool = (Boolean) newValue;
                RadarDetectorEngine.nativeSetAllowAutoProfile(1, newValueBool);

                // The dependent switch may not exist yet when the listener first fires; in that
                // case refreshPreferences sets its enabled state after building it.
                SwitchPreferenceCompat pref2 = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_allow_quiet_city_sound_only));
                if (pref2 != null)
                    pref2.setEnabled(newValueBool);
                // Engine-level settings are followed by applyProfileChanges rather than a profile
                // save.
                applyProfileChanges();
                return true;
            }
        });
    }

    /**
     * Same find-or-create pattern as the quiet-city switch, for the sound-only variant; its state
     * lives in the engine and a change goes out through applyProfileChanges.
     */
    private void setupAllowQuietCitySoundOnlyPreference(PreferenceCategory cat) {
        if (!NavApplication.get().isCoreInitialized())
            return;

        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_allow_quiet_city_sound_only));
        if (pref == null)
            pref = new SwitchPreferenceCompat(cat.getContext());

        attachPreference(cat, pref, true);

        pref.setKey(getString(R.string.settings_allow_quiet_city_sound_only));
        pref.setTitle(getString(R.string.op_quiet_city_sound_only));
        pref.setOrder(2);
        pref.setIconSpaceReserved(false);
        pref.setChecked(RadarDetectorEngine.nativeIsAllowAutoProfileSoundOnly(1));
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {                
                Boolean newValueBool = (Boolean) newValue;
                RadarDetectorEngine.nativeSetAllowAutoProfileSoundOnly(1, newValueBool);
                applyProfileChanges();
                return true;
            }
        });
    }

    /**
     * Adds pref to cat when isAttached is true, otherwise removes it. A null category is ignored
     * and any exception from the group is caught and dropped, so callers get no result either way.
     */
    private void attachPreference(PreferenceCategory cat, Preference pref, boolean isAttached) {
        if (cat == null)
            return;

        try {
            if (isAttached)
                cat.addPreference(pref);
            else
                cat.removePreference(pref);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the profile for the given mode into the engine first. When needDoApply is true it
     * then hands the same profile to AppProfile.updateDrivenProfile with the other arguments null.
     * The backshot listener passes false for the second of its two saves, so that change produces
     * only one profile update.
     */
    private void saveHazardProfile(int mode, DrivenProfile profile, boolean needDoApply) {
        RadarDetectorEngine.nativeSetMainHazardProfile(mode, DrivenProfile.getInnerDrivenProfile(profile));

        if (needDoApply) {
            AppProfile.INSTANCE.updateDrivenProfile(null, null, null, mode, profile);
        }
    }

    /**
     * Used after engine-level switches change; it only asks AppProfile to download the general
     * settings.
     */
    private void applyProfileChanges() {
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

    /**
     * Detaches the radar-zone switch from the main options category when present. Once removed,
     * findPreference no longer returns it, so the next setupRadarDistanceVoicePreference call
     * builds a new instance.
     */
    private void removeRadarZonePreference() {
        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));
        TwoStatePreference radarZonePref = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_radar_zone_city));
        if (radarZonePref != null)
            attachPreference(mainOptionsCategory, radarZonePref, false);
    }

    /**
     * Same as the radar-zone removal, for the short-voice switch.
     */
    private void removeShortVoicePreference() {
        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));
        TwoStatePreference shortVoicePref = (TwoStatePreference) findPreference(getString(R.string.settings_hazard_short_voice_city));
        if (shortVoicePref != null)
            attachPreference(mainOptionsCategory, shortVoicePref, false);
    }

    /**
     * Rebuilds the whole screen for the current profileMode. It is called from onCreate, onResume,
     * the profile toggle and the quick-settings listener, and does nothing until the native core
     * is initialized.
     */
    private void refreshPreferences() {
        if (!NavApplication.get().isCoreInitialized())
            return;

        // Runs first on each refresh, before any engine titles are read below.
        NavApplication.get().initNativeStringsExtra();

        setupUpdateHazardsPeriodPreference();

        // Quick settings and the profile toggle do not depend on the profile snapshot, so they are
        // set up before it is fetched.
        setupQuickSettingsPreference();
        setupProfileTypePreference();

        updateHazardListSummaries();

        // One profile snapshot feeds every setup call below; each listener fetches its own copy
        // when a change happens.
        DrivenProfile currentProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

        setupCaptureDistancePreference(currentProfile);

        setupVibroPreference(currentProfile);
        setupSoundPreference(currentProfile);
        setupBeepPreference(currentProfile);
        setupVoicePreference(currentProfile);

        setupWarnSpeedLimitPreference(currentProfile);
        setupWarnSpeedExcessPreference(currentProfile);
        setupSoundOffPreference(currentProfile);

        // The voice flag decides whether the two voice-dependent switches are attached or removed
        // on this refresh.
        if (currentProfile.isVoice())
            enableVoiceOptions(currentProfile);
        else
            removeVoicePreferences();

        setupBackshotOnlyPreference(currentProfile);
        setupHighwayProfileBasedOnRoadPreference();
        setupSettlementNamePreference();
        updateHazardsStatusCategory();

        updateVoteSummary();

        // The auto-profile category exists only in city mode. It is built and added when missing,
        // and in highway mode its two switches and then the category itself are removed.
        if (profileMode == 0) {
            PreferenceScreen scr = (PreferenceScreen) findPreference("RadarDetectorPreferenceScreen");

            PreferenceCategory autoProfileCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_auto_profiles));
            // Checking for an existing category keeps repeated city-mode refreshes from adding a
            // second one and resetting its switches.
            if (scr != null && autoProfileCategory == null) {
                autoProfileCategory = createAutoProfilesCategory(scr);
                scr.addPreference(autoProfileCategory);

                setupAllowQuietCityPreference(autoProfileCategory);
                setupAllowQuietCitySoundOnlyPreference(autoProfileCategory);
                // The sound-only switch starts disabled when quiet city is off, matching what the
                // quiet-city listener does on a change.
                if (!RadarDetectorEngine.nativeIsAllowAutoProfile(1)) {
                    SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_allow_quiet_city_sound_only));
                    if (pref != null)
                        pref.setEnabled(false);
                }
            }
        } else if (profileMode == 1) {
            PreferenceGroup scr = (PreferenceScreen) findPreference("RadarDetectorPreferenceScreen");
            PreferenceCategory autoProfileCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_auto_profiles));
            if (scr != null && autoProfileCategory != null) {

                // The two switches are detached from the category before the category leaves the
                // screen, so on return to city mode they are looked up afresh and rebuilt.
                SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_allow_quiet_city));
                if (pref != null)
                    attachPreference(autoProfileCategory, pref, false);

                pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_allow_quiet_city_sound_only));
                if (pref != null)
                    attachPreference(autoProfileCategory, pref, false);

                scr.removePreference(autoProfileCategory);
            }
        }
    }

    /**
     * Backshot-only switch, shared across modes. It shows the given profile's flag, but a change
     * is compared against the city profile and written to both the city and highway profiles, as
     * well as to the navigation engine's display flag.
     */
    private void setupBackshotOnlyPreference(DrivenProfile currentProfile) {
        final Preference backshotOnly = findPreference(getString(R.string.settings_hazard_backshot_only_main));
        if (backshotOnly == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            ((TwoStatePreference) backshotOnly).setChecked(currentProfile.isBackshotOnly());
            backshotOnly.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    DrivenProfile drivenProfileCity = RadarDetectorEngine.nativeGetHazardProfile(0);
                    DrivenProfile drivenProfileHighway = RadarDetectorEngine.nativeGetHazardProfile(1);

                    boolean currentBackshot = drivenProfileCity.isBackshotOnly();
                    boolean newBackshot = (Boolean) newValue;

                    // Only the city profile is compared, so when city already matches, the highway
                    // profile is not touched either.
                    if (currentBackshot != newBackshot) {
                        
                        NavigationEngine.nativeSetShowBackshotOnly(newBackshot);

                        drivenProfileCity.setBackshotOnly(newBackshot);
                        // City is saved with apply and highway without, so these two saves lead to
                        // a single AppProfile update that carries the city profile.
                        saveHazardProfile(0, drivenProfileCity, true);

                        drivenProfileHighway.setBackshotOnly(newBackshot);
                        saveHazardProfile(1, drivenProfileHighway, false);

                        // A notice dialog appears only when switching on.
                        if (newBackshot)
                            UIHelper.showMessageDialog(getActivity(), R.string.alert_backshot_only, "");
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Maps the profile's beeper flag and beep id onto a single list. The value -128 stands for
     * off, as marked in the listener; otherwise the beep id is the selected list value.
     */
    private void setupBeepPreference(final DrivenProfile currentProfile) {
        final ListPreference beeperPref = (ListPreference) findPreference(getString(R.string.settings_hazard_beep_city));
        if (beeperPref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            if (currentProfile.isBeeper()) {

                int value = currentProfile.getBeepId();

                beeperPref.setValue(String.valueOf(value));

                // Ids 0 and -127 show the entry text unchanged; any other id has its entry passed
                // through formatSpeedWithUnit.
                if (value == 0 || value == -127)
                    beeperPref.setSummary(beeperPref.getEntry());
                else
                    beeperPref.setSummary(UIHelper.formatSpeedWithUnit(getContext(), beeperPref.getEntry()));

            } else {
                // Beeper off is shown by selecting the -128 entry whatever beep id is stored, and
                // that id stays in the profile.
                beeperPref.setValue(String.valueOf(-128));
                beeperPref.setSummary(beeperPref.getEntry());
            }

            beeperPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    final String val = (String) newValue;
                    int beepId = Integer.parseInt(val);

                    // Off only clears the beeper flag and leaves the previous beep id in place;
                    // any other value turns the beeper on and stores the id.
                    if (beepId == -128) { /* Off */
                        DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);
                        drivenProfile.setBeeper(false);
                        saveHazardProfile(profileMode, drivenProfile, true);
                    } else {
                        DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);
                        drivenProfile.setBeeper(true);
                        drivenProfile.setBeepId(beepId);
                        saveHazardProfile(profileMode, drivenProfile, true);
                    }

                    // Same summary rule as at setup, with -128 added to the plain-text cases; it
                    // is deferred until the list holds the new value.
                    BackgroundExecutor.post(new Runnable() {
                        public void run() {
                            if (val.equals("-128") || val.equals("0")
                                    || val.equals("-127"))
                                beeperPref.setSummary(beeperPref.getEntry());
                            else
                                beeperPref.setSummary(UIHelper.formatSpeedWithUnit(getContext(), beeperPref.getEntry()));
                        }
                    });

                    return true;
                }
            });
        }
    }

    /**
     * Capture distance list, filled from the profile's distance. The value is converted through a
     * float string, so list entry values must be written the same way: a distance of 300 becomes
     * "300.0" and only matches an entry value of 300.0.
     */
    private void setupCaptureDistancePreference(DrivenProfile currentProfile) {        
        final ListPreference distPref = (ListPreference) findPreference(getString(R.string.settings_hazard_distance_city));
        if (distPref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            float currentDist = (float) currentProfile.getCaptureDistance();
            distPref.setValue(String.valueOf(currentDist));

            // Zero means automatic and shows the auto label instead of the list entry.
            if (currentDist == 0.0) { // auto
                distPref.setSummary(getString(R.string.global_auto));
            } else
                distPref.setSummary(distPref.getEntry());

            distPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Parsed as a double from the entry value, and the deferred summary check uses
                    // this parsed value rather than the stored string.
                    double dval = Double.parseDouble((String) newValue);

                    DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

                    drivenProfile.setCaptureDistance(dval);
                    saveHazardProfile(profileMode, drivenProfile, true);

                    BackgroundExecutor.post(new Runnable() {
                        public void run() {
                            if (dval == 0) // auto
                                distPref.setSummary(getString(R.string.global_auto));
                            else
                                distPref.setSummary(distPref.getEntry());
                        }
                    });

                    return true;
                }
            });
        }
    }

    /**
     * Shows the engine's blocked-hazard count beside the black list entry; a count of zero or less
     * leaves the text empty.
     */
    private void updateBlackListCount() {
        BlackListPreference blPref = (BlackListPreference) findPreference(getString(R.string.settings_hazard_black_list));
        if (blPref == null)
            return;

        if (!NavApplication.get().isCoreInitialized())
            return;

        int count = RadarDetectorEngine.nativeGetBlockedHazardsCount();
        if (count > 0)
            blPref.setText2(String.valueOf(count));
        else
            blPref.setText2("");
    }

    /**
     * Pushes the eight enabled-category counts for the current mode into the hazard list
     * preference, then labels it by mode. For a mode other than 0 or 1 the summary is left as it
     * was.
     */
    private void updateHazardListSummaries() {
        HazardListPreference blPref = (HazardListPreference) findPreference(getString(R.string.settings_hazard_list));
        if (blPref == null)
            return;

        if (!NavApplication.get().isCoreInitialized())
            return;

        int counMain = RadarDetectorEngine.nativeGetEnabledMainCategoriesCount(profileMode);
        int counSafe = RadarDetectorEngine.nativeGetEnabledSafeCategoriesCount(profileMode);
        int counPlace = RadarDetectorEngine.nativeGetEnabledPopularPlaceCategoriesCount(profileMode);
        int counLife = RadarDetectorEngine.nativeGetEnabledLiveCategoriesCount(profileMode);
        int counTruck = RadarDetectorEngine.nativeGetEnabledTruckCategoriesCount(profileMode);
        int counSequense = RadarDetectorEngine.nativeGetEnabledFeatureSeqsCount(profileMode);
        int counFeature = RadarDetectorEngine.nativeGetEnabledFeaturesCount(profileMode);
        int counLow = RadarDetectorEngine.nativeGetEnabledLowHazardsCategoriesCount(profileMode);

        blPref.setMain(String.valueOf(counMain));
        blPref.setSafe(String.valueOf(counSafe));
        blPref.setPlace(String.valueOf(counPlace));
        blPref.setLive(String.valueOf(counLife));
        blPref.setTruck(String.valueOf(counTruck));
        blPref.setFeatureSeqs(String.valueOf(counSequense));
        blPref.setFeatures(String.valueOf(counFeature));
        blPref.setLow(String.valueOf(counLow));

        // The title string is the same for both modes; only the summary tells city from highway.
        blPref.setTitle(getString(R.string.op_hazard_list_city));

        if (profileMode == 0)
            blPref.setSummary(getString(R.string.global_city));
        else if (profileMode == 1)
            blPref.setSummary(getString(R.string.global_highway));
    }

    /**
     * Engine-level flag, not stored in the driven profile, so the switch shows the same state in
     * both modes.
     */
    private void setupHighwayProfileBasedOnRoadPreference() {
        TwoStatePreference highwayProfileBasedOnRoad = (TwoStatePreference) findPreference(getString(R.string.settings_highway_profile_based_on_road));
        if (highwayProfileBasedOnRoad == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            highwayProfileBasedOnRoad.setChecked(RadarDetectorEngine.nativeIsHighwayProfileBasedOnRoad());
            highwayProfileBasedOnRoad.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean val = (Boolean) newValue;
                    RadarDetectorEngine.nativeSetHighwayProfileBasedOnRoad(val);
                    applyProfileChanges();
                    return true;
                }
            });
        }
    }

    /**
     * Connects the toggle to profileTypeCheckedListener and shows the current mode on every
     * refresh.
     */
    private void setupProfileTypePreference() {
        ProfileTypePreference pref = (ProfileTypePreference) findPreference(getString(R.string.settings_profile_type));
        if (pref == null)
            return;
        pref.setListener(profileTypeCheckedListener);
        pref.setMode(profileMode);
    }

    /**
     * Fills the list from the engine, using each index as its value, and marks the current quick
     * setting. A negative current index means none is active, and the generic title and subtitle
     * are shown instead.
     */
    private void setupQuickSettingsPreference() {
        ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_quick_settings));
        
        if (pref == null)
            return;
        if (!NavApplication.get().isCoreInitialized())
            return;

        int count = RadarDetectorEngine.nativeGetRadarDetectorQuickSettingsCount();
        CharSequence[] titles = new CharSequence[count];
        CharSequence[] values = new CharSequence[count];

        // The count is queried again on every pass, while the arrays were sized by the first
        // query, so both queries must return the same number.
        for (int i = 0; i < RadarDetectorEngine.nativeGetRadarDetectorQuickSettingsCount(); i++) {
            values[i] = String.valueOf(i);
            titles[i] = RadarDetectorEngine.nativeGetRadarDetectorQuickSettingTitle(i);
        }

        pref.setEntries(titles);
        pref.setEntryValues(values);

        int quickSettingsIndex = RadarDetectorEngine.nativeGetRadarDetectorCurrentQuickSetting();

        // For example, an index of 2 gives the quick-settings label, a dash and the engine's short
        // title for 2, and selects the value "2".
        if (quickSettingsIndex >= 0) {
            pref.setTitle(getString(R.string.op_quick_settings) + " - " + RadarDetectorEngine.nativeGetRadarDetectorQuickSettingShortTitle(quickSettingsIndex));
            pref.setValue(String.valueOf(quickSettingsIndex));
            pref.setSummary(RadarDetectorEngine.nativeGetRadarDetectorQuickSettingSubtitle(quickSettingsIndex));
        } else {
            pref.setTitle(getString(R.string.op_quick_settings));
            pref.setSummary(getString(R.string.op_quick_settings_subtitle));
        }

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Applying is gated on the Russian speedcam feature; without it the purchase
                // dialog appears and false keeps the old selection.
                if (AppPreferences.isRussianSpeedcamsEnabled()) {
                    final int value = Integer.parseInt((String) newValue);

                    // The quick setting is applied in the engine first, then the radar detector
                    // settings and the general settings are pushed through AppProfile.
                    RadarDetectorEngine.nativeApplyRadarDetectorQuickSetting(value, false);
                    AppProfile.INSTANCE.downloadRadarDetectorNow();

                    applyProfileChanges();

                    BackgroundExecutor.post(new Runnable() {
                        public void run() {
                            // Choosing value 6 also sets the overlap-windows permission prompt
                            // flag in Setting.
                            if (value == 6) {
                                Setting.setOverlapWindowsPermissionAsk(true);
                            }
                            pref.setTitle(getString(R.string.op_quick_settings_title) + " - " + RadarDetectorEngine.nativeGetRadarDetectorQuickSettingShortTitle(value));
                            pref.setSummary(RadarDetectorEngine.nativeGetRadarDetectorQuickSettingSubtitle(value));

                            // A full refresh reloads every preference from the engine after the
                            // quick setting is applied, including this list, and a dialog follows.
                            refreshPreferences();
                            UIHelper.showLiveObjectsDialog(getActivity());
                        }
                    });

                    return true;
                } else {
                    UIHelper.showBuyProDialog(getActivity(), paidFeaturesDialogListener);
                    return false;
                }
            }
        });
    }

    /**
     * Find-or-create switch for the radar-distance voice flag at order 7. It is attached only
     * while voice is on, and it uses the same key that removeRadarZonePreference removes.
     */
    private void setupRadarDistanceVoicePreference(DrivenProfile currentProfile) {
        if (!NavApplication.get().isCoreInitialized())
            return;

        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));

        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_hazard_radar_zone_city));
        if (pref == null)
            pref = new SwitchPreferenceCompat(mainOptionsCategory.getContext());

        attachPreference(mainOptionsCategory, pref, true);

        pref.setKey(getString(R.string.settings_hazard_radar_zone_city));
        pref.setTitle(R.string.op_radar_distance_voice);
        pref.setOrder(7);
        pref.setIconSpaceReserved(false);
        pref.setChecked(currentProfile.isRadarDistanceVoice());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Re-fetched for the current mode so the flag is saved into the right profile.
                DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

                drivenProfile.setRadarDistanceVoice((Boolean) newValue);
                saveHazardProfile(profileMode, drivenProfile, true);

                return true;
            }
        });
    }

    /**
     * Shows the engine's registered-fines count; zero or less leaves the count empty.
     */
    private void updateRegisteredFinesCount() {
        RegisteredFinesPreference regFinesPref = (RegisteredFinesPreference) findPreference(getString(R.string.settings_registered_fines_list));
        if (regFinesPref == null)
            return;

        if (!NavApplication.get().isCoreInitialized())
            return;

        int count = RadarDetectorEngine.nativeGetRegisteredFinesCount();
        if (count > 0)
            regFinesPref.setCount(String.valueOf(count));
        else
            regFinesPref.setCount("");
    }

    /**
     * Engine-level settlement-name flag, the same in both modes, sent on through
     * applyProfileChanges.
     */
    private void setupSettlementNamePreference() {
        TwoStatePreference pref = (TwoStatePreference) findPreference(getString(R.string.settings_settlement_name_enabled));
        if (pref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            pref.setChecked(RadarDetectorEngine.nativeIsSettlementName());
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean newValueBool = (Boolean) newValue;
                    RadarDetectorEngine.nativeSetSettlementName(newValueBool);
                    applyProfileChanges();
                    return true;
                }
            });
        }
    }

    /**
     * Find-or-create switch for the short-voice flag at order 6, attached only while voice is on
     * and removed by removeShortVoicePreference.
     */
    private void setupShortVoicePreference(DrivenProfile currentProfile) {
        if (!NavApplication.get().isCoreInitialized())
            return;

        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));

        SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_hazard_short_voice_city));
        if (pref == null)
            pref = new SwitchPreferenceCompat(mainOptionsCategory.getContext());

        attachPreference(mainOptionsCategory, pref, true);

        pref.setKey(getString(R.string.settings_hazard_short_voice_city));
        pref.setTitle(R.string.op_short_voice);
        pref.setOrder(6);
        pref.setIconSpaceReserved(false);
        pref.setChecked(currentProfile.isShortVoice());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);

                drivenProfile.setShortVoice((Boolean) newValue);
                saveHazardProfile(profileMode, drivenProfile, true);

                return true;
            }
        });
    }
    
    /**
     * Sound list where -1 marks sound off. A stored sound id outside 0..38 is shown as 0; for
     * example, a stored 45 displays entry 0, but the profile keeps 45 until the user picks again.
     */
    private void setupSoundPreference(final DrivenProfile currentProfile) {
        final ListPreference soundPref = (ListPreference) findPreference(getString(R.string.settings_hazard_sound_city));
        if (soundPref == null)
            return;

        if (NavApplication.get().isCoreInitialized()) {
            if (currentProfile.isSound()) {
                
                int value = currentProfile.getSoundId();
                if (value < 0 || value > 38) value = 0;
                soundPref.setValue(String.valueOf(value));
                soundPref.setSummary(soundPref.getEntry());
            } else {
                soundPref.setValue(String.valueOf(-1));
                soundPref.setSummary(soundPref.getEntry());
            }

            soundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Integer.valueOf unboxes into an int; a non-numeric entry value would throw
                    // NumberFormatException.
                    final int  val = Integer.valueOf((String) newValue);

                    // Off only clears the sound flag and keeps the previous sound id in the
                    // profile.
                    if (val == -1) {
                        DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);
                        drivenProfile.setSound(false);
                        saveHazardProfile(profileMode, drivenProfile, true);
                    } else {
                        DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);
                        drivenProfile.setSound(true);
                        drivenProfile.setSoundId(val);
                        // The chosen sound plays as a preview before the profile is saved.
                        AudioEngine.INSTANCE.playSound(val);
                        saveHazardProfile(profileMode, drivenProfile, true);
                    }                    

                    // Deferred so the summary shows the entry the list stores after this listener
                    // returns true.
                    BackgroundExecutor.post(new Runnable() {
                        public void run() {                            
                            soundPref.setSummary(soundPref.getEntry());                               
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Find-or-create list for the sound-off choice, filled from the profile's sound-off id and
     * placed at order 9 in the main options category.
     */
    private void setupSoundOffPreference(DrivenProfile currentProfile) {
        if (!NavApplication.get().isCoreInitialized())
            return;

        PreferenceCategory mainOptionsCategory = (PreferenceCategory) findPreference(getString(R.string.settings_hazard_one));
        ListPreference pref = null;

        pref = (ListPreference) findPreference(getString(R.string.settings_hazard_sound_off));
        if (pref == null)
            pref = new ListPreference(mainOptionsCategory.getContext());

        attachPreference(mainOptionsCategory, pref, true);

        pref.setKey(getString(R.string.settings_hazard_sound_off));
        pref.setTitle(R.string.op_no_camera_voice);
        pref.setEntries(R.array.sound_off_type);
        pref.setEntryValues(R.array.sound_off_type_value);
        pref.setOrder(9);
        pref.setIconSpaceReserved(false);

        int value = currentProfile.getSoundOffId();
        pref.setValue(String.valueOf(value));

        pref.setSummary(pref.getEntry());

        final ListPreference soundOffPref = pref;
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // For example, choosing 5 stores 5 and previews sound 2, while values 0 to 2 are
                // stored without any preview.
                int val = Integer.valueOf((String) newValue);

                DrivenProfile drivenProfile = RadarDetectorEngine.nativeGetHazardProfile(profileMode);
                drivenProfile.setSoundOffId(val);

                // Where 3 pre-defined sound id's for sound off.
                if (val >= 3)
                    AudioEngine.INSTANCE.playSound(val - 3);

                saveHazardProfile(profileMode, drivenProfile, true);

                BackgroundExecutor.post(new Runnable() {
                    public void run() {
                        soundOffPref.setSummary(soundOffPref.getEntry());
                    }
                });

                return true;
            }
        });
    }

    /**
     * Attaches the two voice-dependent switches; removeVoicePreferences undoes it.
     */
    void enableVoiceOptions(DrivenProfile currentProfile) {
        setupShortVoicePreference(currentProfile);
        setupRadarDistanceVoicePreference(currentProfile);
    }

    @Override
    protected int getPreferenceXmlRes() {
        return R.xml.preference_radar_detector;
    }

    /**
     * Builds the auto-profiles category with order 7 but does not add it; the caller adds it to
     * the screen and then fills it with the two quiet-city switches.
     */
    PreferenceCategory createAutoProfilesCategory(PreferenceScreen scr) {
        PreferenceCategory autoProfileCategory;

        autoProfileCategory = new PreferenceCategory(scr.getContext());
        autoProfileCategory.setKey(getString(R.string.settings_hazard_auto_profiles));
        autoProfileCategory.setOrder(7);
        autoProfileCategory.setTitle(getString(R.string.op_auto_profiles));
        autoProfileCategory.setIconSpaceReserved(false);        

        return autoProfileCategory;
    }

    /**
     * Detaches the two voice-dependent switches from the main options category.
     */
    void removeVoicePreferences() {
        removeShortVoicePreference();
        removeRadarZonePreference();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Activity)) {
        }
    }

    /**
     * The screen is filled once on creation and again on every resume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshPreferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Pairs with the registration in onResume, so no asset status change reaches this fragment
     * while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        WebAssetManager.INSTANCE.removeStatusCallback(webAssetCallback);
    }

    /**
     * Opens a sub-screen for the hazard list, black list, registered fines and vote keys. The
     * hazard and black lists receive their list mode in the bundle under hazardListMode, and the
     * base handler runs for every click afterwards.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_hazard_list))) {
            Bundle bundle = new Bundle();
            int titleId;

            // City and highway each pass their own list mode and screen title.
            if (profileMode == 0) {
                bundle.putInt("hazardListMode", PrefHazardVisualListAdapter.HazardListMode.HAZARD_MODE_CITY.getValue());
                titleId = R.string.roadProfileCity;
            } else if (profileMode == 1) {
                bundle.putInt("hazardListMode", PrefHazardVisualListAdapter.HazardListMode.HAZAR_MODE_HIGHWAY.getValue());
                titleId = R.string.roadProfileHighway;
            } else {
                titleId = 0;
            }

            getSettingsActivity().openFragment(PrefHazardVisualListFragment.class, getString(titleId), bundle);
        }

        // The black list always opens in the black-list mode, whatever profileMode is.
        if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_hazard_black_list))) {
            Bundle bundle = new Bundle();
            bundle.putInt("hazardListMode", PrefHazardVisualListAdapter.HazardListMode.HAZAR_MODE_BLACK_LIST.getValue());
            getSettingsActivity().openFragment(PrefHazardBlackListFragment.class, getString(R.string.op_black_list), bundle);
        }

        if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_registered_fines_list))) {
            Bundle bundle = new Bundle();
            getSettingsActivity().openFragment(PrefRegisteredFinesListFragment.class, getString(R.string.op_registered_fines), bundle);
        }

        if (preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_vote))) {
            Bundle bundle = new Bundle();
            getSettingsActivity().openFragment(PrefVoteFragment.class, getString(R.string.vote_settings), bundle);
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Refreshes every preference, the counts and the vote summary, then registers for asset status
     * so the freshness header follows downloads while the screen is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        refreshPreferences();
        updateHazardListSummaries();
        updateBlackListCount();

        WebAssetManager.INSTANCE.setStatusCallback(webAssetCallback);
        updateVoteSummary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Counts are filled once the view exists, and the black-list count is filled again on each
        // resume.
        super.onViewCreated(view, savedInstanceState);
        updateBlackListCount();
        updateRegisteredFinesCount();
    }

    /**
     * Returns this fragment as its own callback target.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false reports that the back press was not handled here.
        return false;
    }
}
