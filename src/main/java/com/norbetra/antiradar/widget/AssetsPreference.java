/*
 * Settings row with its own layout that shows an optional text label, the update_count view, next
 * to the standard title. When no text is set, the label is removed from the layout.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

public class AssetsPreference extends Preference {

    private TextView countView;
    private String text;

    public AssetsPreference(Context context) {
        this(context, null, 0);
    }

    public AssetsPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssetsPreference(Context context, AttributeSet attrs, int defStyleApp) {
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
     * Only stores the text; the label picks it up at the next onBindViewHolder.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The whole row takes clicks, and the dividers above and below it are turned off.
        holder.itemView.setClickable(true);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        countView = (TextView) holder.findViewById(R.id.update_count);
        // Null or empty text sets the label to gone rather than showing it blank. The other branch
        // shows it again, because a recycled holder may still carry a label hidden at an earlier
        // bind.
        if (text == null || text.isEmpty()) {
            UIHelper.setGone(countView);
        } else {
            UIHelper.show(countView);
            countView.setText(text);
        }
    }
}
