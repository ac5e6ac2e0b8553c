/*
 * A clickable preference row with its own layout whose title text is painted in a colour the
 * caller supplies, with the dividers around the row turned off.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class PremiumPreference extends Preference {

    /**
     * Defaults to 0, which as a colour int is fully transparent, so the title is invisible until
     * setTextColor2 is called.
     */
    private int textColor;

    /**
     * Every shorter constructor ends here, with 0 for defStyleRes meaning no default style
     * resource.
     */
    public PremiumPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.lay_pref_premium);
    }

    public PremiumPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PremiumPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PremiumPreference(Context context) {
        this(context, null);
    }

    /**
     * The colour is only stored here; the title picks it up at the next bind.
     */
    public void setTextColor2(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        titleView.setTextColor(textColor);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }
}
