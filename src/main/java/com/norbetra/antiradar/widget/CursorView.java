/*
 * Image view that draws its image rotated by angle degrees about the view's centre.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CursorView extends ImageView {
    private float angle;
    private float height;
    private float width;

    public CursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDraw(Canvas canvas) {
        // save and restore keep the rotation from applying to anything drawn on the canvas
        // afterwards.
        canvas.save();
        canvas.rotate(angle, this.width / 2.0f, this.height / 2.0f);
        super.onDraw(canvas);
        canvas.restore();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view's size is cached here to serve as the rotation pivot in onDraw.
        this.width = (float) getWidth();
        this.height = (float) getHeight();
    }
}
