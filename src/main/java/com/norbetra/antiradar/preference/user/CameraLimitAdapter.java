/*
 * Shows integer camera limit values from a resource array as a single-choice checked list and
 * sends a chosen value to the native engine for one map object. setSelectedLimit marks the current
 * value, and setLimit compares the tapped value against it. When they are equal it skips the
 * engine call; otherwise it returns the value it sent. Rows match by value, not position, so equal
 * values in the array would be checked together.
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

class CameraLimitAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private int[] limits;
    /**
     * Value currently marked as chosen; it stays -1 until setSelectedLimit runs, so no row is
     * checked unless the array holds -1.
     */
    private int selectedLimit = -1;

    CameraLimitAdapter(Activity ctx) {
        inflater = ctx.getLayoutInflater();
        final Resources res = NavApplication.get().getResources();
        limits = res.getIntArray(R.array.camera_limits);
    }

    @Override
    public int getCount() {
        return limits.length;
    }

    @Override
    public String getItem(int position) {
        return String.valueOf(limits[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns -1 as a no-change signal when the tapped value equals the marked one, for example
     * marked 60 and tapping 60. selectedLimit is not updated here.
     */
    public int setLimit(int position, int objectIndex, int folderId) {
        if (limits[position] == selectedLimit) {
            return -1;
        }
        NavigationEngine.nativeSetMapObjectLimit(objectIndex, folderId, limits[position]);
        notifyDataSetChanged();
        return limits[position];
    }

    public void setSelectedLimit(int limit) {
        selectedLimit = limit;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = inflater.inflate(R.layout.itm_storage_map_folder, parent, false);

        // The row text is the number itself; there is no separate label array.
        final String text = String.valueOf(limits[position]);
        final CheckedTextView tv = (CheckedTextView) row;
        tv.setText(text);
        tv.setChecked(limits[position] == selectedLimit);
        return row;
    }
}
