/*
 * Settings row that reuses the lay_pref_assets layout and its update_count label. Unlike
 * AssetsPreference, the label is never hidden: a null text simply shows as empty.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class BlackListPreference extends Preference {

    private TextView countView;
    private String text;

    public BlackListPreference(Context context) {
        this(context, null, 0);
    }

    public BlackListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlackListPreference(Context context, AttributeSet attrs, int defStyleApp) {
        super(context, attrs, defStyleApp);
        setLayoutResource(R.layout.lay_pref_assets);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    /**
     * Only stores the text; the label shows it at the next onBindViewHolder.
     */
    public void setText2(String text) {
        this.text = text;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        // The label is looked up again at each bind, because the holder may be recycled.
        countView = (TextView) holder.findViewById(R.id.update_count);
        countView.setText(text);
    }
}
