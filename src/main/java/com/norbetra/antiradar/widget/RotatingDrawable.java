/*
 * Wraps another drawable, keeps it at its intrinsic size, and draws it centred in this drawable's
 * bounds, turned by an angle set in radians. Alpha, colour filter and opacity are passed through
 * to the inner drawable.
 */
package com.norbetra.antiradar.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Drawable that can rotate its content about the centre point.
 */
public class RotatingDrawable extends Drawable {

    private final Drawable drawable;
    private float rotation;

    public RotatingDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Sets the rotation in radians.
     *
     * @param rotation rotation in radians.
     */
    public void setRotation(float rotation) {
        // Canvas.rotate works in degrees, so the radians are multiplied by 180/π; π/2 becomes 90.
        this.rotation = rotation * 57.295776f;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getBounds().width() * 0.5f, getBounds().height() * 0.5f);
        // Centres the inner drawable: with 100×100 bounds and a 40×40 inner drawable the shift is
        // 30 on each axis.
        canvas.translate((getBounds().width() - drawable.getIntrinsicWidth()) * 0.5f,
                (getBounds().height() - drawable.getIntrinsicHeight()) * 0.5f);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    protected void onBoundsChange(Rect b) {
        super.onBoundsChange(b);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }


    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }
}
