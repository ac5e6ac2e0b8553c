package com.norbetra.antiradar.widget.controller;

import android.widget.AbsListView;

/**
 * Scroll listener bound to a ControllerBase owner.
 */
class ListShadowScrollListener implements AbsListView.OnScrollListener {

	ControllerBase owner;

	ListShadowScrollListener(ControllerBase owner) {
	}
	
	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int i3) {
		throw null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
