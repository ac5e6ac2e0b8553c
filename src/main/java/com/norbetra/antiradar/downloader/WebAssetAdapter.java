/*
 * Drives a sticky-header RecyclerView for browsing map or voice assets through a small stack of
 * screens, from which the user can download, cancel, update, delete or select assets and choose a
 * storage location. The current screen is held in viewState. reloadUnits fills units for that
 * screen from WebAssetManager, or fills moveTargets from the fragment's storage manager.
 * refreshUnits then sorts the list, assigns header ids, indexes units by key and redraws. Row
 * clicks call the enter methods, which set viewState and push a BrowseState with the scroll
 * position; navigateBack pops it to return to the previous screen.
 */
package com.norbetra.antiradar.downloader;

import android.app.Activity;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BindableViewHolder;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.storage.StorageInfo;
import com.norbetra.antiradar.storage.StorageUtils;
import com.norbetra.antiradar.util.ActionSheet;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The RecyclerView taken from the fragment must use a LinearLayoutManager, because pushState,
 * navigateBack and the status callback cast its layout manager to that type to read and restore
 * scroll positions.
 */
public class WebAssetAdapter extends RecyclerView.Adapter
        implements StickyRecyclerHeadersAdapter {
    protected final Activity activity;
    private final WebAssetFragment fragment;
    private final RecyclerView recyclerView;
    /**
     * Number of units in the sortIndex 0 and 1 sections, recounted by rebuildHeaders. On the
     * DOWNLOADED_NEAR_ASSETS screen it is the adapter position of the download row, and the move
     * row follows it. It is reset to 0 on every rebuild, including search and region screens.
     */
    private int nearItemCount;
    private final StickyRecyclerHeadersDecoration headerDecoration;
    private AssetType assetType;
    private boolean inSearch;
    private boolean showMoveRow;
    private String searchQuery;
    /**
     * Starts on the top-level screen; only the enter methods and navigateBack change it, and every
     * reload, count, view type and header decision branches on it.
     */
    private AssetsViewState viewState = AssetsViewState.DOWNLOADED_NEAR_ASSETS;

    /**
     * Screens form a tree rooted at DOWNLOADED_NEAR_ASSETS. That screen leads to DOWNLOAD_ASSETS,
     * MOVE_ASSETS and IN_NEAR_DOWNLOADED_PRIMARY_ASSETS, and DOWNLOAD_ASSETS leads on to
     * IN_PRIMARY_ASSETS. navigateBack walks these edges in reverse.
     */
    private enum AssetsViewState {
        DOWNLOADED_NEAR_ASSETS,
        DOWNLOAD_ASSETS,
        MOVE_ASSETS,
        IN_PRIMARY_ASSETS,
        IN_NEAR_DOWNLOADED_PRIMARY_ASSETS
    }

    /**
     * Saved into each BrowseState by pushState and restored from it by navigateBack.
     */
    private boolean atTopLevel = true;
    private WebAssetUnit primaryUnit = null;
    /**
     * Units shown on every screen except MOVE_ASSETS; cleared and refilled in place by
     * reloadUnits, so holders see the same list object throughout.
     */
    private final List units = new ArrayList<>();
    /**
     * Storage locations shown on the MOVE_ASSETS screen; replaced wholesale by reloadUnits rather
     * than filled in place.
     */
    private List moveTargets = new ArrayList<>();
    /**
     * Lookup from unit key to the unit in the current list, rebuilt on each refresh so status
     * callbacks can ignore units that are not on screen.
     */
    private final Map unitsByKey = new HashMap<>();
    /**
     * Header id to header text, filled by rebuildHeaders and read by HeaderViewHolder on the
     * DOWNLOAD_ASSETS screen.
     */
    private final SparseArray headerTitles = new SparseArray<>();
    /**
     * One BrowseState per screen entered. Since every non-top viewState is reached only through an
     * enter method that pushes, navigateBack always has an entry to pop below the top screen.
     */
    private final Stack stateStack = new Stack<>();
    /**
     * Receives progress and status events from WebAssetManager between registerCallback and
     * unregisterCallback.
     */
    private final WebAssetManager.AssetCallback assetCallback = new WebAssetManager.AssetCallback() {

        // Rebinds only on-screen item rows whose unit key matches, so progress ticks refresh a
        // single visible row instead of the whole list. Storage and button rows have other kinds
        // and are skipped.
        private void updateItem(String unitName) {
            WebAssetUnit unit = (WebAssetUnit) unitsByKey.get(unitName);
            if (unit == null) {
                return;
            }

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int startPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // Both positions are -1 when nothing is laid out, in which case there is nothing to
            // rebind.
            if (startPos != -1 && lastPos != -1) {
                for (int i = startPos; i <= lastPos; i++) {
                    ViewHolderWrapper holder = (ViewHolderWrapper) recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder.mKind == 0 && ((WebAssetUnit) holder.mHolder.mItem).key.equals(unitName)) {
                        holder.mHolder.rebind();
                    }
                }
            }
        }

        public void onProgress(String unitName, float percent) {
            updateItem(unitName);
        }

        // During a search only the matching row is rebound, so the result list stays as it is.
        // Otherwise the whole list is reloaded, because a state change can alter counts, sizes and
        // sections across rows.
        public void onStatusChanged(WebAssetUnit.WebAssetState newStatus, String unitName) {
            WebAssetUnit.WebAssetState webAssetState = WebAssetUnit.WebAssetState.StateNone;
            if (inSearch) {
                updateItem(unitName);
                return;
            }
            reloadUnits();
        }
    };

    /**
     * Must run after units has been refilled; it rebuilds every derived structure from that list
     * and then tells both the adapter and the header decoration that everything changed.
     */
    private void refreshUnits() {
        if (!inSearch) {
            // Sorting by localized group name keeps units of the same first letter adjacent, which
            // rebuildHeaders relies on to emit one letter header per run. Search results keep the
            // order they arrived in.
            Collections.sort(this.units, new Comparator<WebAssetUnit>() {
                public int compare(WebAssetUnit lhs, WebAssetUnit rhs) {
                    return UIHelper.getLocalizedOrRaw(NavApplication.get().getApplicationContext(), lhs.getGroup()).compareTo(UIHelper.getLocalizedOrRaw(NavApplication.get().getApplicationContext(), rhs.getGroup()));
                }
            });
        }
        // Header ids are written into the units before the key map and redraw, so bound rows and
        // headers read fresh ids.
        rebuildHeaders();
        unitsByKey.clear();
        for (WebAssetUnit next : (List<WebAssetUnit>) units) {
            unitsByKey.put(next.key, next);
        }

        headerDecoration.invalidateHeaders();
        notifyDataSetChanged();
    }

    /**
     * viewState is set before pushState because pushState, with doRefresh true, reloads for
     * whatever screen viewState names at that moment.
     */
    private void enterDownloadAssets() {
        viewState = AssetsViewState.DOWNLOAD_ASSETS;
        pushState(null, true);
        reloadUnits();
    }

    /**
     * The chosen unit is stored as primaryUnit so reloadUnits can collect its contents on the
     * IN_PRIMARY_ASSETS screen.
     */
    private void enterPrimaryAssets(WebAssetUnit unit) {
        primaryUnit = unit;
        viewState = AssetsViewState.IN_PRIMARY_ASSETS;
        pushState(null, true);
        reloadUnits();
    }

    /**
     * Switches to the storage list; reloadUnits then fills moveTargets instead of units.
     */
    private void enterMoveAssets() {
        viewState = AssetsViewState.MOVE_ASSETS;
        pushState(null, true);
        reloadUnits();
    }

    /**
     * Same as enterPrimaryAssets, but reloadUnits then collects only the ready units under the
     * chosen unit.
     */
    private void enterNearPrimaryAssets(WebAssetUnit unit) {
        primaryUnit = unit;
        viewState = AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS;
        pushState(null, true);
        reloadUnits();
    }

    /**
     * Walks the sorted units and gives each a header id: 0 for sortIndex 0, 1 for sortIndex 1, and
     * a letter-based id for the rest. It also counts the sortIndex 0 and 1 units into
     * nearItemCount. Titles go into headerTitles only when a new id starts.
     */
    private void rebuildHeaders() {
        nearItemCount = 0;
        headerTitles.clear();

        // Search and region screens get no section headers, so their units keep whatever header
        // ids they had and nearItemCount stays 0.
        if (!inSearch && viewState != AssetsViewState.IN_PRIMARY_ASSETS && viewState != AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS) {
            int lastHeader = -1;
            int currentHeaderId = 0;

            for (WebAssetUnit unit : (List<WebAssetUnit>) units) {
                switch (unit.sortIndex) {
                    // The first sortIndex 0 unit opens the near-me section; every unit in it
                    // counts toward nearItemCount.
                    case 0: {
                        if (unit.sortIndex != lastHeader) {
                            currentHeaderId = 0;
                            headerTitles.put(currentHeaderId, NavApplication.get().getString(R.string.mm_near_me));
                            lastHeader = unit.sortIndex;
                        }
                        nearItemCount++;
                        break;
                    }
                    // The downloaded section gets a map or voice title by asset type; for any
                    // other type no title is stored and the header shows nothing.
                    case 1: {
                        if (unit.sortIndex != lastHeader) {
                            currentHeaderId = 1;
                            if (assetType == AssetType.assetMap) {
                                headerTitles.put(currentHeaderId, NavApplication.get().getString(R.string.mm_downloaded_maps));

                            } else if (assetType == AssetType.assetVoice) {
                                headerTitles.put(currentHeaderId, NavApplication.get().getString(R.string.op_downloaded_voices));
                            }
                            lastHeader = unit.sortIndex;
                        }
                        nearItemCount++;
                        break;
                    }
                    // Requires a non-empty localized group name. For example, a group starting
                    // with 'A' (65) gets id 85, and only the first unit of each letter run stores
                    // the upper-cased letter as title.
                    default: {
                        String unitName = UIHelper.getLocalizedOrRaw(this.fragment.getContext(), unit.getGroup());
                        // letter headers are offset so they never collide with the fixed section ids
                        int headerId = unitName.charAt(0) + 20;
                        if (headerId != currentHeaderId) {
                            headerTitles.put(headerId, unitName.substring(0, 1).toUpperCase());
                        }
                        currentHeaderId = headerId;
                        lastHeader = unit.sortIndex;
                    }
                }
                // The header id is stored in the unit's retryCount field; getHeaderId and
                // HeaderViewHolder.bind read it back from there.
                unit.retryCount = currentHeaderId;
            }
        }
    }

    /**
     * View type 0 uses the asset row layout, 3 the storage row layout, and 1 and 2 (the download
     * and move buttons) share the extended layout.
     */
    private View inflateItemView(ViewGroup parent, int viewKind) {
        if (viewKind == 0) {
            return inflateLayout(parent, R.layout.itm_downloader);
        }
        if (viewKind == 3) {
            return inflateLayout(parent, R.layout.itm_downloader_move_map);
        }
        return inflateLayout(parent, R.layout.itm_downloader_ext);
    }

    /**
     * Saves the current first visible position and its pixel top so navigateBack can restore the
     * exact scroll, then scrolls the new screen to the top. With doRefresh it loads the new screen
     * and tells the fragment layout is ready.
     */
    private void pushState(final WebAssetUnit groupUnit, final boolean doRefresh) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int currentPos = layoutManager.findFirstVisibleItemPosition();
        boolean bWasEmpty = stateStack.isEmpty();
        int mPosition = 0;
        int yOffset = 0;

        // Position and offset stay 0 when nothing is laid out, so a later back navigation scrolls
        // to the top.
        if (currentPos > -1) {
            View firstViewOnGrid = layoutManager.findViewByPosition(currentPos);
            mPosition = currentPos;
            yOffset = firstViewOnGrid.getTop();
        }

        stateStack.push(new BrowseState(groupUnit, atTopLevel, mPosition, yOffset));
        // Entering any screen from a search clears atTopLevel; outside a search it keeps its
        // value.
        atTopLevel &= !inSearch;
        // The fragment is prepared only when leaving the top screen, that is on the first push of
        // a stack that was empty.
        if (bWasEmpty) {
            fragment.prepareLayout();
        }

        // Reset before reloading so the new screen does not open at the old screen's scroll
        // position.
        layoutManager.scrollToPosition(0);

        // A search in progress is ended through exitSearch, which itself reloads, so units are
        // loaded once either way before onLayoutReady.
        if (doRefresh) {
            if (inSearch) {
                exitSearch();
            } else {
                reloadUnits();
            }

            fragment.onLayoutReady();
        }
    }

    private View inflateLayout(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, parent, false);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final TextView mTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(androidx.loader.R.id.title);
        }

        /**
         * On the top screen only position 0 gets a title: the downloaded label plus the total
         * downloaded size, or an empty string when that size is 0. On DOWNLOAD_ASSETS the title
         * comes from headerTitles by the unit's header id; elsewhere headers are blank.
         */
        void bind(int position) {
            if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS && position == 0) {
                String title = "";
                long totalSizeDownloaded = WebAssetManager.INSTANCE.getDownloadedSize(assetType);
                if (totalSizeDownloaded > 0) {
                    title = assetType == AssetType.assetMap ?
                            fragment.getString(R.string.mm_downloaded_maps) :
                            fragment.getString(R.string.op_downloaded_voices);
                    title += " ( " + StringHelper.formatSize(totalSizeDownloaded) + " )";
                }
                mTitle.setText(title);
            } else if (viewState == AssetsViewState.DOWNLOAD_ASSETS) {
                // Adapter positions map one to one onto units here because this screen adds no
                // button rows.
                WebAssetUnit unit = (WebAssetUnit) units.get(position);
                mTitle.setText((CharSequence) headerTitles.get(unit.retryCount));
            } else {
                mTitle.setText("");
            }
        }
    }

    /**
     * Row for a single asset unit. Clicks either drill into a unit's contents, start or cancel a
     * download from the status icon, or open an action sheet built from the unit's state and the
     * asset type.
     */
    private class ItemViewHolder extends BindableViewHolder implements ActionSheet.ActionSheetListener {
        private List<MenuItem> items = new ArrayList();
        private final DownloaderStatusIcon mStatusIcon;
        private final TextView mName;
        private final TextView mSubtitle;
        private final TextView mFoundName;
        private final TextView mSize;
        private final ImageView imageUsed;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The status icon is overridden for active units on the two list screens. It shows a
            // colored folder when something under the unit is already downloaded and a gray folder
            // otherwise; other units use the default icon.
            mStatusIcon = new DownloaderStatusIcon(itemView.findViewById(R.id.downloader_status_frame)) {
                protected int selectIcon(WebAssetUnit unit) {
                    if ((viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS || viewState == AssetsViewState.DOWNLOAD_ASSETS)
                            && unit.isActive()) {
                        return WebAssetManager.INSTANCE.hasDownloadedInRegion(unit) ?
                                R.attr.downloader_folder_color : R.attr.downloader_folder_gray;
                    }
                    return super.selectIcon(unit);
                }

                protected void updateIcon(WebAssetUnit unit) {
                    super.updateIcon(unit);
                    // The icon is focusable only for active units that are not yet fully
                    // downloaded.
                    mIcon.setFocusable(unit.isActive() && unit.getState() != WebAssetUnit.WebAssetState.StateDownloaded);
                }
            }.setOnIconClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    processClick(true);
                }
            }).setOnCancelClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((WebAssetUnit) mItem).cancelDownload();
                }
            });
            mName = (TextView) itemView.findViewById(R.id.name);
            mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
            mFoundName = (TextView) itemView.findViewById(R.id.found_name);
            mSize = (TextView) itemView.findViewById(R.id.size);
            imageUsed = (ImageView) itemView.findViewById(R.id.image_used);
            // Active units act as folders: from DOWNLOAD_ASSETS they open IN_PRIMARY_ASSETS, and
            // from the top screen they open the near-downloaded variant. Inside either region
            // screen, and for inactive units anywhere, the click goes to processClick as a row
            // press.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (((WebAssetUnit) mItem).isActive()) {
                        if (viewState == AssetsViewState.DOWNLOAD_ASSETS) {
                            outerAdapter().enterPrimaryAssets((WebAssetUnit) mItem);
                        } else if (viewState == AssetsViewState.IN_PRIMARY_ASSETS || viewState == AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS) {
                            processClick(false);
                        } else {
                            outerAdapter().enterNearPrimaryAssets((WebAssetUnit) mItem);
                        }
                    } else {
                        processClick(false);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    processLongClick();
                    return true;
                }
            });
        }

        /**
         * An icon press acts directly: download for a not-yet-downloaded or outdated unit, and
         * cancel for a queued or downloading one. A row press in those states, and any press on a
         * downloaded unit, opens the action sheet instead. Update-queued and any other state do
         * nothing.
         */
        private void processClick(boolean iconPressed) {
            switch (((WebAssetUnit) mItem).getState()) {
                case StateNone:
                case StateDownloadedNeedUpdate:
                    if (iconPressed) {
                        MenuItem.DOWNLOAD.invoke((WebAssetUnit) mItem, outerAdapter());
                        return;
                    } else {
                        processLongClick();
                        return;
                    }
                case StateQueue:
                case StateDownloading:
                case StateUpdateDownloading:
                    if (iconPressed) {
                        // CANCEL_MAP is invoked for both maps and voices here; the voice-specific
                        // cancel entry appears only in the action sheet.
                        MenuItem.CANCEL_MAP.invoke((WebAssetUnit) mItem, outerAdapter());
                        return;
                    } else {
                        processLongClick();
                        return;
                    }
                case StateDownloaded:
                    processLongClick();
                    return;
                default:
                    return;
            }
        }

        /**
         * Rebuilds the menu for the current unit on every call. items is cleared first, so the
         * sheet's button indexes always match the last list built. Active units on the two list
         * screens get no sheet.
         */
        private void processLongClick() {
            items.clear();
            if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS && ((WebAssetUnit) mItem).isActive()) {
                return;
            }
            if (viewState == AssetsViewState.DOWNLOAD_ASSETS && ((WebAssetUnit) mItem).isActive()) {
                return;
            }
            switch (((WebAssetUnit) mItem).getState()) {
                case StateNone:
                    items.add(MenuItem.DOWNLOAD);
                    break;
                case StateQueue:
                case StateDownloading:
                    if (assetType == AssetType.assetMap) {
                        items.add(MenuItem.CANCEL_MAP);
                        break;
                    } else if (assetType == AssetType.assetVoice) {
                        items.add(MenuItem.CANCEL_VOICE);
                        break;
                    }
                    break;
                case StateUpdateQueue:
                case StateUpdateDownloading:
                    if (assetType == AssetType.assetMap) {
                        items.add(MenuItem.EXPLORE_MAP);
                        items.add(MenuItem.DELETE_MAP);
                        items.add(MenuItem.CANCEL_MAP);
                        break;
                    } else if (assetType == AssetType.assetVoice) {
                        items.add(((WebAssetUnit) mItem).isCurrentVoice() ? MenuItem.DO_NOT_USE_VOICE : MenuItem.USE_VOICE);
                        items.add(MenuItem.UPDATE_VOICE);
                        items.add(MenuItem.DELETE_VOICE);
                        items.add(MenuItem.CANCEL_VOICE);
                        break;
                    }
                    break;
                case StateDownloadedNeedUpdate:
                    if (assetType == AssetType.assetMap) {
                        items.add(MenuItem.UPDATE_MAP);
                        items.add(MenuItem.EXPLORE_MAP);
                        items.add(MenuItem.DELETE_MAP);
                        break;
                    } else if (assetType == AssetType.assetVoice) {
                        items.add(((WebAssetUnit) mItem).isCurrentVoice() ? MenuItem.DO_NOT_USE_VOICE : MenuItem.USE_VOICE);
                        items.add(MenuItem.UPDATE_VOICE);
                        items.add(MenuItem.DELETE_VOICE);
                        break;
                    }
                    break;
                case StateDownloaded:
                    if (assetType == AssetType.assetMap) {
                        items.add(MenuItem.EXPLORE_MAP);
                        items.add(MenuItem.DELETE_MAP);
                        break;
                    } else if (assetType == AssetType.assetVoice) {
                        items.add(((WebAssetUnit) mItem).isCurrentVoice() ? MenuItem.DO_NOT_USE_VOICE : MenuItem.USE_VOICE);
                        items.add(MenuItem.DELETE_VOICE);
                        break;
                    }
                    break;
            }
            // No sheet is shown when no entry applies, for example for an asset type that is
            // neither map nor voice.
            if (!items.isEmpty()) {
                List itemsStrings = new ArrayList();
                for (MenuItem item : items) {
                    itemsStrings.add(fragment.getContext().getString(item.title));
                }
                // Requires the hosting activity to be a PrefActivity, since the sheet is shown
                // through its support fragment manager.
                ActionSheet.createBuilder(fragment.getContext(),
                                ((PrefActivity) activity).getSupportFragmentManager())
                        .setCancelButtonTitle(fragment.getString(R.string.global_cancel))
                        .setOtherButtonTitles(itemsStrings)
                        .setCancelableOnTouchOutside(true)
                        .setListener(this)
                        .show();
            }
        }

        public void bind(Object data) {
            bind((WebAssetUnit) data);
        }

        /**
         * Indexes map straight onto items in the order processLongClick added them; an index past
         * the end is ignored.
         */
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            if (items != null && index + 1 <= items.size()) {
                items.get(index).invoke((WebAssetUnit) mItem, outerAdapter());
            }
        }

        public void onDismiss(ActionSheet actionSheet, boolean isCancelled) {
        }

        /**
         * imageUsed is hidden first so a recycled row never keeps the in-use mark from an earlier
         * unit. The rest depends on the screen: search results, region folders on the two list
         * screens, or single assets inside a region.
         */
        public void bind(WebAssetUnit unit) {
            super.bind(unit);
            UIHelper.setGone(imageUsed);
            if (inSearch) {
                mName.setMaxLines(1);
                mName.setText(UIHelper.getLocalizedOrRaw(fragment.getContext(), ((WebAssetUnit) mItem).getGroup()));
                // The label is lower-cased and searched for searchQuery as given. For example,
                // label "Tashkent" with query "kent" gives indexOf 4 and end 8, and those four
                // characters are styled; with no match indexOf is -1 and no span is added.
                String currentName = ((WebAssetUnit) mItem).label.toLowerCase();
                SpannableStringBuilder foundItem = new SpannableStringBuilder(((WebAssetUnit) mItem).label);
                int indexOf = currentName.indexOf(searchQuery);
                int indexOf2 = indexOf + searchQuery.length();
                if (indexOf > -1) {
                    foundItem.setSpan(new StyleSpan(1), indexOf, indexOf2, 33);
                }
                mFoundName.setText(foundItem);
                if (!((WebAssetUnit) mItem).isActive()) {
                    UIHelper.setTextOrHide(mSubtitle, "");
                }
                UIHelper.setVisibleOrGone(inSearch, mFoundName);
            } else if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS) {
                long totalSize = 0;
                mName.setMaxLines(2);
                mName.setText(UIHelper.getLocalizedOrRaw(fragment.getContext(), ((WebAssetUnit) mItem).getGroup()));
                if (!((WebAssetUnit) mItem).isActive()) {
                    UIHelper.setTextOrHide(mSubtitle, ((WebAssetUnit) mItem).title);
                }
                if (((WebAssetUnit) mItem).isActive()) {
                    int countLabelId = R.string.countVoices;
                    if (assetType == AssetType.assetMap) {
                        countLabelId = R.string.countMaps;
                    }
                    // Locale.US keeps the count formatted with ASCII digits whatever the device
                    // locale. The count and size here are what is installed under the unit.
                    UIHelper.setTextOrHide(mSubtitle, activity.getString(countLabelId) + String.format(Locale.US, ": %d",
                            WebAssetManager.INSTANCE.countRegionInstalled((WebAssetUnit) mItem)));
                    totalSize = WebAssetManager.INSTANCE.getRegionSize((WebAssetUnit) mItem);
                } else {
                    // An inactive unit ends with an empty but visible subtitle, because the title
                    // set just above is overwritten, and it shows its own file size.
                    totalSize = ((WebAssetUnit) mItem).getFileSize();
                    mSubtitle.setText("");
                    UIHelper.show(mSubtitle);
                }
                UIHelper.show(mSize);
                mSize.setText(StringHelper.formatSize(totalSize));
                mStatusIcon.update((WebAssetUnit) mItem);
            } else if (viewState == AssetsViewState.DOWNLOAD_ASSETS) {
                long totalSize = 0;
                mName.setMaxLines(2);
                mName.setText(UIHelper.getLocalizedOrRaw(fragment.getContext(), ((WebAssetUnit) mItem).getGroup()));
                if (!((WebAssetUnit) mItem).isActive()) {
                    UIHelper.setTextOrHide(mSubtitle, ((WebAssetUnit) mItem).title);
                }
                if (((WebAssetUnit) mItem).isActive()) {
                    int countLabelId = R.string.countVoices;
                    if (assetType == AssetType.assetMap) {
                        countLabelId = R.string.countMaps;
                    }
                    UIHelper.setTextOrHide(mSubtitle, activity.getString(countLabelId) + String.format(Locale.US, ": %d",
                            WebAssetManager.INSTANCE.countRegionUnits((WebAssetUnit) mItem)));
                    // Unlike the top screen, this screen counts and sizes every unit in the
                    // region, not only the installed ones.
                    totalSize = WebAssetManager.INSTANCE.getRegionTotalSize((WebAssetUnit) mItem);
                } else {
                    totalSize = ((WebAssetUnit) mItem).getFileSize();
                    mSubtitle.setText("");
                    UIHelper.show(mSubtitle);
                }
                UIHelper.show(mSize);
                mSize.setText(StringHelper.formatSize(totalSize));
                mStatusIcon.update((WebAssetUnit) mItem);
            } else if (viewState == AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS || viewState == AssetsViewState.IN_PRIMARY_ASSETS) {
                // Inside a region the row shows the unit's own name, and its file size goes in the
                // subtitle while the size column is hidden. The in-use mark appears only for the
                // current voice while recorded voice is enabled.
                mName.setMaxLines(2);
                mName.setText(UIHelper.getLocalizedOrRaw(fragment.getContext(), ((WebAssetUnit) mItem).getName()));
                if (assetType == AssetType.assetVoice && NavigationEngine.nativeIsUseRecordedVoice() && ((WebAssetUnit) mItem).isCurrentVoice()) {
                    UIHelper.show(imageUsed);
                }
                UIHelper.setGone(mSize);
                UIHelper.show(mSubtitle);
                mSubtitle.setText(StringHelper.formatSize(((WebAssetUnit) mItem).getFileSize()));
                mStatusIcon.update((WebAssetUnit) mItem);
            }
        }

        final WebAssetAdapter outerAdapter() {
            return WebAssetAdapter.this;
        }
    }

    /**
     * Adapter-level holder that inflates the layout for a view type and delegates binding to an
     * inner holder: 1 and 2 to ExtViewHolder, 3 to StorageUnitViewHolder and anything else to
     * ItemViewHolder.
     */
    class ViewHolderWrapper extends RecyclerView.ViewHolder {
        private final int mKind;
        @NonNull
        private final BindableViewHolder mHolder;

        ViewHolderWrapper(ViewGroup parent, int kind) {
            super(inflateItemView(parent, kind));
            mKind = kind;
            switch (kind) {
                case 1:
                case 2:
                    mHolder = new ExtViewHolder(itemView);
                    return;
                case 3:
                    mHolder = new StorageUnitViewHolder(itemView);
                    return;
                default:
                    mHolder = new ItemViewHolder(itemView);
                    return;
            }
        }

        /**
         * Button rows receive a label plus 0 or 1, the values ExtViewHolder's click listener tests
         * to choose the download or move screen. Item rows are shifted past those buttons before
         * indexing.
         */
        void bind(int itemPosition) {
            int className = WebAssetAdapter.this.getItemViewType(itemPosition);
            if (className == 1) {
                int resId = R.string.mm_download_maps;
                if (assetType != AssetType.assetMap) {
                    resId = R.string.op_download_voices;
                }
                mHolder.bind(fragment.getContext().getString(resId), 0);
            } else if (className == 2) {
                mHolder.bind(fragment.getContext().getString(R.string.mm_move_maps), 1);
            } else {
                // Only top-screen rows after the near section are shifted. For example, with
                // nearItemCount 2 and showMoveRow true, position 5 reads units[3]; with
                // showMoveRow false, position 4 reads units[3]. On MOVE_ASSETS delta stays 0 and
                // the position indexes moveTargets directly.
                int delta = 1;
                if (viewState != AssetsViewState.DOWNLOADED_NEAR_ASSETS || itemPosition < nearItemCount) {
                    delta = 0;
                } else if (showMoveRow) {
                    delta = 2;
                }
                itemPosition -= delta;
                if (viewState == AssetsViewState.MOVE_ASSETS) {
                    mHolder.bind(moveTargets.get(itemPosition), itemPosition);
                } else {
                    mHolder.bind(units.get(itemPosition));
                }
            }
        }
    }

    /**
     * Button row that opens the download screen for index 0 or the storage screen for index 1.
     */
    private class ExtViewHolder extends BindableViewHolder {
        @NonNull
        private final View.OnClickListener mClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (index == 0) {
                    outerAdapter().enterDownloadAssets();
                }
                if (index == 1) {
                    outerAdapter().enterMoveAssets();
                }
            }
        };
        private final TextView mTitle;

        ExtViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.downloader_ext_title);
            itemView.setOnClickListener(mClickListener);
        }

        public void bind(Object data, int position) {
            bind((String) data, position);
        }

        public void bind(String data, int position) {
            super.bind(data, position);
            mTitle.setText(data);
        }

        final WebAssetAdapter outerAdapter() {
            return WebAssetAdapter.this;
        }
    }

    /**
     * Row for one storage location; clicking a location other than the selected one tries to move
     * data there.
     */
    private class StorageUnitViewHolder extends BindableViewHolder {
        @NonNull
        private final View.OnClickListener mClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // A move is refused while any download runs. Otherwise the target's free space
                // must exceed the data size by more than 10485760 bytes. For example, 200 MiB of
                // data needs more than 210 MiB free, or a no-space dialog is shown. Clicking the
                // already selected location does nothing.
                if (index != outerAdapter().fragment.getStorageManager().getSelectedIndex()) {
                    if (WebAssetManager.INSTANCE.hasUnitDownloading()) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.mm_downloading_in_progress)
                                .setPositiveButton(android.R.string.ok, null).show();
                        return;
                    } else if (((StorageInfo) mItem).freeBytes > StorageUtils.getDataSize() + 10485760) {
                        // the target storage needs 10 MB more than the data being moved
                        fragment.getStorageManager().selectStorage(index, true);
                        return;
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.no_required_disk_space_to_move)
                                .setPositiveButton(android.R.string.ok, null).show();
                        return;
                    }
                }
            }
        };
        private final TextView storagePath;
        private final TextView storageSize;
        private final CheckBox checkBox;

        StorageUnitViewHolder(View itemView) {
            super(itemView);
            storagePath = (TextView) itemView.findViewById(R.id.storage_path);
            storageSize = (TextView) itemView.findViewById(R.id.storage_size);
            checkBox = (CheckBox) itemView.findViewById(androidx.appcompat.R.id.checkbox);
            itemView.setOnClickListener(mClickListener);
        }

        public void bind(Object data, int position) {
            bind((StorageInfo) data, position);
        }

        /**
         * The checkbox marks the row whose position equals the storage manager's selected index.
         */
        public void bind(StorageInfo data, int position) {
            super.bind(data, position);
            storagePath.setText(data.getRootPath());
            storageSize.setText(UnitFormatter.formatDataSize(data.freeBytes));
            checkBox.setChecked(position == fragment.getStorageManager().getSelectedIndex());
        }

        final WebAssetAdapter outerAdapter() {
            return WebAssetAdapter.this;
        }
    }

    /**
     * The activity and recycler view are captured from the fragment now, and the sticky header
     * decoration is attached once here. The list stays empty until reloadUnits is called.
     */
    WebAssetAdapter(WebAssetFragment fragment, AssetType assetType, boolean showMoveRow) {
        this.activity = fragment.getActivity();
        this.fragment = fragment;
        this.assetType = assetType;
        this.recyclerView = fragment.getRecyclerView();
        this.headerDecoration = new StickyRecyclerHeadersDecoration(this);
        this.recyclerView.addItemDecoration(headerDecoration);
        this.showMoveRow = showMoveRow;
    }

    /**
     * Every row gets the theme's cell background before binding, so recycled rows do not keep a
     * previous background.
     */
    public void bindItem(ViewHolderWrapper holder, int position) {
        holder.itemView.setBackgroundColor(ThemeUtils.resolveThemeColor(fragment.getContext(), R.attr.cellBackground));
        holder.bind(position);
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflateLayout(parent, R.layout.itm_downloader_hd));
    }

    public ViewHolderWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderWrapper(parent, viewType);
    }

    /**
     * Refills the list for the current screen, then runs refreshUnits. The top screen shows ready
     * units and, only when there are none, falls back to units at the last known location.
     */
    void reloadUnits() {
        units.clear();
        if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS) {
            WebAssetManager.INSTANCE.collectReadyUnits(assetType, units);
            if (units.isEmpty()) {
                Location location = LocationAnalyzer.INSTANCE.getLastLocation();
                // Without a known location the lookup uses 0 for both coordinates.
                double latitude = 0;
                double longitude = 0;
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                // Longitude is passed before latitude in this call.
                WebAssetManager.INSTANCE.collectUnitsAtPoint(assetType, units, longitude, latitude);
            }
        } else if (viewState == AssetsViewState.DOWNLOAD_ASSETS) {
            WebAssetManager.INSTANCE.collectDownloadQueue(assetType, units);
        } else if (viewState == AssetsViewState.MOVE_ASSETS) {
            moveTargets = fragment.getStorageManager().getStorages();
        } else if (viewState == AssetsViewState.IN_PRIMARY_ASSETS) {
            WebAssetManager.INSTANCE.collectRegionUnits(units, primaryUnit);
        } else if (viewState == AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS) {
            WebAssetManager.INSTANCE.collectRegionReadyUnits(units, primaryUnit);
        }
        refreshUnits();
    }

    /**
     * Clearing the query and flag before reloading restores sorting and headers, which
     * refreshUnits and rebuildHeaders skip during a search.
     */
    void exitSearch() {
        this.inSearch = false;
        this.searchQuery = null;
        reloadUnits();
    }

    /**
     * Any non-map type turns the move row off, and nothing here turns it back on. The list is not
     * reloaded; the new type applies from the next reloadUnits.
     */
    public void setAssetType(AssetType assetType) {
        this.assetType = assetType;
        if (assetType != AssetType.assetMap) {
            if(showMoveRow) {
                showMoveRow = false;
            }
        }
    }

    /**
     * -1 means no header on the region and storage screens. On the top screen every row from the
     * download button on shares id 3, which no letter id (20 or more) or section id can equal.
     * Other rows use the id stored by rebuildHeaders.
     */
    public long getHeaderId(int position) {
        if (viewState == AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS || viewState == AssetsViewState.MOVE_ASSETS || viewState == AssetsViewState.IN_PRIMARY_ASSETS) {
            return -1;
        }
        if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS && position >= nearItemCount) {
            return 3;
        }
        return ((WebAssetUnit) units.get(position)).retryCount;
    }

    /**
     * The top screen adds one row for the download button, plus one for the move button when
     * showMoveRow is set; other screens show exactly their list.
     */
    public int getItemCount() {
        if (viewState == AssetsViewState.MOVE_ASSETS) {
            return moveTargets.size();
        }
        return viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS ? units.size() + (showMoveRow ? 2 : 1) : units.size();
    }

    /**
     * On the top screen position nearItemCount is the download button (1) and the next position is
     * the move button (2). Every other position, and every position on the other screens except
     * storage rows (3), is an asset row (0).
     */
    public int getItemViewType(int position) {
        if (viewState == AssetsViewState.MOVE_ASSETS) {
            return 3;
        }
        if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS) {
            if (position < nearItemCount) {
                return 0;
            }
            if (position == nearItemCount) {
                return 1;
            }
            if (position == nearItemCount + 1) {
                return 2;
            }
        }
        return 0;
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolderWrapper) holder, position);
    }

    /**
     * Must be paired with unregisterCallback; until then WebAssetManager events trigger rebinds or
     * reloads on this adapter.
     */
    void registerCallback() {
        WebAssetManager.INSTANCE.setStatusCallback(assetCallback);
    }

    void unregisterCallback() {
        WebAssetManager.INSTANCE.removeStatusCallback(assetCallback);
    }

    /**
     * Returns true on the top screen without touching the stack. Otherwise it moves viewState one
     * step up the screen tree, pops the saved BrowseState, reloads and restores that screen's
     * scroll position, then returns false.
     */
    boolean navigateBack() {
        if (viewState == AssetsViewState.DOWNLOADED_NEAR_ASSETS) {
            return true;
        }
        if (viewState == AssetsViewState.DOWNLOAD_ASSETS) {
            viewState = AssetsViewState.DOWNLOADED_NEAR_ASSETS;
        } else if (viewState == AssetsViewState.MOVE_ASSETS) {
            viewState = AssetsViewState.DOWNLOADED_NEAR_ASSETS;
        } else if (viewState == AssetsViewState.IN_PRIMARY_ASSETS) {
            viewState = AssetsViewState.DOWNLOAD_ASSETS;
        } else if (viewState == AssetsViewState.IN_NEAR_DOWNLOADED_PRIMARY_ASSETS) {
            viewState = AssetsViewState.DOWNLOADED_NEAR_ASSETS;
        }

        // The units are reloaded before the saved position and offset are applied, so the scroll
        // target exists in the new list.
        BrowseState browseState = (BrowseState) stateStack.pop();
        atTopLevel = browseState.atTopLevel;
        reloadUnits();
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(browseState.position, browseState.offset);
        fragment.onLayoutReady();
        return false;
    }

    public void bindHeader(HeaderViewHolder holder, int position) {
        holder.bind(position);
    }
}
