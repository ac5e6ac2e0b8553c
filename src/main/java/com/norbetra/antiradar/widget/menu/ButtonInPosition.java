/*
 * Drives a location button whose look follows a mode number from 0 to 5. setMode picks a themed
 * drawable, shows the button at full alpha and sets its rotation. For mode 3 it also fades the
 * button in or schedules a fade-out. Resolved drawables sit in a static SparseArray keyed by mode
 * and shared by all instances.
 */
package com.norbetra.antiradar.widget.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import app.threads.BackgroundExecutor;

import uz.radaraniqlovchi.azizbek.R;

public class ButtonInPosition {

	private final ImageView button;
	private boolean rotated;
	private int mode;
	private boolean shown;

	/**
	 * Each constructor clears it, so drawables are resolved again from the newest button's
	 * resources and theme.
	 */
	private static final SparseArray drawableCache = new SparseArray();

	/**
	 * Kept in a field so that cancelHide removes the same Runnable that scheduleHide posted.
	 */
	Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			fadeOut();
		}
	};

	/**
	 * Fades to transparent over 400 ms, then sets the button gone.
	 */
	private void fadeOut() {

		button.animate().alpha(0).setDuration(400).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				setShown(false);
			}
		});
	}

	private void scheduleHide() {
		BackgroundExecutor.postDelayed(hideRunnable, 15000);
	}

	private void cancelHide() {
		BackgroundExecutor.cancel(hideRunnable);
	}

	private void fadeIn() {

		button.animate().alpha(1).setDuration(400).setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				setShown(true);
			}
		});
	}

	public void setShown(boolean shown) {
		UIHelper.setVisibleOrGone(shown, button);
	}

	public void setRotated(boolean rotated, boolean animate) {
		this.rotated = rotated;
		button.setRotation(rotated ? -42 : 0);
	}

	/**
	 * Mode 3 is ignored in simple navigation, and every mode is ignored in picture-in-picture. A
	 * mode outside 0 to 5 is stored and then throws IllegalArgumentException. Example: mode 4
	 * shows the follow-road drawable rotated -42 degrees, while mode 3 shows it upright.
	 */
	public void setMode(int mode) {
		if (NavigationEngine.nativeIsSimpleNav() && mode == 3) {
			return;
		}

		if (NavigationEngine.nativeIsPip()) {
			return;
		}

		this.mode = mode;

		Drawable d = (Drawable) drawableCache.get(mode);
		if (d == null) {
			switch (mode) {
				case 0:
				case 1:
					UIHelper.show(button);
					d = button.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(button.getContext(), R.attr.btnLocationInPosition));
					break;

				case 2:
					UIHelper.show(button);
					d = button.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(button.getContext(), R.attr.btnLocationInPosition));
					break;

				case 3:
					UIHelper.show(button);
					d = button.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(button.getContext(), R.attr.btnLocationFollowRoad));
					break;

				case 4:
					UIHelper.show(button);
					d = button.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(button.getContext(), R.attr.btnLocationFollowRoad));
					break;

				case 5:
					UIHelper.show(button);
					d = button.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(button.getContext(), R.attr.btnLocationFollowRoadNorth));
					break;

				default:
					throw new IllegalArgumentException("Invalid button mode: " + mode);
			}
			drawableCache.put(mode, d);
		}

		// Resetting visibility and alpha and cancelling a pending hide undo what an earlier mode 3
		// call left behind.
		UIHelper.show(button);
		button.setAlpha(1f);
		button.setImageDrawable(d);
		button.clearAnimation();
		cancelHide();

		switch (mode) {
			case 0:
			case 1:
				setRotated(false, true);
				break;

			case 3:
				setRotated(false, true);

				// While waiting sticky the button fades in; otherwise it fades out after 15 s.
				if (NavigationEngine.nativeIsWaitingSticky()) {
					fadeIn();
				} else {
					scheduleHide();
				}
				break;

			case 2:
				setRotated(false, true);
				break;
			case 4:
				setRotated(true, true);
				break;
			case 5:
				setRotated(false, false);
				break;

			default:
				throw new IllegalArgumentException("Invalid button mode: " + mode);
		}
	}

	public ButtonInPosition(View button, View.OnClickListener listener) {
		this.button = (ImageView) button;
		shown = UIHelper.isVisible(this.button);
		this.button.setOnClickListener(listener);
		drawableCache.clear();
	}
}
