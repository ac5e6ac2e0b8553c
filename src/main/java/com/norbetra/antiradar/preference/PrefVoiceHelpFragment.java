/*
 * Shows a bundled help page from the app's assets in a web view inside a progress layout, and
 * leaves back presses to the host activity.
 */
package com.norbetra.antiradar.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.widget.delegate.DelegateWebContainer;

import uz.radaraniqlovchi.azizbek.R;

public class PrefVoiceHelpFragment extends BaseLayoutFragment implements BackPressHandler {

	private DelegateWebContainer webContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		// Any intent the page container launches is started through this fragment rather than by
		// the container itself.
		webContainer = new DelegateWebContainer(layout, "file:///android_asset/google_tts_help.html") {
			@Override
			protected void doStartActivity(Intent intent) {
				PrefVoiceHelpFragment.this.startActivity(intent);
			}
		};

		return layout;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.frg_progress_web_view;
	}

	/**
	 * Never handles back itself, so the host activity does.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
