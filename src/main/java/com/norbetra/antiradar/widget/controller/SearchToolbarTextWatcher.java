/*
 * Text watcher for a search field that, on each change, tells SearchToolbar whether the query is
 * now empty.
 */
package com.norbetra.antiradar.widget.controller;

import android.text.TextUtils;

import com.norbetra.antiradar.util.StringHelper;

class SearchToolbarTextWatcher extends StringHelper.SimpleTextWatcher {

	SearchToolbar owner;

	SearchToolbarTextWatcher(SearchToolbar toolbar) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		SearchToolbar.setQueryEmpty(null, TextUtils.isEmpty(s));
		s.toString();
		throw null;
	}
}
