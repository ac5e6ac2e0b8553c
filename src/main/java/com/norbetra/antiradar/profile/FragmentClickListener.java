/*
 * Base click listener that keeps a reference to one fragment for its subclasses. The default
 * click, view-created, auth and register hooks all return without doing anything.
 */
package com.norbetra.antiradar.profile;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.Fragment;

public abstract class FragmentClickListener implements View.OnClickListener {
    private final Fragment mFragment;
    /**
     * mFragment should be non-null, because processAuth calls isAdded on it whenever authHeaders
     * is null.
     */
    public FragmentClickListener(Fragment mFragment) {
        super();
        this.mFragment = mFragment;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    protected void processAuth(@Size(2) String[] authHeaders, int operationId, String jsonData) {
        if(authHeaders != null || mFragment.isAdded()) return;
    }

    protected void register() {
    }
}
