/*
 * Runs a profile-settings screen whose two buttons change meaning with a three-value state: in
 * MAIN the first button opens a password form and the second asks to delete the profile, while in
 * CHANGE_PASSWORD the first button submits the form. onResume always resets the screen to MAIN.
 * The text watchers update the hints and the submit button only while the form is shown. Both
 * requests go through AppProfile.INSTANCE with AuthService.OnInvokeObserver callbacks, which hide
 * the spinner and show a result dialog; on success they step back after half a second, and on
 * failure they end in handleAuthError.
 */
package com.norbetra.antiradar.profile;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.BaseFragment;
import com.norbetra.antiradar.common.FragmentHost;
import com.norbetra.antiradar.util.KeyboardHelper;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.layout.CustomTextInput;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

/**
 * Acts as the click listener for both buttons and as a BackPressHandler; the view fields are bound
 * in onViewCreated, so every helper below assumes it has already run.
 */
public class AppProfileSettingsFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {

	private EditText password;
	private EditText confirmPassword;
	private CustomTextInput passwordInput;
	private CustomTextInput confirmPasswordInput;

	private TextView changeButton;
	private TextView deleteButton;
	private ProgressBar changeIndicator;
	private ProgressBar deleteIndicator;
	/**
	 * Built as an anonymous subclass in onViewCreated, where only its loginOsm step is overridden.
	 */
	private FragmentClickListener loginHelper;

