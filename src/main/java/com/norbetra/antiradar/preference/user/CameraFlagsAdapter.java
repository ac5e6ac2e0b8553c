/*
 * Shows a checkable list of camera flag labels and toggles bits in one int flag mask for a map
 * object. The constructor reads labels and bit values from two parallel resource arrays, setFlags
 * seeds the mask, getView checks each row whose bit is set, and toggleFlag flips a bit and pushes
 * the whole mask to the native engine. setFlags should run before the first draw, because the
 * starting mask of -1 has every bit set.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;

import uz.radaraniqlovchi.azizbek.R;

class CameraFlagsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Row text, indexed in step with values, so both resource arrays need the same length.
     */
    private String[] labels;
    private int[] values;
    /**
     * Current bitmask; it stays -1 (all bits set) until setFlags is called.
     */
    private int flags = -1;

    CameraFlagsAdapter(Activity ctx) {
        inflater = ctx.getLayoutInflater();
        final Resources res = NavApplication.get().getResources();
        labels = res.getStringArray(R.array.camera_flags_strings);
        values = res.getIntArray(R.array.camera_flags);
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public String getItem(int position) {
        return String.valueOf(labels[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Flips the tapped row's bit and sends the full mask for the object in that folder. For
     * example, mask 5 with value 4 becomes 1, and mask 5 with value 2 becomes 7. It returns the
     * bit value, not the new mask.
     */
    public int toggleFlag(int position, int objectIndex, int folderId) {
        if ((values[position] & flags) != 0) {
            flags &= ~values[position];
        } else {
            flags |= values[position];
        }
        NavigationEngine.nativeSetMapObjectFlags(objectIndex, folderId, flags);
        notifyDataSetChanged();
        return values[position];
    }

    public void setFlags(int flags) {
        this.flags = flags;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.itm_storage_map_folder, parent, false);
        }
        final String text = labels[position];
        final CheckedTextView tv = (CheckedTextView) row;
        tv.setText(text);
        // A row is checked when any bit of its value is present in the mask.
        boolean checked = (values[position] & flags) != 0;
        tv.setChecked(checked);
        return row;
    }

}
