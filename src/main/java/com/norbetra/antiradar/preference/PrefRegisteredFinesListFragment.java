/*
 * Shows a list of registered fines in a RecyclerView whose adapter is built once and given this
 * fragment. Every user action goes to that adapter. Three buttons each reload the list in a
 * different mode. A clear-all button first asks for confirmation. Swiping a row to the left
 * removes that row. Two package-level methods switch the screen between the summary text and the
 * four buttons.
 */
package com.norbetra.antiradar.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.PlaceholderView;

import app.divider.DividerDecoration;

import uz.radaraniqlovchi.azizbek.R;

public class PrefRegisteredFinesListFragment extends CommonNavRecyclerFragment implements BackPressHandler {

    /**
     * Created lazily in createAdapter and kept for the fragment's life. The click and swipe
     * handlers use it without the null check that onViewCreated applies.
     */
    private PrefRegisteredFinesListAdapter adapter;
    private TextView summaryView;
    private Button lastDayButton;
    private Button lastWeekButton;
    private Button lastMonthButton;
    private Button clearAllButton;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        }
    };

    @Override
    protected void setupPlaceholder(final PlaceholderView placeholderView) {
    }

    /**
     * Hides the summary text and shows all four buttons. showButtons below does the exact reverse,
     * so one of the two states is always visible.
     */
    void showSummary() {
        UIHelper.setGone(summaryView);
        UIHelper.show(lastDayButton);
        UIHelper.show(lastWeekButton);
        UIHelper.show(lastMonthButton);
        UIHelper.show(clearAllButton);
    }

    void showButtons() {
        UIHelper.show(summaryView);
        UIHelper.setGone(lastDayButton);
        UIHelper.setGone(lastWeekButton);
        UIHelper.setGone(lastMonthButton);
        UIHelper.setGone(clearAllButton);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_registered_fines_recycler;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // Building the adapter only when the field is null means repeated calls return the same
        // instance. Its loaded fines therefore survive the view being rebuilt.
        if (adapter == null) {
            adapter = new PrefRegisteredFinesListAdapter(this);
        }
        return adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The keyboard stays closed when this screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The recycler view can already be gone when the fragment is destroyed, so the listener is
        // removed only if the view still exists.
        if (getRecyclerView() != null) {
            getRecyclerView().removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        summaryView = view.findViewById(R.id.registered_fines_summary);
        lastDayButton = view.findViewById(R.id.btn_last_day);
        // Each of the three period buttons calls a different reload method on the adapter. The
        // summary and button visibility are left unchanged here.
        lastDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.reloadFinesModeZero();
            }
        });
        lastWeekButton = view.findViewById(R.id.btn_last_week);
        lastWeekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.reloadFinesModeOne();
            }
        });
        lastMonthButton = view.findViewById(R.id.btn_last_month);
        lastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.reloadFinesModeTwo();
            }
        });
        clearAllButton = view.findViewById(R.id.btn_clear_all);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap never clears anything directly. clearAllFines runs only from the listener
                // passed to the delete dialog.
                UIHelper.showDeleteObjectsDialog(getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.clearAllFines();
                            }
                        });
            }
        });

        getRecyclerView().addOnScrollListener(scrollListener);

        // The list is reloaded only when createAdapter has already built the adapter. Otherwise
        // the call would fail on a null field.
        if (adapter != null) {
            getArguments();
            adapter.reloadFines();
        }

        //add divider between list items
        getRecyclerView().addItemDecoration(
                new DividerDecoration(getContext(), R.drawable.div_transparent, true));

        // The arguments to SimpleCallback allow no drag directions and only left swipes. As a
        // result, onMove below is never used to reorder rows and simply returns false.
        final ItemTouchHelper.SimpleCallback swipeCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    @Override
                    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                        return super.getSwipeThreshold(viewHolder);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // The holder's current adapter position is read at swipe time. The index
                        // therefore reflects earlier removals, not the position the row had when
                        // it was bound.
                        adapter.removeFineAt(viewHolder.getAdapterPosition());
                    }
                };

        // Swipe gestures reach swipeCallback only after the helper is attached to this fragment's
        // recycler view.
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(getRecyclerView());
    }

    /**
     * Returns false on every press and never touches the list or the adapter.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
