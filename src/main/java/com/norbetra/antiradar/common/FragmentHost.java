package com.norbetra.antiradar.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * An activity that can show another fragment in its content area.
 */
public interface FragmentHost {
    /**
     * Shows a new instance of the fragment class with the given arguments; onComplete runs once it
     * is shown.
     */
    void replaceFragment(@NonNull Class<? extends Fragment> fragmentClass, @Nullable Bundle args, @Nullable Runnable onComplete);
}
