package com.norbetra.antiradar.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.util.ThemeUtils;

import uz.radaraniqlovchi.azizbek.R;

/**
 * An activity with a toolbar over one content area, which first shows getFragmentClass with the
 * activity's extras as its arguments. The toolbar's navigation button goes back.
 */
public abstract class CommonToolbarActivity extends BaseActivity {

    private Toolbar toolbar;

    protected abstract Class<? extends Fragment> getFragmentClass();

    /**
     * The layout holding the toolbar (R.id.toolbar) and the content area (R.id.content_frame).
     */
    protected abstract int getContentLayoutResId();

    protected boolean useColorStatusBar() {
        return false;
    }

    protected boolean useTransparentStatusBar() {
        return false;
    }

    @Override
    protected void safeOnCreate(Bundle savedInstanceState) {
        super.safeOnCreate(savedInstanceState);
        setContentView(getContentLayoutResId());

        // Transparent wins when both are true; with neither, the theme's status bar color stays.
        if (useTransparentStatusBar())
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        else if (useColorStatusBar())
            getWindow().setStatusBarColor(ThemeUtils.resolveThemeColor(this, R.attr.colorPrimaryDark));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Class<? extends Fragment> fragmentClass = getFragmentClass();
            // The activity's extras become the fragment's arguments; with no extras, the fragment
            // gets none.
            Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), getIntent().getExtras());
            // commitNow adds the fragment before this method returns. It cannot go on the back
            // stack, so back leaves the activity.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(getFragmentContentResId(), fragment, fragmentClass.getName())
                    .commitNow();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected int getFragmentContentResId() {
        // Also makes replaceFragment swap fragments inside content_frame.
        return R.id.content_frame;
    }
}
