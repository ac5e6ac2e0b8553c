/*
 * Settings row whose title text can be tinted with a colour resource set through setTitleColor.
 * The row takes clicks and shows no dividers.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class ColorTitlePreference extends Preference {

    private int titleColor;

    public ColorTitlePreference(Context context) {
        this(context, null, 0);
    }

    public ColorTitlePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTitlePreference(Context context, AttributeSet attrs, int defStyleApp) {
        super(context, attrs, defStyleApp);
        setLayoutResource(R.layout.lay_pref_title_color);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    /**
     * This is a colour resource id that gets resolved with Context.getColor, not a packed ARGB
     * value. It takes effect at the next bind.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        // android.R.id.title is the title view that the base Preference fills in
        // super.onBindViewHolder.
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Context.getColor exists from API 23 on; below that, or while no title colour is set
        // (0), the title keeps its default color.
        if (titleColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextColor(getContext().getColor(titleColor));
        }
    }

}
