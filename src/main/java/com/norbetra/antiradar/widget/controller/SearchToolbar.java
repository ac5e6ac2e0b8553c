/*
 * Abstract toolbar that also handles view clicks; its nested Container interface lets a host hand
 * out its SearchToolbar.
 */
package com.norbetra.antiradar.widget.controller;

import android.view.View;

public abstract class SearchToolbar extends Toolbar implements View.OnClickListener {

	static void setQueryEmpty(SearchToolbar toolbar, boolean empty) {
		throw null;
	}

	public interface Container {

		SearchToolbar getController();
	}
}
