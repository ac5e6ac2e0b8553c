/*
 * Image view that draws a progress ring over its image. It draws a full background circle, then an
 * arc starting at the top and running clockwise for the given percent, then optionally a small
 * filled square in the middle. Colours and stroke come from XML attributes in the constructor.
 * Geometry is computed in onSizeChanged, and until that has run, onDraw draws nothing, not even
 * the image.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import uz.radaraniqlovchi.azizbek.R;

public class CircleProgress extends AppCompatImageView {

    private final Point center = new Point();
    private final RectF centerBounds = new RectF();
    private final RectF progressBounds = new RectF();
    private Paint backgroundPaint;
    private Paint centerPaint;
    private Paint progressPaint;
    private int progress;
    private int radius;
    private boolean ready;
    private int strokeWidth;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgress, 0, 0);
        // The indices are positions in the R.styleable.CircleProgress array: 2 is stroke width
        // (default 4 px), 0 the progress colour, 1 the background colour and 3 the centre-square
        // switch.
        strokeWidth = a.getDimensionPixelSize(2, 4);
        int progressColor = a.getColor(0, Color.WHITE);
        int backgroundColor = a.getColor(1, Color.GRAY);
        boolean showCenter = a.getBoolean(3, true);
        a.recycle();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        // centerPaint stays null when the centre square is turned off, and onDraw checks for that
        // null. The square uses the background colour.
        if (showCenter) {
            centerPaint = new Paint();
            centerPaint.setColor(backgroundColor);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setAntiAlias(true);
        }
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    /**
     * Progress is a percent. The view redraws at once.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        if (ready) {
            super.onDraw(canvas);
            canvas.drawCircle(center.x, center.y, radius, backgroundPaint);
            // The start angle -90 is 12 o'clock, and a positive sweep runs clockwise. The sweep
            // uses integer maths: progress 33 gives 11880 / 100 = 118 degrees, with the fraction
            // dropped.
            canvas.drawArc(progressBounds, -90.0f, 360 * progress / 100, false, progressPaint);
            if (centerPaint != null) {
                canvas.drawRect(centerBounds, centerPaint);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int xpad2 = getPaddingLeft();
        int ypad2 = getPaddingTop();
        int ww = w - getPaddingRight() - xpad2;
        int hh = h - getPaddingBottom() - ypad2;
        // The stroke is centred on the circle's path, so the stroke width is taken off first to
        // keep it inside the padded area. Example: content 100×80 with stroke 4 gives radius (80 −
        // 4) / 2 = 38, and the outer edge lands at 40.
        radius = (Math.min(ww, hh) - strokeWidth) / 2;
        center.set(xpad2 + ww / 2, ypad2 + hh / 2);
        progressBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
        // The centre square's half-side is radius / 3 in integer maths: with radius 38 that is 12,
        // so the square is 24 px wide.
        centerBounds.set(center.x - radius / 3, center.y - radius / 3, center.x + radius / 3, center.y + radius / 3);
        // Until this runs, ready stays false, and onDraw skips all drawing, including the image
        // itself.
        ready = true;
    }
}
