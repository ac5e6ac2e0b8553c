package com.norbetra.antiradar.widget.menu;

import android.view.View;

import androidx.annotation.Nullable;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import app.threads.BackgroundExecutor;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Base of the map menus: a frame of item views and an open or closed state. An open menu shows
 * the menuBackgroundOpen theme background, a closed one menuBackground.
 */
public abstract class CommonMenu<T> {

	public interface ItemClickListener<T> {
		void onItemClick(T item);
	}

	protected final View frame;
	private final ItemClickListener<T> listener;
	/**
	 * Starts false, but the closed background is set only once initialize or another state change
	 * runs.
	 */
	private boolean open;

	protected CommonMenu(View frame, ItemClickListener<T> listener) {
		this.frame = frame;
		this.listener = listener;
	}

	/**
	 * Makes the view with the given id report the item to the listener. A missing view is skipped.
	 */
	protected void bindItem(int viewId, final T item) {
		final View view = frame.findViewById(viewId);
		if (view == null)
			return;

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is fixed at bind time, so this view always reports the same item.
				listener.onItemClick(item);
			}
		});
	}

	/**
	 * Puts the menu into its closed state.
	 */
	public void initialize() {
		setOpen(false);
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle(boolean animate) {
		// close reports whether the menu was open; only a closed menu is opened here.
		if (!close(animate))
			setOpen(true);
	}

	/**
	 * Returns true when the menu was open and is now closed.
	 */
	public boolean close(boolean animate) {
		if (!open)
			return false;

		// Closing goes through collapse with no task, so nothing is posted.
		collapse(null);
		return true;
	}

	/**
	 * Closes the menu and runs the given task one menu animation later, also when the menu was
	 * already closed.
	 */
	public void collapse(@Nullable Runnable procAfterCollapse) {
		setOpen(false);
		if (procAfterCollapse != null)
			BackgroundExecutor.postDelayed(procAfterCollapse, MainActivity.ANIMATION_DELAY);
	}

	public void setVisible(boolean visible) {
		UIHelper.setVisibleOrGone(visible, frame);
	}

	private void setOpen(boolean open) {
		// The flag and the background change together, so isOpen matches what is shown.
		this.open = open;
		frame.setBackgroundResource(ThemeUtils.resolveThemeResourceId(frame.getContext(),
				open ? R.attr.menuBackgroundOpen : R.attr.menuBackground));
	}
}
