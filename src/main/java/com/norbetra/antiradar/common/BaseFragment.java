package com.norbetra.antiradar.common;

import androidx.fragment.app.Fragment;

import com.norbetra.antiradar.preference.PrefActivity;

/**
 * Base of the app's plain fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * The settings activity hosting this fragment; only valid for fragments shown in PrefActivity.
     */
    protected PrefActivity getSettingsActivity() {
        // In any other activity this throws ClassCastException; once the fragment is detached it
        // returns null.
        return (PrefActivity) getActivity();
    }
}
