/*
 * Subclasses only name a theme resource. onCreate applies it through setStyle before the dialog is
 * built.
 */
package com.norbetra.antiradar.common;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment shown in the theme getCustomTheme names.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getCustomTheme();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, getCustomTheme());
    }
}
