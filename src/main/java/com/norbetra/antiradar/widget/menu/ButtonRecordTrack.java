package com.norbetra.antiradar.widget.menu;

import android.view.View;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Map control for track recording; while recording (state true) the icon offers to stop, otherwise
 * to start.
 */
public class ButtonRecordTrack extends ButtonStateIcon {

	public ButtonRecordTrack(View view, View.OnClickListener listener, boolean state) {
		// The stop icon comes first because the first attribute is the one shown for state true.
		super(view, listener, state, R.attr.mapControlRecordTrackStop, R.attr.mapControlRecordTrackStart);
	}
}
