package com.norbetra.antiradar.widget.menu;

import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map control for track recording; while recording (state true) the icon offers to stop, otherwise
 * to start.
 */
public class ButtonRecordTrack {

	private final ImageView icon;

	public ButtonRecordTrack(View view, View.OnClickListener listener, boolean state) {
		icon = (ImageView) view;
		icon.setOnClickListener(listener);
		setState(state);
	}

	public void setState(boolean state) {
		icon.setImageDrawable(icon.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(icon.getContext(),
				state ? R.attr.mapControlRecordTrackStop : R.attr.mapControlRecordTrackStart)));
	}

	public void setVisible(boolean visible) {
		UIHelper.setVisibleOrGone(visible, icon);
	}
}
