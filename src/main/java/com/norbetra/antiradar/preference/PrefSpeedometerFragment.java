/*
 * Binds a speedometer settings screen, inflated from R.xml.preference_speedometer, to values held
 * by NavigationEngine's native getters and setters and by Setting. onCreate calls one setup method
 * per top-level item. Each setup method reads the current native or Setting value into the widget
 * and installs a change listener. The listener writes a changed value back, calls
 * applyProfileChanges, and for lists refreshes the summary. Several items also add or remove a
 * dependent alert-type list in a PreferenceCategory, depending on whether their value is "0" or
 * their switch is off; attachPreference does that adding and removing. Those alert-type lists
 * share one value scheme: 0 sets the voice flag, 1 sets the Vibro flag, and larger values pick a
 * sound.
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

import app.threads.BackgroundExecutor;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The class holds no fields, so all state lives in the preference tree and in NavigationEngine and
 * Setting. It is read into the widgets again each time onCreate runs with the core initialized.
 * Dependent lists are found again by key whenever they are needed, rather than kept in fields.
 */
public class PrefSpeedometerFragment extends BasePreferenceFragment implements BackPressHandler {

    /**
     * The androidx preference framework asks this method which fragment to check for its callbacks
     * before it falls back to the activity. Returning this fragment keeps that lookup here, even
     * when the screen is nested inside another fragment.
     */
    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press, so the host's default back handling runs.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the core isn't initialized, no setup method runs. The inflated items then keep
        // their inflated state, get no change listeners, and no dependent list is added, so
        // nothing on the screen reaches NavigationEngine. Each setup looks its item up by key and
        // skips quietly if findPreference returns null.
        if (NavApplication.get().isCoreInitialized()) {
            setupSpeedometerEnabledPref();
            setupShowSpeedRestrictionPref();
            // Besides binding its own list, this call may add the main alert-type list and the
            // only-unusual switch when the stored restriction value isn't 0.
            setupSpeedRestrictionPref();
            setupSwitchCityPref();
            setupSwitchHighwayPref();
            // The road-sign switches add or remove their alert-type lists from their current
            // state, so they run after the tree is inflated and before the user can interact.
            setupRoadSignCityPref();
            setupRoadSignHighwayPref();
            // The user and cruise setups add their alert-type lists only for non-zero stored
            // values, and their listeners handle later additions and removals.
            setupUserCityPref();
            setupUserHighwayPref();
            setupCruiseMinPref();
            setupCruiseMaxPref();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        boolean isActivity = context instanceof Activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    protected int getPreferenceXmlRes() {
        // Every key looked up by findPreference in this class must come from this XML or from the
        // lists added at runtime. A key missing from the XML makes the matching setup do nothing.
        return R.xml.preference_speedometer;
    }

    /**
     * The cast assumes the item under this key is a TwoStatePreference; an item of another type
     * would throw ClassCastException while onCreate runs.
     */
    private void setupSpeedometerEnabledPref() {
        Preference findPreference = findPreference(getString(R.string.settings_speedometer_enabled));
        if (findPreference != null) {
            ((TwoStatePreference) findPreference).setChecked(Setting.isSpeedometerOn());
            findPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    // TwoStatePreference stores its new state only after this listener returns
                    // true, so the widget still shows the old state here. Comparing against
                    // Setting instead means that a value already held by Setting causes no write
                    // and no sync.
                    boolean isSpeedometerOn = Setting.isSpeedometerOn();
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    if (isSpeedometerOn != booleanValue) {
                        Setting.setSpeedometerOn(booleanValue);
                        PrefSpeedometerFragment.this.applyProfileChanges();
                    }
                    // Returning true unconditionally lets the switch flip even when nothing was
                    // written, so the widget and Setting end up agreeing.
                    return true;
                }
            });
        }
    }

    private void setupShowSpeedRestrictionPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_show_speed_restriction));
        if (listPreference != null) {
            // The native int becomes the selected value through its decimal string. If that string
            // isn't among the XML entry values, getEntry returns null and the summary below is
            // left empty.
            listPreference.setValue(String.valueOf(NavigationEngine.nativeGetShowSpeedRestriction()));
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    // Integer.parseInt throws NumberFormatException if an entry value isn't a
                    // plain decimal integer, and the exception would leave this listener before
                    // applyProfileChanges runs.
                    NavigationEngine.nativeSetShowSpeedRestriction(Integer.parseInt((String) obj));
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    // Inside the listener, getEntry still returns the old label, because
                    // ListPreference stores the new value only after the listener returns true.
                    // The summary refresh is therefore handed to BackgroundExecutor.post instead
                    // of being run inline.
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * This binds the main restriction list and decides whether the main category shows its
     * alert-type list and the only-unusual switch. A value of "0" hides both, and any other value
     * shows them.
     */
    private void setupSpeedRestrictionPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_speed_restriction));
        if (listPreference != null) {
            int nativeGetSpeedRestriction = NavigationEngine.nativeGetSpeedRestriction();
            listPreference.setValue(String.valueOf(nativeGetSpeedRestriction));
            // The switch and list added to the main category use orders 3 and 4. If this item sits
            // in that category, order 2 keeps it ahead of them.
            listPreference.setOrder(2);
            // Values 0 and 1 show the entry label as is. Any other value passes the label through
            // UIHelper.formatSpeedWithUnit with the fragment's context. With a stored 1 the
            // summary is the raw label for "1", while any larger value gets the formatted label.
            listPreference.setSummary((nativeGetSpeedRestriction == 0 || nativeGetSpeedRestriction == 1) ? listPreference.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), listPreference.getEntry()));
            // At startup, dependents are only added and never removed, because a freshly inflated
            // tree holds none of them. The listener handles removal.
            if (nativeGetSpeedRestriction != 0) {
                addMainTypePref();
                setupOnlyUnusualPref();
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    final String str = (String) obj;
                    // The native write and the profile sync happen right away. The tree changes
                    // and the summary are deferred to the posted runnable, which runs after the
                    // new value has been stored.
                    NavigationEngine.nativeSetSpeedRestriction(Integer.parseInt(str));
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // equalsIgnoreCase and equals give the same result for "0". Only the
                            // exact string "0" removes the dependents, so "1" and every larger
                            // value add them. addMainTypePref returns early if its list already
                            // exists, while setupOnlyUnusualPref reconfigures an existing switch.
                            if (str.equalsIgnoreCase("0")) {
                                PrefSpeedometerFragment.this.removeMainTypePref();
                                PrefSpeedometerFragment.this.removeOnlyUnusualPref();
                            } else {
                                PrefSpeedometerFragment.this.addMainTypePref();
                                PrefSpeedometerFragment.this.setupOnlyUnusualPref();
                            }
                            // This mirrors the startup rule: "0" and "1" keep the raw label, and
                            // other values are unit-formatted. Because it runs after the new value
                            // is stored, getEntry returns the label of the choice just made.
                            if (str.equals("0") || str.equals("1")) {
                                listPreference.setSummary(listPreference.getEntry());
                            } else {
                                listPreference.setSummary(UIHelper.formatSpeedWithUnit(PrefSpeedometerFragment.this.getContext(), listPreference.getEntry()));
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    private void setupSwitchCityPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_switch_restriction_city));
        if (listPreference != null) {
            // Index 0 is used throughout the city variants in this class, and index 1 throughout
            // the highway variants.
            listPreference.setValue(String.valueOf(NavigationEngine.nativeGetSwitchRoadRestrictionSoundId(0)));
            // The title is built from two strings with the format "%s(%s)", with no space before
            // the bracket. Strings "A" and "B" give "A(B)".
            listPreference.setTitle(String.format("%s(%s)", new Object[]{getString(R.string.op_switch_road_restriction_title), getString(R.string.global_city)}));
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    NavigationEngine.nativeSetSwitchRoadRestrictionSoundId(0, parseInt);
                    // Values above 2 play a preview through AudioEngine with an offset of 3: value
                    // 3 plays sound 0 and value 5 plays sound 2. Values 0 to 2 are stored without
                    // any preview. The preview starts before the profile sync.
                    if (parseInt > 2) {
                        AudioEngine.INSTANCE.playSound(parseInt - 3);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    // The summary is deferred for the same reason as in the other lists: getEntry
                    // still reports the old value while this listener runs.
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * This is the highway twin of setupSwitchCityPref. It uses index 1, the highway title suffix,
     * and the same rule that plays a preview at value minus 3.
     */
    private void setupSwitchHighwayPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_switch_restriction_highway));
        if (listPreference != null) {
            listPreference.setValue(String.valueOf(NavigationEngine.nativeGetSwitchRoadRestrictionSoundId(1)));
            listPreference.setTitle(String.format("%s(%s)", new Object[]{getString(R.string.op_switch_road_restriction_title), getString(R.string.global_highway)}));
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    NavigationEngine.nativeSetSwitchRoadRestrictionSoundId(1, parseInt);
                    if (parseInt > 2) {
                        AudioEngine.INSTANCE.playSound(parseInt - 3);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The switch state comes from the native flag for index 0. The initial state then decides
     * whether the city alert-type list is present. The else branch removes such a list only if one
     * is already in the tree.
     */
    private void setupRoadSignCityPref() {
        Preference findPreference = findPreference(getString(R.string.settings_road_signs_city));
        if (findPreference != null) {
            // The cast assumes the key names a TwoStatePreference; any other type throws
            // ClassCastException here.
            TwoStatePreference twoStatePreference = (TwoStatePreference) findPreference;
            twoStatePreference.setChecked(NavigationEngine.nativeIsRoadSignEnabled(0));
            if (twoStatePreference.isChecked()) {
                addRoadSignCityTypePref();
            } else {
                removeRoadSignCityTypePref();
            }
            findPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    // The switch still holds its old state here, so the comparison uses the native
                    // flag. The list is added or removed only when the flag actually changes,
                    // which keeps one list at most and avoids an extra sync.
                    boolean nativeIsRoadSignEnabled = NavigationEngine.nativeIsRoadSignEnabled(0);
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    if (nativeIsRoadSignEnabled != booleanValue) {
                        NavigationEngine.nativeSetRoadSignEnabled(0, booleanValue);
                        PrefSpeedometerFragment.this.applyProfileChanges();
                        if (booleanValue) {
                            PrefSpeedometerFragment.this.addRoadSignCityTypePref();
                        } else {
                            PrefSpeedometerFragment.this.removeRoadSignCityTypePref();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * This is the highway twin of setupRoadSignCityPref. It reads and writes the road-sign flag at
     * index 1 and toggles the highway alert-type list, which uses order 4 instead of 2.
     */
    private void setupRoadSignHighwayPref() {
        Preference findPreference = findPreference(getString(R.string.settings_road_signs_highway));
        if (findPreference != null) {
            TwoStatePreference twoStatePreference = (TwoStatePreference) findPreference;
            twoStatePreference.setChecked(NavigationEngine.nativeIsRoadSignEnabled(1));
            if (twoStatePreference.isChecked()) {
                addRoadSignHighwayTypePref();
            } else {
                removeRoadSignHighwayTypePref();
            }
            findPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    boolean nativeIsRoadSignEnabled = NavigationEngine.nativeIsRoadSignEnabled(1);
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    if (nativeIsRoadSignEnabled != booleanValue) {
                        NavigationEngine.nativeSetRoadSignEnabled(1, booleanValue);
                        PrefSpeedometerFragment.this.applyProfileChanges();
                        if (booleanValue) {
                            PrefSpeedometerFragment.this.addRoadSignHighwayTypePref();
                        } else {
                            PrefSpeedometerFragment.this.removeRoadSignHighwayTypePref();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Unlike the main restriction, only 0 keeps the raw label here. Every non-zero value is
     * unit-formatted and brings in the city alert-type list under the user category.
     */
    private void setupUserCityPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_city));
        if (listPreference != null) {
            int nativeGetUserSpeedRestriction = NavigationEngine.nativeGetUserSpeedRestriction(0);
            listPreference.setValue(String.valueOf(nativeGetUserSpeedRestriction));
            listPreference.setSummary(nativeGetUserSpeedRestriction == 0 ? listPreference.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), listPreference.getEntry()));
            if (nativeGetUserSpeedRestriction != 0) {
                addUserCityTypePref();
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    final String str = (String) obj;
                    // The city limit is written at index 0 before the sync. Adding or removing the
                    // alert-type list and refreshing the summary both wait for the posted
                    // runnable, which runs after the new value is stored.
                    NavigationEngine.nativeSetUserSpeedRestriction(0, Integer.parseInt(str));
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // A value of "0" removes the city alert-type list, and any other value
                            // adds it. addUserCityTypePref does nothing if the list already
                            // exists, so switching from one non-zero value to another keeps the
                            // same list and its current choice.
                            if (str.equalsIgnoreCase("0")) {
                                PrefSpeedometerFragment.this.removeUserCityTypePref();
                            } else {
                                PrefSpeedometerFragment.this.addUserCityTypePref();
                            }
                            if (str.equals("0")) {
                                listPreference.setSummary(listPreference.getEntry());
                            } else {
                                listPreference.setSummary(UIHelper.formatSpeedWithUnit(PrefSpeedometerFragment.this.getContext(), listPreference.getEntry()));
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * This is the highway twin of setupUserCityPref. It uses index 1 and the highway alert-type
     * list, with the same rules for zero and non-zero values.
     */
    private void setupUserHighwayPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_highway));
        if (listPreference != null) {
            int nativeGetUserSpeedRestriction = NavigationEngine.nativeGetUserSpeedRestriction(1);
            listPreference.setValue(String.valueOf(nativeGetUserSpeedRestriction));
            listPreference.setSummary(nativeGetUserSpeedRestriction == 0 ? listPreference.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), listPreference.getEntry()));
            if (nativeGetUserSpeedRestriction != 0) {
                addUserHighwayTypePref();
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    final String str = (String) obj;
                    NavigationEngine.nativeSetUserSpeedRestriction(1, Integer.parseInt(str));
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (str.equalsIgnoreCase("0")) {
                                PrefSpeedometerFragment.this.removeUserHighwayTypePref();
                            } else {
                                PrefSpeedometerFragment.this.addUserHighwayTypePref();
                            }
                            if (str.equals("0")) {
                                listPreference.setSummary(listPreference.getEntry());
                            } else {
                                listPreference.setSummary(UIHelper.formatSpeedWithUnit(PrefSpeedometerFragment.this.getContext(), listPreference.getEntry()));
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The cruise minimum uses native calls with no city or highway index. A stored 0 shows the raw
     * label and no alert-type list. Any other value shows a unit-formatted label and adds the
     * minimum's list at order 2 in the cruise category.
     */
    private void setupCruiseMinPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_cruise_min));
        if (listPreference != null) {
            int nativeGetUserAverageSpeedRestrictionMin = NavigationEngine.nativeGetUserAverageSpeedRestrictionMin();
            listPreference.setValue(String.valueOf(nativeGetUserAverageSpeedRestrictionMin));
            listPreference.setSummary(nativeGetUserAverageSpeedRestrictionMin == 0 ? listPreference.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), listPreference.getEntry()));
            if (nativeGetUserAverageSpeedRestrictionMin != 0) {
                addCruiseMinTypePref();
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    final String str = (String) obj;
                    // Same sequence as the other limit lists: write natively, sync, then defer
                    // adding or removing the list and refreshing the summary until the new value
                    // is stored.
                    NavigationEngine.nativeSetUserAverageSpeedRestrictionMin(Integer.parseInt(str));
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (str.equalsIgnoreCase("0")) {
                                PrefSpeedometerFragment.this.removeCruiseMinTypePref();
                            } else {
                                PrefSpeedometerFragment.this.addCruiseMinTypePref();
                            }
                            if (str.equals("0")) {
                                listPreference.setSummary(listPreference.getEntry());
                            } else {
                                listPreference.setSummary(UIHelper.formatSpeedWithUnit(PrefSpeedometerFragment.this.getContext(), listPreference.getEntry()));
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * This is the maximum counterpart of setupCruiseMinPref. Its alert-type list goes to order 4,
     * so it sorts after the minimum's list in the cruise category.
     */
    private void setupCruiseMaxPref() {
        final ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_cruise_max));
        if (listPreference != null) {
            int nativeGetUserAverageSpeedRestrictionMax = NavigationEngine.nativeGetUserAverageSpeedRestrictionMax();
            listPreference.setValue(String.valueOf(nativeGetUserAverageSpeedRestrictionMax));
            listPreference.setSummary(nativeGetUserAverageSpeedRestrictionMax == 0 ? listPreference.getEntry() : UIHelper.formatSpeedWithUnit(getContext(), listPreference.getEntry()));
            if (nativeGetUserAverageSpeedRestrictionMax != 0) {
                addCruiseMaxTypePref();
            }
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    final String str = (String) obj;
                    NavigationEngine.nativeSetUserAverageSpeedRestrictionMax(Integer.parseInt(str));
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            if (str.equalsIgnoreCase("0")) {
                                PrefSpeedometerFragment.this.removeCruiseMaxTypePref();
                            } else {
                                PrefSpeedometerFragment.this.addCruiseMaxTypePref();
                            }
                            if (str.equals("0")) {
                                listPreference.setSummary(listPreference.getEntry());
                            } else {
                                listPreference.setSummary(UIHelper.formatSpeedWithUnit(PrefSpeedometerFragment.this.getContext(), listPreference.getEntry()));
                            }
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The list is built only when the user category exists and no item already holds the city type
     * key, so repeated calls leave a single list. It is attached before setKey, so the key check
     * matches it only after this call returns. Its entries and values come from the shared
     * speed_restriction_type arrays, and order 2 sorts it ahead of the highway list at order 4.
     */
    private void addUserCityTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_user));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_speed_restriction_type_city))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_speed_restriction_type_city));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(2);
            listPreference.setIconSpaceReserved(false);
            // Voice is tested before Vibro, so if both flags are set the list shows 0. Otherwise
            // the stored sound profile is shifted up by one: profile 2 is shown as value "3". If
            // the shifted value isn't an entry value, the summary comes out empty.
            if (NavigationEngine.nativeIsRestrictionVoiceProfile(0)) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsRestrictionVibroProfile(0)) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetRestrictionSoundProfile(0) + 1));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    // Every branch writes all three fields, so a single mode stays active. The
                    // voice and Vibro choices clear each other and reset the sound profile to 0.
                    // For sound values the profile is parseInt - 1 and the preview is parseInt -
                    // 2. Choosing "4" stores profile 3 and plays sound 2, and profile 3 reads back
                    // as "4".
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetRestrictionVoiceProfile(0, true);
                        NavigationEngine.nativeSetRestrictionVibroProfile(0, false);
                        NavigationEngine.nativeSetRestrictionSoundProfile(0, 0);
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetRestrictionVoiceProfile(0, false);
                        NavigationEngine.nativeSetRestrictionVibroProfile(0, true);
                        NavigationEngine.nativeSetRestrictionSoundProfile(0, 0);
                    } else {
                        NavigationEngine.nativeSetRestrictionVoiceProfile(0, false);
                        NavigationEngine.nativeSetRestrictionVibroProfile(0, false);
                        NavigationEngine.nativeSetRestrictionSoundProfile(0, parseInt - 1);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    // The summary is deferred because the list stores the chosen value only after
                    // this listener returns true.
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The list is removed only if the user category exists and an item with the city type key is
     * found. The next addUserCityTypePref call builds a new list from the native flags.
     */
    private void removeUserCityTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_user));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_speed_restriction_type_city));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    /**
     * This is the highway twin of addUserCityTypePref. It uses index 1, its own key and order 4,
     * and follows the same read-back rule of sound profile plus 1 and the same write rule of
     * profile parseInt - 1 with preview parseInt - 2.
     */
    private void addUserHighwayTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_user));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_speed_restriction_type_highway))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_speed_restriction_type_highway));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(4);
            listPreference.setIconSpaceReserved(false);
            if (NavigationEngine.nativeIsRestrictionVoiceProfile(1)) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsRestrictionVibroProfile(1)) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetRestrictionSoundProfile(1) + 1));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetRestrictionVoiceProfile(1, true);
                        NavigationEngine.nativeSetRestrictionVibroProfile(1, false);
                        NavigationEngine.nativeSetRestrictionSoundProfile(1, 0);
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetRestrictionVoiceProfile(1, false);
                        NavigationEngine.nativeSetRestrictionVibroProfile(1, true);
                        NavigationEngine.nativeSetRestrictionSoundProfile(1, 0);
                    } else {
                        NavigationEngine.nativeSetRestrictionVoiceProfile(1, false);
                        NavigationEngine.nativeSetRestrictionVibroProfile(1, false);
                        NavigationEngine.nativeSetRestrictionSoundProfile(1, parseInt - 1);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    private void removeUserHighwayTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_user));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_speed_restriction_type_highway));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    /**
     * This is the main-category version of the alert-type list. It uses the native voice, Vibro
     * and sound calls that take no index. Order 4 places it after the only-unusual switch, which
     * uses order 3.
     */
    private void addMainTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_main));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_speed_restriction_type))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_speed_restriction_type));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(4);
            listPreference.setIconSpaceReserved(false);
            // The read-back mirrors the listener below: voice shows as 0, Vibro as 1, and sound n
            // as n + 1.
            if (NavigationEngine.nativeIsRestrictionVoice()) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsRestrictionVibro()) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetRestrictionSound() + 1));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    // The value mapping is the same as in the user lists: 0 is voice, 1 is Vibro,
                    // and both reset the sound to 0. Any larger value v stores sound v - 1 and
                    // previews sound v - 2, so "2" stores 1 and plays sound 0.
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetRestrictionVoice(true);
                        NavigationEngine.nativeSetRestrictionVibro(false);
                        NavigationEngine.nativeSetRestrictionSound(0);
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetRestrictionVoice(false);
                        NavigationEngine.nativeSetRestrictionVibro(true);
                        NavigationEngine.nativeSetRestrictionSound(0);
                    } else {
                        NavigationEngine.nativeSetRestrictionVoice(false);
                        NavigationEngine.nativeSetRestrictionVibro(false);
                        NavigationEngine.nativeSetRestrictionSound(parseInt - 1);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * Unlike the add methods, this one doesn't return early when the switch exists. It reuses the
     * switch found by key, or creates one, then attaches it and resets its key, title, order 3,
     * checked state and listener. Each non-zero change of the main restriction therefore refreshes
     * the switch from the native flag again.
     */
    private void setupOnlyUnusualPref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_main));
        if (preferenceCategory != null) {
            SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_only_unusual_restrictions));
            if (switchPreferenceCompat == null) {
                switchPreferenceCompat = new SwitchPreferenceCompat(preferenceCategory.getContext());
            }
            if (switchPreferenceCompat != null) {
                // attachPreference catches any exception that addPreference throws, so attaching a
                // switch that is already in the category doesn't stop the configuration that
                // follows.
                attachPreference(preferenceCategory, switchPreferenceCompat, true);
                switchPreferenceCompat.setKey(getString(R.string.settings_only_unusual_restrictions));
                switchPreferenceCompat.setTitle(R.string.op_only_unusual_road_restrictions);
                switchPreferenceCompat.setOrder(3);
                switchPreferenceCompat.setIconSpaceReserved(false);
                switchPreferenceCompat.setChecked(NavigationEngine.nativeIsOnlyUnusualRoadRestrictions());
                switchPreferenceCompat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object obj) {
                        // The widget hasn't flipped yet, so the comparison uses the native flag,
                        // and a no-op change triggers no write and no sync.
                        boolean nativeIsOnlyUnusualRoadRestrictions = NavigationEngine.nativeIsOnlyUnusualRoadRestrictions();
                        boolean booleanValue = ((Boolean) obj).booleanValue();
                        if (nativeIsOnlyUnusualRoadRestrictions != booleanValue) {
                            NavigationEngine.nativeSetOnlyUnusualRoadRestrictions(booleanValue);
                            PrefSpeedometerFragment.this.applyProfileChanges();
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The main alert-type list is removed only if both the main category and the keyed list are
     * found. A later addMainTypePref builds a new list.
     */
    private void removeMainTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_main));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_speed_restriction_type));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    /**
     * The only-unusual switch is removed the same way. Since setupOnlyUnusualPref rebuilds a
     * switch when none is found, removing and adding again gives a fresh widget that reads the
     * native flag.
     */
    private void removeOnlyUnusualPref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_main));
        if (preferenceCategory != null) {
            SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_only_unusual_restrictions));
            if (switchPreferenceCompat != null) {
                attachPreference(preferenceCategory, switchPreferenceCompat, false);
            }
        }
    }

    /**
     * The road-sign lists read their sound back without the shift used by the restriction lists,
     * so the displayed value equals nativeGetRoadSignSound(0). Voice and Vibro still take values 0
     * and 1. Order 2 puts the city list ahead of the highway list at order 4.
     */
    private void addRoadSignCityTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_road_signs));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_road_signs_city_type))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_road_signs_city_type));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(2);
            listPreference.setIconSpaceReserved(false);
            if (NavigationEngine.nativeIsRoadSignVoice(0)) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsRoadSignVibro(0)) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetRoadSignSound(0)));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    // The voice and Vibro branches leave the stored road-sign sound as it was,
                    // while the restriction lists reset it to 0. A sound value is stored as chosen
                    // and previewed at parseInt - 2, so "3" stores 3 and plays sound 1.
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetRoadSignVoice(0, true);
                        NavigationEngine.nativeSetRoadSignVibro(0, false);
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetRoadSignVoice(0, false);
                        NavigationEngine.nativeSetRoadSignVibro(0, true);
                    } else {
                        NavigationEngine.nativeSetRoadSignVoice(0, false);
                        NavigationEngine.nativeSetRoadSignVibro(0, false);
                        NavigationEngine.nativeSetRoadSignSound(0, parseInt);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    // The summary is deferred until after the list stores the value, as in the
                    // other lists.
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * This is the highway twin of addRoadSignCityTypePref. It uses index 1, its own key and order
     * 4, and stores the sound unshifted.
     */
    private void addRoadSignHighwayTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_road_signs));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_road_signs_highway_type))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_road_signs_highway_type));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(4);
            listPreference.setIconSpaceReserved(false);
            if (NavigationEngine.nativeIsRoadSignVoice(1)) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsRoadSignVibro(1)) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetRoadSignSound(1)));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetRoadSignVoice(1, true);
                        NavigationEngine.nativeSetRoadSignVibro(1, false);
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetRoadSignVoice(1, false);
                        NavigationEngine.nativeSetRoadSignVibro(1, true);
                    } else {
                        NavigationEngine.nativeSetRoadSignVoice(1, false);
                        NavigationEngine.nativeSetRoadSignVibro(1, false);
                        NavigationEngine.nativeSetRoadSignSound(1, parseInt);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The city road-sign list is removed only when the road-sign category and an item with that
     * key are both found. It is rebuilt from the native flags on the next add.
     */
    private void removeRoadSignCityTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_road_signs));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_road_signs_city_type));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    /**
     * This is the highway counterpart of removeRoadSignCityTypePref, keyed by the highway type
     * key.
     */
    private void removeRoadSignHighwayTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_road_signs));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_road_signs_highway_type));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    /**
     * The cruise maximum list reads its voice and Vibro flags and its sound from native calls with
     * no index. Its sound, like the road-sign lists, is shown unshifted. Order 4 places it after
     * the minimum's list at order 2.
     */
    private void addCruiseMaxTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_cruise));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_cruise_max_type))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_user_speed_restriction_cruise_max_type));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(4);
            listPreference.setIconSpaceReserved(false);
            if (NavigationEngine.nativeIsUserAverageSpeedRestrictionMaxVoice()) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsUserAverageSpeedRestrictionMaxVibro()) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetUserAverageSpeedRestrictionMaxSound()));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    // The voice and Vibro cases call setters that take no arguments, and this
                    // listener doesn't clear the other mode itself, unlike the restriction lists.
                    // A sound value is stored as chosen and previewed at parseInt - 2.
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetUserAverageSpeedRestrictionMaxVoice();
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetUserAverageSpeedRestrictionMaxVibro();
                    } else {
                        NavigationEngine.nativeSetUserAverageSpeedRestrictionMaxSound(parseInt);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The maximum's alert-type list is removed only when the cruise category and the keyed list
     * are both found.
     */
    private void removeCruiseMaxTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_cruise));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_cruise_max_type));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    /**
     * This is the minimum counterpart of addCruiseMaxTypePref. It uses the min-type key and order
     * 2, and reads and writes the minimum's voice and Vibro flags and sound through their own
     * native calls.
     */
    private void addCruiseMinTypePref() {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_cruise));
        if (preferenceCategory != null && ((ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_cruise_min_type))) == null) {
            final ListPreference listPreference = new ListPreference(preferenceCategory.getContext());
            attachPreference(preferenceCategory, listPreference, true);
            listPreference.setKey(getString(R.string.settings_user_speed_restriction_cruise_min_type));
            listPreference.setTitle(R.string.op_warn_speed_restriction_type);
            listPreference.setEntries(R.array.speed_restriction_type);
            listPreference.setEntryValues(R.array.speed_restriction_type_values);
            listPreference.setOrder(2);
            listPreference.setIconSpaceReserved(false);
            if (NavigationEngine.nativeIsUserAverageSpeedRestrictionMinVoice()) {
                listPreference.setValue(String.valueOf(0));
            } else if (NavigationEngine.nativeIsUserAverageSpeedRestrictionMinVibro()) {
                listPreference.setValue(String.valueOf(1));
            } else {
                listPreference.setValue(String.valueOf(NavigationEngine.nativeGetUserAverageSpeedRestrictionMinSound()));
            }
            listPreference.setSummary(listPreference.getEntry());
            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object obj) {
                    int parseInt = Integer.parseInt((String) obj);
                    // Same mapping as the maximum list: the setters for voice and Vibro take no
                    // arguments, and sound v is stored as v and previewed at v - 2, so "5" stores
                    // 5 and plays sound 3.
                    if (parseInt == 0) {
                        NavigationEngine.nativeSetUserAverageSpeedRestrictionMinVoice();
                    } else if (parseInt == 1) {
                        NavigationEngine.nativeSetUserAverageSpeedRestrictionMinVibro();
                    } else {
                        NavigationEngine.nativeSetUserAverageSpeedRestrictionMinSound(parseInt);
                        AudioEngine.INSTANCE.playSound(parseInt - 2);
                    }
                    PrefSpeedometerFragment.this.applyProfileChanges();
                    BackgroundExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            listPreference.setSummary(listPreference.getEntry());
                        }
                    });
                    return true;
                }
            });
        }
    }

    /**
     * The minimum's alert-type list is removed under the same two null checks as the other remove
     * methods.
     */
    private void removeCruiseMinTypePref() {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.settings_speed_restriction_cruise));
        if (preferenceCategory != null) {
            ListPreference listPreference = (ListPreference) findPreference(getString(R.string.settings_user_speed_restriction_cruise_min_type));
            if (listPreference != null) {
                attachPreference(preferenceCategory, listPreference, false);
            }
        }
    }

    // Adds the preference to the category or removes it; failures are ignored.
    private void attachPreference(PreferenceCategory preferenceCategory, Preference preference, boolean attach) {
        // Every add and remove in this class goes through here. A null category does nothing, and
        // any exception from addPreference or removePreference is swallowed, so callers get no
        // signal that the tree didn't change.
        if (preferenceCategory != null) {
            try {
                if (attach) {
                    preferenceCategory.addPreference(preference);
                } else {
                    preferenceCategory.removePreference(preference);
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Each listener calls this right after writing to NavigationEngine or Setting. The switches
     * call it only when their value changed, so each accepted change triggers one immediate
     * syncSpeedometerNow call.
     */
    private void applyProfileChanges() {
        AppProfile.INSTANCE.syncSpeedometerNow();
    }
}