	private boolean paused;
	/**
	 * Null until the first onResume; every click dispatch and text watcher branches on it.
	 */
	private ProfileSettingsState state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_profile_settings, container, false);
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		// Runs on each resume, so leaving the screen mid-edit brings it back to the two-button
		// layout; by then onViewCreated has bound every view it touches.
		showMainState();
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The override makes loginOsm replace this screen with AppProfileFragment through the
		// hosting activity, which must implement FragmentHost or the cast throws
		// ClassCastException.
		loginHelper = new FragmentClickListener(this) {
			protected void loginOsm() {
				((FragmentHost) getActivity())
						.replaceFragment(AppProfileFragment.class, null, null);
			}
		};

		this.changeButton = (TextView) view.findViewById(R.id.first_button);
		changeButton.setOnClickListener(this);

		changeIndicator = (ProgressBar) view.findViewById(R.id.first_activity_indicator);
		// LightingColorFilter computes each channel as source times multiply plus add, clamped to
		// 255. The multiply's RGB is 0 and the add's is 255, so a grey 0x80 channel becomes 0x80*0
		// + 0xFF = 0xFF, which turns the spinner white and keeps its alpha.
		changeIndicator.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFF));
		// Stays hidden until a request starts; while it shows, the button's text is cleared.
		UIHelper.setGone(changeIndicator);

		this.deleteButton = (TextView) view.findViewById(R.id.second_button);
		deleteButton.setOnClickListener(this);

		deleteIndicator = (ProgressBar) view.findViewById(R.id.second_activity_indicator);
		deleteIndicator.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFF));
		UIHelper.setGone(deleteIndicator);

		passwordInput = (CustomTextInput) view.findViewById(R.id.password_input);
		confirmPasswordInput = (CustomTextInput) view.findViewById(R.id.confirm_password_input);

		loginHelper.onViewCreated(view, savedInstanceState);

		password = (EditText) view.findViewById(R.id.password);
		password.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Returns early unless the form is shown, which also keeps it quiet while state is
				// still null during onViewCreated.
				if (state != ProfileSettingsState.CHANGE_PASSWORD)
					return;

				String passwordVal = password.getText().toString();

				// Picks one hint for this field, or for both fields once both are filled. The
				// cases are: empty, rejected by SystemHelper.isInvalidPassword, equal to the other
				// field, different from it, or valid while the other field is still empty. For
				// example, an accepted value here and a different non-empty value there set both
				// hints to op_do_not_match.
				if (passwordVal.isEmpty()) {
					passwordInput.setHint(getString(R.string.op_confirm_password));
				} else if (SystemHelper.isInvalidPassword(passwordVal)) {
					passwordInput.setHint(getString(R.string.op_too_short));
				} else {
					String confirmPasswordVal = confirmPassword.getText().toString();
					if (confirmPasswordVal.length() > 0) {
						if (passwordVal.equals(confirmPasswordVal)) {
							passwordInput.setHint(getString(R.string.op_password));
							confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
						} else {
							passwordInput.setHint(getString(R.string.op_do_not_match));
							confirmPasswordInput.setHint(getString(R.string.op_do_not_match));
						}
					} else {
						passwordInput.setHint(getString(R.string.op_good));
					}
				}

				// Runs after every edit, including empty or rejected values, so the submit button
				// greys out as soon as the pair stops matching.
				updateSubmitButton();
			}
		});

		password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true for an Enter key-down consumes it, so the field's default Enter
				// handling never runs; all other keys pass through.
				return ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER));
			}
		});

		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					UIHelper.hideKeyboard(getActivity(), v);
			}
		});

		confirmPassword = (EditText) view.findViewById(R.id.confirm_password);
		confirmPassword.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the password watcher with the roles of the two fields swapped.
				if (state != ProfileSettingsState.CHANGE_PASSWORD)
					return;

				String confirmPasswordVal = confirmPassword.getText().toString();

				if (confirmPasswordVal.isEmpty()) {
					confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
				} else if (SystemHelper.isInvalidPassword(confirmPasswordVal)) {
					confirmPasswordInput.setHint(getString(R.string.op_too_short));
				} else {
					String passwordVal = password.getText().toString();
					if (passwordVal.length() > 0) {
						if (passwordVal.equals(confirmPasswordVal)) {
							confirmPasswordInput.setHint(getString(R.string.op_confirm_password));
							passwordInput.setHint(getString(R.string.op_password));
						} else {
							confirmPasswordInput.setHint(getString(R.string.op_do_not_match));
							passwordInput.setHint(getString(R.string.op_do_not_match));
						}
					} else {
						confirmPasswordInput.setHint(getString(R.string.op_good));
					}
				}

				updateSubmitButton();
			}
		});

		confirmPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER));
			}
		});

		confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					UIHelper.hideKeyboard(getActivity(), v);
			}
		});
	}

	@Override
	public boolean onBackPressed() {
		// Never reports the back press as handled. What the host then does with it is decided
		// outside this class.
		return false;
	}

	/**
	 * Both dispatchers take no action for DELETE_ACCOUNT, and the second dispatcher takes none for
	 * CHANGE_PASSWORD either.
	 */
	enum ProfileSettingsState {
		MAIN,
		CHANGE_PASSWORD,
		DELETE_ACCOUNT,
	}

	private void showChangePasswordForm() {
		// The state is set before the fields are cleared, so the watchers react to setText(""),
		// reset the hints and run updateSubmitButton.
		state = ProfileSettingsState.CHANGE_PASSWORD;

		password.setText("");
		confirmPassword.setText("");

		UIHelper.setGone(deleteButton);
		UIHelper.show(passwordInput);
		UIHelper.show(confirmPasswordInput);

		changeButton.setText(R.string.op_profile_change_password);
	}

	/**
	 * Before the request it hides the keyboard for both fields, disables the inputs and swaps the
	 * button label for the spinner. It then passes only the first field's text to
	 * AppProfile.INSTANCE.deleteById.
	 */
	private void submitPasswordChange() {
		KeyboardHelper.hideKeyboard(password);
		KeyboardHelper.hideKeyboard(confirmPassword);

		String passwordString = password.getText().toString();

		setInputsEnabled(false);
		UIHelper.show(changeIndicator);
		changeButton.setText("");

		AppProfile.INSTANCE.deleteById(passwordString, new AuthService.OnInvokeObserver() {
			@Override
			public void onInvokeSuccess() {
				// Re-enables the inputs, hides the spinner, shows the confirmation and restores
				// the label, then after 500 ms asks the settings activity to go back.
				setInputsEnabled(true);
				UIHelper.setGone(changeIndicator);
				UIHelper.showMessageDialog(getActivity(), R.string.op_password_was_changed_successfully, null);
				AppProfile.resetRouteState();
				changeButton.setText(getString(R.string.op_profile_change_password));

				BackgroundExecutor.postDelayed(new Runnable() {
					@Override
					public void run() {
						getSettingsActivity().onBackPressed();
					}
				}, 500L);
			}

			@Override
			public void onInvokeFail(final AuthService.AuthErrorCode errorCode, String message) {
				// Swallows any exception, such as the IllegalStateException that getString throws
				// once the fragment is detached, so a late failure callback cannot crash the
				// screen.
				try {
					UIHelper.setGone(changeIndicator);
					changeButton.setText(getString(R.string.op_profile_change_password));
					handleAuthError(errorCode);
				} catch (Exception ignored) {
				}
			}
		});

		// Runs right after the request is issued, not when it completes, so both fields stay
		// visible while it is pending.
		UIHelper.show(passwordInput);
		UIHelper.show(confirmPasswordInput);
	}

	private boolean passwordsMatch(String passwordString, String confirmPasswordString) {
		// Both values must be accepted by SystemHelper.isInvalidPassword and must be equal, so two
		// identical values that check rejects still leave the button disabled.
		return !SystemHelper.isInvalidPassword(passwordString) && !SystemHelper.isInvalidPassword(confirmPasswordString) && passwordString.equals(confirmPasswordString);
	}

	private void showDeleteDialog() {
		// Cancel has an empty listener because AlertDialog dismisses itself after a button's
		// listener runs; only Delete calls deleteProfile. The red text is applied after show()
		// because getButton returns null until the dialog has been created.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.op_profile_delete_profile)
				.setMessage(R.string.op_profile_delete_message)
				.setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton(R.string.global_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteProfile();
					}
				})
				.show()
				.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.button_red));
	}

	private void deleteProfile() {
		// Shows the delete spinner in place of the label and starts
		// AppProfile.INSTANCE.fetchAccount. Success and failure mirror submitPasswordChange, but
		// use the delete button's label, indicator and messages.
		UIHelper.show(deleteIndicator);
		deleteButton.setText("");

		AppProfile.INSTANCE.fetchAccount(new AuthService.OnInvokeObserver() {
			@Override
			public void onInvokeSuccess() {
				setInputsEnabled(true);
				UIHelper.setGone(deleteIndicator);
				UIHelper.showMessageDialog(getActivity(), R.string.op_profile_delete_profile_successful, null);
				AppProfile.resetRouteState();
				deleteButton.setText(getString(R.string.op_profile_delete_profile));

				BackgroundExecutor.postDelayed(new Runnable() {
					@Override
					public void run() {
						getSettingsActivity().onBackPressed();
					}
				}, 500L);
			}

			@Override
			public void onInvokeFail(final AuthService.AuthErrorCode errorCode, String message) {
				// Uses the same guard as submitPasswordChange, so exceptions raised after the
				// fragment is detached are dropped.
				try {
					UIHelper.setGone(deleteIndicator);
					deleteButton.setText(getString(R.string.op_profile_delete_profile));
					handleAuthError(errorCode);
				} catch (Exception ignored) {
				}
			}
		});
	}

	private void updateSubmitButton() {
		// Guards against calls before onViewCreated has bound both fields, since the password
		// watcher is attached before confirmPassword is looked up.
		if (password == null || confirmPassword == null)
			return;

		String passwordString = password.getText().toString();
		String confirmPasswordString = confirmPassword.getText().toString();

		boolean matches = passwordsMatch(passwordString, confirmPasswordString);

		setChangeButtonEnabled(matches);
	}

	/**
	 * Greys the button by multiplying its background with Color.GRAY (0x88 per channel), so white
	 * 0xFF becomes 0x88; a null filter restores it. Clickability follows the colour, so a greyed
	 * button ignores taps.
	 */
	private void setChangeButtonEnabled(boolean enabled) {
		if (enabled) {
			changeButton.getBackground().setColorFilter(null);
			changeButton.setClickable(true);
		} else {
			changeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			changeButton.setClickable(false);
		}
	}

	private void setInputsEnabled(boolean enabled) {
		// Toggles only the two text fields; the buttons keep their own clickable state.
		password.setEnabled(enabled);
		confirmPassword.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		// Switches on the view id, which lets one listener serve both buttons.
		switch (v.getId()) {
			case R.id.first_button:
				dispatchFirstAction();
				break;

			case R.id.second_button:
				dispatchSecondAction();
				break;
		}
	}

	private void dispatchFirstAction() {
		// The first button opens the form from MAIN and submits it from CHANGE_PASSWORD.
		switch (state) {
			case MAIN:
				showChangePasswordForm();
				break;

			case CHANGE_PASSWORD:
				submitPasswordChange();
				break;

			case DELETE_ACCOUNT:
				break;
		}
	}

	private void showMainState() {
		// Restores the two-button layout and force-enables the change button, since the form may
		// have left it greyed.
		state = ProfileSettingsState.MAIN;

		UIHelper.setGone(passwordInput);
		UIHelper.setGone(confirmPasswordInput);
		UIHelper.show(deleteButton);
		setChangeButtonEnabled(true);

		changeButton.setText(R.string.op_profile_change_password);
		deleteButton.setText(R.string.op_profile_delete_profile);
		deleteButton.setTextColor(getResources().getColor(R.color.button_red));
	}

	private void dispatchSecondAction() {
		switch (state) {
			case MAIN:
				showDeleteDialog();
				break;
			case CHANGE_PASSWORD:
				break;
			case DELETE_ACCOUNT:
				break;
		}
	}

	void handleAuthError(AuthService.AuthErrorCode errorCode) {
		// Re-enables the inputs, hides changeIndicator and hands the code to
		// NetworkHelper.showAuthErrorDialog; each caller restores its own button label before
		// calling this.
		setInputsEnabled(true);
		UIHelper.setGone(changeIndicator);
		NetworkHelper.showAuthErrorDialog(getActivity(), errorCode);
	}
}
