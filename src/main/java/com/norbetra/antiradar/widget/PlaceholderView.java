package com.norbetra.antiradar.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Basic class providing the common behaviour for all placeholder views.
 */
public abstract class PlaceholderView extends FrameLayout {

    /**
     * Read by PlaceholderInsetsListener, where 2 means shown and any other value means hidden.
     */
    int state;

    protected PlaceholderView(Context context) {
        super(context);
    }

    /**
     * Slides the view in and returns the target translation.
     */
    protected float animateIn() {
        float translationY = 0.0f;
        animate().translationY(translationY).alpha(1.0f).start();
        return translationY;
    }

    /**
     * Slides the view out and returns the target translation.
     */
    protected float animateOut() {
        // Moves down by the view's own measured height. Before the first measure that height is 0,
        // so the view only fades.
        float translationY = getMeasuredHeight();
        animate().translationY(translationY).alpha(0.0f).start();
        return translationY;
    }
}
