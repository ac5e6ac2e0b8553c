/*
 * NestedScrollView that reports every scroll offset change and, after the finger lifts, an
 * end-of-scroll event once the vertical position stops moving. onTouchEvent tracks whether a touch
 * is in progress. On release it records the current scrollY and starts scrollEndChecker, which
 * polls again every 120 ms while the position keeps changing. A new touch stops the polling chain,
 * and the next release starts it again.
 */
package com.norbetra.antiradar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

public class ListenScrollView extends NestedScrollView {
    private ScrollListener scrollListener;
    /**
     * Scroll Y seen at the last release or poll; scrollEndChecker compares the current position
     * against it.
     */
    private int lastScrollY;
    private boolean touching;
    private GestureDetectorCompat gestureDetector;

    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


    public interface ScrollListener {
        void onScroll(int x, int y);
        void onScrollEnd();
    }

    public static class EmptyScrollListener implements ScrollListener {
        @Override public void onScroll(int x, int y) {
        }
        @Override public void onScrollEnd() {
        }
    }

    // Polls the scroll position until it stops changing, then reports the end of the scroll
    private final Runnable scrollEndChecker = new Runnable() {
        @Override
        public void run() {
            if (touching) return;
            // Example: released at Y 500 during a fling, Y is 800 after 120 ms, so 800 is stored
            // and the check is posted again; if Y is still 800 on the next run, onScrollEnd fires.
            if (lastScrollY == getScrollY()) {
                if (scrollListener != null) scrollListener.onScrollEnd();
            } else {
                lastScrollY = getScrollY();
                postDelayed(this, 120);
            }
        }
    };

    /**
     * True for a move during a touch while Y still equals lastScrollY; onTouchEvent then returns
     * before the action switch.
     */
    private boolean isScrollPaused(MotionEvent event) {
        return touching
                && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && getScrollY() == lastScrollY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        // When the base class does not handle the event, the touching flag and the end polling are
        // left unchanged.
        if (!super.onTouchEvent(ev)) return false;
        if (isScrollPaused(ev)) return true;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (scrollListener != null) {
                    lastScrollY = getScrollY();
                    // Polling starts only when a listener is set, so without one no end check
                    // runs.
                    postDelayed(scrollEndChecker, 120);
                }
        }

        return true;
    }
}
