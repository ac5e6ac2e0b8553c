/*
 * Builds the background widget settings screen and adds or removes its rows as the user picks
 * options. Every choice is written to Setting and then saved through saveProfile. Setup runs as a
 * chain that starts in onCreate. The size type list decides whether the hazards and default colors
 * switches exist, and the default colors switch decides whether the transparency slider and the
 * three color pickers exist. Rows removed from the category are rebuilt by their setup methods
 * when shown again, each with a fixed order so it returns to the same place. A color pick records
 * its target in colorTarget in onPreferenceTreeClick and is applied in the dialog's colorChanged
 * callback.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.threads.BackgroundExecutor;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.color.ColorPickerDialog;
import com.norbetra.antiradar.widget.ColorPreference;
import com.norbetra.antiradar.widget.SeekBarPreference;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The fragment is its own ColorPickerDialog observer, so colorChanged cannot tell the dialogs
 * apart by itself and relies on colorTarget, set just before each dialog is shown; colorTarget
 * starts at 0, the text color.
 */
public class PrefBackgroundWidgetFragment extends BasePreferenceFragment implements BackPressHandler, ColorPickerDialog.OnColorChangedObserver {

    //region private variables

    // 0-color text, 1-start main color, 2-end main color
    private int colorTarget;

    //endregion private variables

    //region private methods

    private void setupPreferences() {
        // Only the size type list is set up directly; every other row is created through
        // setWidgetOptionsVisible and setColorOptionsVisible, so the rows present at start depend
        // on the stored size type and colors.
        setupSizeTypePreference();
    }

    /**
     * Reuses the hazards switch if it is still in the hierarchy, otherwise makes a new one,
     * because setWidgetOptionsVisible(false) removes it from the category and findPreference then
     * finds nothing.
     */
    private void setupHazardsPreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        TwoStatePreference sw = (TwoStatePreference) findPreference(getString(R.string.settings_background_widget_allow_hazards));
        if (sw==null) {
            sw = new SwitchPreferenceCompat(category.getContext());
        }
        // Key, title and order are set on both paths so a freshly made switch matches the one it
        // replaces; order 2 puts it above the default colors switch (3) and the color rows (4 to
        // 7).
        sw.setKey(getString(R.string.settings_background_widget_allow_hazards));
        sw.setTitle(R.string.android_background_widget_allow_hazards);
        sw.setOrder(2);
        sw.setIconSpaceReserved(false);
        setPreferenceVisible(category, sw, true);
        // The setting is an int in which any value but 0 counts as on; the listener writes back
        // only 1 or 0.
        sw.setChecked(Setting.getBackgroundWidgetAllowHazards() != 0);
        sw.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = (boolean)newValue;
                Setting.setBackgroundWidgetAllowHazards(checked ? 1 : 0);
                saveProfile();

