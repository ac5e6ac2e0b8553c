/*
 * Settings row showing a colour swatch: a rounded-rectangle drawable filled with the stored colour
 * and set as the background of the color_frame view. The reference to the bound view is kept, so
 * the colour can be repainted without a rebind.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.norbetra.antiradar.util.SystemHelper;

import uz.radaraniqlovchi.azizbek.R;

public class ColorPreference extends Preference {

    private int color;
    private View colorFrame;

    public ColorPreference(Context context) {
        this(context, null, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleApp) {
        super(context, attrs, defStyleApp);
        setLayoutResource(R.layout.lay_pref_color);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }

    /**
     * Only stores the colour. Call applyColor to repaint a swatch that is already bound; otherwise
     * it updates at the next bind.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Does nothing before the first bind, because colorFrame is still null. After that it repaints
     * the view from the most recent bind. The 10 dp corner radius is turned into pixels for the
     * device's density.
     */
    public void applyColor() {
        if (colorFrame == null) {
            return;
        }
        GradientDrawable circleDr = new GradientDrawable();
        circleDr.setCornerRadius(SystemHelper.dpToPx(getContext().getResources(), 10.0f));
        circleDr.setColor(color);
        colorFrame.setBackgroundDrawable(circleDr);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        // The view is kept so that later applyColor calls can repaint it directly.
        colorFrame = holder.findViewById(R.id.color_frame);
        applyColor();
    }


}
