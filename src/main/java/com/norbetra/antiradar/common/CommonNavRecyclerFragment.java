package com.norbetra.antiradar.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetra.antiradar.widget.PlaceholderView;

import uz.radaraniqlovchi.azizbek.R;

/**
 * A fragment showing a list. Its layout holds a RecyclerView with the id recycler, which gets a
 * vertical layout and the adapter of createAdapter before the subclass's onViewCreated goes on.
 */
public abstract class CommonNavRecyclerFragment extends BaseFragment {

    private RecyclerView recyclerView;

    protected abstract int getLayoutRes();

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract void setupPlaceholder(PlaceholderView placeholderView);

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the view to the container itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A layout without a view of id recycler makes this throw NullPointerException.
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createAdapter());

        // A layout may hold a placeholder shown while the list is empty.
        View placeholder = view.findViewById(R.id.placeholder);
        // instanceof is false for null as well, so a layout without a placeholder is skipped.
        if (placeholder instanceof PlaceholderView)
            setupPlaceholder((PlaceholderView) placeholder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so a fragment on the back stack does not keep the old views; getRecyclerView
        // returns null until the next onViewCreated.
        recyclerView = null;
    }
}
