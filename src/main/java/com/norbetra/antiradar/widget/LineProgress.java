/*
 * Reads sizes, progress and colours from XML once, in the constructor. Each setter ignores a value
 * that has not changed and asks for a redraw only once the first onDraw has set drawn. onDraw
 * works inside the padding and uses the progress percent to place the filled bar, the track and
 * the dot. onMeasure keeps the length from the parent's spec but sets the thickness to the widest
 * of the three parts.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import uz.radaraniqlovchi.azizbek.R;

/**
 * View displaying current position of the progress bar.
 * Progress bar could be displayed in horizontal and vertical layout.
 * Progress bar consists of a filled progress segment and a track segment,
 * plus an additional shape "dot" moving along it.
 */
public class LineProgress extends View {

    private final RectF dotBounds = new RectF();
    private final Paint progressPaint = new Paint();
    private final RectF progressBounds = new RectF();
    private final Paint trackPaint = new Paint();
    private final RectF trackBounds = new RectF();
    private final Paint dotPaint = new Paint();

    private int dotRadius;
    private int progress;
    private boolean vertical;
    private int barWidth;
    private int cornerRadius;
    /**
     * Stays false until the first onDraw. This stops the setters that the constructor calls from
     * invalidating a view that has never been drawn.
     */
    private boolean drawn;
    private int trackWidth;

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    private void initAttributes(AttributeSet attributeSet, int defStyle) {
        // In the layout editor no attributes are read, so the sizes stay 0 and the paints keep
        // their default colours.
        if (isInEditMode()) {
            return;
        }
        // The indices below are positions in the R.styleable.LineProgress array. The default sizes
        // are in pixels.
        final TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.LineProgress, defStyle, 0);
        setBarWidth(a.getDimensionPixelSize(4, 1));
        setTrackWidth(a.getDimensionPixelSize(7, 1));
        setDotRadius(a.getDimensionPixelSize(1, 4));
        setProgress(a.getInteger(2, 0));
        setCornerRadius(a.getDimensionPixelSize(5, 10));
        setVertical(a.getBoolean(8, false));
        int progressColor = a.getColor(3, Color.BLUE);
        progressPaint.setColor(progressColor);
        int trackColor = a.getColor(6, Color.GRAY);
        trackPaint.setColor(trackColor);
        int dotColor = a.getColor(0, Color.BLUE);
        dotPaint.setColor(dotColor);
        a.recycle();
    }

    public int getBarWidth() {
        return barWidth;
    }

    public void setDotColor(int dotColor) {
        if (dotColor == dotPaint.getColor()) {
            return;
        }
        dotPaint.setColor(dotColor);
        if (drawn) {
            invalidate();
        }
    }

    public void setDotRadius(int dotRadius) {
        if (dotRadius == this.dotRadius) {
            return;
        }
        this.dotRadius = dotRadius;
        // The dot's rectangle stays at the origin. onDraw moves the canvas to place it, instead of
        // moving the rectangle.
        dotBounds.set(0, 0, dotRadius * 2, dotRadius * 2);
        if (drawn) {
            invalidate();
        }
    }

    /**
     * Values are clamped to 0–100: 150 becomes 100 and −5 becomes 0. The equality check runs
     * before clamping, so passing 150 while progress is already 100 still stores 100 and
     * invalidates.
     */
    public void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }
        if (progress < 0) {
            progress = 0;
        } else if (progress >= 100) {
            progress = 100;
        }
        this.progress = progress;
        if (drawn) {
            invalidate();
        }
    }

    public void setProgressColor(int progressColor) {
        if (progressColor == progressPaint.getColor()) {
            return;
        }
        progressPaint.setColor(progressColor);
        if (drawn) {
            invalidate();
        }
    }

    public void setCornerRadius(int cornerRadius) {
        if (cornerRadius == this.cornerRadius) {
            return;
        }
        this.cornerRadius = cornerRadius;
        if (drawn) {
            invalidate();
        }
    }

    public void setTrackColor(int trackColor) {
        if (trackColor == trackPaint.getColor()) {
            return;
        }
        trackPaint.setColor(trackColor);
        if (drawn) {
            invalidate();
        }
    }

    public void setTrackWidth(int trackWidth) {
        if (trackWidth == this.trackWidth) {
            return;
        }
        this.trackWidth = trackWidth;
        if (drawn) {
            invalidate();
        }
    }

    public void setBarWidth(int barWidth) {
        if (barWidth == this.barWidth) {
            return;
        }
        this.barWidth = barWidth;
        if (drawn) {
            invalidate();
        }
    }

    /**
     * Sets no redraw or relayout itself; the new orientation is used at the next measure and draw.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawn = true;
        canvas.save();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The dot's position along the length, in integer pixels: progress 40 over a width of 250
        // gives 10000 / 100 = 100.
        int progressTrackMeasure = (vertical ? progress * h : progress * w) / 100;
        // Horizontally, the filled bar runs from 0 to the dot and is drawn only if that length is
        // positive. Vertically, it runs from the dot down to the bottom, so it disappears at 100
        // percent and covers the whole length at 0.
        if (vertical ? progressTrackMeasure < h : progressTrackMeasure > 0) {
            // When the dot is thicker than the bar, the bar is moved in to sit on the dot's centre
            // line. With dotRadius 6 and barWidth 4, the offset is 6 − 2 = 4, so the bar spans 4–8
            // around the centre at 6.
            int progressQuote = (dotRadius * 2 > barWidth) ? dotRadius - barWidth / 2 : 0;
            if (vertical) {
                progressBounds.set(progressQuote, progressTrackMeasure, progressQuote + barWidth, h);
            } else {
                progressBounds.set(0, progressQuote, progressTrackMeasure, progressQuote + barWidth);
            }
            canvas.drawRoundRect(progressBounds, cornerRadius, cornerRadius, progressPaint);
        }
        // setProgress never stores more than 100 and progress starts at 0, so the track is drawn
        // on every pass.
        if (progress <= 100) {
            // The track is centred across the padded thickness: with thickness 12 and trackWidth
            // 2, the offset is 5, so it spans 5–7. It covers the part of the length that the
            // filled bar does not.
            int trackQuote = ((vertical ? w - trackWidth : h - trackWidth) / 2);
            if (vertical) {
                trackBounds.set(trackQuote, 0, trackQuote + trackWidth, progressTrackMeasure);
            } else {
                trackBounds.set(progressTrackMeasure, trackQuote, w, trackQuote + trackWidth);
            }
            canvas.drawRoundRect(trackBounds, cornerRadius, cornerRadius, trackPaint);
        }
        if (dotRadius > 0) {
            // When the bar is at least as thick as the dot, the dot is moved in to sit on the
            // bar's centre line. With barWidth 10 and dotRadius 3, the offset is 5 − 3 = 2.
            // Otherwise the bar is the one that was centred on the dot, so the offset is 0.
            int dotOffset = (dotRadius * 2 <= barWidth) ? barWidth / 2 - dotRadius : 0;
            if (vertical) {
                // This step puts the dot's centre on the progress position. At 0 or 100 percent
                // the dot sticks out half its size past the end of the line.
                canvas.translate(dotOffset, progressTrackMeasure - dotRadius);
            } else {
                canvas.translate(progressTrackMeasure - dotRadius, dotOffset);
            }
            canvas.drawOval(dotBounds, dotPaint);
        }
        // Undoes the padding shift and the dot shift together.
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The length keeps the parent's measurement, but the thickness replaces the spec with the
        // widest part plus padding. Example: track 2, bar 4 and dot radius 6 give 12 plus padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (vertical) {
            int lineMaxWidth = Math.max(trackWidth, Math.max(barWidth, dotRadius * 2));
            setMeasuredDimension(lineMaxWidth + getPaddingLeft() + getPaddingRight(), getMeasuredHeight());
        } else {
            int lineMaxWidth = Math.max(trackWidth, Math.max(barWidth, dotRadius * 2));
            setMeasuredDimension(getMeasuredWidth(), lineMaxWidth + getPaddingTop() + getPaddingBottom());
        }
    }
}
