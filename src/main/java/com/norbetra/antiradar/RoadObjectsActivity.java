/*
 * Hosts RoadObjectsFragment inside a toolbar activity that uses the act_road_objects layout and a
 * coloured, non-transparent status bar. Back presses go to the fragment first and fall through to
 * the default behaviour only when it declines them.
 */
package com.norbetra.antiradar;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonToolbarActivity;

import uz.radaraniqlovchi.azizbek.R;

public class RoadObjectsActivity extends CommonToolbarActivity {

    @Override
    protected boolean useColorStatusBar() {
        return true;
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return false;
    }

    @Override
    protected Class<? extends Fragment> getFragmentClass() {
        return RoadObjectsFragment.class;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.act_road_objects;
    }

    @Override
    public void onBackPressed() {
        // The fragment in the content container must implement BackPressHandler, or this cast
        // throws. RoadObjectsFragment always returns false, so default back navigation runs.
        if (!((BackPressHandler) getSupportFragmentManager().findFragmentById(getFragmentContentResId())).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void replaceFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle args, @Nullable Runnable onComplete) {
        super.replaceFragment(fragmentClass, args, onComplete);

        getToolbar();
    }
}
