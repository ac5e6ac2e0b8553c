/*
 * Settings row with its own layout whose extra text view, background_widget_type, is filled from
 * the text field at every bind.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class BackgroundWidgetPreference extends Preference {

    private String    text;
    private TextView  typeView;

    public BackgroundWidgetPreference(Context context) {
        this(context, null, 0);
    }

    public BackgroundWidgetPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundWidgetPreference(Context context, AttributeSet attrs, int defStyleApp) {
        super(context, attrs, defStyleApp);
        setLayoutResource(R.layout.lay_pref_background_widget);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row takes clicks, and its dividers keep the Preference defaults.
        holder.itemView.setClickable(true);
        // The view is looked up again at each bind because holders are recycled. A null text shows
        // as empty.
        typeView = (TextView) holder.findViewById(R.id.background_widget_type);
        typeView.setText(text);
    }


}
