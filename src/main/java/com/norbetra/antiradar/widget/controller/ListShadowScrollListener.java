/*
 * Scroll listener for an AbsListView, built with a ControllerBase. Scroll-state changes are
 * ignored, and only scroll position callbacks reach onScroll.
 */
package com.norbetra.antiradar.widget.controller;

import android.widget.AbsListView;

class ListShadowScrollListener implements AbsListView.OnScrollListener {

	ControllerBase owner;

	ListShadowScrollListener(ControllerBase owner) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		throw null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
