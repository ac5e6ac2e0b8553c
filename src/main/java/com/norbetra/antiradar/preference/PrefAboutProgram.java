package com.norbetra.antiradar.preference;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.DrawableUtils;
import com.norbetra.antiradar.util.SystemHelper;

import java.util.Locale;

import uz.radaraniqlovchi.azizbek.R;

public class PrefAboutProgram extends BaseLayoutFragment implements View.OnClickListener, BackPressHandler {

	private void openPage(String url) {
		SystemHelper.openWebsite(getActivity(), url);
	}

	/**
	 * The view is looked up in the inflated layout passed in, so this must run inside onCreateView
	 * once that layout exists; the cast requires a TextView, and the tint is applied only when
	 * useIconTint is set, which every call here does.
	 */
	private void bindClick(int viewId, boolean useIconTint, View layout) {
		TextView view = (TextView) layout.findViewById(viewId);
		view.setOnClickListener(this);
		if (useIconTint) {
			DrawableUtils.applyIconTint(view);
		}
	}

	@Override
	public void onClick(View v) {
		// Catching ActivityNotFoundException around the whole switch means a tap whose intent no
		// installed app can handle simply does nothing.
		try {
			switch (v.getId()) {
				case R.id.feedback:
					SystemHelper.sendFeedbackEmail(getActivity());
					break;
				case R.id.rate:
					SystemHelper.openUrlInNewTask(getActivity(), "market://details?id=com.norbetra.antiradar");
					break;
				case R.id.copyrights:
					getSettingsActivity().openFragment(PrefCopyrightsFragment.class, getString(R.string.op_copyrights), null);
					break;
				case R.id.share:
					SystemHelper.shareText(getActivity(), R.string.android_i_use, true);
					break;
				case R.id.social_five:
					SystemHelper.openFacebookPage(getActivity());
					break;
                case R.id.social_four:
                    SystemHelper.openTwitter(getActivity());
                    break;
                case R.id.social_three:
					SystemHelper.openWhatsAppGroup(getActivity());
					break;
				case R.id.social_two:
					// The link is chosen from the last country reported by NavigationEngine,
					// compared case-insensitively; for example "ukraine" picks the second link,
					// and any country not listed falls through to the default link.
					if (NavigationEngine.nativeGetRecentCountry().equalsIgnoreCase("Kazakhstan"))
					{
						SystemHelper.openUrl(getActivity(), "tg://resolve?domain=example_channel_kz");
					}
					else if (NavigationEngine.nativeGetRecentCountry().equalsIgnoreCase("Ukraine"))
					{
						SystemHelper.openUrl(getActivity(), "tg://resolve?domain=example_channel_ua");
					}
					else if (NavigationEngine.nativeGetRecentCountry().equalsIgnoreCase("Uzbekistan"))
					{
						SystemHelper.openUrl(getActivity(), "tg://resolve?domain=example_channel_uz");
					}
					else
					{
						SystemHelper.openUrl(getActivity(), "tg://resolve?domain=example_channel");
					}
					break;
				case R.id.social_news_one:
					SystemHelper.openUrl(getActivity(), "tg://resolve?domain=example_channel_news");
					break;
				case R.id.social_one:
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://vk.com")));
					break;
			}
		} catch (ActivityNotFoundException e) {
			/* do nothing */
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Locale.US keeps the formatting independent of the device locale; the result is the
		// localized label, a space, then the fixed version string.
		String version = String.format(Locale.US, "%s %s", getString(R.string.op_version), "4.4.2-Avval");
		((TextView) view.findViewById(R.id.version)).setText(version);
		((TextView) view.findViewById(R.id.content_type)).setText(version);
		TextView contentTypeTxt = (TextView) view.findViewById(R.id.content_type);
		String contentType;
		// Text and color follow the same preference flag: premium text in the premium color when
		// it is set, otherwise free text in the free color.
		if (AppPreferences.isRussianSpeedcamsEnabled()) {
            contentType = getString(R.string.op_premium_version);
            contentTypeTxt.setTextColor(getResources().getColor(R.color.premium_version));
		} else {
		    contentType = getString(R.string.op_free_version);
            contentTypeTxt.setTextColor(getResources().getColor(R.color.free_version));
        }
		contentTypeTxt.setText(contentType);
		bindClick(R.id.rate, true, view);
		bindClick(R.id.share, true, view);
		bindClick(R.id.feedback, true, view);
		bindClick(R.id.social_news_one, true, view);
		bindClick(R.id.social_one, true, view);
		bindClick(R.id.social_two, true, view);
		bindClick(R.id.social_three, true, view);
		bindClick(R.id.social_four, true, view);
		bindClick(R.id.social_five, true, view);
		bindClick(R.id.copyrights, true, view);
		// Privacy policy and terms bypass onClick and get no icon tint; both go to openPage, which
		// passes the address to SystemHelper.openWebsite.
		view.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                openPage("http://google.com");
			}
		});
		view.findViewById(R.id.terms_and_conditions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                openPage("http://google.com");
			}
		});
		return view;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.lay_about_program;
	}

	/**
	 * Returning false tells the host activity the event was not handled, so it pops its own stacks
	 * or exits.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
