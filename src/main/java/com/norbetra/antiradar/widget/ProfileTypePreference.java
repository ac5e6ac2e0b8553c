/*
 * A preference row holding a two-button toggle group, where the stored mode decides which button
 * is checked on each bind and a caller-supplied listener hears later checks. setMode and
 * setListener only store values, so both take effect at the next bind.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.button.MaterialButtonToggleGroup;

import uz.radaraniqlovchi.azizbek.R;

public class ProfileTypePreference extends Preference {

    private MaterialButtonToggleGroup toggleGroup;
    /**
     * Starts at 0, so a fresh row shows the city button checked.
     */
    private int mode = 0;
    /**
     * Package-visible, so code in the same package can read or replace it without the setter; it
     * is attached to the group only during a bind.
     */
    MaterialButtonToggleGroup.OnButtonCheckedListener listener;

    public ProfileTypePreference(Context context) {
        this(context, null);
    }

    public ProfileTypePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileTypePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.lay_pref_profile_type);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(MaterialButtonToggleGroup.OnButtonCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        toggleGroup = (MaterialButtonToggleGroup) holder.findViewById(R.id.toggleProfile);
        // The listener is taken off while the stored mode is checked, so a rebind neither adds it
        // twice nor reports the restored selection as a user change.
        toggleGroup.removeOnButtonCheckedListener(listener);
        // Mode 0 checks the city button and 1 the highway button; any other value checks nothing,
        // leaving the group as it was.
        if (mode == 0) {
            toggleGroup.check(R.id.profile_city);
        } else if (mode == 1) {
            toggleGroup.check(R.id.profile_highway);
        }
        toggleGroup.addOnButtonCheckedListener(listener);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }
}
