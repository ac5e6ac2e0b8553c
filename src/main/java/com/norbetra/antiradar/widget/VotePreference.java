/*
 * A clickable preference row with a custom vote layout that writes the held vote-type string into
 * its vote-type text view on each bind; it leaves the holder's divider settings untouched.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import uz.radaraniqlovchi.azizbek.R;

public class VotePreference extends Preference {

    private String voteType;

    public VotePreference(Context context) {
        this(context, null);
    }

    public VotePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VotePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.lay_pref_vote);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        TextView voteTypeVew = (TextView) holder.findViewById(R.id.vote_type);
        voteTypeVew.setText(voteType);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int with 0 as fallback, and onSetInitialValue ignores it,
        // so this row stores no value.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }
}
