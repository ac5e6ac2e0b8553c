package com.norbetra.antiradar.widget.menu;

import android.view.View;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map control that turns the voice on and off; the icon shows the current state (state true is
 * on).
 */
public class ButtonSound extends ButtonStateIcon {

	public ButtonSound(View view, View.OnClickListener listener, boolean state) {
		// The on icon is shown for state true and the off icon for false.
		super(view, listener, state, R.attr.mapControlSoundOnTheme, R.attr.mapControlSoundOffTheme);
	}
}
