package com.norbetra.antiradar.widget.menu;

import android.view.View;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map control that switches the map between 2D and 3D; the icon shows the current mode (state true
 * is 3D).
 */
public class ButtonToggle2d3d extends ButtonStateIcon {

	public ButtonToggle2d3d(View view, View.OnClickListener listener, boolean state) {
		// The 3D icon is shown for state true and the 2D icon for false.
		super(view, listener, state, R.attr.mapControl3dTheme, R.attr.mapControl2dTheme);
	}
}
