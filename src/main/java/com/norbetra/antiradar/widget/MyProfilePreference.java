/*
 * A preference row that draws a custom profile layout. On every bind it makes the row clickable,
 * turns off the dividers above and below it, and shows the held name string in the profile-name
 * text view.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class MyProfilePreference extends Preference {

    private TextView nameView;
    private String name;

    public MyProfilePreference(Context context) {
        this(context, null);
    }

    public MyProfilePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain into this one, so every instance gets the profile layout.
     */
    public MyProfilePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.lay_pref_my_profile);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        nameView = (TextView) holder.findViewById(R.id.profile_name);
        nameView.setText(name);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, falling back to 0 when the attribute has no value.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }
}
