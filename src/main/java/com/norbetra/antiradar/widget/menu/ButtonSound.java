package com.norbetra.antiradar.widget.menu;

import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map control that turns the voice on and off; the icon shows the current state (state true is
 * on).
 */
public class ButtonSound {

	private final ImageView icon;

	public ButtonSound(View view, View.OnClickListener listener, boolean state) {
		icon = (ImageView) view;
		icon.setOnClickListener(listener);
		setState(state);
	}

	public void setState(boolean state) {
		icon.setImageDrawable(icon.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(icon.getContext(),
				state ? R.attr.mapControlSoundOnTheme : R.attr.mapControlSoundOffTheme)));
	}

	public void setVisible(boolean visible) {
		UIHelper.setVisibleOrGone(visible, icon);
	}
}
