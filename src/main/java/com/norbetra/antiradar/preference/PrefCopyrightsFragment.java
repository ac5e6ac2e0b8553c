package com.norbetra.antiradar.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.widget.delegate.DelegateWebContainer;

import uz.radaraniqlovchi.azizbek.R;

public class PrefCopyrightsFragment extends BaseLayoutFragment implements BackPressHandler {

    //region private variables

    private DelegateWebContainer webContainer;

    //endregion private variables


    //region SDK Overridables

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The container is kept in a field for the fragment's life; doStartActivity is overridden
        // so that intents coming from the page are started from this fragment.
        webContainer = new DelegateWebContainer(view, "file:///android_asset/copyrights.html") {
            @Override
            protected void doStartActivity(Intent intent) {
                PrefCopyrightsFragment.this.startActivity(intent);
            }
        };

        return view;
    }

    //endregion SDK Overridables

    //region BaseFragmentOverrides

    @Override
    protected int getLayoutRes() {
        return R.layout.frg_progress_web_view;
    }

    //endregion BaseFragmentOverrides

    //region BackPressHandler members

    @Override
    public boolean onBackPressed() {
        return false;
    }

    //endregion BackPressHandler members
}
