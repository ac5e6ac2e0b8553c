/*
 * Shows a recycler list through a PrefHazardVisualListAdapter whose mode comes from the
 * hazardListMode argument. The adapter is built lazily in createAdapter, refreshed whenever a view
 * is created, and dropped in onDestroyView so that the next view gets a new one. An empty scroll
 * listener is attached with the view and detached in onDestroy. Back presses are never consumed
 * here.
 */
package com.norbetra.antiradar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.divider.DividerDecoration;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.preference.PrefHazardVisualListAdapter;
import com.norbetra.antiradar.widget.PlaceholderView;

import uz.radaraniqlovchi.azizbek.R;

public class RoadObjectsFragment
        extends CommonNavRecyclerFragment
        implements BackPressHandler {
    //region Fields
    @Nullable
    private PrefHazardVisualListAdapter adapter;
    //endregion

    //region Listeners
    // Scroll Observer
    private final RecyclerView.OnScrollListener scrollObserver = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };
    //endregion

    //region Init Methods
    @Override
    protected int getLayoutRes() {
        return R.layout.lay_recycler;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        if (adapter == null) {
            adapter = new PrefHazardVisualListAdapter(this);
            final Bundle extras = getArguments();
            // Arguments must be set on the fragment or this dereference throws. A missing
            // hazardListMode key reads as 0 through Bundle.getInt.
            adapter.setHazardMode(extras.getInt("hazardListMode"));
            adapter.reloadItems();
        }
        return adapter;
    }

    @Override
    protected void setupPlaceholder(@NonNull PlaceholderView placeholderView) {
    }
    //endregion

    //region Lifecycle Methods
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup
        getRecyclerView().addOnScrollListener(scrollObserver);

        // Reloads the items of an adapter that already exists. When none exists yet, createAdapter
        // loads them as it builds one.
        if (adapter != null) {
            adapter.reloadItems();
        }

        final RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(getContext(), R.drawable.div_transparent, true);
        getRecyclerView().addItemDecoration(itemDecoration);

    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SOFT_INPUT_STATE_HIDDEN keeps the soft keyboard hidden when the host window gains focus,
        // so the list opens without it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroyView runs before onDestroy, so the recycler may already be gone here. The null
        // check avoids calling removeOnScrollListener on a missing view.
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the reference makes createAdapter build a fresh adapter for the next view
        // instead of reusing one bound to the old view.
        adapter = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    //region Getters & Setters
    @Nullable
    public PrefHazardVisualListAdapter getPrefAdapter() {
        return adapter;
    }

    @Nullable
    public RecyclerView.Adapter getFolderAdapter() {
        return getPrefAdapter();
    }
    //endregion

    @Override
    public boolean onBackPressed() {
        // Never consumes the press, so RoadObjectsActivity always falls back to
        // super.onBackPressed.
        return false;
    }
}
