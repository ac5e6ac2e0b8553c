package com.norbetra.antiradar.util;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Moves and scales a view with one property animation. Translation is relative to the view's
 * layout position, so 0, 0 brings it back to where the layout put it.
 */
public abstract class AnimationHelper {

    /**
     * 300 ms, for callers to pass as duration.
     */
    public static final long DEFAULT_DURATION = 300L;

    /**
     * Same as animateWithAlpha with a final alpha of 1, so a view that starts transparent fades in
     * while it moves.
     */
    public static void animate(View view, float x, float y, float scaleX, float scaleY, Runnable end, long duration) {
        animateWithAlpha(view, x, y, scaleX, scaleY, end, duration, 1.0f);
    }

    /**
     * Starts from the view's current values and replaces any animation still running on it. end,
     * when not null, runs once the animation finishes; a duration of 0 jumps straight to the end.
     */
    public static void animateWithAlpha(View view, float x, float y, float scaleX, float scaleY, Runnable end, long duration, float alpha) {
        // A cancelled animation stops where it is and its end action does not run, so an end
        // passed earlier is dropped.
        view.animate().cancel();
        ViewPropertyAnimator animator = view.animate()
                .translationX(x)
                .translationY(y)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .alpha(alpha)
                .setDuration(duration);
        if (end != null) {
            animator.withEndAction(end);
        }
        animator.start();
    }
}
