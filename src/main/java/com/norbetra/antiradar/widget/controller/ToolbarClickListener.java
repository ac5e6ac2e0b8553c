/*
 * Click listener for toolbar views, built with the Toolbar it serves.
 */
package com.norbetra.antiradar.widget.controller;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

	Toolbar owner;

	ToolbarClickListener(Toolbar toolbar) {
	}

	@Override
	public void onClick(View view) {
		throw null;
	}
}
