/*
 * Enlarges a view's tap target: run copies the view's hit rectangle in its parent's coordinates,
 * pushes each edge out by extraArea pixels, and installs the result as the parent's TouchDelegate,
 * replacing any earlier one.
 */
package com.norbetra.antiradar.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TouchAreaExpander implements Runnable {

    final View view;
    final int extraArea;
    final View parent;

    TouchAreaExpander(View view, int extraArea, View parent) {
        this.view = view;
        this.extraArea = extraArea;
        this.parent = parent;
    }

    @Override
    public void run() {
        Rect r = new Rect();
        view.getHitRect(r);
        r.top -= extraArea;
        r.left -= extraArea;
        r.right += extraArea;
        r.bottom += extraArea;
        parent.setTouchDelegate(new TouchDelegate(r, view));
    }
}
