/*
 * Settings screen for radar-detector voting, where a vote-type list switches the other vote
 * options on or off. At creation the current vote type is read from the native engine. A nonzero
 * type builds the vote mode, mobile-only and background-widget entries and attaches them to the
 * settings_vote_information category, while zero removes them. Each entry takes its starting value
 * from RadarDetectorEngine or Setting, writes changes back there, then calls notifyProfileChanged.
 * Changing the vote type later repeats the same attach or remove step.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.Setting;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class PrefVoteFragment extends BasePreferenceFragment implements BackPressHandler
{
	// ================================================================================================================
	// Overloaded methods
	// ================================================================================================================

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
        if (context instanceof Activity){

        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Preferences are inflated during super.onCreate, so the lookups in initVoteSettings find
		// the XML entries.
		initVoteSettings();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference)
	{
		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see com.norbetra.antiradar.preference.BasePreferenceFragment#getPreferenceXmlRes()
	 */
	@Override
	protected int getPreferenceXmlRes()
	{
		return R.xml.preference_vote;
	}

	@Override
	public Fragment getCallbackFragment()
	{
		return this;
	}

	// ================================================================================================================
	// Evaluation methods
	// ================================================================================================================

	/* (non-Javadoc)
	 * @see com.norbetra.antiradar.common.BackPressHandler#onBackPressed()
	 */
	@Override
	public boolean onBackPressed()
	{
		// Never reports the back press as handled.
		return false;
	}

	// ================================================================================================================
	// Private methods
	// ================================================================================================================

	private void initVoteSettings()
	{
		setupVoteTypePref();
	}

	private void setupMobileOnlyPref()
	{
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference(getString(R.string.settings_vote_information));
		// Reuses the entry if one with this key is already in the tree, otherwise creates a
		// switch. Either way its key, texts and order are set again, so repeated calls from
		// setVoteEnabled reconfigure the one found by key.
		TwoStatePreference prefMobile = findPreference(getString(R.string.settings_vote_mobile_only));
		if (prefMobile == null)
			prefMobile = new SwitchPreferenceCompat(prefCategory.getContext());

		prefMobile.setKey(getString(R.string.settings_vote_mobile_only));
		prefMobile.setTitle(R.string.vote_only_mobile_title);
		prefMobile.setSummary(R.string.vote_only_mobile_summary);
		// Orders 2, 3 and 4 place vote mode, mobile-only and background-widget in that sequence
		// within the category.
		prefMobile.setOrder( 3 );
		prefMobile.setIconSpaceReserved(false);
		attachPreference(prefCategory, prefMobile, true);

		final boolean mobileOnly = RadarDetectorEngine.nativeIsRadarDetectorVoteMobileOnly();
		// The checked state is read from the native engine each time this runs, not from stored
		// preference values.
		prefMobile.setChecked(mobileOnly);
		prefMobile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// Returning true lets the switch store the new state too.
				RadarDetectorEngine.nativeSetRadarDetectorVoteMobileOnly((Boolean) newValue);

				notifyProfileChanged();

				return true;
			}
		});
	}

	private void setupVoteModePref()
	{
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference(getString(R.string.settings_vote_information));
		ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_vote_mode));
		if (pref == null)
			pref = new ListPreference(prefCategory.getContext());

		pref.setKey(getString(R.string.settings_vote_mode));
		pref.setTitle(R.string.vote_mode);
		pref.setEntries(R.array.vote_modes);
		pref.setEntryValues(R.array.vote_modes_values);
		pref.setOrder(2);
		pref.setIconSpaceReserved(false);
		attachPreference(prefCategory, pref, true);

		// The stored int is turned into a string to match the entry values, and the listener
		// parses it back; for example, "1" is saved as 1.
		pref.setValue(String.valueOf(Setting.getVoteMode()));
		pref.setSummary(pref.getEntry());
		final ListPreference prefVoteMode = pref;
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				Setting.setVoteMode(Integer.parseInt((String)newValue));

				notifyProfileChanged();

				// Posted rather than run inline because ListPreference stores newValue only after
				// this listener returns true, so an inline getEntry() would still give the old
				// entry.
				BackgroundExecutor.post(new Runnable()
				{
					@Override
					public void run()
					{
						prefVoteMode.setSummary(prefVoteMode.getEntry());
					}
				});
				return true;
			}
		});
	}

	private void setupBackgroundWidgetPref()
	{
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference(getString(R.string.settings_vote_information));
		TwoStatePreference prefMobile = findPreference(getString(R.string.settings_vote_on_background_widget));
		if (prefMobile == null)
			prefMobile = new SwitchPreferenceCompat(prefCategory.getContext());

		prefMobile.setKey(getString(R.string.settings_vote_on_background_widget));
		prefMobile.setTitle(R.string.android_background_widget_vote_on_title);
		prefMobile.setSummary(R.string.android_background_widget_vote_on_summary);
		prefMobile.setOrder( 4 );
		prefMobile.setIconSpaceReserved(false);
		attachPreference(prefCategory, prefMobile, true);

		// Background-widget state is kept in Setting, while mobile-only state is kept by the
		// native engine.
		final boolean mobileOnly = Setting.isVoteMobileOnBackgroundWidget();
		prefMobile.setChecked(mobileOnly);
		prefMobile.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                Setting.setVoteMobileOnBackgroundWidget((Boolean) newValue);

                notifyProfileChanged();

                return true;
            }
        });
	}

	private void setupVoteTypePref()
	{
		final ListPreference pref = (ListPreference) findPreference(getString(R.string.settings_vote_type));

		// Without the vote-type list nothing else is set up, so the other vote entries stay as the
		// XML defines them.
		if (pref == null)
			return;

		final int voteType = RadarDetectorEngine.nativeGetRadarDetectorVoteType();
		// Vote type 0 hides the other vote entries and any other value shows them; for example,
		// type 2 attaches all three.
		setVoteEnabled(voteType != 0);
		pref.setValue(String.valueOf(voteType));
		pref.setSummary(pref.getEntry());
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				final int voteType = Integer.parseInt((String)newValue);
                // Visibility is updated before the new type reaches the native engine and before
                // the profile notification.
                setVoteEnabled(voteType != 0);
				RadarDetectorEngine.nativeSetRadarDetectorVoteType(voteType);

				notifyProfileChanged();

				BackgroundExecutor.post(new Runnable()
				{
					@Override
					public void run()
					{
						pref.setSummary(pref.getEntry());
					}
				});
				return true;
			}
		});
	}

	private void setVoteEnabled(boolean enabled)
	{
        // Enabling first builds and attaches the three entries. Disabling skips that setup, so
        // only entries already present under their keys are found and removed below.
        if (enabled)
        {
			setupVoteModePref();
			setupMobileOnlyPref();
            setupBackgroundWidgetPref();
        }

		PreferenceCategory prefCategory = (PreferenceCategory) findPreference(getString(R.string.settings_vote_information));
		if (prefCategory == null)
			return;

		ListPreference prefVoteMode = findPreference(getString(R.string.settings_vote_mode));
		attachPreference(prefCategory, prefVoteMode, enabled);

		SwitchPreferenceCompat prefMobileOnly = findPreference(getString(R.string.settings_vote_mobile_only));
		attachPreference(prefCategory, prefMobileOnly, enabled);

        SwitchPreferenceCompat prefBackground = findPreference(getString(R.string.settings_vote_on_background_widget));
        attachPreference(prefCategory, prefBackground, enabled);
	}

    private void attachPreference(PreferenceCategory prefCategory, Preference prefMobile, boolean enabled)
    {
        // With no category there is nothing to add to or remove from. Any exception thrown by the
        // add or remove is caught and ignored.
        if (prefCategory == null)
            return;

        try
        {
            if (enabled)
                prefCategory.addPreference(prefMobile);
            else
                prefCategory.removePreference(prefMobile);
        }
        catch (Exception e)
        {
        }
    }

    private void notifyProfileChanged()
    {
        // Called after every change accepted on this screen.
        AppProfile.INSTANCE.downloadGeneralSettings();
    }

}
