/*
 * Shows a recycler list of downloadable assets of one type and ties the WebAssetAdapter to the
 * fragment lifecycle. onCreate reads the type from the arguments. createAdapter builds the adapter
 * once. onViewCreated hands it the type, loads the units and registers its callback, and
 * onDestroyView unregisters and discards it. While attached, a StorageManager reports storage-list
 * changes and completed moves, and both reload the list. The back key is passed to the adapter so
 * it can step back through its own levels first.
 */
package com.norbetra.antiradar.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.common.MovingListener;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.storage.StorageInfo;
import com.norbetra.antiradar.storage.StorageManager;
import com.norbetra.antiradar.widget.PlaceholderView;

import java.util.List;

import app.divider.DividerDecoration;
import uz.radaraniqlovchi.azizbek.R;

public class WebAssetFragment extends CommonNavRecyclerFragment implements BackPressHandler, MovingListener {
    private AssetType assetType;

    private WebAssetAdapter adapter;

    private final StorageManager storageManager = new StorageManager();

    /**
     * Reset to zero when the view is destroyed.
     */
    private int savedPosition;

    void onLayoutReady() {

    }

    void prepareLayout() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frg_downloader;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }


    @Override
    public void movingCompleted(String backupTo) {
        if (adapter != null) {
            adapter.reloadUnits();
        }
    }

    @Override
    public void movingFailed(int code) {
        if (!isAdded()) {
            return;
        }

        // Returns early when the fragment is detached or its activity is finishing; otherwise
        // nothing else is done.
        if (getActivity().isFinishing()) {
            return;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (!(context instanceof Activity)) {
            return;
        }

        // Looks up each voice name string; the results are not used
        getContext().getString(R.string.OsmanVoice);
        getContext().getString(R.string.IrinaVoice);
        getContext().getString(R.string.OlgaVoice);
        getContext().getString(R.string.AndreyVoice);
        getContext().getString(R.string.PavelVoice);
        getContext().getString(R.string.ImonaVoice);
        getContext().getString(R.string.SolihaVoice);
        getContext().getString(R.string.BoburVoice);
        getContext().getString(R.string.SardorVoice);
        getContext().getString(R.string.OsmanVoice);

        // The fragment is passed as the MovingListener, so movingCompleted and movingFailed
        // receive the results of storage moves started through this manager.
        storageManager.register((Activity) context, new StorageManager.OnStorageListChangedListener() {

            @Override
            public void onStorageListChanged(List<StorageInfo> storageInfos, int currentRootIndex) {
                if (adapter != null) {
                    adapter.reloadUnits();
                }
            }
        }, this);
    }

    @Override
    public boolean onBackPressed() {
        if (adapter != null) {
            // Returns true only when the adapter's navigateBack returns false, and false when no
            // adapter exists.
            return !adapter.navigateBack();
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the type stays null, and the adapter is created with it null.
            assetType = AssetType.fromName(bundle.getString("webAssetType"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scroll listener is added in onViewCreated; the null check covers the recycler view
        // being gone by this point.
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The callback is removed before the reference is dropped, and the next view builds a
        // fresh adapter through createAdapter.
        if (adapter != null) {
            adapter.unregisterCallback();
        }

        adapter = null;

        if (savedPosition != 0) {
            savedPosition = 0;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        storageManager.unregister();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getRecyclerView().addOnScrollListener(scrollListener);

        // The asset type comes from the arguments (read in onCreate, before createAdapter) and is
        // set on the adapter before its first reload.
        if (adapter != null) {
            // The type is set again before the first reload, so the adapter loads units of the
            // type read from the arguments.
            adapter.setAssetType(assetType);

            adapter.reloadUnits();
            adapter.registerCallback();
        }

        getRecyclerView().addItemDecoration(new DividerDecoration(getContext(), R.drawable.div_transparent, true));
        // Called last, after the adapter has loaded and the divider is in place.
        onLayoutReady();
    }

    @Override
    protected void setupPlaceholder(PlaceholderView placeholderView) {

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        if (adapter == null) {
            // Whether multiple storages exist is read only once, here; a later storage change
            // reaches the adapter only as a reload.
            adapter = new WebAssetAdapter(this, assetType, storageManager.hasMultipleStorages());
        }

        return adapter;
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };
}
