/*
 * Inflates the menu layout into the anchor frame before the base class stores it, then binds each
 * Item's view id so that a click reports that item.
 */
package com.norbetra.antiradar.widget.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uz.radaraniqlovchi.azizbek.R;

/**
 * The radar detector's menu, added to the detector's bottom frame: its toggle button opens the
 * settings.
 */
public class RadarDetectorMenu extends CommonMenu<RadarDetectorMenu.Item> {

	public enum Item {
		TOGGLE(R.id.toggle);

		private final int viewId;

		Item(int viewId) {
			this.viewId = viewId;
		}
	}

	public RadarDetectorMenu(View anchorFrame, ItemClickListener<Item> listener) {
		super(addMenuView((ViewGroup) anchorFrame), listener);
		for (Item item : Item.values())
			bindItem(item.viewId, item);
	}

	private static View addMenuView(ViewGroup anchorFrame) {
		// With attachToRoot false, the anchor's layout params still apply, and the menu view
		// itself is returned for addView.
		final View menuView = LayoutInflater.from(anchorFrame.getContext())
				.inflate(R.layout.menu_radar_detector, anchorFrame, false);
		anchorFrame.addView(menuView);
		return menuView;
	}
}
