/*
 * Drives the account screen through five modes held in profileState: a welcome pitch, a sign-in
 * form, registration, password recovery, and the signed-in profile with contribution counts and a
 * reputation progress bar. onViewCreated binds the views and listeners. onResume picks the welcome
 * or signed-in mode from AppPreferences and, when signed in, calls loadProfile, whose asynchronous
 * callback fills profileData and redraws through updateProfileStats. The main button's action
 * follows the current mode through onMainButtonClick. Each form action locks the form and shows
 * loginIndicator until its AuthService callback unlocks it. isPaused, set in onPause, makes the
 * sync and profile-success callbacks skip their UI updates.
 */
package com.norbetra.antiradar.profile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbetra.antiradar.AppState;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.common.FragmentHost;
import com.norbetra.antiradar.preference.PrefCorrectRadarBase;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.KeyboardHelper;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.layout.CustomTextInput;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import uz.radaraniqlovchi.azizbek.R;

public class AppProfileFragment extends BaseFragment implements View.OnClickListener, BackPressHandler
{
	/**
	 * Current screen mode, set only by the show*State methods and read by onMainButtonClick, the
	 * text watchers and onResume. It is null until the first show*State call.
	 */
	private ProfileState            profileState;
	private View                    logoFrame;
	/**
	 * Listener whose loginOsm override replaces the current fragment with a new AppProfileFragment
	 * through the FragmentHost activity; onViewCreated forwards its own call to it.
	 */
	private FragmentClickListener   osmLogin;
	private TextView                signInName;
	private TextView                mainButton;
	private CustomTextInput         usernameInput;
	private CustomTextInput         passwordInput;
	private CustomTextInput         confirmPasswordInput;
	private EditText                usernameField;
	private EditText                passwordField;
	private EditText                confirmPasswordField;
	private View                    registerButton;
	private View                    lostPasswordButton;
	private ProgressBar             loginIndicator;
	private TextView                signOutButton;
	private TextView                syncTimeView;
	private View                    profileIntraFrame;
	private TextView                correctionLabel;
	private TextView                correctionCount;
	private TextView                creationLabel;
	private TextView                creationCount;
	private TextView                creationLiveLabel;
	private TextView                creationLiveCount;
	private TextView                cameraLabel;
	private TextView                cameraCount;
	private TextView                bookmarkLabel;
	private TextView                bookmarkCount;
	private TextView                trackLabel;
	private TextView                trackCount;
	private TextView                fineLabel;
	private TextView                fineCount;
	private TextView                blockedHazardLabel;
	private TextView                blockedHazardCount;
	private View                    mainFrame;
	private View                    progressFrame;
	private TextView                progressZero;
	private ProgressBar             progressBar;
	private View                    progressValueFrame;
	private TextView                progressStartValue;
	private TextView                progressValue;
	private TextView                progressEndValue;
	private TextView                progressTarget;
	private ProgressBar             progressActivityIndicator;
	private TextView                mainLevel;
	private View                    mainDetailsFrame;
	private TextView                mainLabel;
	private TextView                detailOne;
	private TextView                detailTwo;
	private TextView                detailThree;
	private TextView                detailFour;
	private TextView                mainRegion;

	/**
	 * Result holder for the latest profile request. loadProfile replaces it with a new RouteInfo
	 * before each request, so it is non-null from the moment the first request starts.
	 */
	private RouteInfo     profileData;
	/**
	 * Points needed for Premium and points earned. onResume seeds them from AppState's profile
	 * settings, and updateProfileStats overwrites them with profileData's duration and offset.
	 */
	private int                     premiumPointsNeeded;
	private int                     currentPoints;
	/**
	 * Checked by the sync callbacks and by profile-load success so that they leave the views alone
	 * while the fragment is paused.
	 */
	private boolean                 isPaused;
	/**
	 * Ranking lines, region name and the user's 1-based rank in them, cached from profileData on
	 * load success for showRegionTopChart.
	 */
	private List            regionTopChart;
	private String                  regionName;
	private int                     regionRank;
	private View                    syncTimeFrame;
	/**
	 * -1 means no motivational message has been picked yet; updateProfileStats then stores a
	 * choice from 0 to 4 and reuses it.
	 */
	private int                     inspirationIndex = -1;

	/**
	 * True only when the address matches isValidEmail, both passwords pass
	 * SystemHelper.isInvalidPassword and the two are equal. A mismatch or a too-short value in
	 * either field fails the whole check.
	 */
	private boolean isRegistrationValid(String email, String password, String confirmedPassword)
	{
		return isValidEmail(email) && !SystemHelper.isInvalidPassword(password) &&
				!SystemHelper.isInvalidPassword(confirmedPassword) && password.equals(confirmedPassword);
	}
	
	/**
	 * Locks or unlocks the three inputs and the two text buttons while a request runs. mainButton
	 * is left alone here; its clickability is handled by setSignButtonEnabled.
	 */
	private void setFormEnabled(boolean enabled)
	{
		passwordField.setEnabled(enabled);
		confirmPasswordField.setEnabled(enabled);
		usernameField.setEnabled(enabled);
		registerButton.setEnabled(enabled);
		lostPasswordButton.setEnabled(enabled);
	}
	
	/**
	 * Returns early until all three fields are bound. The username is trimmed, but the passwords
	 * are compared exactly as typed.
	 */
	private void updateRegisterButton()
	{
		if (passwordField == null || usernameField == null || confirmPasswordField == null)
			return;
		
		boolean isEnabled = isRegistrationValid(usernameField.getText().toString().trim(),
										   passwordField.getText().toString(),
										   confirmPasswordField.getText().toString());
		setSignButtonEnabled(isEnabled);
	}

	/**
	 * The disabled look is the button background multiplied by gray, and clearing the filter
	 * restores it. With setClickable(false) the click listener stops receiving taps, so
	 * onMainButtonClick cannot run while the registration input is invalid.
	 */
	private void setSignButtonEnabled(boolean enabled)
	{
		if (enabled)
		{
			mainButton.getBackground().setColorFilter(null);
			mainButton.setClickable(true);
		}
		else
		{
			mainButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			mainButton.setClickable(false);
		}
	}
	
