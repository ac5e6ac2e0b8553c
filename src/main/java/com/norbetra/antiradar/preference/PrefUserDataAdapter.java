/*
 * Drives a two-level RecyclerView of the user's map folders and the objects inside one chosen
 * folder, plus a third mode with no rows that tracks one selected object. The mode field decides
 * what reloadData pulls from NavigationEngine and how getItemCount, getItemViewType and the view
 * holders read the folders and objects lists. advanceMode and stepBackMode move between modes and
 * ask the hosting PrefUserDataFragment to redo its layout. Row taps set currentFolder or
 * currentObject before advancing, because reloadData reads them. Adding, hiding and deleting go to
 * the native engine and to AppProfile, and then the lists are reloaded.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.common.BindableViewHolder;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.ActionSheet;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uz.radaraniqlovchi.azizbek.R;

public class PrefUserDataAdapter extends RecyclerView.Adapter {

    /**
     * Each constructor call fills these from resources. The static lookups below index them in
     * parallel, so entry i of each array belongs to the same color. They stay null until an
     * adapter has been constructed.
     */
    static String[] trackColors;
    static String[] bookmarkColorNames;
    static String[] objectColorNames;
    static String[] objectTrackNames;

    private Activity activity;

    // Main Data
    private List folders = new ArrayList<MapFolder>();
    /**
     * Only the list that matches mode is filled. getFolders and getObjects hand out these same
     * list instances, which reloadData clears and refills.
     */
    private List objects = new ArrayList<MapObject>();
    private CommonNavRecyclerFragment fragment;

    // Current Data
    private MapFolder currentFolder;
    /**
     * currentFolder is read when a folder's objects are loaded, and currentObject when the
     * single-object mode is resolved.
     */
    private MapObject currentObject;

    // Current Position
    private int folderPosition;
    private int objectPosition;


    // Display Mode
    public enum UserDataMode {
        /**
         * Each value equals the constant's ordinal, which setMode relies on when it indexes
         * values() with an int.
         */
        USER_DATA_MODE_NONE(0), USER_DATA_MODE_FOLDERS(1), USER_DATA_MODE_FOLDER_OBJECTS(2), USER_DATA_MODE_OBJECT(3);

        private final int value;

        private UserDataMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Stays null until setMode is called. getItemCount and reloadData switch on it, so it must be
     * set before the adapter is first queried.
     */
    private UserDataMode mode;

    /**
     * Reloads the static color and label arrays on every construction. The fragment's activity is
     * captured here, so the fragment should already be attached.
     */
    public PrefUserDataAdapter(CommonNavRecyclerFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        Resources r = NavApplication.get().getResources();
        trackColors = r.getStringArray(R.array.map_track_color);
        bookmarkColorNames = r.getStringArray(R.array.map_bookmark_color_name);
        objectColorNames = r.getStringArray(R.array.map_object_color_name);
        objectTrackNames = r.getStringArray(R.array.map_object_track);
    }

    public static String getBookmarkColorName(int index) {
        // The index is not checked; an index outside the bookmark color array throws.
        return bookmarkColorNames[index];
    }

    /**
     * Finds color's slot in trackColors and returns the label at that index: from the object names
     * when isObject is true, otherwise from the track names. Returns null when nothing matches.
     */
    public static String findColorLabel(String color, boolean isObject) {
        for (int i = 0; i < trackColors.length; i++) {
            if (color.equals(trackColors[i])) {
                return isObject ? objectColorNames[i] : objectTrackNames[i];
            }
        }
        return null;
    }

    /**
     * Falls back to 0 when nothing matches, so an unknown color is drawn with the first track
     * icon.
     */
    public static int indexOfTrackColor(String color) {
        for (int i = 0; i < trackColors.length; i++) {
            if (color.equals(trackColors[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * position is an adapter position. In folder mode row 0 is the add-folder cell and row 1 is
     * the first folder; both are left in place and simply redrawn.
     */
    protected void deleteItem(int position) {
        if (mode == UserDataMode.USER_DATA_MODE_FOLDERS) {
            if (position == 0 || position == 1) {
                notifyDataSetChanged();
            } else {
                // check for objects in folder
                if (NavigationEngine.nativeGetFolderObjectsCount(((MapFolder) folders.get(position - 1)).getPrimaryKey()) != 0) { // folder has objects
                    notifyDataSetChanged();
                    Toast.makeText(activity, activity.getString(R.string.folders_cannot_delete_folder_with_objects), Toast.LENGTH_SHORT).show();
                } else {
                    // AppProfile DB - delete folder
                    AppProfile.INSTANCE.addFolderNamed(((MapFolder) folders.get(position - 1)).getName());
                    // Removed from the local list and from the engine by folder index, which is
                    // position minus one. The row removal is then announced and reloadData
                    // rebuilds the list from the engine.
                    folders.remove(position - 1);

                    NavigationEngine.nativeRemoveObjectFolder(position - 1);
                    notifyItemRemoved(position);
                    reloadData();
                }
            }
        } else if (mode == UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {

            // Remove Object
            MapObject object = (MapObject) objects.get(position);
            // if having photo
            if (object.getPhoto().length() > 0) {
                // delete photo
                String photoFilepath = SystemHelper.getDataDirPath() + object.getPhoto();
                File photo = new File(photoFilepath);
                if (photo.exists()) {
                    photo.delete();
                }
                // delete photo thumb
                String photoThumbFilePath = SystemHelper.getDataDirPath() + "Preview" + object.getPhoto();
                File photoThumb = new File(photoThumbFilePath);
                if (photoThumb.exists()) {
                    photoThumb.delete();
                }
            }
            // AppProfile DB - delete object
            if(object.getType() == 3) {
                AppProfile.INSTANCE.deleteSpeedCamera(object);
            } else {
                AppProfile.INSTANCE.deleteObjectByType(object);
            }
            NavigationEngine.nativeRemoveMapObject(position, getCurrentFolder().getPrimaryKey());
            notifyItemRemoved(position);
            reloadData();
        }
    }

    public void setCurrentFolder(MapFolder folder) {
        currentFolder = folder;
    }

    public void setFolderPosition(int folderPosition) {
        this.folderPosition = folderPosition;
    }

    public void setMode(int mode) {
        // Converts by ordinal: 0 none, 1 folders, 2 folder objects, 3 single object. Any other int
        // throws ArrayIndexOutOfBoundsException. Nothing is reloaded here.
        this.mode = UserDataMode.values()[mode];
    }

    public void setCurrentObject(MapObject mapObject) {
        currentObject = mapObject;
    }

    public void setObjectPosition(int objectPosition) {
        this.objectPosition = objectPosition;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Folder mode adds one leading row for the add-folder cell, so three folders give four
        // rows. The none and single-object modes show no rows.
        switch (mode) {
            case USER_DATA_MODE_FOLDERS:
                // First cell for adding new folder
                count = folders.size() + 1;
                break;
            case USER_DATA_MODE_FOLDER_OBJECTS:
                count = objects.size();
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type doubles as the holder kind: 0 for folder rows, including the add cell, and
        // 1 for object rows.
        switch (mode) {
            case USER_DATA_MODE_FOLDERS:
                break;
            case USER_DATA_MODE_FOLDER_OBJECTS:
                return 1;
            default:
                break;
        }
        return 0;
    }

    public int getFolderPosition() {
        return folderPosition;
    }

    public MapFolder getCurrentFolder() {
        return currentFolder;
    }

    public List getFolders() {
        return folders;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolderWrapper) holder, position);
    }

    public MapObject getCurrentObject() {
        return currentObject;
    }

    public List getObjects() {
        return objects;
    }

    public UserDataMode getMode() {
        return mode;
    }

    public int getObjectPosition() {
        return objectPosition;
    }

    public void advanceMode() {
        // The mode changes first, so refreshLayoutForMode and reloadData both see the new one.
        // From the single-object mode the mode stays as it is, but layout and data are still
        // refreshed. The cast throws unless the fragment is a PrefUserDataFragment.
        if (mode == UserDataMode.USER_DATA_MODE_FOLDERS) {
            mode = UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS;
        } else if (mode == UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
            mode = UserDataMode.USER_DATA_MODE_OBJECT;
        }
        ((PrefUserDataFragment) fragment).refreshLayoutForMode();
        reloadData();
    }

    public boolean stepBackMode() {
        // Returns true, changing nothing, while already at the folder list. Otherwise it steps up
        // one level, refreshes and returns false.
        if (mode == UserDataMode.USER_DATA_MODE_FOLDERS) {
            return true;
        } else if (mode == UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
            mode = UserDataMode.USER_DATA_MODE_FOLDERS;
        } else if (mode == UserDataMode.USER_DATA_MODE_OBJECT) {
            mode = UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS;
        }
        ((PrefUserDataFragment) fragment).refreshLayoutForMode();
        reloadData();
        return false;
    }

    // Bind Item
    public void bindItem(ViewHolderWrapper holder, int i) {
        // The background is resolved from the current theme on each bind; then the wrapper's
        // delegate fills the row.
        holder.itemView.setBackgroundColor(ThemeUtils.resolveThemeColor(fragment.getContext(), R.attr.cellBackground));
        holder.bind(i);
    }

    // Create View
    @Override
    public ViewHolderWrapper onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // The view type from getItemViewType arrives as i and picks both the layout and the
        // delegate holder.
        ViewHolderWrapper holder = new ViewHolderWrapper(viewGroup, i);
        return holder;
    }

    private View createItemView(ViewGroup parent, int kind) {
        // Kinds other than 0 and 1 fall back to the folder layout.
        if (kind == 0) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_map_folder, null);
        } else if (kind == 1) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_map_object, null);
        }
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.itm_map_folder, null);
    }


    public void reloadData() {
        // Both lists are emptied first, so only the list that matches the mode gets refilled, and
        // modes with no rows end up empty.
        folders.clear();
        objects.clear();
        MapFolder[] mapFolders;
        switch (mode) {
            case USER_DATA_MODE_NONE:
                break;
            case USER_DATA_MODE_FOLDERS:
                mapFolders = NavigationEngine.nativeGetFolders();
                if (mapFolders != null) {
                    folders.addAll(Arrays.asList(mapFolders));
                }
                break;
            case USER_DATA_MODE_FOLDER_OBJECTS:
                MapObject[] mapObjects;
                // currentFolder must be set here: the engine loads that folder's objects, and the
                // loaded array is then read back.
                NavigationEngine.nativeLoadFolderObjects(currentFolder.getPrimaryKey());
                mapObjects = NavigationEngine.nativeGetFolderLoadedObjects();
                if (mapObjects != null) {
                    objects.addAll(Arrays.asList(mapObjects));
                }
                break;
            // No rows are built in this mode. currentFolder is re-found by the object's folder
            // key, and currentObject is replaced by the loaded entry with the same type and
            // primary key. objectPosition becomes that entry's index in the loaded array.
            case USER_DATA_MODE_OBJECT:
                mapFolders = NavigationEngine.nativeGetFolders();
                mapObjects = NavigationEngine.nativeGetFolderLoadedObjects();
                for (MapFolder folder : mapFolders) {
                    if (currentObject.getFolder() == folder.getPrimaryKey()) {
                        currentFolder = folder;
                    }
                }
                for (int j = 0; j < mapObjects.length; j++) {
                    MapObject object = mapObjects[j];
                    if (currentObject.getType() == object.getType() && currentObject.getPrimaryKey() == object.getPrimaryKey()) {
                        objectPosition = j;
                        currentObject = mapObjects[j];
                    }
                }
                return; // don't notify data changed
            default:
                break;
        }
        notifyDataSetChanged();
    }

    private void openOnMap(MapObject mapObject) {
        // Passes the object's first coordinate to MainActivity through the show_on_map extra,
        // longitude first, then latitude.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("show_on_map", new MainActivity.ShowMapPointTask(
                mapObject.getCoords()[0].getLon(),
                mapObject.getCoords()[0].getLat(),
                false));
        activity.startActivity(intent);

        // When the host is already MainActivity it stays open; any other host activity is finished
        // after starting it.
        if (!(activity instanceof MainActivity)) {
            activity.finish();
        }
    }

    // *****************************************************
    //                      Inner Classes
    // *****************************************************

    class ViewHolderWrapper extends RecyclerView.ViewHolder {

        /**
         * The single RecyclerView holder type. It delegates to a folder or an object
         * BindableViewHolder chosen by kind, and mKind records which one.
         */
        private final int mKind;
        @NonNull
        private final BindableViewHolder mHolder;

        ViewHolderWrapper(ViewGroup parent, int kind) {
            super(createItemView(parent, kind));
            mKind = kind;
            if (kind == 0) {
                mHolder = new MapFolderViewHolder(this.itemView);
            } else if (kind == 1) {
                mHolder = new MapObjectViewHolder(this.itemView);
            } else {
                mHolder = null;
            }
        }

        void bind(int position) {
            // Positions map per type: folder rows sit one lower because the add cell comes first,
            // and object rows map one to one.
            int type = PrefUserDataAdapter.this.getItemViewType(position);
            if (type == 0) {
                if (position == 0) {
                    // The add cell is backed by a throwaway MapFolder titled with the add-folder
                    // text. It is bound with index -1, which the folder holder treats as the add
                    // cell.
                    MapFolder folder = new MapFolder(
                            fragment.getContext().getString(R.string.folders_add_folder),
                            "",
                            true,
                            0,
                            0,
                            0);
                    mHolder.bind(folder, -1);
                } else {
                    mHolder.bind(folders.get(position - 1), position - 1);
                }
            } else if (type == 1) {
                mHolder.bind(objects.get(position), position);
            }
        }
    }

    /**
     * Folder row: the icon toggles visibility, a tap opens the folder or, on the add cell, asks
     * for a new name, and the details button offers delete.
     */
    private class MapFolderViewHolder extends BindableViewHolder implements ActionSheet.ActionSheetListener {

        private ImageView imageView;
        private TextView textView;
        private TextView count;
        private View details;
        /**
         * Set to the dialog's field each time the add-folder dialog opens; both dialog listeners
         * read it.
         */
        private EditText textInput;

        /**
         * Hides the keyboard using the input's window token. Only for non-empty text does it
         * create a visible folder in the engine and in AppProfile and reload; empty text just
         * closes the dialog.
         */
        private final DialogInterface.OnClickListener doneListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        IBinder binder = textInput.getWindowToken();
                        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(binder, 0);

                        if (textInput != null && !textInput.getText().toString().isEmpty()) {
                            NavigationEngine.nativeAddFolder(textInput.getText().toString(), 0, true, "");
                            // AppProfile DB - add Folder
                            AppProfile.INSTANCE.addFolder(new MapFolder(textInput.getText().toString(), "", true, 0, 0, 0));
                            reloadData();
                        }
                        dialog.dismiss();
                    }
                };
        private final DialogInterface.OnClickListener cancelListener =
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only hides the keyboard and closes the dialog; nothing is created.
                        IBinder binder = textInput.getWindowToken();
                        InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(binder, 0);
                        dialog.dismiss();
                        dialog.cancel();
                    }
                };

        private MapFolderViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            imageView = (ImageView) view.findViewById(R.id.image);
            details = view.findViewById(R.id.details);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The guard skips the add cell. The engine returns the toggled folder, which
                    // is saved to AppProfile before the reload redraws its icon.
                    if (index >= 0) {
                        MapFolder folder = NavigationEngine.nativeToggleFolderVisibility(index);
                        AppProfile.INSTANCE.updateFolder(folder);
                        reloadData();
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (index == -1) { // add folder
                        String title = fragment.getString(R.string.folders_add_folder);
                        textInput = UIHelper.showInputDialog(fragment.getContext(), title, doneListener, cancelListener);
                    } else {
                        // currentFolder must be set before advanceMode, whose reload loads this
                        // folder's objects.
                        currentFolder = (MapFolder) mItem;
                        folderPosition = index;
                        advanceMode();
                    }
                }
            });

            details.setOnClickListener(v -> {

                ArrayList actionCaptions = new ArrayList<String>() {
                    {
                        add(fragment.getString(R.string.global_delete));
                    }
                };

                // Takes the fragment manager from the host, so the host must be a PrefActivity.
                ActionSheet.createBuilder(fragment.getContext(), ((PrefActivity) activity).getSupportFragmentManager())
                        .setCancelButtonTitle(fragment.getString(R.string.global_cancel))
                        .setOtherButtonTitles(actionCaptions)
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
            });
        }

        @Override
        public void bind(Object item, int index) {
            bind((MapFolder) item, index);
        }

        public void bind(MapFolder object, int position) {
            MapFolder folder = object;
            super.bind(folder, position);
            textView.setText(folder.getName());
            // The add cell gets no icon, a centered title, no count and no details button.
            if (position == -1) {
                imageView.setImageResource(0);
                UIHelper.setGone(imageView);
                textView.setGravity(Gravity.CENTER);
                count.setText("");
                UIHelper.setGone(details);
            } else {
                // Folder index 0 gets no details button, which matches deleteItem refusing adapter
                // row 1.
                if (position == 0)
                    UIHelper.setGone(details);
                else
                    UIHelper.show(details);
                UIHelper.show(imageView);
                if (folder.isVisibility())
                    imageView.setImageResource(R.drawable.mm_folder_color);
                else
                    imageView.setImageResource(R.drawable.mm_folder_gray);
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                // The count is asked from the engine on every bind; zero shows blank.
                int folderCount = NavigationEngine.nativeGetFolderObjectsCount(folder.getPrimaryKey());
                if (folderCount > 0) {
                    count.setText(String.valueOf(folderCount));
                } else {
                    count.setText("");
                }
            }

        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // Delete is the only sheet button. this.index + 1 turns the folder index back into an
            // adapter position, so folder 2 becomes row 3.
            deleteItem(this.index + 1);
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }
    }

    /**
     * Object row: the icon toggles visibility, a tap opens the object's detail mode, a long press
     * shows it on the map, and the details sheet offers all three actions.
     */
    private class MapObjectViewHolder extends BindableViewHolder implements ActionSheet.ActionSheetListener {

        private ImageView imageView;
        private TextView textView;
        private TextView subtitleView;

        private MapObjectViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(R.id.subtitle);
            imageView = (ImageView) view.findViewById(R.id.image);
            View details = view.findViewById(R.id.details);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the object's position in the engine's loaded array, the order the
                    // list was built in. reloadData runs before the toggled object is saved to
                    // AppProfile.
                    MapObject mapObject = NavigationEngine.nativeToggleMapObjectVisibility(index);
                    reloadData();
                    // AppProfile DB - update object
                    if(mapObject.getType() == 3) {
                        AppProfile.INSTANCE.updateSpeedCamera(mapObject);
                    } else {
                        AppProfile.INSTANCE.updateObject(mapObject);
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goDown();
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
					showOnMap();
                    return true;
                }
            });

            details.setOnClickListener((View v) -> {
                    ArrayList actionCaptions = new ArrayList<String>() {
                            {
                                add(fragment.getString(R.string.mm_show_on_map));
                                add(fragment.getString(R.string.global_details));
                                add(fragment.getString(R.string.global_delete));
                            }
                        };

                    ActionSheet.createBuilder(fragment.getContext(), ((PrefActivity) activity).getSupportFragmentManager())
                            .setCancelButtonTitle(fragment.getString(R.string.global_cancel))
                            .setOtherButtonTitles(actionCaptions)
                            .setCancelableOnTouchOutside(true)
                            .setListener(this).show();
                });
        }

        @Override
        public void bind(Object item, int index) {
            bind((MapObject) item, index);
        }

        public void bind(MapObject object, int position) {
            super.bind(object, position);
            MapObject mapObject = object;
            // Holders are reused, so a gray filter left by a hidden camera has to be cleared
            // before rebinding.
            imageView.clearColorFilter();
            if (mapObject.getType() == 1) {
                if (mapObject.isVisibility()) {
                    // Tracks use a numbered icon: the color's index plus one, as two digits. The
                    // fifth color gives img_track_05 and an unknown color gives img_track_01. A
                    // missing drawable or a hidden track falls back to the plain track icon.
                    String icon_name = "img_track_"
                            + String.format(Locale.getDefault(), "%02d", indexOfTrackColor(mapObject.getColor()) + 1);
                    int drawableId = UIHelper.getDrawableId(fragment.getContext(), icon_name);
                    if (drawableId > 0) {
                        imageView.setImageResource(drawableId);
                    } else {
                        imageView.setImageResource(R.drawable.img_track);
                    }
                } else
                    imageView.setImageResource(R.drawable.img_track);

            } else if (mapObject.getType() == 2) {
                if (mapObject.isVisibility()) {
                    // Bookmarks use bookmark_circle_ plus the record type plus one, so record type
                    // 2 gives bookmark_circle_3. If no drawable matches, the image is left empty.
                    String icon_name = "bookmark_circle_" + String.valueOf(object.getRecordType() + 1);
                    int drawableId = UIHelper.getDrawableId(fragment.getContext(), icon_name);
                    if (drawableId > 0) {
                        imageView.setImageResource(drawableId);
                    } else {
                        imageView.setImageResource(0);
                    }
                } else
                    imageView.setImageResource(R.drawable.bookmark_circle);

            } else if (mapObject.getType() == 3) {
                // Camera icons come from the record type's category key. Hidden cameras keep their
                // icon but are tinted gray with SRC_IN.
                String icon_name = UIHelper.getCameraCategoryKey(object.getRecordType());
                int id = UIHelper.getDrawableId(fragment.getContext(), icon_name);
                if (id > 0) {
                    imageView.setImageResource(id);
                } else {
                    imageView.setImageResource(0);
                }
                if (!mapObject.isVisibility()) {
                    imageView.setColorFilter(0xFFAAAAAA,PorterDuff.Mode.SRC_IN);
                }
            }

            textView.setText(mapObject.getName());

            // The subtitle is the address followed by the creation time as relative text.
            String createTime = UIHelper.formatRelativeSeconds(mapObject.getTime());
            String strAddress = mapObject.getAddress()
                    + ", " + createTime;
            subtitleView.setText(strAddress);
        }

        private void showOnMap() {
            // Records this row as the current object and position, then opens it on the map.
            currentObject = (MapObject) mItem;
            objectPosition = index;
            openOnMap((MapObject) mItem);
        }

        private void goDown() {
            // The selection is stored before advanceMode, because the single-object reload looks
            // up currentObject.
            currentObject = (MapObject) mItem;
            objectPosition = index;
            advanceMode();
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // Button order matches the captions: show on map, details, delete. The parameter index
            // is the button; this.index is the row.
            switch (index) {
                case 0:
                    // open current object on map
                    showOnMap();
                    break;
                case 1:
                    // open details
                    goDown();
                    break;
                case 2:
                    // delete
                    deleteItem(this.index);
                    break;
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }
    }

}
