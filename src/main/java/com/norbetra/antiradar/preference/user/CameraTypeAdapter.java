/*
 * Shows camera type names with a check on the current type and writes a chosen type to the native
 * engine for one map object. Names and codes come from parallel resource arrays. setSelectedType
 * marks the starting code, and setType sends a new one, adding the backshot offset from
 * PrefUserDataFragment when the caller says the camera is a backshot. setType returns -1 when the
 * tapped code is already selected, which the calling activity reads as no change.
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
import com.norbetra.antiradar.preference.PrefUserDataFragment;

import uz.radaraniqlovchi.azizbek.R;

class CameraTypeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private String[] typeNames;
    private int[] typeValues;
    /**
     * Unshifted type code; it stays -1 until setSelectedType runs.
     */
    private int selectedType = -1;

    CameraTypeAdapter(Activity ctx) {
        inflater = ctx.getLayoutInflater();
        final Resources res = NavApplication.get().getResources();
        typeNames = res.getStringArray(R.array.camera_types_string);
        typeValues = res.getIntArray(R.array.camera_types);
    }

    @Override
    public int getCount() {
        return typeNames.length;
    }

    @Override
    public String getItem(int position) {
        return typeNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The engine gets the type code plus backshotType for backshot cameras. selectedType
     * stores the unshifted code, so comparing it with the type passed in at start only works if
     * the caller passes the unshifted code.
     */
    public int setType(int position, int objectIndex, int folderId, boolean isBackshot) {
        if (typeValues[position] == selectedType) {
            return -1;
        }
        // With a code of 3 and isBackshot true, the engine receives 3 plus backshotType; otherwise
        // it receives 3.
        NavigationEngine.nativeSetMapObjectExtType(objectIndex, folderId, 
                isBackshot ? typeValues[position] + PrefUserDataFragment.backshotType : typeValues[position]);
        // Updates the mark before refreshing, so the list redraws with the new row checked.
        selectedType = typeValues[position];
        notifyDataSetChanged();
        return typeValues[position];
    }

    public void setSelectedType(int type) {
        selectedType = type;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.itm_storage_map_folder, parent, false);
        }
        final String text = typeNames[position];
        final CheckedTextView tv = (CheckedTextView) row;
        tv.setText(text);
        // Rows match by code rather than by position.
        tv.setChecked(typeValues[position] == selectedType);
        return row;
    }
}
