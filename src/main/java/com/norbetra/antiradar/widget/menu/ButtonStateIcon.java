/*
 * Wraps an ImageView. The constructor stores the two theme attributes, sets the click listener and
 * shows the initial state. Each setState call resolves the attribute for true or false to a
 * drawable resource in the icon's theme.
 */
package com.norbetra.antiradar.widget.menu;

import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

/**
 * Map control whose icon, taken from one of two theme attributes, shows its state.
 */
public class ButtonStateIcon {

	private final ImageView icon;
	private final int trueAttr;
	private final int falseAttr;

	ButtonStateIcon(View view, View.OnClickListener listener, boolean state, int trueAttr, int falseAttr) {
		// The given view must be an ImageView, or this cast throws.
		icon = (ImageView) view;
		this.trueAttr = trueAttr;
		this.falseAttr = falseAttr;
		icon.setOnClickListener(listener);
		setState(state);
	}

	public void setState(boolean state) {
		icon.setImageDrawable(icon.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(icon.getContext(),
				state ? trueAttr : falseAttr)));
	}

	public void setVisible(boolean visible) {
		UIHelper.setVisibleOrGone(visible, icon);
	}
}
