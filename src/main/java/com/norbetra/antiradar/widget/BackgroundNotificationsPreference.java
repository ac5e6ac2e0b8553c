/*
 * Settings row with its own layout whose extra text view, background_notifications_type, is filled
 * from the text field at every bind.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class BackgroundNotificationsPreference extends Preference {

    private String           text;
    private TextView         typeView;

    public BackgroundNotificationsPreference(Context context) {
        this(context, null, 0);
    }

    public BackgroundNotificationsPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundNotificationsPreference(Context context, AttributeSet attrs, int defStyleApp) {
        super(context, attrs, defStyleApp);
        setLayoutResource(R.layout.lay_pref_background_notifications);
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
        // The row takes clicks, and its dividers are left at the Preference defaults.
        holder.itemView.setClickable(true);
        // The view is looked up again at each bind because the holder can be recycled. If text is
        // null, TextView shows empty text.
        typeView = (TextView) holder.findViewById(R.id.background_notifications_type);
        typeView.setText(text);
    }


}
