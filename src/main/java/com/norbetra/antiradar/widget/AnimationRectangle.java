/*
 * Slides the activity's fragment container in from the left and back out over one panel width,
 * fading it as it moves. showFragment swaps the fragment through the activity and plays the
 * slide-in. If a panel is already open with a different fragment, it first runs hidePanel and then
 * calls itself again once the slide-out finishes. Every animation frame goes through
 * applyAnimatedOffset, which moves and fades the container and reports the panel's visible width
 * to the registered track listeners. Listeners also get onTrackStarted calls when each slide
 * starts and when it ends.
 */
package com.norbetra.antiradar.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.util.DeferredChangeSet;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

public class AnimationRectangle {

    /**
     * Both constants are read once, when the class is first loaded, through NavApplication.get(),
     * and every instance shares them.
     */
    private static final int animDuration = NavApplication.get().getResources().getInteger(R.integer.anim_panel);
    private static final int panelWidth = UIHelper.getDimension(R.dimen.panel_width);

    private final MainActivity activity;
    private final View container;
    /**
     * Each loop over these listeners is followed by finishIterate2(); any new loop over them
     * should keep that pairing.
     */
    private final DeferredChangeSet trackListeners = new DeferredChangeSet();

    public AnimationRectangle(MainActivity activity) {
        this.activity = activity;
        container = activity.findViewById(R.id.fragment_container);
    }

    /**
     * The offset runs from -panelWidth (hidden) to 0 (fully shown). Alpha is offset/panelWidth +
     * 1: with panelWidth 300 and offset -150, alpha is 0.5, and listeners receive -150 + 300 = 150
     * as the visible width.
     */
    private void applyAnimatedOffset(ValueAnimator valueAnimator) {
        float translationX = (Float) valueAnimator.getAnimatedValue();
        container.setTranslationX(translationX);
        container.setAlpha(translationX / panelWidth + 1f);
        for (MainActivity.LeftAnimationTrackListener listener : (Iterable<MainActivity.LeftAnimationTrackListener>) trackListeners) {
            listener.onTrackLeftAnimation(translationX + panelWidth);
        }
        trackListeners.finishIterate2();
    }

    /**
     * If the panel is already hidden, the completion runs at once, on the caller's thread.
     * Otherwise it runs only after the slide-out ends. The animation always starts from offset 0,
     * whatever the container's current offset is.
     */
    public void hidePanel(final Runnable completionListener) {
        if (!isPanelVisible()) {
            if (completionListener != null) {
                completionListener.run();
            }
            return;
        }
        for (MainActivity.LeftAnimationTrackListener listener : (Iterable<MainActivity.LeftAnimationTrackListener>) trackListeners) {
            listener.onTrackStarted(true);
        }
        trackListeners.finishIterate2();
        ValueAnimator anim = ValueAnimator.ofFloat(0f, -panelWidth);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                applyAnimatedOffset(valueAnimator);
            }
        });
        anim.addListener(new UIHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The container is hidden before the completion runs. A showFragment retried from
                // that completion therefore finds the panel not visible and goes to the slide-in
                // path instead of hiding again.
                UIHelper.setGone(container);
                for (MainActivity.LeftAnimationTrackListener listener : (Iterable<MainActivity.LeftAnimationTrackListener>) trackListeners) {
                    listener.onTrackStarted(false);
                }
                trackListeners.finishIterate2();
                if (completionListener != null) {
                    completionListener.run();
                }
            }
        });
        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }

    public boolean isPanelVisible() {
        return UIHelper.isVisible(container);
    }

    public void addTrackListener(MainActivity.LeftAnimationTrackListener l) {
        trackListeners.add(l);
    }

    /**
     * There are three cases. Panel visible with a fragment of this class: only the completion
     * runs. Panel visible with other content: hide it, then retry. Panel hidden: replace the
     * fragment and slide it in.
     */
    public void showFragment(final Class clazz, final Bundle args, final Runnable completionListener) {
        if (isPanelVisible()) {
            if (activity.getFragment(clazz) != null) {
                if (completionListener != null) {
                    completionListener.run();
                }
                return;
            }
            hidePanel(new Runnable() {
                @Override
                public void run() {
                    showFragment(clazz, args, completionListener);
                }
            });
            return;
        }
        activity.replaceFragmentInternal(clazz, args);
        // Here the completion runs right after the fragment is replaced, before the slide-in
        // starts. In hidePanel it waits for the animation to end.
        if (completionListener != null) {
            completionListener.run();
        }
        // The container is made visible before the animator starts, so the first frame at
        // -panelWidth already shows it at alpha 0.
        UIHelper.show(container);
        for (MainActivity.LeftAnimationTrackListener listener : (Iterable<MainActivity.LeftAnimationTrackListener>) trackListeners) {
            listener.onTrackStarted(false);
        }
        trackListeners.finishIterate2();
        ValueAnimator anim = ValueAnimator.ofFloat(-panelWidth, 0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                applyAnimatedOffset(valueAnimator);
            }
        });
        anim.addListener(new UIHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                for (MainActivity.LeftAnimationTrackListener listener : (Iterable<MainActivity.LeftAnimationTrackListener>) trackListeners) {
                    listener.onTrackStarted(true);
                }
                trackListeners.finishIterate2();
            }
        });
        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
    }
}
