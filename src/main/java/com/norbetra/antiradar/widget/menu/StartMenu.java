package com.norbetra.antiradar.widget.menu;

import android.view.View;

import androidx.annotation.Nullable;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The menu in the map's menu_frame: the toggle button and, in its line frame, the settings
 * button.
 */
public class StartMenu extends CommonMenu<StartMenu.Item> {

	public enum Item {
		TOGGLE(R.id.toggle),
		SETTINGS(R.id.settings);

		private final int viewId;

		Item(int viewId) {
			this.viewId = viewId;
		}
	}

	private final View lineFrame;

	/**
	 * Follows the tablet side panel by shifting the menu right by the panel's visible width.
	 */
	private final MainActivity.LeftAnimationTrackListener trackListener = new MainActivity.LeftAnimationTrackListener() {
		@Override
		public void onTrackFinished(boolean finished) {
		}

		@Override
		public void onTrackLeftAnimation(float offset) {
			// The offset goes straight to the translation, so an offset of 0 puts the menu back in
			// place.
			frame.setTranslationX(offset);
		}

		@Override
		public void onTrackStarted(boolean started) {
		}
	};

	public StartMenu(View menuFrame, ItemClickListener<Item> listener) {
		super(menuFrame, listener);
		lineFrame = menuFrame.findViewById(R.id.line_frame);
		for (Item item : Item.values())
			bindItem(item.viewId, item);
		// Applies the closed background at once, so the menu starts closed.
		initialize();
	}

	/**
	 * Closes the menu and then runs the task: after the menu animation when animated, at once
	 * otherwise.
	 */
	public void closeAndRun(boolean animate, @Nullable Runnable procAfterClose) {
		if (animate) {
			// collapse posts the task even when the menu was already closed.
			collapse(procAfterClose);
			return;
		}

		// close does nothing on a closed menu, yet the task still runs.
		close(false);
		if (procAfterClose != null)
			procAfterClose.run();
	}

	public void showLineFrame(boolean show, @Nullable Runnable procAfterShow) {
		UIHelper.setVisibleOrGone(show, lineFrame);
		// The task runs right after the visibility change, with no delay, whether the frame was
		// shown or hidden.
		if (procAfterShow != null)
			procAfterShow.run();
	}

	public MainActivity.LeftAnimationTrackListener getTrackListener() {
		return trackListener;
	}
}
