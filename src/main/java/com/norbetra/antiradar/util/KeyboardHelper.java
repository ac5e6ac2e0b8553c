package com.norbetra.antiradar.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardHelper {

    /**
     * Hides the soft keyboard shown for the view's window. A view that is not attached has no
     * window token, and then nothing is hidden.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard even when the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
