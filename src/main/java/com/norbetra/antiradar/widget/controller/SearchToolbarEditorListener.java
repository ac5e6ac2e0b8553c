/*
 * Listens for editor actions on a search field and returns false for anything that is not a search
 * submission.
 */
package com.norbetra.antiradar.widget.controller;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchToolbarEditorListener implements TextView.OnEditorActionListener {

	SearchToolbar owner;

	SearchToolbarEditorListener(SearchToolbar toolbar) {
	}

	@Override
	public boolean onEditorAction(TextView evTextView, int i, KeyEvent event) {
		// The event is null for keyboard actions, and only key-down counts, so one hardware press
		// is handled once.
		boolean enter = (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH);
		boolean done = (i == EditorInfo.IME_ACTION_SEARCH);
		if (enter || done) {
			throw null;
		}
		return false;
	}
}
