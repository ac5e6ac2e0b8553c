/*
 * Base for the settings screens built on PreferenceFragmentCompat. Each subclass names a
 * preference XML resource that is inflated into the screen, and once the view exists its
 * background is painted with the day or night card colour. The colour follows the scheme from
 * ThemeUtils; for the automatic scheme, the native engine is asked whether it is night.
 */
package com.norbetra.antiradar.preference;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.util.ThemeUtils;

import uz.radaraniqlovchi.azizbek.R;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
{
	// ================================================================================================================
	// Controls
	// ================================================================================================================

	protected PrefActivity getSettingsActivity()
	{
		// Throws ClassCastException if the hosting activity is not a PrefActivity.
		return (PrefActivity) getActivity();
	}

	// ================================================================================================================
	// Overloaded methods
	// ================================================================================================================

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(getPreferenceXmlRes(), rootKey);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String theme = ThemeUtils.getColorScheme();

		// The auto scheme picks night only when the core is initialized and reports night, so
		// before initialization it falls back to the day colour. Any other scheme is day only if
		// isDayScheme says so, and night otherwise.
		if (ThemeUtils.isAutoScheme(theme))
			view.setBackgroundColor(NavApplication.get().isCoreInitialized() && NavigationEngine.nativeIsNight() ?
					ContextCompat.getColor(getContext(), R.color.bg_cards_night) :
					ContextCompat.getColor(getContext(), R.color.bg_cards));
		else
			view.setBackgroundColor(ThemeUtils.isDayScheme(theme) ?
					ContextCompat.getColor(getContext(), R.color.bg_cards) :
					ContextCompat.getColor(getContext(), R.color.bg_cards_night));
	}

	protected abstract int getPreferenceXmlRes();
}
