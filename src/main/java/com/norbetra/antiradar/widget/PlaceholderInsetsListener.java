/*
 * Reacts to each window-insets dispatch by sliding the linked placeholder view in when its state
 * field is 2 and out for any other state, then hands the insets back unchanged.
 */
package com.norbetra.antiradar.widget;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

class PlaceholderInsetsListener implements OnApplyWindowInsetsListener {
    PlaceholderView placeholderView;

    PlaceholderInsetsListener(PlaceholderView placeholderView) {
        this.placeholderView = placeholderView;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat inset) {
        if (this.placeholderView.state == 2) {
            this.placeholderView.animateIn();
        } else {
            this.placeholderView.animateOut();
        }
        return inset;
    }
}
