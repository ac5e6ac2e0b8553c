/*
 * Top-level settings screen: inflates the main preference tree and routes taps on its entries to
 * child screens, while keeping several entries' summaries, badges and colours in step with app
 * state. Clicks are matched by preference key against string resources and forwarded to
 * PrefActivity.openFragment with a title and, for maps and collections, a Bundle of arguments.
 * Status entries are refreshed from WebAssetManager, AppPreferences and the native
 * RadarDetectorEngine. onCreate refreshes only the maps and premium entries, while onResume
 * refreshes all six, so values changed in a child screen show on return. Entries that need the
 * native core skip their update until NavApplication reports it initialized.
 */
package com.norbetra.antiradar.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.downloader.AssetType;
import com.norbetra.antiradar.downloader.WebAssetFragment;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.profile.AppProfileFragment;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.widget.AssetsPreference;
import com.norbetra.antiradar.widget.ColorTitlePreference;
import com.norbetra.antiradar.widget.MyProfilePreference;
import com.norbetra.antiradar.widget.PremiumPreference;
import com.norbetra.antiradar.widget.RadarDetectorPreference;

import uz.radaraniqlovchi.azizbek.R;

public class PrefMainFragment extends BasePreferenceFragment implements BackPressHandler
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
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// super.onCreate has already built the tree from getPreferenceXmlRes, so findPreference
		// can resolve keys here.
		updateMapsAssetsPreference();
		updatePremiumPreference();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public boolean onPreferenceTreeClick(Preference preference)
	{
		// Keys are compared in order and at most one screen is opened; a null or unmatched key
		// opens nothing. In every case the click is passed on to super, and its result is
		// returned.
		if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_my_profile))))
		{
			getSettingsActivity().openFragment( AppProfileFragment.class, getString(R.string.op_my_profile), null);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_general))))
		{
			getSettingsActivity().openFragment( PrefGeneralFragment.class, getString(R.string.op_general), null);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_speedometer))))
		{
			getSettingsActivity().openFragment( PrefSpeedometerFragment.class, getString(R.string.op_speedometer), null);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_navigation))))
		{
			getSettingsActivity().openFragment( PrefNavigationFragment.class, getString(R.string.op_navigation), null);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_radar_detector))))
		{
			getSettingsActivity().openFragment( PrefRadarDetectorFragment.class, getString(R.string.op_radar_detector), null);
		}
		else if ((preference.getKey() != null) && ((preference.getKey().equals(getString(R.string.settings_premium_functions))) ||
													(preference.getKey().equals(getString(R.string.settings_premium_preference)))))
		{
			getSettingsActivity().openFragment( PrefIABFragment.class, getString(R.string.iap_paid_features), null);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_maps))))
		{
			Bundle bundle = new Bundle();
			// The target screen receives its asset kind as the "webAssetType" string argument,
			// here the map asset type.
			bundle.putString("webAssetType", AssetType.assetMap.toString());
			getSettingsActivity().openFragment( WebAssetFragment.class, getString(R.string.op_maps), bundle);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_my_collections))))
		{
			Bundle bundle = new Bundle();
			// Opens the user-data screen in folder mode, passed as the enum's integer value under
			// "userDataMode".
			bundle.putInt("userDataMode", PrefUserDataAdapter.UserDataMode.USER_DATA_MODE_FOLDERS.getValue());
			getSettingsActivity().openFragment( PrefUserDataFragment.class, getString(R.string.op_my_collections), bundle);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_about))))
		{
			getSettingsActivity().openFragment( PrefAboutProgram.class, getString(R.string.op_about), null);
		}
		else if ((preference.getKey() != null) && (preference.getKey().equals(getString(R.string.settings_correct_radar_base))))
		{
			getSettingsActivity().openFragment( PrefCorrectRadarBase.class, getString(R.string.op_correct_radar_base_short_title), null);
		}

		return super.onPreferenceTreeClick(preference);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		updateGeneralAssetsPreference();
		updatePremiumVersionPreference();
		updateProfilePreference();
		updateRadarDetectorPreference();
		updateMapsAssetsPreference();
		updatePremiumPreference();
	}

	/* (non-Javadoc)
	 * @see com.norbetra.antiradar.preference.BasePreferenceFragment#getPreferenceXmlRes()
	 */
	@Override
	protected int getPreferenceXmlRes()
	{
		return R.xml.preference;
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
		// Never consumes the back press.
		return false;
	}

	// ================================================================================================================
	// Private methods
	// ================================================================================================================

	private void removeFromGroup(String parent_key, Preference child)
	{
		// A missing category makes this a no-op; the cast assumes the key names a
		// PreferenceCategory.
		PreferenceCategory category = (PreferenceCategory) findPreference(parent_key);
		if (category == null)
			return;

		category.removePreference(child);
	}

	private void updatePremiumPreference()
	{
		// When isRussianSpeedcamsEnabled is false, the premium functions entry stays and its title
		// turns red, but only once the core is initialized. When true, the entry is removed from
		// the settings_main category.
		if (!AppPreferences.isRussianSpeedcamsEnabled())
		{
			ColorTitlePreference pref = (ColorTitlePreference) findPreference(getString(R.string.settings_premium_functions));
			if (pref == null)
				return;

			if (!NavApplication.get().isCoreInitialized())
				return;

			pref.setTitleColor(R.color.red);
		}
		else
		{
			Preference pref = findPreference(getString(R.string.settings_premium_functions));
			if (pref == null)
				return;

			removeFromGroup( getString(R.string.settings_main), pref);
		}
	}

	private void updateProfilePreference() {
		MyProfilePreference pref = (MyProfilePreference) findPreference(getString(R.string.settings_my_profile));
		if (pref == null)
			return;

		if (AppPreferences.hasAppCredentials())
			pref.setSummary(AppPreferences.getAppUsername());
		else
			pref.setSummary(getString(R.string.op_sign_in));
	}

	private void updateGeneralAssetsPreference() {
		AssetsPreference pref = (AssetsPreference) findPreference(getString(R.string.settings_general));
		if (pref == null)
			return;

		// The count of downloaded voice assets becomes a badge on the general entry: 3 shows "3",
		// and 0 shows an empty string.
		int assetCount = WebAssetManager.INSTANCE.countDownloaded(AssetType.assetVoice);
		pref.setText(assetCount > 0 ? String.valueOf(assetCount) : "");

	}

	private void updateMapsAssetsPreference() {
		AssetsPreference pref = (AssetsPreference) findPreference(getString(R.string.settings_maps));
		if (pref == null)
			return;

		// Same badge rule as the general entry, counting map assets instead, so 0 clears the text.
		int assetCount = WebAssetManager.INSTANCE.countDownloaded(AssetType.assetMap);
		pref.setText(assetCount > 0 ? String.valueOf(assetCount) : "");
	}

	private void updatePremiumVersionPreference()
	{
		PremiumPreference pref = (PremiumPreference) findPreference(getString(R.string.settings_premium_preference));
		if (pref == null)
			return;

		// Follows the same flag as updatePremiumPreference: true gives the premium label in the
		// premium_version colour, false gives the free label in the free_version colour.
		if (AppPreferences.isRussianSpeedcamsEnabled())
		{
			pref.setTitle(getString(R.string.op_premium_version));
			pref.setTextColor2(getResources().getColor(R.color.premium_version));
		}
		else
		{
			pref.setTitle(getString(R.string.op_free_version));
			pref.setTextColor2(getResources().getColor(R.color.free_version));
		}
	}

	private void updateRadarDetectorPreference()
	{
		RadarDetectorPreference pref = (RadarDetectorPreference) findPreference(getString(R.string.settings_radar_detector));

		// The summary comes from native calls, so the whole update, alert included, is skipped
		// until the core is initialized.
		if (pref == null || !NavApplication.get().isCoreInitialized())
			return;

		final int autoProfile = RadarDetectorEngine.nativeGetRadarDetectorAutoProfile();
		// With auto profile 0, the summary names the road profile: city when that profile is 0,
		// highway otherwise. Any other auto profile shows the quiet-city label, using the
		// sound-only variant when nativeIsAutoProfileSoundOnly(1) is true.
		if (autoProfile == 0)
		{
			final int road_profile = RadarDetectorEngine.nativeGetRadarDetectorRoadProfile();
			pref.setSummary(String.format("%s: %s", getString(R.string.global_profile), road_profile == 0 ? getString(R.string.global_city).toLowerCase() : getString(R.string.global_highway).toLowerCase()));
		}
		else
		{
			final boolean sound_only = RadarDetectorEngine.nativeIsAutoProfileSoundOnly(1);
			pref.setSummary(String.format("%s: %s", getString(R.string.global_profile), sound_only ? getString(R.string.op_quiet_city_sound_only).toLowerCase() : getString(R.string.op_quiet_city).toLowerCase()));
		}

		final long lastUpdateSpeedcamsDate = WebAssetManager.INSTANCE.getSpeedcamsDate();
		// Seconds since the epoch; the delta below is compared with counts of seconds.
		final long nowDate = System.currentTimeMillis() / 1000;
		boolean showAlert = false;
		String messageAlert = "!";
		// Outcome by age: a date of 0, or an age over 60 days, gives no alert with text "!"; 30 to
		// 60 days shows the alert with "!"; 30 days or less shows it with empty text. For example,
		// a delta of 3000000 s (about 35 days) yields setAlert("!", true).
		if (lastUpdateSpeedcamsDate != 0)
		{
			final long delta = nowDate - lastUpdateSpeedcamsDate;
			// 60 days and 30 days, in seconds
			if ( delta > 5184000L )
			{
				// do nothing
			}
			else
			{
				showAlert = true;
				if ( delta <= 2592000L )
					messageAlert = "";
			}
		}
		pref.setAlert(messageAlert, showAlert);
	}
}