	/**
	 * Shared callback passed to AppProfile.performSync from the sync-time tap and after sign-in.
	 * Each progress step also refreshes the stats, so the counts update while the sync runs.
	 */
	AuthService.OnSyncObserver syncObserver = new AuthService.OnSyncObserver()
														  {
															  @Override public void onSyncFail(String message)
															  {
																  showSyncError(message);
															  }

															  @Override public void onSyncProgress(String title)
															  {
																  // Any exception from the UI refresh is swallowed, so
																  // it does not propagate back into the sync caller.
																  try
																  {
																	  showSyncProgress(title);
																	  updateProfileStats();
																  }
																  catch (Exception ignored)
																  {
																  }
															  }

															  @Override public void onSyncSuccess()
															  {
																  updateSyncTime();
															  }
														  };

	/**
	 * Shows the failure text in red in place of the sync time. The next updateSyncTime with a
	 * nonzero time sets the color back to light gray.
	 */
	private void showSyncError(String message)
	{
		if (isPaused)
			return;

		try
		{
			syncTimeView.setTextColor(getResources().getColor(R.color.hazard_update_red));
			syncTimeView.setText(message);
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Requests the profile with the fixed "ru" argument into a fresh RouteInfo and shows the
	 * spinner meanwhile. restore is true only when this is called right after a successful
	 * sign-in, the one case where an offset that has reached the duration marks the purchase.
	 */
	private void loadProfile(final boolean restore)
	{
		profileData = new RouteInfo();
		showLoading();
		AppProfile.INSTANCE.submitItem(profileData, "ru", new AuthService.OnInvokeObserver()
		{
			@Override public void onInvokeSuccess()
			{
				// While paused the result is not drawn. The next onResume, when signed in, loads
				// again. updateProfileStats ends in setReputationProgress, which hides the spinner
				// started by showLoading.
				if (!isPaused)
				{
					updateProfileStats();
					regionTopChart = profileData.getItems();
					regionName = profileData.getDescription();
					regionRank = profileData.getVersion();

					// Reconciles the local purchase flag with the server. If the profile is
					// enabled, the flag is set when missing. Otherwise a locally set flag is
					// reported through addNote with the product id and the current time, and an
					// unset flag is set only on restore when offset is at least duration: offset
					// 150 with duration 150 qualifies, 149 does not.
					if (profileData.isEnabled())
					{
						if (!AppPreferences.isRussianSpeedcamsEnabled())
							AppPreferences.markRussianSpeedcamsPurchased();
					}
					else
					{
						if (AppPreferences.isRussianSpeedcamsEnabled())
						{
							AppProfile.INSTANCE.addNote("com.norbetra.antiradar.russiaspeedcams", "",
											System.currentTimeMillis());
						}
						else if (restore && profileData.getOffset() >= profileData.getDuration())
						{
							AppPreferences.markRussianSpeedcamsPurchased();
						}
					}
				}
			}

			// On failure only the progress frame and spinner are hidden; no message is shown.
			@Override public void onInvokeFail(AuthService.AuthErrorCode errorCode, String message)
			{
				try
				{
					hideLoadingIndicator();
				}
				catch (Exception ignored)
				{
				}
			}
		});
	}

	/**
	 * A stored time of zero means no sync has happened yet. Signed-in users then see the
	 * synchronized label followed by the lowercased "never" string, and every other mode sees an
	 * empty line. Any other time is shown as the label, ": " and UIHelper's relative time string.
	 */
	private void updateSyncTime()
	{
		if (isPaused)
			return;

		try
		{
			long syncTime = AppPreferences.getProfileSyncTime();

			if (syncTime == 0)
			{
				if (profileState == ProfileState.LOGGED_IN)
				{
					syncTimeView.setText(getContext().getString(R.string.op_synchronized) + ": " + getResources().getString(R.string.global_never).toLowerCase());
				}
				else
				{
					syncTimeView.setText("");
				}

				return;
			}

			syncTimeView.setTextColor(getResources().getColor(R.color.light_gray));
			String stringData = UIHelper.getRelativeTimeString(syncTime);
			String format = getContext().getString(R.string.op_synchronized);
			syncTimeView.setText(format + ": " + stringData);
		}
		catch (Exception ignored)
		{
		}
	}

	public static boolean isValidEmail(String email)
	{
		final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
														  Pattern.CASE_INSENSITIVE);

		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	/**
	 * Single dispatcher for the views that onViewCreated registers with this fragment. Tapping the
	 * sync time starts a manual sync with the shared observer, and sign-out goes through
	 * showLoggedOutState.
	 */
	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lost_password:
				showRecoverPasswordState();
				break;
			case R.id.register:
				showRegistrationState();
				break;
			case R.id.main_button:
				onMainButtonClick();
				break;
			case R.id.sign_out:
				showLoggedOutState();
				break;
			case R.id.sync_time:
				AppProfile.INSTANCE.performSync(syncObserver);
				break;
			case R.id.about_reputation:
				showReputationInfo();
				break;
		}
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frg_profile, container, false);
	}
	
	/**
	 * The flag is set before super so that callbacks checking isPaused stop touching the views
	 * from this point on.
	 */
	@Override public void onPause()
	{
		isPaused = true;
		super.onPause();
	}

	/**
	 * The order matters. Clearing the pause flag first keeps updateSyncTime below from returning
	 * early. The points are seeded before showWelcomeState, which sizes its bar from them. The
	 * mode comes from the stored sign-in flag, and the profile is loaded only in LOGGED_IN.
	 */
	@Override public void onResume()
	{
		isPaused = false;

		ProfileSettings profilePromotion = AppState.INSTANCE.getProfileSettings();

		if (profilePromotion != null)
		{
			premiumPointsNeeded = profilePromotion.getAlertLevel();
			currentPoints = profilePromotion.getCount();
		}

		// Hidden on every resume; only showRegistrationState shows the confirm field again.
		UIHelper.setGone(confirmPasswordInput);

		if (AppPreferences.isSignedIn())
			showLoggedInState();
		else
			showWelcomeState();

		updateSyncTime();

		if (profileState == ProfileState.LOGGED_IN)
			loadProfile(false);

		super.onResume();
	}

	/**
	 * Looks up every view and attaches the listeners. The show*State methods and
	 * updateProfileStats use these fields, and the fragment lifecycle runs this before onResume.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.osmLogin = new FragmentClickListener(this)
		{
			protected void loginOsm()
			{
				((FragmentHost) AppProfileFragment.this.getActivity()).replaceFragment(AppProfileFragment.class, null, null);
			}
		};
		signInName = (TextView) view.findViewById(R.id.sign_in_name);
		mainButton = (TextView) view.findViewById(R.id.main_button);
		mainButton.setOnClickListener(this);
		usernameInput = (CustomTextInput) view.findViewById(R.id.username_input);
		passwordInput = (CustomTextInput) view.findViewById(R.id.password_input);
		confirmPasswordInput = (CustomTextInput) view.findViewById(R.id.confirm_password_input);
		osmLogin.onViewCreated(view, savedInstanceState);

		usernameField = (EditText) view.findViewById(R.id.username);
		// Hints act as inline validation and change only in REGISTRATION mode. An empty or valid
		// address gets the normal email hint and anything else the wrong-email hint. Each change
		// then re-evaluates whether the main button is enabled.
		usernameField.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (profileState != ProfileState.REGISTRATION)
					return;

				String name = usernameField.getText().toString().trim();

				if (name.isEmpty())
					usernameInput.setHint(getString(R.string.op_email));
				else if (isValidEmail(name))
					usernameInput.setHint(getString(R.string.op_email));
				else
					usernameInput.setHint(getString(R.string.op_wrong_email));

				updateRegisterButton();
			}
		});
		// On first creation profileState is still null here, so the watcher above returns without
		// changing hints.
		usernameField.setText(AppPreferences.getAppUsername());
		passwordField = (EditText) view.findViewById(R.id.password);
		// Cross-checks against the confirm field. An empty password shows the confirm-password
		// hint and a too-short one the too-short hint. A valid password marks both hints as
		// matching or not when a confirmation is present, and shows the good hint when it is
		// empty.
		passwordField.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (profileState != ProfileState.REGISTRATION)
					return;

				String password = passwordField.getText().toString();

				if (password.isEmpty())
					passwordInput.setHint(getString(R.string.op_confirm_password));
				else if (SystemHelper.isInvalidPassword(password))
					passwordInput.setHint(getString(R.string.op_too_short));
				else
				{
					String confirmedPassword = confirmPasswordField.getText().toString();

					if (confirmedPassword.length() > 0)
					{
						if (password.equals(confirmedPassword))
						{
							passwordInput.setHint(getString(R.string.op_password));
							confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
						}
						else
						{
							passwordInput.setHint(getString(R.string.op_do_not_match));
							confirmPasswordInput.setHint(getString(R.string.op_do_not_match));
						}
					}
					else
					{
						passwordInput.setHint(getString(R.string.op_good));
					}
				}

				updateRegisterButton();
			}
		});

		passwordField.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Consumes the Enter key-down so it never reaches the field's default handling;
				// every other key passes through.
				return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});

		passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				// Leaving the field hides the soft keyboard.
				if (hasFocus == false)
				{
					UIHelper.hideKeyboard(getActivity(), v);
				}
			}
		});

		confirmPasswordField = (EditText) view.findViewById(R.id.confirm_password);
		// Mirrors the password watcher with the roles swapped, so both hints agree whichever field
		// was edited last.
		confirmPasswordField.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (profileState != ProfileState.REGISTRATION)
					return;

				String confirmedPassword = confirmPasswordField.getText().toString();

				if (confirmedPassword.isEmpty())
					confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
				else if (SystemHelper.isInvalidPassword(confirmedPassword))
					confirmPasswordInput.setHint(getString(R.string.op_too_short));
				else
				{
					String password = passwordField.getText().toString();

					if (password.length() > 0)
					{
						if (password.equals(confirmedPassword))
						{
							confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
							passwordInput.setHint(getString(R.string.op_password));
						}
						else
						{
							confirmPasswordInput.setHint(getString(R.string.op_do_not_match));
							passwordInput.setHint(getString(R.string.op_do_not_match));
						}
					}
					else
					{
						confirmPasswordInput.setHint(getString(R.string.op_good));
					}
				}

				updateRegisterButton();
			}
		});

		confirmPasswordField.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});

		confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus == false)
				{
					UIHelper.hideKeyboard(getActivity(), v);
				}
			}
		});

		registerButton = view.findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		lostPasswordButton = view.findViewById(R.id.lost_password);
		lostPasswordButton.setOnClickListener(this);
		profileIntraFrame = view.findViewById(R.id.profile_intra);
		correctionLabel = (TextView) view.findViewById(R.id.correction_label);
		correctionCount = (TextView) view.findViewById(R.id.correction_count);
		creationLabel = (TextView) view.findViewById(R.id.creation_label);
		creationCount = (TextView) view.findViewById(R.id.creation_count);
		creationLiveLabel = (TextView) view.findViewById(R.id.creation_live);
		creationLiveCount = (TextView) view.findViewById(R.id.creation_live_count);
		cameraLabel = (TextView) view.findViewById(R.id.camera_label);
		cameraCount = (TextView) view.findViewById(R.id.camera_count);

		bookmarkLabel = (TextView) view.findViewById(R.id.bookmark_label);
		bookmarkCount = (TextView) view.findViewById(R.id.bookmark_count);

		trackLabel = (TextView) view.findViewById(R.id.track_label);
		trackCount = (TextView) view.findViewById(R.id.track_count);
		fineLabel = (TextView) view.findViewById(R.id.fine_label);
		fineCount = (TextView) view.findViewById(R.id.fine_count);
		blockedHazardLabel = (TextView) view.findViewById(R.id.blocked_hazard_label);
		blockedHazardCount = (TextView) view.findViewById(R.id.blocked_hazard_count);

		syncTimeFrame = view.findViewById(R.id.sync_time_frame);
		syncTimeView = (TextView) view.findViewById(R.id.sync_time);
		syncTimeView.setOnClickListener(this);
		signOutButton = (TextView) view.findViewById(R.id.sign_out);
		signOutButton.setOnClickListener(this);
		((TextView) view.findViewById(R.id.about_reputation)).setOnClickListener(this);
		loginIndicator = (ProgressBar) view.findViewById(R.id.login_activity_indicator);
		// LightingColorFilter multiplies the drawable color by black, which zeroes it, then adds
		// 0xFFFFFF, so the sign-in spinner is drawn plain white.
		loginIndicator.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, 0xFFFFFF));
		UIHelper.setGone(loginIndicator);
		mainFrame = view.findViewById(R.id.main_frame);
		logoFrame = view.findViewById(R.id.logo_frame);
		mainLabel = (TextView) view.findViewById(R.id.main_label);
		mainLevel = (TextView) view.findViewById(R.id.main_level);
		// Both the level line and the region line open the regional top chart, which does nothing
		// until a profile load has cached one.
		mainLevel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view)
			{
				showRegionTopChart();
			}
		});
		mainRegion = (TextView) view.findViewById(R.id.main_region);
		mainRegion.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view)
			{
				showRegionTopChart();
			}
		});
		mainDetailsFrame = view.findViewById(R.id.main_details_frame);
		detailOne = (TextView) mainDetailsFrame.findViewById(R.id.detail_one);
		detailTwo = (TextView) mainDetailsFrame.findViewById(R.id.detail_two);
		detailThree = (TextView)mainDetailsFrame.findViewById(R.id.detail_three);
		detailFour = (TextView)mainDetailsFrame.findViewById(R.id.detail_four);
		progressFrame = mainFrame.findViewById(R.id.progress_frame);
		progressBar = (ProgressBar)progressFrame.findViewById(R.id.progressBar);
		progressValueFrame = progressFrame.findViewById(R.id.progress_value_frame);
		progressStartValue = (TextView)progressFrame.findViewById(R.id.progress_start_value);
		progressValue = (TextView)progressFrame.findViewById(R.id.progress_value);
		progressZero = (TextView)progressFrame.findViewById(R.id.progress_zero);
		progressEndValue = (TextView)progressFrame.findViewById(R.id.progress_end_value);
		progressTarget = (TextView)progressFrame.findViewById(R.id.progress_target);
		progressActivityIndicator = (ProgressBar)progressFrame.findViewById(R.id.progress_activity_indicator);
		// The profile spinner starts hidden; showLoading shows it and setReputationProgress hides
		// it.
		UIHelper.setGone(progressActivityIndicator);
	}
	
	/**
	 * Joins the synchronizing label and the progress title with a space, in green, using US locale
	 * formatting.
	 */
	private void showSyncProgress(String message)
	{
		if (isPaused)
			return;

		try
		{
			syncTimeView.setTextColor(getResources().getColor(R.color.hazard_update_green));
			syncTimeView.setText(String.format(Locale.US, "%s %s", getContext().getString(R.string.op_synchronizing),
								 message));
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Builds a colored "new (stat - total)" line: newItems in the theme's menu text color, the
	 * lowercased stat word and the brackets in gray, and the total in the theme's gold. For
	 * example, newItems 3 and totalItems 12 with the stat "Accepted" give "3 (accepted - 12)".
	 */
	private void setStatText(TextView label, TextView count, int labelResId,
							 int statResId, int newItems, int totalItems)
	{
		label.setText(getString(labelResId) + ":");
		SpannableStringBuilder text = new SpannableStringBuilder();
		SpannableString s1;
		s1 = new SpannableString(String.format(Locale.UK, "%d ", newItems));
		// Colors are resolved from theme attributes on every call, so a theme change shows on the
		// next refresh.
		int color = getResources().getColor(ThemeUtils.resolveThemeResourceId(getContext(), R.attr.defaultMenuTextColor));
		s1.setSpan(new ForegroundColorSpan(color), 0, s1.length(), 0);
		text.append(s1);
		s1 = new SpannableString(String.format(Locale.UK, "(%s - ", getString(statResId).toLowerCase()));
		s1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s1.length(), 0);
		text.append(s1);
		s1 = new SpannableString(String.format(Locale.UK, "%d", totalItems));
		color = getResources().getColor(ThemeUtils.resolveThemeResourceId(getContext(), R.attr.mainLogoGold));
		s1.setSpan(new ForegroundColorSpan(color), 0, s1.length(), 0);
		text.append(s1);
		s1 = new SpannableString(")");
		s1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s1.length(), 0);
		text.append(s1);
		count.setText(text, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Fills the eight counters. The first three pair two profileData values; the rest pair a
	 * NavigationEngine native count (speed cameras, then map objects of types 2, 1, 5 and 6) with
	 * a cloud total. It then copies duration and offset into the points fields and draws either
	 * the premium view or the points-to-Premium view. Both branches end in setReputationProgress,
	 * which also hides the spinner.
	 */
	private void updateProfileStats()
	{
		if (profileData == null)
			return;
		setStatText(correctionLabel, correctionCount, R.string.op_profile_camera_corrections,
					R.string.op_profile_accepted, profileData.getSegmentIndex(), profileData.getLength());
		setStatText(creationLabel, creationCount, R.string.op_profile_camera_creations,
					R.string.op_profile_accepted, profileData.getPointId(), profileData.getRouteId());
		setStatText(creationLiveLabel, creationLiveCount, R.string.op_profile_live_objects_confirmation,
					R.string.op_profile_confirmed, profileData.getWidth(), profileData.getHeight());
		
		setStatText(cameraLabel, cameraCount, R.string.op_profile_cameras, R.string.op_profile_cloud,
					NavigationEngine.nativeGetSpeedCamerasCount(), profileData.getRank());
		
		setStatText(bookmarkLabel, bookmarkCount, R.string.op_profile_bookmarks, R.string.op_profile_cloud,
					NavigationEngine.nativeGetMapObjectCountByType(2),
					profileData.getPriority());
		setStatText(trackLabel, trackCount, R.string.op_profile_tracks, R.string.op_profile_cloud,
					NavigationEngine.nativeGetMapObjectCountByType(1),
					profileData.getZoom());
		setStatText(fineLabel, fineCount, R.string.op_profile_fines, R.string.op_profile_cloud,
					NavigationEngine.nativeGetMapObjectCountByType(5),
					profileData.getCount());
		setStatText(blockedHazardLabel, blockedHazardCount, R.string.op_profile_blocked_hazards,
					R.string.op_profile_cloud,
					NavigationEngine.nativeGetMapObjectCountByType(6),
					profileData.getLimit());
		premiumPointsNeeded = profileData.getDuration();
		currentPoints = profileData.getOffset();

		if (AppPreferences.isRussianSpeedcamsEnabled())
		{
			UIHelper.show(mainLevel);
			mainLevel.setText(profileData.getRegion());

			// The region name is bold italic and underlined. Its start is the rating prefix length
			// plus 1 for the separating space. With a prefix of 18 characters and the name
			// "North", that is characters 19 to 24.
			if (profileData.getDescription() != null && profileData.getDescription().length() > 0)
			{
				UIHelper.show(mainRegion);
				String regionFormated = String.format(Locale.UK, "%s %s: %d (%s %d)",
													  getString(R.string.op_your_region_rating),
													  profileData.getDescription(), profileData.getVersion(),
													  getString(R.string.global_from).toLowerCase(),
													  profileData.getTotal());
				Spannable regionSpannable = new SpannableStringBuilder(regionFormated);
				int start = getString(R.string.op_your_region_rating).length() + 1;
				int end = start + profileData.getDescription().length();
				regionSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				regionSpannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mainRegion.setText(regionSpannable);
			}
			else
			{
				UIHelper.setGone(mainRegion);
			}

			// Without country text, a message is picked at random once per fragment instance and
			// kept on later refreshes. Indexes 0 to 3 have their own strings and 4 falls to the
			// default case.
			if (profileData.getCountry() == null || profileData.getCountry().length() == 0)
			{
				if (inspirationIndex == -1)
					inspirationIndex = new Random().nextInt(5);

				switch (inspirationIndex)
				{
					case 0: mainLabel.setText(getString(R.string.op_reputation_inspiration_message_one));
						break;
					case 1: mainLabel.setText(getString(R.string.op_reputation_inspiration_message_two));
						break;
					case 2: mainLabel.setText(getString(R.string.op_reputation_inspiration_message_three));
						break;
					case 3: mainLabel.setText(getString(R.string.op_reputation_inspiration_message_four));
						break;
					default: mainLabel.setText(getString(R.string.op_reputation_inspiration_message_five));
						break;
				}
			}
			else mainLabel.setText(profileData.getCountry());
			// The bar runs from -level to level when level is at most 10, otherwise from 0 to
			// level. Level 5 with 3 points is drawn as 8 of 10, which is 80%; level 20 with 3
			// points gives 15%.
			setReputationProgress((profileData.getLevel() <= 10) ? -profileData.getLevel() : 0, currentPoints,
						profileData.getLevel(), profileData.getLabel());
		}
		else
		{
			// A gap of more than one point picks the few-points message, and a gap of 1, 0 or less
			// the one-point message. With 100 needed and 40 earned, the bar spans -100 to 100 and
			// the marker sits at 70%.
			if (premiumPointsNeeded - currentPoints > 1)
				mainLabel.setText(getString(R.string.op_reputation_left_a_few_points_to_get_premium));
			else
				mainLabel.setText(getString(R.string.op_reputation_left_one_point_to_get_premium));
			setReputationProgress(-premiumPointsNeeded, currentPoints, premiumPointsNeeded, "Premium");
		}
	}
	
	/**
	 * An empty username or password fails locally with WRONG_CREDENTIALS, without a request.
	 * Otherwise the form is locked and the button text cleared while the spinner shows. Route
	 * state is reset, and the lowercased username and the password are stored as pending
	 * credentials before AppProfile.signIn runs.
	 */
	private void signIn()
	{
		KeyboardHelper.hideKeyboard(usernameField);
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString();
		
		if (username.length() == 0 || password.length() == 0)
		{
			showAuthError(AuthService.AuthErrorCode.WRONG_CREDENTIALS);
			return;
		}
		
		setFormEnabled(false);
		UIHelper.show(loginIndicator);
		mainButton.setText("");
		AppProfile.resetRouteState();
		AppPreferences.setPendingCredentials(username.toLowerCase(), password);
		
		AppProfile.INSTANCE.signIn(new AuthService.OnSignObserver()
		{
			// On success, in order: drop the pending credentials, mark the user signed in, start a
			// sync, unlock the form, switch to the profile view and load it with restore true.
			@Override public void onSignSuccess()
			{
				AppPreferences.clearPendingCredentials();
				AppPreferences.markSignedIn();
				AppProfile.INSTANCE.performSync(syncObserver);
				setFormEnabled(true);
				UIHelper.setGone(loginIndicator);
				showLoggedInState();
				loadProfile(true);
			}

			// Undoes the in-progress UI (unlock, hide the spinner, restore the sign-in label,
			// reset route state) before showing the error. showAuthError repeats the unlock and
			// the hide.
			@Override public void onSignFail(AuthService.AuthErrorCode errorCode, String message)
			{
				setFormEnabled(true);
				UIHelper.setGone(loginIndicator);
				mainButton.setText(R.string.op_sign_in);
				AppProfile.resetRouteState();
				showAuthError(errorCode);
			}

			@Override public void onInvalidToken()
			{
			}

			// A credentials failure takes the same cleanup path as onSignFail and reports it as
			// WRONG_CREDENTIALS.
			@Override public void onSignCredentialsFails()
			{
				setFormEnabled(true);
				UIHelper.setGone(loginIndicator);
				mainButton.setText(R.string.op_sign_in);
				AppProfile.resetRouteState();
				showAuthError(AuthService.AuthErrorCode.WRONG_CREDENTIALS);
			}
		}, true);
	}
	
	/**
	 * Hides every form control and the welcome content, shows the username, stats, sync line and
	 * progress frame, and turns the main button into the settings entry. Data is not loaded here;
	 * onResume and sign-in success follow this with loadProfile.
	 */
	private void showLoggedInState()
	{
		profileState = ProfileState.LOGGED_IN;
		UIHelper.setGone(usernameInput);
		UIHelper.setGone(passwordInput);
		UIHelper.setGone(confirmPasswordInput);
		UIHelper.setGone(registerButton);
		UIHelper.setGone(lostPasswordButton);
		UIHelper.show(signInName);
		signInName.setText(AppPreferences.getAppUsername());
		UIHelper.show(profileIntraFrame);
		UIHelper.show(signOutButton);
		UIHelper.show(syncTimeView);
		UIHelper.show(mainFrame);
		UIHelper.show(progressFrame);
		UIHelper.show(mainButton);
		mainButton.setText(R.string.op_profile_settings);
		UIHelper.setGone(logoFrame);
		UIHelper.setGone(mainDetailsFrame);
		UIHelper.show(syncTimeFrame);
	}

	/**
	 * Sign-in form, reached from sign-out, the welcome button, and successful registration or
	 * recovery. It refills the stored username and clears the password. It re-enables the main
	 * button because registration mode may have grayed it out through updateRegisterButton.
	 */
	private void showLoggedOutState()
	{
		profileState = ProfileState.LOGGED_OUT;
		UIHelper.setGone(confirmPasswordInput);
		UIHelper.setGone(signOutButton);
		UIHelper.setGone(mainFrame);

		UIHelper.show(usernameInput);
		UIHelper.show(passwordInput);
		UIHelper.show(registerButton);
		UIHelper.show(lostPasswordButton);
		UIHelper.show(mainButton);
		usernameField.setText(AppPreferences.getAppUsername());
		passwordField.setText("");
		UIHelper.setGone(signInName);
		setSignButtonEnabled(true);
		mainButton.setText(R.string.op_sign_in);
		AppProfile.resetRouteState();
		UIHelper.setGone(profileIntraFrame);
		UIHelper.setGone(syncTimeView);
	}

	/**
	 * The texts depend on the purchase flag and on premiumPointsNeeded as seeded in onResume. With
	 * N points known, the bar spans -N to N with the marker at 0, which after the shift is the
	 * middle, 50%. With N equal to 0 the bar is hidden.
	 */
	private void showWelcomeState()
	{
		profileState = ProfileState.WELCOME;

		UIHelper.show(logoFrame);
		UIHelper.show(mainLabel);
		UIHelper.show(mainDetailsFrame);
		UIHelper.show(mainButton);

		UIHelper.setGone(usernameInput);
		UIHelper.setGone(passwordInput);
		UIHelper.setGone(confirmPasswordInput);
		UIHelper.setGone(registerButton);
		UIHelper.setGone(lostPasswordButton);
		UIHelper.setGone(signInName);
		UIHelper.setGone(profileIntraFrame);
		UIHelper.setGone(signOutButton);
		UIHelper.setGone(syncTimeView);
		UIHelper.setGone(mainLevel);
		UIHelper.setGone(mainRegion);

		if (AppPreferences.isRussianSpeedcamsEnabled())
		{
			mainLabel.setText(getString(R.string.op_profile_welcome_premium_message_main));
			detailOne.setText(getString(R.string.op_profile_welcome_premium_message_one));
			detailTwo.setText(getString(R.string.op_profile_welcome_exact_message_two));
			UIHelper.show(progressFrame);

			if (premiumPointsNeeded > 0)
				setReputationProgress(-premiumPointsNeeded, 0, premiumPointsNeeded, null);
			else
				UIHelper.setGone(progressFrame);
		}
		else
		{
			if (premiumPointsNeeded > 0)
			{
				UIHelper.show(progressFrame);
				Spannable mainMessage = new SpannableStringBuilder(
								String.format(Locale.UK, "%s %d %s", getString(R.string.op_profile_welcome_exact_message_main_part_one), premiumPointsNeeded,
											  getString(R.string.op_profile_welcome_exact_message_main_part_two)));
				int start;
				int length = String.format(Locale.UK, "%d", premiumPointsNeeded).length();
				// The start index is fixed per default language, and the span covers as many
				// characters as premiumPointsNeeded has digits: 150 colors three characters from
				// that index.
				if (Locale.getDefault().getLanguage().equals("ru"))
				{
					start = 13;
				}
				else if(Locale.getDefault().getLanguage().equals("uk"))
				{
					start = 15;
				}
				else if(Locale.getDefault().getLanguage().equals("ge"))
				{
					start = 20;
				}
				else
					start = 14;

				int end = start + length;
				mainMessage.setSpan(new ForegroundColorSpan(ThemeUtils.resolveThemeColor(getContext(), R.attr.mainLogoGold)),
									start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mainLabel.setText(mainMessage);
				setReputationProgress(-premiumPointsNeeded, 0, premiumPointsNeeded, "Premium");
				detailOne.setText(String.format(Locale.UK, "%s %d %s",
									getString(R.string.op_profile_welcome_exact_message_one_part_one),
									premiumPointsNeeded,
									getString(R.string.op_profile_welcome_exact_message_one_part_two)));
			}
			else
			{
				UIHelper.setGone(progressFrame);
				mainLabel.setText(getString(R.string.op_profile_welcome_premium_message_main));
				detailOne.setText(getString(R.string.op_profile_welcome_not_exact_message_one));
			}
			detailTwo.setText(getString(R.string.op_profile_welcome_exact_message_two));
		}

		// The link-styled runs of the third and fourth detail lines start at 0 and end at a fixed
		// index per language. Tapping the third opens the radar base correction screen; the fourth
		// shows the registration features dialog.
		Spannable registration = new SpannableStringBuilder(getString(R.string.op_profile_welcome_exact_message_three));
		int end = 0;
		if (Locale.getDefault().getLanguage().equals("ru"))
			end = 27;
		else if (Locale.getDefault().getLanguage().equals("uk"))
			end = 25;
		else if(Locale.getDefault().getLanguage().equals("ge"))
			end = 21;
		else
			end = 24;
		registration.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		registration.setSpan(new UnderlineSpan(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		detailThree.setText(registration);
		detailThree.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				getSettingsActivity().openFragment(PrefCorrectRadarBase.class,
						getString(R.string.op_correct_radar_base_short_title), null);
			}
		});

		Spannable more = new SpannableStringBuilder(getString(R.string.op_profile_welcome_exact_message_four));

		if (Locale.getDefault().getLanguage().equals("ru"))
			end = 27;
		else if (Locale.getDefault().getLanguage().equals("uk"))
			end = 22;
		else if(Locale.getDefault().getLanguage().equals("ge"))
			end = 28;
		else
			end = 26;

		more.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_blue)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		more.setSpan(new UnderlineSpan(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		detailFour.setText(more);
		detailFour.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				String featureListMessage = String.format(Locale.UK, "%s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s\n\n \u2022 %s",
				getString(R.string.profile_registration_features),
				getString(R.string.profile_registration_feature_one),
				getString(R.string.profile_registration_feature_two),
				getString(R.string.profile_registration_feature_three),
				getString(R.string.profile_registration_feature_four),
				getString(R.string.profile_registration_feature_five),
				getString(R.string.profile_registration_feature_six));
				UIHelper.showMessageDialog(getActivity(), 0, featureListMessage);
			}
		});
		// From here onMainButtonClick's WELCOME case opens the sign-in form.
		mainButton.setText(R.string.op_profile_sing_in_or_sing_up);
	}

	/**
	 * The premium line gets the needed points in brackets when they are known, so 150 appends
	 * "(150)" to the premium text; with 0 it stays plain.
	 */
	private void showReputationInfo()
	{
		String format = String.format(Locale.ENGLISH, "\n%s\n\n \u2022 %s\n \u2022 %s\n \u2022 %s\n\n %s\n\n \u2022 %s\n \u2022 %s\n \u2022 %s",
									  getContext().getString(R.string.op_reputation_need_for),
									  premiumPointsNeeded == 0 ? getContext().getString(R.string.op_reputation_premium) :
									  String.format(Locale.ENGLISH, "%s(%d)", getContext().getString(R.string.op_reputation_premium), premiumPointsNeeded),
									  getContext().getString(R.string.op_reputation_priority),
									  getContext().getString(R.string.op_reputation_feature),
									  getContext().getString(R.string.op_reputation_increase),
									  getContext().getString(R.string.op_reputation_send_new_cameras),
									  getContext().getString(R.string.op_reputation_send_correction_cameras),
									  getContext().getString(R.string.op_reputation_mark_live_objects));

		UIHelper.showMessageTextDialog(getActivity(), format, "");
	}
	
	/**
	 * Only the username input stays visible, and the main button now sends a recovery request for
	 * it.
	 */
	private void showRecoverPasswordState()
	{
		profileState = ProfileState.RECOVER_PASSWORD;
		UIHelper.setGone(lostPasswordButton);
		UIHelper.setGone(registerButton);
		UIHelper.setGone(passwordInput);
		UIHelper.setGone(confirmPasswordInput);
		mainButton.setText(R.string.op_recover_password);
	}
	
	/**
	 * Sends the trimmed, lowercased username through deleteRecord without checking it locally
	 * first. On success it returns to the sign-in form and shows the instructions-sent dialog.
	 */
	private void recoverPassword()
	{
		KeyboardHelper.hideKeyboard(usernameField);
		String username = usernameField.getText().toString().trim();
		setFormEnabled(false);
		UIHelper.show(loginIndicator);
		mainButton.setText("");
		AppProfile.INSTANCE.deleteRecord(username.toLowerCase(), new AuthService.OnInvokeObserver()
		{
			@Override
			public void onInvokeSuccess()
			{
				setFormEnabled(true);
				UIHelper.setGone(loginIndicator);
				showLoggedOutState();
				UIHelper.showMessageDialog(getActivity(), R.string.op_instructions_sent, null);
			}

			@Override
			public void onInvokeFail(AuthService.AuthErrorCode errorCode, String message)
			{
				// Restores the button text and reports the error both through this fragment's
				// dialog and through AppProfile.showAuthError; any exception from these calls is
				// swallowed.
				try
				{
					mainButton.setText(getString(R.string.op_recover_password));
					showAuthError(errorCode);
					AppProfile.showAuthError(getActivity(), errorCode);
				}
				catch (Exception ignored)
				{
				}
			}
		});
	}

	/**
	 * The text watchers react only in this mode. The main button keeps its previous enabled look
	 * until the first edit runs updateRegisterButton.
	 */
	private void showRegistrationState()
	{
		profileState = ProfileState.REGISTRATION;
		UIHelper.setGone(lostPasswordButton);
		UIHelper.setGone(registerButton);
		UIHelper.show(confirmPasswordInput);
		mainButton.setText(R.string.op_registration);
	}
	
	/**
	 * Sends the lowercased username, the password and the default locale string (for example
	 * "en_US") to updateProfile. Success returns to the sign-in form with a toast, so signing in
	 * is a separate step.
	 */
	private void register()
	{
		KeyboardHelper.hideKeyboard(usernameField);
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString();
		String lang = Locale.getDefault().toString();
		setFormEnabled(false);
		UIHelper.show(loginIndicator);
		mainButton.setText("");
		AppProfile.INSTANCE.updateProfile(username.toLowerCase(), password, lang, new AuthService.OnInvokeObserver()
		{
			@Override
			public void onInvokeSuccess()
			{
				setFormEnabled(true);
				UIHelper.setGone(loginIndicator);
				showLoggedOutState();
				UIHelper.showShortToast(NavApplication.get(), getString(R.string.op_registration_successful));
			}

			@Override
			public void onInvokeFail(AuthService.AuthErrorCode errorCode, String message)
			{
				try
				{
					showAuthError(errorCode);
					mainButton.setText(getString(R.string.op_registration));
				}
				catch (Exception ignored)
				{
				}
			}
		});
	}
	
	/**
	 * The main button opens settings, signs in, registers, recovers the password, or moves from
	 * the welcome screen to the sign-in form, depending on the mode.
	 */
	private void onMainButtonClick()
	{
		switch (profileState)
		{
			case LOGGED_IN:
				openProfileSettings();
				break;
			case LOGGED_OUT:
				signIn();
				break;
			case REGISTRATION:
				register();
				break;
			case RECOVER_PASSWORD:
				recoverPassword();
				break;
			case WELCOME:
				showLoggedOutState();
		}
	}
	
	private void openProfileSettings()
	{
		getSettingsActivity().openFragment(AppProfileSettingsFragment.class,
										   getString(R.string.op_profile_settings), null);
	}
	
	/**
	 * Shared failure handler: it unlocks the form and hides the spinner before the error dialog,
	 * so callers need no cleanup of their own for those two.
	 */
	void showAuthError(AuthService.AuthErrorCode errorCode)
	{
		setFormEnabled(true);
		UIHelper.setGone(loginIndicator);
		NetworkHelper.showAuthErrorDialog(getActivity(), errorCode);
	}
	
	/**
	 * Returns false in every mode, including the form modes.
	 */
	@Override public boolean onBackPressed()
	{
		return false;
	}
	
	/**
	 * Concatenates the cached lines and bolds the one at the 1-based regionRank. pos sums the
	 * lengths of the lines before it and payerPos is that line's own length. With line lengths 2,
	 * 3 and 4 and rank 3, characters 5 to 9 are bolded.
	 */
	private void showRegionTopChart()
	{
		if (regionName == null || regionTopChart == null || regionTopChart.isEmpty())
			return;

		String regionFormated = String.format(Locale.UK, "%s. %s.", regionName, getString(R.string.op_your_region_top_chart));
		int pos = 0;
		int payerPos = 0;
		int pointCount = 1;
		StringBuilder su = new StringBuilder();

		for (String line : (List<String>) regionTopChart)
		{
			if (pointCount < regionRank)
				pos += line.length();
			else if (pointCount == regionRank)
				payerPos = line.length();
			su.append(line);
			pointCount++;
		}
		final String message = su.toString();
		SpannableStringBuilder regionSpannable = new SpannableStringBuilder(message);
		regionSpannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), pos, pos+payerPos,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Activity ctx = getActivity();
		UIHelper.createTitledDialog(ctx, regionSpannable, regionFormated).show();
	}

	void hideLoadingIndicator()
	{
		UIHelper.setGone(progressFrame);
		UIHelper.setGone(progressActivityIndicator);
	}

	/**
	 * Shows only the spinner inside the progress frame and hides the values, bar and target.
	 * Multiplying by black clears the drawable color, so only the added value remains: light gray
	 * at night, dark gray by day.
	 */
	void showLoading()
	{
		UIHelper.show(progressFrame);

		if (NavigationEngine.nativeIsNight())
			progressActivityIndicator.getIndeterminateDrawable().setColorFilter(
				new LightingColorFilter(Color.BLACK, 0xAAAAAA));
		else
			progressActivityIndicator.getIndeterminateDrawable().setColorFilter(
				new LightingColorFilter(Color.BLACK, 0x444444));

		UIHelper.show(progressActivityIndicator);
		UIHelper.setGone(progressStartValue);
		UIHelper.setGone(progressEndValue);
		UIHelper.setGone(progressValue);
		UIHelper.setGone(progressBar);
		UIHelper.setGone(progressValueFrame);
		UIHelper.setGone(progressTarget);
	}

	/**
	 * A negative start shifts every value up by its magnitude so the bar begins at 0. For example,
	 * start -100, rating 30, end 100 becomes 130 of 200, which is 65%. The value label then moves
	 * to 65% of the display width minus 64dp. progressZero shows only when the start is negative
	 * and the rating is nonzero.
	 */
	void setReputationProgress(int startValue, int rating, int endValue, String label)
	{
		UIHelper.setGone(progressActivityIndicator);
		UIHelper.show(progressFrame);

		UIHelper.show(progressStartValue);
		progressStartValue.setText(String.valueOf(startValue));

		UIHelper.show(progressEndValue);
		progressEndValue.setText(String.valueOf(endValue));

		UIHelper.show(progressValue);
		progressValue.setText(String.valueOf(rating));

		UIHelper.setVisibleOrGone(startValue < 0 && rating != 0, progressZero);

		UIHelper.show(progressTarget);
		// A null label leaves the target text empty instead of showing "null:".
		progressTarget.setText((label != null) ? label + ":" : "");

		// shift the scale so that a negative start maps to zero
		if (startValue < 0)
		{
			int all = Math.abs(startValue);
			endValue += all;
			rating += all;
		}
		int all = endValue;
		int value = rating;

		float percentPerPoint = all / 100.0f;
		int percent = (int)(value / percentPerPoint);
		UIHelper.show(progressBar);
		progressBar.setProgress(percent);
		Point point = SystemHelper.getDisplaySize(getActivity());
		point.x -= (int)SystemHelper.dpToPx(getResources(), 64.0f);
		UIHelper.show(progressValueFrame);
		progressValueFrame.setX(point.x * (percent / 100.0f));
	}

	/**
	 * WELCOME and LOGGED_IN are chosen in onResume; the other modes are reached through taps and
	 * request callbacks.
	 */
	enum ProfileState
	{
		WELCOME,
		LOGGED_OUT,
		LOGGED_IN,
		REGISTRATION,
		RECOVER_PASSWORD
	}
}
