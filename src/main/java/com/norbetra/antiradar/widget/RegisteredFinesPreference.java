/*
 * A clickable preference row with a count badge. setCount stores a string, and each bind shows the
 * badge with that text when it is non-empty and hides it otherwise.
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

public class RegisteredFinesPreference extends Preference {

    private TextView countView;
    private String count;

    public RegisteredFinesPreference(Context context) {
        this(context, null);
    }

    public RegisteredFinesPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisteredFinesPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.lay_pref_registered_fines_list);
    }

    /**
     * Until this is called the count is null and the badge stays hidden.
     */
    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setClickable(true);
        countView = (TextView) holder.findViewById(R.id.update_count);
        // Null and "" are treated alike; setCount("5") shows the badge reading 5, and setCount("")
        // hides it again at the next bind.
        if (count != null && count.length() > 0) {
            UIHelper.show(countView);
            countView.setText(count);
        } else {
            UIHelper.setGone(countView);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int with 0 as fallback; onSetInitialValue ignores it, so
        // nothing is persisted for this row.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    }
}
