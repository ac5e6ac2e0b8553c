/*
 * A non-clickable preference row with a slider and a title label. Max, value, title and listener
 * live in fields and are pushed into the views at each bind, with the slider found by the
 * preference library's seekbar id.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.R;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class SeekBarPreference extends Preference {

    private SeekBar seekBar;
    private TextView valueView;
    private String title;

    private int max = 100;
    private int value;

    private SeekBar.OnSeekBarChangeListener listener;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(uz.radaraniqlovchi.azizbek.R.layout.lay_slider);
    }

    public void setListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(false);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        // Max is set before progress so a value above the previous max is not clamped to it.
        seekBar.setMax(max);
        seekBar.setProgress(value);
        // Dragging the slider does not change value; the caller's listener must call setValue to
        // keep it stored.
        seekBar.setOnSeekBarChangeListener(listener);
        valueView = (TextView)holder.findViewById(uz.radaraniqlovchi.azizbek.R.id.title_text);
        valueView.setText(title);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restoring uses the persisted int, falling back to the current value; otherwise the XML
        // default is used.
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        if (shouldPersist()) {
            persistInt(value);
        }
        // Persisting happens on every call, but notifyChanged runs only on a real change;
        // setValue(30) when value is already 30 stores it without a rebind.
        if (value != this.value) {
            this.value = value;
            notifyChanged();
        }
    }
}
