/*
 * Shows the visual hazards list in a plain recycler, using the same adapter type as the black list
 * but without swiping. The adapter is created once, set to the mode from the "hazardListMode"
 * argument and reloaded when the view is created. Its sticky decoration is added before the
 * transparent divider. The keyboard is kept hidden and a scroll listener is attached with the view
 * and removed on destroy.
 */
package com.norbetra.antiradar.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.divider.DividerDecoration;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.widget.PlaceholderView;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Visual hazards list
 */
public class PrefHazardVisualListFragment extends CommonNavRecyclerFragment implements BackPressHandler {

    //region private variables

    private PrefHazardVisualListAdapter adapter;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    //endregion private variables

    //region override methods

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Created on the first call and reused on later ones, so the adapter set up in
        // onViewCreated is the one this returns.
        if(adapter == null) {
            adapter = new PrefHazardVisualListAdapter(this);
        }
        return adapter;
    }

    @Override
    protected void setupPlaceholder(PlaceholderView placeholderView) {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_recycler;
    }

    //endregion override methods

    //region SDK Overridables

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden; the mode is set on the activity's window, not only on
        // this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getRecyclerView()!=null) {
            // Pairs with the addOnScrollListener in onViewCreated; the null check covers a
            // recycler view that no longer exists.
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        getRecyclerView().addOnScrollListener(scrollListener);

        if(adapter!=null) {
            // setHazardMode runs before reloadItems so the reload uses the chosen mode; a missing
            // argument key reads as 0.
            int mode = getArguments().getInt("hazardListMode");
            adapter.setHazardMode(mode);
            adapter.reloadItems();

            // The sticky decoration is added only when the adapter exists, and always before the
            // divider decoration below.
            getRecyclerView().addItemDecoration(adapter.getStickyDecoration());
        }

        getRecyclerView().addItemDecoration(new DividerDecoration(getContext(), R.drawable.div_transparent, true));
    }

    //endregion SDK Overridables

    //region BackPressHandler members

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //endregion BackPressHandler members
}
