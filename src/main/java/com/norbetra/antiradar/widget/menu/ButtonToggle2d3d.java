package com.norbetra.antiradar.widget.menu;

import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map control that switches the map between 2D and 3D; the icon shows the current mode (state true
 * is 3D).
 */
public class ButtonToggle2d3d {

	private final ImageView icon;

	public ButtonToggle2d3d(View view, View.OnClickListener listener, boolean state) {
		icon = (ImageView) view;
		icon.setOnClickListener(listener);
		setState(state);
	}

	public void setState(boolean state) {
		icon.setImageDrawable(icon.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(icon.getContext(),
				state ? R.attr.mapControl3dTheme : R.attr.mapControl2dTheme)));
	}

	public void setVisible(boolean visible) {
		UIHelper.setVisibleOrGone(visible, icon);
	}
}
