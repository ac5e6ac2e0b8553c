/*
 * A full-area overlay that fades in to 40% opacity and fades out until it is hidden, both over a
 * duration read once from app resources. While shown it swallows every touch, and a finger landing
 * on it fades it out unless a listener vetoes.
 */
package com.norbetra.antiradar.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

public class TransparentView extends FrameLayout {

    private Listener listener;
    /**
     * Static, so it is read when the class is first loaded, which needs the application instance
     * to exist by then.
     */
    private final static int fadeDuration = NavApplication.get().getResources().getInteger(R.integer.anim_fade_main);

    public TransparentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fadeIn() {
        setAlpha(0f);
        UIHelper.show(TransparentView.this);
        animate().alpha(0.4f).setDuration(fadeDuration).setListener(new UIHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                UIHelper.show(TransparentView.this);
                animation.removeListener(this);
            }
        }).start();
    }

    public void fadeOut() {
        setAlpha(0.4f);
        animate().alpha(0f).setDuration(fadeDuration).setListener(new UIHelper.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                UIHelper.setGone(TransparentView.this);
                animation.removeListener(this);
            }
        }).start();
    }

    public void setListener2(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no listener the overlay always fades out; otherwise the listener's true
                // return allows it and false keeps it shown.
                if (listener == null || listener.onTouch()) {
                    fadeOut();
                }
                break;
        }
        // Every event is consumed, so touches never reach views beneath the overlay.
        return true;
    }

    public interface Listener {
        boolean onTouch();
    }
}
