/*
 * A clickable preference row with no dividers that shows an optional alert badge; setAlert stores
 * the badge text and colour, and the next bind applies them.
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

public class RadarDetectorPreference extends Preference {

    private TextView alertView;
    private String text;
    private boolean yellow;

    public RadarDetectorPreference(Context context) {
        this(context, null);
    }

    public RadarDetectorPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarDetectorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.lay_pref_radar_detector);
    }

    public void setAlert(String text, boolean yellow) {
        this.text = text;
        this.yellow = yellow;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
        alertView = (TextView) holder.findViewById(R.id.alert);
        // The badge's visibility follows whether the text is non-null and non-empty, so null and
        // "" hide it alike.
        UIHelper.setVisibleOrGone(text != null && text.length() > 0, alertView);
        // The background is set on every bind, even when the badge is hidden: yellow when the flag
        // is true, red otherwise.
        alertView.setBackgroundResource(yellow ?
                R.drawable.menu_mark_yellow :
                R.drawable.menu_mark_red);
        // Text is written only when present; for example setAlert("3", true) gives a yellow badge
        // reading 3, while setAlert(null, false) leaves the badge's old text in place.
        if (text != null && text.length() > 0) {
            alertView.setText(text);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }
}
