/*
 * Lists the folders known to the native engine, checks the one that holds the current object, and
 * moves the object when another folder is picked. loadFolders fetches a fresh array on each call
 * and records the current folder's primary key. setFolder compares the tapped folder's key with
 * that record; when they differ, it tells the engine to move the object and returns the new key.
 * Rows are matched by primary key, not by list position.
 */
package com.norbetra.antiradar.preference.user;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.MapFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

class UserDataFolderAdapter extends BaseAdapter {

    private final List folders = new ArrayList();
    private final LayoutInflater inflater;
    /**
     * Primary key of the marked folder; it stays -1 until loadFolders runs.
     */
    private int selectedFolderId = -1;

    UserDataFolderAdapter(Activity ctx) {
        inflater = ctx.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public MapFolder getItem(int position) {
        return (MapFolder) folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns -1 for the folder that is already marked. The mark itself stays unchanged after a
     * move.
     */
    public int setFolder(int index, int objectIndex) {
        MapFolder folder = (MapFolder) folders.get(index);
        if (folder.getPrimaryKey() == selectedFolderId) {
            return -1;
        }
        NavigationEngine.nativeSetMapObjectFolderId(objectIndex, folder.getPrimaryKey());
        notifyDataSetChanged();
        return folder.getPrimaryKey();
    }

    public void loadFolders(int folderId) {
        // Replaces any previous list with this array.
        MapFolder[] folders = NavigationEngine.nativeGetFolders();
        this.folders.clear();
        this.folders.addAll(Arrays.asList(folders));
        selectedFolderId = folderId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.itm_storage_map_folder, parent, false);
        }
        final MapFolder folder = (MapFolder) folders.get(position);
        final CheckedTextView tv = (CheckedTextView) row;
        tv.setText(folder.getName());
        tv.setChecked(folder.getPrimaryKey() == selectedFolderId);
        return row;
    }
}
