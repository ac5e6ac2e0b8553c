/*
 * Mirrors drawing and touch input about the same vertical centre line, so a touch lands on the
 * child drawn under the finger. The flag only changes what later draws and touches do; setting it
 * does not redraw the view, so the flip shows at the next draw.
 */
package com.norbetra.antiradar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that, while mirrored, draws its content flipped left to right (for a head-up
 * display read through the windscreen) and flips touches the same way.
 */
public class MirroredRelativeLayout extends RelativeLayout {

    private boolean mirrored;

    public MirroredRelativeLayout(Context context) {
        super(context);
    }

    public MirroredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MirroredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!mirrored) {
            super.dispatchDraw(canvas);
            return;
        }
        // Saving and restoring keeps the flip off anything the canvas draws after the children.
        canvas.save();
        // Scaling x by -1 about the centre maps x to width minus x: in a 400-wide view a child at
        // x 50 is drawn at 350.
        canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mirrored)
            return super.dispatchTouchEvent(event);
        Matrix flip = new Matrix();
        flip.setScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        // The flip is applied to a copy so the caller's event stays unchanged, and the copy is
        // recycled after dispatch.
        MotionEvent flipped = MotionEvent.obtain(event);
        flipped.transform(flip);
        boolean handled = super.dispatchTouchEvent(flipped);
        flipped.recycle();
        return handled;
    }
}
