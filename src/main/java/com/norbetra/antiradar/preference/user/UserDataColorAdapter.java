/*
 * Backs a single-choice color list for a user map object, in one of two modes picked by
 * loadColors. With type 1, the rows hold color id strings from the track color array and selection
 * compares ids. With any other type, the rows hold bookmark color names and selection compares
 * positions. setColor sends the choice to the native engine in the matching form: either an id
 * with index 0, or an empty id with the position. loadColors must run before getView or setColor,
 * because listType and the selection fields are only set there.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

class UserDataColorAdapter extends BaseAdapter {

    /**
     * Raw list of strings holding either the track color ids or the bookmark color names; it is
     * replaced on each loadColors call.
     */
    private final List items = new ArrayList();
    private final LayoutInflater inflater;
    private String[] trackColors;
    private String[] bookmarkColors;
    /**
     * Labels shown for type 1 rows. They are looked up by the same position as trackColors, so
     * this array needs at least as many entries.
     */
    private String[] objectColors;

    private String selectedColorId;
    /**
     * Marked position, used only in the index mode.
     */
    private int selectedIndex;
    /**
     * The value 1 selects the id mode; all other values use the index mode.
     */
    private int listType;
    private String[] bookmarkColorLabels;

    UserDataColorAdapter(Activity ctx) {
        inflater = ctx.getLayoutInflater();
        final Resources res = NavApplication.get().getResources();
        trackColors = res.getStringArray(R.array.map_track_color);
        bookmarkColors = res.getStringArray(R.array.map_bookmark_color_name);
        objectColors = res.getStringArray(R.array.map_object_color_name);
        bookmarkColorLabels = res.getStringArray(R.array.map_bookmark_color_name);
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the tapped position when a new color was sent. For example, in index mode with row 0
     * marked, tapping row 2 sends an empty id with 2 and returns 2. A tap on the marked entry
     * refreshes the list and returns -1. The selection fields are not updated here.
     */
    public int setColor(int position, int objectIndex, int folderId) {
        int type = listType;
        if (type == 1) {
            String selectedId = (String) items.get(position);
            if (!selectedId.equals(selectedColorId)) {
                NavigationEngine.nativeSetMapObjectColor(objectIndex, folderId, listType, selectedId, 0);
                return position;
            }
        } else {
            if (selectedIndex != position) {
                NavigationEngine.nativeSetMapObjectColor(objectIndex, folderId, listType, "", position);
                return position;
            }
        }
        // Reached only when the tap matched the current selection.
        notifyDataSetChanged();
        return -1;
    }

    /**
     * index is only used in the index mode and colorId only in the id mode, though both are stored
     * on every call.
     */
    public void loadColors(String colorId, int index, int type) {
        items.clear();
        if (type == 1) {
            items.addAll(Arrays.asList(trackColors));
        } else {
            items.addAll(Arrays.asList(bookmarkColors));
        }
        selectedIndex = index;
        selectedColorId = colorId;
        listType = type;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.itm_storage_map_folder, parent, false);
        }
        if (listType == 1) {
            final String color = (String) items.get(position);
            final CheckedTextView tv = (CheckedTextView) row;
            // Shows the label at the row's position, while the check compares the id stored in
            // items.
            tv.setText(objectColors[position]);
            tv.setChecked(color.equals(selectedColorId));
        } else {
            final CheckedTextView tv = (CheckedTextView) row;
            tv.setText(bookmarkColorLabels[position]);
            tv.setChecked(position == selectedIndex);
        }
        return row;
    }
}