                return true;
            }
        });
    }

    /**
     * Returns without doing anything when the list is not in the loaded XML, and then no other row
     * is set up either.
     */
    private void setupSizeTypePreference() {
        final ListPreference list = (ListPreference) findPreference(getString(R.string.settings_background_widget_size_type));
        if (list == null) {
            return;
        }

        int sizeType = Setting.getBackgroundWidgetSizeType();
        // Size type 0 hides the widget options; any other value, such as 2, creates and shows the
        // hazards and default colors switches before the list itself is filled in.
        setWidgetOptionsVisible(sizeType != 0);
        list.setValue(String.valueOf(sizeType));
        list.setSummary(list.getEntry());
        list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                // The new value arrives as the entry value string, e.g. "2", and is parsed to the
                // int kept in Setting; an entry value that is not a number makes parseInt throw
                // NumberFormatException.
                int val = Integer.parseInt(value);

                Setting.setBackgroundWidgetSizeType(Integer.parseInt(value));

                setWidgetOptionsVisible(val != 0);

                saveProfile();

                // Choosing any size but 0 also turns background work on and starts the main
                // service; going back to 0 leaves both as they are.
                if (Integer.parseInt(value) != 0) {
                   AppPreferences.setWorkBackground(true);
                   MainServiceTrigger.start();
                }

                // The summary is read from getEntry in a posted task rather than here, because the
                // list stores newValue only after this listener returns true; read now, it would
                // still show the old entry.
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setSummary(list.getEntry());
                    }
                });
                return true;
            }
        });
    }

    /**
     * Places the default colors switch at order 3 and works out from the stored settings whether
     * it starts on, which in turn shows or hides the four color rows.
     */
    private void setupDefaultColorsPreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        TwoStatePreference sw = (TwoStatePreference) findPreference(getString(R.string.settings_background_widget_default_colors));
        if (sw==null) {
            sw = new SwitchPreferenceCompat(category.getContext());
        }
        sw.setKey(getString(R.string.settings_background_widget_default_colors));
        sw.setTitle(R.string.android_background_widget_default_colors);
        sw.setOrder(3);
        sw.setIconSpaceReserved(false);
        setPreferenceVisible(category, sw, true);

        // The defaults come from app color resources converted to hex strings, the same form
        // Setting stores, so they can be compared with and written over the stored values
        // directly.
        final String textColor = SystemHelper.colorToHex(ContextCompat.getColor(getActivity(), R.color.mainLogoTextMiddle));
        final String startColor = SystemHelper.colorToHex(ContextCompat.getColor(getActivity(), R.color.mainLogoBackgroundStart));
        final String endColor = SystemHelper.colorToHex(ContextCompat.getColor(getActivity(), R.color.mainLogoBackgroundEnd));

        int transparency = Setting.getBackgroundWidgetTransparency();
        // The switch starts on when no text color is stored, or when transparency is 100 and all
        // three stored colors match the defaults, ignoring case; e.g. transparency 80 with default
        // colors gives off, so the color rows are shown.
        boolean checked = Setting.getBackgroundWidgetMainColor().equalsIgnoreCase("") || (transparency == 100 && textColor.equalsIgnoreCase(Setting.getBackgroundWidgetMainColor()) && startColor.equalsIgnoreCase(Setting.getBackgroundWidgetMainStartColor()) && endColor.equalsIgnoreCase(Setting.getBackgroundWidgetMainEndColor()));
        setColorOptionsVisible(!checked);
        sw.setChecked(checked);
        sw.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = (boolean)newValue;
                // Turning the switch on resets transparency to 100 and all three colors to the
                // defaults. Turning it off while no text color is stored writes the same defaults,
                // so the pickers that appear have stored colors to show. Turning it off otherwise
                // keeps the custom values.
                if (checked) {
                    Setting.setBackgroundWidgetTransparency(100);
                    Setting.setBackgroundWidgetMainColor(textColor);
                    Setting.setBackgroundWidgetMainStartColor(startColor);
                    Setting.setBackgroundWidgetMainEndColor(endColor);
                }
                else if (Setting.getBackgroundWidgetMainColor().equalsIgnoreCase(""))
                {
                    Setting.setBackgroundWidgetTransparency(100);
                    Setting.setBackgroundWidgetMainColor(textColor);
                    Setting.setBackgroundWidgetMainStartColor(startColor);
                    Setting.setBackgroundWidgetMainEndColor(endColor);
                }

                setColorOptionsVisible(!checked);
                saveProfile();
                return true;
            }
        });
    }

    /**
     * Rebuilds the end color row at order 7 from the stored hex value; colorChanged calls it again
     * after a pick so the row shows the new color.
     */
    private void setupMainEndColorPreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        ColorPreference colorPreference = (ColorPreference) findPreference(getString(R.string.settings_background_widget_main_end_color));
        if (colorPreference==null) {
            colorPreference = new ColorPreference(getContext());
        }
        colorPreference.setKey(getString(R.string.settings_background_widget_main_end_color));
        colorPreference.setOrder(7);
        colorPreference.setIconSpaceReserved(false);
        colorPreference.setTitle(R.string.global_main_end_color);
        colorPreference.setColor(SystemHelper.hexToColor(Setting.getBackgroundWidgetMainEndColor()));
        setPreferenceVisible(category, colorPreference, true);
        colorPreference.applyColor();
    }

    /**
     * Same pattern as the end color row, at order 6, for the gradient start color.
     */
    private void setupMainStartColorPreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        ColorPreference colorPreference = (ColorPreference) findPreference(getString(R.string.settings_background_widget_main_start_color));
        if (colorPreference==null) {
            colorPreference = new ColorPreference(getContext());
        }
        colorPreference.setKey(getString(R.string.settings_background_widget_main_start_color));
        colorPreference.setOrder(6);
        colorPreference.setIconSpaceReserved(false);
        colorPreference.setTitle(R.string.global_main_start_color);
        colorPreference.setColor(SystemHelper.hexToColor(Setting.getBackgroundWidgetMainStartColor()));
        setPreferenceVisible(category, colorPreference, true);
        colorPreference.applyColor();
    }

    /**
     * Same pattern for the text color row, at order 5, read from the main color setting.
     */
    private void setupTextColorPreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        ColorPreference colorPreference = (ColorPreference) findPreference(getString(R.string.settings_background_widget_text_color));
        if (colorPreference==null) {
            colorPreference = new ColorPreference(getContext());
        }
        colorPreference.setKey(getString(R.string.settings_background_widget_text_color));
        colorPreference.setOrder(5);
        colorPreference.setIconSpaceReserved(false);
        colorPreference.setTitle(R.string.global_text_color);
        colorPreference.setColor(SystemHelper.hexToColor(Setting.getBackgroundWidgetMainColor()));
        setPreferenceVisible(category, colorPreference, true);
        colorPreference.applyColor();
    }

    /**
     * Same reuse-or-create pattern as the other rows, at order 4, starting from the stored
     * transparency.
     */
    private void setupTransparencyPreference() {
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        final SeekBarPreference pref;
        if (findPreference(getString(R.string.settings_background_widget_transparency)) == null) {
            pref = new SeekBarPreference(category.getContext());
        }
        else {
            pref = (SeekBarPreference) findPreference(getString(R.string.settings_background_widget_transparency));
        }

        pref.setKey(getString(R.string.settings_background_widget_transparency));
        pref.setValue(Setting.getBackgroundWidgetTransparency());
        pref.setOrder(4);
        pref.setIconSpaceReserved(false);
        pref.setSummary(R.string.global_transparency);
        setPreferenceVisible(category, pref, true);
        pref.setListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { saveProfile(); }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes not made by the user are ignored, so only a drag updates the
                // setting.
                if(!fromUser) {
                    return;
                }
                // The setting is written on each step of a drag, but saveProfile runs only once,
                // when the touch ends.
                pref.setValue(progress);
                Setting.setBackgroundWidgetTransparency(progress);
            }
        });
    }

    /**
     * Showing runs the two switch setup methods, and through the default colors switch possibly
     * the color rows. Hiding first removes the color rows so none are left behind without their
     * switch. Either way both switches are then added or removed by key.
     */
    private void setWidgetOptionsVisible(boolean value) {
        if (value) {
            setupHazardsPreference();
            setupDefaultColorsPreference();
        }
        else {
            setColorOptionsVisible(false);
        }

        // Without the category nothing can be added or removed, so the method stops here.
        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        if (category == null) {
            return;
        }
        final SwitchPreferenceCompat hazards = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_background_widget_allow_hazards));
        setPreferenceVisible(category, hazards, value);

        final SwitchPreferenceCompat colors = (SwitchPreferenceCompat) findPreference(getString(R.string.settings_background_widget_default_colors));
        setPreferenceVisible(category, colors, value);
    }

    /**
     * When showing, the four setup methods create or refresh the rows and add them. Then each row
     * found by key is added or removed, and a row not in the hierarchy is skipped, e.g. when
     * hiding rows that were never created.
     */
    private void setColorOptionsVisible(boolean value) {
        if(value) {
            setupTransparencyPreference();
            setupTextColorPreference();
            setupMainStartColorPreference();
            setupMainEndColorPreference();
        }

        final PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.settings_background_widget_information));
        if (category == null) {
            return;
        }

        final SeekBarPreference transparency = (SeekBarPreference) findPreference(getString(R.string.settings_background_widget_transparency));
        if(transparency != null) {
            setPreferenceVisible(category, transparency, value);
        }

        final ColorPreference textColor = (ColorPreference) findPreference(getString(R.string.settings_background_widget_text_color));
        if(textColor != null) {
            setPreferenceVisible(category, textColor, value);
        }

        final ColorPreference mainStartColor = (ColorPreference) findPreference(getString(R.string.settings_background_widget_main_start_color));
        if(mainStartColor != null) {
            setPreferenceVisible(category, mainStartColor, value);
        }

        final ColorPreference mainEndColor = (ColorPreference) findPreference(getString(R.string.settings_background_widget_main_end_color));
        if(mainEndColor != null) {
            setPreferenceVisible(category, mainEndColor, value);
        }
    }

    /**
     * Adds or removes one row in the category and does nothing without a category; any exception
     * from the group is swallowed, so a failed add or remove does not stop the setup chain.
     */
    private void setPreferenceVisible(PreferenceCategory category, Preference pref, boolean visible) {
        if (category == null) {
            return;
        }

        try {
            if (visible) {
                category.addPreference(pref);
            }
            else {
                category.removePreference(pref);
            }
        }
        catch(Exception ex){
            // ignored
        }
    }

    /**
     * Called after Setting has been updated, by the change handlers above and by colorChanged.
     */
    private void saveProfile() {
        AppProfile.INSTANCE.downloadGeneralSettings();
    }
    //endregion private methods

    //region override methods

    @Override
    protected int getPreferenceXmlRes() {
        // The XML must hold the information category and the size type list, since the setup
        // methods look both up by key.
        return R.xml.preference_background_widget;
    }

    //endregion override methods

    //region SDK overrides

    @Override
    public void colorChanged(int color) {
        // colorTarget picks the setting for the new color: 0 text, 1 start, 2 end. The matching
        // row is rebuilt to show the pick and the profile is saved; any other value changes
        // nothing.
        if (colorTarget == 0) {
            Setting.setBackgroundWidgetMainColor(SystemHelper.colorToHex(color));
            setupTextColorPreference();
            saveProfile();
        }
        else if (colorTarget == 1) {
            Setting.setBackgroundWidgetMainStartColor(SystemHelper.colorToHex(color));
            setupMainStartColorPreference();
            saveProfile();
        }
        else if (colorTarget == 2) {
            Setting.setBackgroundWidgetMainEndColor(SystemHelper.colorToHex(color));
            setupMainEndColorPreference();
            saveProfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setup chain runs here once per fragment creation; every step finds rows by key, so
        // the preference hierarchy must already exist at this point.
        setupPreferences();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Each color row opens the picker seeded with its stored color and sets colorTarget before
        // showing it, because colorChanged reads that field later. The null checks cover rows
        // without a key, and the click goes on to super in every case.
        if(preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_background_widget_text_color))) {
            colorTarget = 0;
            ColorPickerDialog dialog = new ColorPickerDialog(getSettingsActivity(), this, SystemHelper.hexToColor(Setting.getBackgroundWidgetMainColor()));
            dialog.show();
        }
        else if(preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_background_widget_main_start_color))) {
            colorTarget = 1;
            ColorPickerDialog dialog = new ColorPickerDialog(getSettingsActivity(), this, SystemHelper.hexToColor(Setting.getBackgroundWidgetMainStartColor()));
            dialog.show();
        }
        else if(preference.getKey() != null && preference.getKey().equals(getString(R.string.settings_background_widget_main_end_color))) {
            colorTarget = 2;
            ColorPickerDialog dialog = new ColorPickerDialog(getSettingsActivity(), this, SystemHelper.hexToColor(Setting.getBackgroundWidgetMainEndColor()));
            dialog.show();
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //endregion SDK overrides

    //region BaseFragmentOverrides

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the host.
        return false;
    }

    //endregion BaseFragmentOverrides
}
