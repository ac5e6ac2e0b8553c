/*
 * Lists blocked hazards in a recycler and lets the user remove one by swiping its row left. The
 * list comes from a PrefHazardVisualListAdapter that is created once, set to the mode passed in
 * the fragment arguments and reloaded when the view is created. A scroll listener is attached with
 * the view and detached on destroy. Two helpers show or hide a summary text view.
 */
package com.norbetra.antiradar.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.divider.DividerDecoration;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.PlaceholderView;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Hazards black-list
 */
public class PrefHazardBlackListFragment extends CommonNavRecyclerFragment implements BackPressHandler {

    //region private variables

    private TextView summaryView;
    /**
     * Created on the first createAdapter call and kept, so later calls return the same instance
     * and the swipe handler removes from the list on screen.
     */
    private PrefHazardVisualListAdapter adapter;

    //endregion private variables

    //region private methods

    void showSummary()
    {
        UIHelper.show(summaryView);
    }

    void hideSummary()
    {
        UIHelper.setGone(summaryView);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    //endregion private methods

    //region override methods

    @Override
    protected RecyclerView.Adapter createAdapter() {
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
        return R.layout.lay_blocked_hazard_recycler;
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

        // Keeps the soft keyboard hidden on this screen; the mode is set on the activity's window,
        // so it stays in effect for that window after this fragment is gone.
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

        summaryView = (TextView)rootView.findViewById(R.id.blocked_hazard_summary);
        getRecyclerView().addOnScrollListener(scrollListener);

        // The mode is read from the "hazardListMode" argument, where a missing key reads as 0, and
        // is set before reloadItems so the reload uses it.
        if(adapter!=null) {
            int mode = getArguments().getInt("hazardListMode");
            adapter.setHazardMode(mode);
            adapter.reloadItems();
        }

        getRecyclerView().addItemDecoration(new DividerDecoration(getContext(), R.drawable.div_transparent, true));

        // No drag directions (0) and swipe only to the left; onMove returns false so rows can't be
        // reordered, and a swiped row is removed at its current adapter position.
        ItemTouchHelper.SimpleCallback sc = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                return super.getSwipeThreshold(viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                int pos = viewHolder.getAdapterPosition();
                adapter.removeBlockedHazard(pos);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder t1) {
                return false;
            }
        };
        ItemTouchHelper ith = new ItemTouchHelper(sc);
        ith.attachToRecyclerView(getRecyclerView());
    }

    //endregion SDK Overridables

    //region BackPressHandler members

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //endregion BackPressHandler members
}
