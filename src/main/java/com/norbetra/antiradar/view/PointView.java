/*
 * Drives a floating panel over the map that offers actions for a tapped point, chosen by a mode
 * number: 0 bookmark, 1 captured camera, 2 camera correction, 3 live object, 5 a captured object
 * that can be removed. showPoint sets the mode, button images and title, shows the panel and
 * places it above the screen point. The left and right button listeners then switch on the same
 * mode to call NavigationEngine, RadarDetectorEngine or AppProfile, and they usually hide the
 * panel. In mode 2 a correction form lets the user pick a template from the spinner, edit the
 * text, attach a photo through pickImage and uploadImage, and submit it. The fields sending,
 * pictureId, selectedTemplate and capturedObject carry this form state between calls, and they are
 * cleared when the panel is hidden with clearImageState.
 */
package com.norbetra.antiradar.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.core.MapAddress;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.MapObjectCoord;
import com.norbetra.antiradar.core.MapRoad;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AuthService;
import com.norbetra.antiradar.profile.CameraCorrection;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.widget.menu.ButtonAdd;
import com.norbetra.antiradar.widget.spinner.PromptSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.threads.BackgroundExecutor;
import uz.radaraniqlovchi.azizbek.R;

public class PointView implements MainActivity.LeftAnimationTrackListener
{
	private final MainActivity activity;
	private final View rootView, topBlock;
	private final TextView titleText;
	private final ImageButton addImageButton, leftButton, rightButton;
	private final ProgressBar imageProgress;
	private final TextView addImageText;
	private final Button sendButton;
	private TextView correctionText;
	private PromptSpinner templatesSpinner;
	/**
	 * mode holds the value last passed to showPoint; selectedTemplate is a spinner position from 0
	 * to 25, or -1 for none.
	 */
	private int mode, selectedTemplate;
	/**
	 * Id of the photo uploaded by uploadImage, or 0 when there is none; it is sent with each
	 * correction.
	 */
	private long pictureId;
	/**
	 * sending is true from pickImage until the upload callback or a reset, and it stops the send
	 * button meanwhile; shown mirrors panel visibility; blocked is the value given to showPoint
	 * and decides whether mode 2 blocks or unblocks.
	 */
	private boolean shown, sending, blocked;
	/**
	 * Object under correction; it is set only by showPoint in mode 2 and cleared when the panel is
	 * hidden with clearImageState.
	 */
	private MapObject capturedObject = null;
	/**
	 * The live object of mode 3, which the side buttons vote on.
	 */
	private MapObject liveObject;

	public PointView(MainActivity activity)
	{
		this.activity = activity;
		rootView = activity.findViewById(R.id.point_view);
		titleText = (TextView) rootView.findViewById(R.id.point_view_text);
		addImageButton = (ImageButton) rootView.findViewById(R.id.add_image);
		addImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickImage();
			}
		});
		imageProgress = (ProgressBar) rootView.findViewById(R.id.image_progress);
		addImageText = (TextView) rootView.findViewById(R.id.add_image_text);
		leftButton = (ImageButton) rootView.findViewById(R.id.point_view_left_button);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides and clears the panel first for every mode, so the later setPanelShown
				// calls in the cases return early because the panel is already hidden.
				setPanelShown(false, true);

				switch (mode)
				{
				case 0: // Bookmark
				{
					// The bookmark created by the native engine is handed to AppProfile.addTrack.
					AppProfile.INSTANCE.addTrack(NavigationEngine.nativeAddBookmark());
					break;
				}

				case 1: // add camera based on capture
				{
					NavigationEngine.nativeCopyCamera();
					activity.showCamPosition(false);
					break;
				}

				case 2: // camera correction
				{
					// Mode 2 blocks only when the hazard is not already blocked, which matches the
					// dislike image that showPoint sets in that state.
					if (!blocked)
					{
						RadarDetectorEngine.nativeBlockHazardAtCapturedObject();
						UIHelper.showLongToast(activity, activity.getString(R.string.op_hazard_has_blocked));
						setPanelShown(false, true);
					}
					break;
				}

				case 3: // dislike the live object
				{
					// liveObject is the object that showPoint stored for mode 3.
					AppProfile.INSTANCE.removeVote(liveObject.getObjectId());
					break;
				}

				case 5: // remove
				{
					// Removes the captured object natively, then deletes the returned object from
					// the profile according to its type.
					MapObject mapObject = NavigationEngine.nativeRemoveCapturedMapObject();
					AppProfile.INSTANCE.deleteObjectByType(mapObject);
					setPanelShown(false, true);
					break;
				}
				}
			}
		});
		rightButton = (ImageButton) rootView.findViewById(R.id.point_view_right_button);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (mode)
				{
				case 0:
				{
					// In bookmark mode the right button keeps the panel open and expands the six
					// add buttons.
					scheduleAutoHide();
					break;
				}

				case 3: // like the live object
				{
					setPanelShown(false, true);
					AppProfile.INSTANCE.voteForObject(liveObject.getObjectId());
					break;
				}

				case 5:
				{
					setPanelShown(false, true);
					Intent intent = new Intent(activity, PrefActivity.class);
					Bundle bundle = new Bundle();
					int folderIndex = NavigationEngine.nativeGetCapturedFolderIndex();
					int folderCamerasCount = NavigationEngine.nativeGetFolderCamerasCount(NavigationEngine.nativeGetCapturedFolderId());
					// The index passed on is the folder's camera count plus the captured object
					// index: with 4 cameras and captured index 2 it is 6.
					int objectIndex = folderCamerasCount + NavigationEngine.nativeGetCapturedObjectIndex();
					bundle.putBoolean("userDataModeAutoExpand", true);
					bundle.putInt("userDataModeFolderId", folderIndex);
					bundle.putInt("userDataModeObjectIndex", objectIndex);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					break;
				}

				// After opening the preferences, case 1 continues into case 2, which acts further
				// only when blocked is true.
				case 1: // add camera based on capture
				{
					setPanelShown(false, true);
					Intent intent = new Intent(activity, PrefActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("userDataModeAutoExpand", true);
					bundle.putInt("userDataModeFolderId", NavigationEngine.nativeGetCapturedFolderIndex());
					bundle.putInt("userDataModeObjectIndex", NavigationEngine.nativeGetCapturedObjectIndex());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
				// fall through
				case 2: // camera correction
				{
					// Unblocks only when showPoint reported the hazard as blocked, which matches
					// the like image shown in that state.
					if (blocked)
					{
						RadarDetectorEngine.nativeUnblockHazardAtCapturedObject();
						UIHelper.showLongToast(activity, activity.getString(R.string.op_hazard_has_unblocked));
						setPanelShown(false, true);
					}
					break;
				}
				}
			}
		});

		// The listener fields used here are declared further down, but their initializers run
		// before this constructor body, so they are already set.
		View speedBtns = rootView.findViewById(R.id.btn_stationary_speed_camera);
		stationaryCameraButton = new ButtonAdd(activity, speedBtns, addCameraListener, false, 0, ButtonAdd.AddObjectButtonPosition.PositionSixth, ButtonAdd.AddObjectButtonType.StationaryCamera);
		View liveCameraBtns = rootView.findViewById(R.id.btn_road_accident);
		roadAccidentButton = new ButtonAdd(activity, liveCameraBtns, addRoadAccidentListener, false, 5, ButtonAdd.AddObjectButtonPosition.PositionFifth, ButtonAdd.AddObjectButtonType.LiveRoadAccident);
		roadInformationButton = new ButtonAdd(activity, rootView.findViewById(R.id.btn_road_information), addRoadInformationListener, false, 4, ButtonAdd.AddObjectButtonPosition.PositionFourth, ButtonAdd.AddObjectButtonType.LiveRoadInformation);
		roadWorksButton = new ButtonAdd(activity, rootView.findViewById(R.id.btn_road_works),addRoadWorksListener,false,3, ButtonAdd.AddObjectButtonPosition.PositionThird,ButtonAdd.AddObjectButtonType.LiveRoadWorks);
		speedCameraButton = new ButtonAdd(activity, rootView.findViewById(R.id.btn_speed_camera), addSpeedCameraListener, false, 2, ButtonAdd.AddObjectButtonPosition.PositionSecond, ButtonAdd.AddObjectButtonType.LiveSpeedCamera);
		trafficPostButton = new ButtonAdd(activity, rootView.findViewById(R.id.btn_traffic_post), addTrafficPostListener, false, 1, ButtonAdd.AddObjectButtonPosition.PositionFirst, ButtonAdd.AddObjectButtonType.LiveTrafficPost);
		
		// fields related to camera correction
		topBlock = rootView.findViewById(R.id.top_block);
		correctionText = findCorrectionEditText(topBlock);
		correctionText.addTextChangedListener(new StringHelper.SimpleTextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A typed or pasted line break is removed and the keyboard closed; setText calls
				// this watcher again, but the new text has no line break, so it stops there.
				if (s.toString().indexOf("\n") != -1)
				{
					hideKeyboard(correctionText);
					correctionText.setText(correctionText.getText().toString().replace("\n", ""));
				}
			}
		});
		// The Done action, an Enter key press and loss of focus all just close the keyboard, which
		// keeps the correction on one line.
		correctionText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					hideKeyboard(v);
					return true;
				}

				return false;
			}
		});
		correctionText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					switch (keyCode)
					{
					// Enter is consumed on key down, so no line break is inserted.
					case KeyEvent.KEYCODE_ENTER:
					{
						hideKeyboard(v);
						return true;
					}
					}
				}

				return false;
			}
		});
		correctionText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					hideKeyboard(v);
				}
			}
		});
		sendButton = (Button) rootView.findViewById(R.id.send_correction);
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is sent while a photo is being picked or uploaded, when the text is
				// empty, or when no object is captured.
				if (sending)
					return;
				if (correctionText.getText().length() == 0)
					return;

				if (capturedObject == null)
					return;

				// Puts the photo widgets back into their add state before submitting.
				UIHelper.show(addImageButton);
				UIHelper.setGone(imageProgress);
				UIHelper.setGone(addImageText);

				// The address and the road speed limit are looked up at the object's first
				// coordinate and sent along with the text, the template's kind and label, and the
				// photo id.
				MapObjectCoord coord = capturedObject.getCoords()[0];
				MapRoad road = NavigationEngine.nativeGetNearestRoad(coord.getLon(), coord.getLat());
				MapAddress address = NavigationEngine.nativeGeocodePoint(coord.getLon(), coord.getLat());

				// Set correction
				AppProfile.INSTANCE.submitCameraCorrection(activity, capturedObject, correctionText.getText().toString(), address.getFullAddress(), road.getSpeedLimit(), toCorrectionKind(selectedTemplate), getTypeLabel(selectedTemplate), pictureId);

				// Hide panel
				BackgroundExecutor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs 500 ms after submitting and clears the form state, capturedObject
						// included.
						setPanelShown(false, true);
					}
				}, 500);
			}
		});
		templatesSpinner = (PromptSpinner) rootView.findViewById(R.id.templates);
		templatesSpinner.setPrompt(activity.getString(R.string.correction_choose));
		// 26 entries: positions 0 to 12 are fixed correction texts and 13 to 25 are speed limits.
		String[] templates = new String[26];
		templates[0] = activity.getString(R.string.correction_no_camera);
		templates[1] = activity.getString(R.string.correction_wrong_direction);
		templates[2] = activity.getString(R.string.correction_wrong_position);
		templates[3] = activity.getString(R.string.correction_two_directions);
		templates[4] = activity.getString(R.string.correction_one_direction);
		templates[5] = activity.getString(R.string.correction_should_be_backward);
		templates[6] = activity.getString(R.string.correction_should_be_forward);
		templates[7] = activity.getString(R.string.correction_this_is_fake);
		templates[8] = activity.getString(R.string.correction_this_is_real);
		templates[9] = activity.getString(R.string.correction_this_is_cctv);
		templates[10] = activity.getString(R.string.correction_this_is_dangerous);
		templates[11] = activity.getString(R.string.correction_should_be_extra);
		templates[12] = activity.getString(R.string.correction_should_be_without_extra);
		// Fills positions 13 to 25 with the limit text plus 10 to 130 in steps of 10: i = 0 gives
		// templates[13] with 10, and i = 12 gives templates[25] with 130. Locale.UK keeps the
		// digits the same whatever the device locale.
		for (int i = 0, r=13, speed=0; i < 13; ++i, speed+=10)
			templates[r+i] = String.format(Locale.UK, "%s %d", activity.getString(R.string.correction_correct_limit), speed+10);
		templatesSpinner.setAdapter(new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_spinner_dropdown_item, templates));
		// -1 means no template is chosen; toCorrectionKind then returns Undefined and getTypeLabel
		// returns an empty label.
		selectedTemplate = -1;
		templatesSpinner.setSelection(-1, false);
		templatesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Choosing a template replaces the text with the template string, which the user
				// can still edit.
				selectedTemplate = position;
				correctionText.setText((String) parent.getItemAtPosition(position));
				
				// warn when removing a camera that shares its place with another one
				if(position==0 && capturedObject!=null && RadarDetectorEngine.nativeIsDoubleCameras(capturedObject.getCoords()[0].getLon(), capturedObject.getCoords()[0].getLat()))
						UIHelper.showMessageDialog(activity.getActivity(), R.string.correction_delete_camera_warning, "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	/**
	 * Each add button has its own listener; each one adds an object through NavigationEngine,
	 * hides the panel and calls showCamPosition(false).
	 */
	private final View.OnClickListener addCameraListener = new AddCameraClickListener();
	private ButtonAdd stationaryCameraButton;
	private final class AddCameraClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			NavigationEngine.nativeAddCameraStatically();
			activity.showCamPosition(false);
			setPanelShown(false, true);
		}
	}
	private final View.OnClickListener addRoadAccidentListener = new AddLiveRoadAccidentListener();
	private ButtonAdd roadAccidentButton;
	private final class AddLiveRoadAccidentListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// These live listeners differ only in the number passed to
			// nativeAddLiveObjectStatically.
			NavigationEngine.nativeAddLiveObjectStatically(234);
			setPanelShown(false, true);
			activity.showCamPosition(false);
		}
	}
	private final View.OnClickListener addRoadInformationListener = new AddLiveRoadInformationListener();
	private ButtonAdd roadInformationButton;
	private final class AddLiveRoadInformationListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			NavigationEngine.nativeAddLiveObjectStatically(231);
			setPanelShown(false, true);
			activity.showCamPosition(false);
		}
	}

	private final View.OnClickListener addRoadWorksListener = new AddLiveRoadWorksListener();
	private ButtonAdd roadWorksButton;
	private final class AddLiveRoadWorksListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			NavigationEngine.nativeAddLiveObjectStatically(235);
			setPanelShown(false, true);
			activity.showCamPosition(false);
		}
	}
	private final View.OnClickListener addSpeedCameraListener = new AddLiveSpeedCameraListener();
	private ButtonAdd speedCameraButton;
	private final class AddLiveSpeedCameraListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			NavigationEngine.nativeAddLiveObjectStatically(232);
			setPanelShown(false, true);
			activity.showCamPosition(false);
		}
	}

	private final View.OnClickListener addTrafficPostListener = new AddLiveTrafficPostListener();
	private ButtonAdd trafficPostButton;

	private final class AddLiveTrafficPostListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			NavigationEngine.nativeAddLiveObjectStatically(233);
			setPanelShown(false, true);
			activity.showCamPosition(false);
		}
	}
	
	private final Runnable hideRunnable = new Runnable()
	{
		public void run()
		{
			hideAddButtons();
		}
	};

	/**
	 * Puts all six add buttons into the checked state, then collapses them again after 5000 ms
	 * through hideRunnable.
	 */
	private void scheduleAutoHide()
	{
		stationaryCameraButton.setChecked(true);
		roadAccidentButton.setChecked(true);
		roadInformationButton.setChecked(true);
		roadWorksButton.setChecked(true);
		speedCameraButton.setChecked(true);
		trafficPostButton.setChecked(true);

		// Auto-hide
		BackgroundExecutor.postDelayed(hideRunnable, 5000);
	}

	/**
	 * Opens the gallery picker with request code 2; sending stays true and pictureId stays 0 until
	 * the uploadImage callback, resetState or a clearing hide.
	 */
	private void pickImage()
	{
		sending = true;
		pictureId = 0;

		// Run image picker activity
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 2);
	}

	/**
	 * A null path is ignored, and a failed delete is not reported.
	 */
	private void deleteFile(String pathName)
	{
		if (pathName != null)
			new File(pathName).delete();
	}

	private static EditText findCorrectionEditText(View parent)
	{
		TextInputLayout textInputLayout = (TextInputLayout) parent.findViewById(R.id.text_correction_input);
		return (EditText) textInputLayout.findViewById(R.id.text_correction);
	}

	/**
	 * Maps a template position to the label sent with a correction: 13 gives "10" and so on up to
	 * 25, which gives "130"; 7 to 10 give type names; any other value, -1 included, gives an empty
	 * string.
	 */
	public static String getTypeLabel(int position)
	{
		switch (position)
		{
		case 13:
			return "10";

		case 14:
			return "20";

		case 15:
			return "30";

		case 16:
			return "40";

		case 17:
			return "50";

		case 18:
			return "60";

		case 19:
			return "70";

		case 20:
			return "80";

		case 21:
			return "90";

		case 22:
			return "100";

		case 23:
			return "110";

		case 24:
			return "120";

		case 25:
			return "130";

		case 7:
			return "Dummy";

		case 8:
			return "Stationary";

		case 9:
			return "Video";

		case 10:
			return "Stationary";

		default:
			return "";
		}
	}

	/**
	 * Cancels a hideRunnable that is still queued, so it cannot run later, then animates all six
	 * buttons back.
	 */
	private void hideAddButtons()
	{
		BackgroundExecutor.cancel(hideRunnable);
		stationaryCameraButton.animateDefault(-1);
		roadAccidentButton.animateDefault(-1);
		roadInformationButton.animateDefault(-1);
		roadWorksButton.animateDefault(-1);
		speedCameraButton.animateDefault(-1);
		trafficPostButton.animateDefault(-1);
	}

	public void hideKeyboard(View v)
	{
		// Closes the soft keyboard for the window that holds v.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void onShow()
	{
	}

	public void onHide()
	{
	}

	/**
	 * Shows the progress bar while AppProfile uploads the file. On success the first returned id
	 * becomes pictureId and the added text appears; on failure the add button comes back. In both
	 * cases the local file is deleted and sending is cleared, so the form can be sent again.
	 */
	public void uploadImage(final String pathName)
	{
		UIHelper.setGone(addImageButton);
		UIHelper.show(imageProgress);
		UIHelper.setGone(addImageText);

		// Read after a successful upload; if the list is empty, pictureId stays 0.
		final List<Long> picturesId = new ArrayList<Long>();
		AppProfile.INSTANCE.uploadPhotoFile(pathName, picturesId, new AuthService.OnInvokeObserver()
		{
			@Override
			public void onInvokeSuccess()
			{
				UIHelper.setGone(addImageButton);
				UIHelper.setGone(imageProgress);
				UIHelper.show(addImageText);

				if (!picturesId.isEmpty())
					pictureId = picturesId.get(0);

				deleteFile(pathName);
				sending = false;
			}

			@Override
			public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorDetails)
			{
				UIHelper.show(addImageButton);
				UIHelper.setGone(imageProgress);
				UIHelper.setGone(addImageText);

				deleteFile(pathName);
				sending = false;
			}
		});
	}

	/**
	 * Configures the panel for the given mode, shows it and moves it above the screen point;
	 * mapObject is read in modes 1, 2, 3 and 5, and bookmarkName only in mode 0.
	 */
	public void showPoint(final String bookmarkName, final double screenX, final double screenY, int mode, boolean blocked, MapObject mapObject)
	{
		this.mode = mode; // 0 is bookmark
		this.blocked = blocked;

		switch (mode)
		{
		case 0:
		{
			UIHelper.setGone(topBlock);
			leftButton.setImageResource(R.drawable.btn_pv_add_bookmark);
			rightButton.setImageResource(R.drawable.btn_pv_add_camera);
			titleText.setText(bookmarkName);
			break;
		}

		case 1: // capture
		{
			UIHelper.setGone(topBlock);
			leftButton.setImageResource(R.drawable.btn_pv_copy_camera);
			rightButton.setImageResource(R.drawable.btn_pv_info);
			String text = UIHelper.getCameraDescription(activity, mapObject.getRecordType(), true);
			titleText.setText(text);
			break;
		}

		case 2: // camera correction
		{
			UIHelper.show(topBlock);

			// Reset spinner to default value
			templatesSpinner.setAdapter(templatesSpinner.getAdapter());
			templatesSpinner.setSelection(-1, false);

			// Reset any previously entered custom correction
			correctionText.setText("");
			selectedTemplate = -1;
			// Also clears the photo state, so a photo from an earlier correction is not sent.
			resetState();

			// Depends on update/remove existing camera mode or add new camera
			if (blocked)
			{
				rightButton.setImageResource(R.drawable.btn_pv_like_camera);
				leftButton.setImageDrawable(null);
			}
			else
			{
				leftButton.setImageResource(R.drawable.btn_pv_dislike_camera);
				rightButton.setImageDrawable(null);
			}

			String text = UIHelper.getCameraDescription(activity, mapObject.getRecordType(), true) + " ";
			// The limit part is left out when the limit is 0 or the record type is 9 or 50; a
			// limit of 60 gives the radar_limit text, a space, 60 and a period.
			String limitText = mapObject.getLimit() != 0 && mapObject.getRecordType() != 9 && mapObject.getRecordType() != 50 ? activity.getString(R.string.radar_limit) + " " + mapObject.getLimit() + ". " : "";

			// Add camera-related fields
			if (mapObject.getRecordType() != 9 && mapObject.getRecordType() != 50)
				text += limitText + UIHelper.getCameraExtraControlText(activity, mapObject.getFlags());
			else
				text += limitText;

			titleText.setText(text);
			break;
		}

		case 3: // Live Camera
		{
			UIHelper.setGone(topBlock);
			leftButton.setImageResource(R.drawable.btn_pv_dislike_camera);
			rightButton.setImageResource(R.drawable.btn_pv_like_camera);
			String objectName = UIHelper.getLiveObjectName(activity, mapObject.getRecordType(), true) + " ";
			String limitText = mapObject.getLimit() != 0 ? activity.getString(R.string.radar_limit) + " " + mapObject.getLimit() + ". " : "";
			titleText.setText(objectName + limitText);
			// Stored for the like and dislike buttons.
			liveObject = mapObject;
			break;
		}

		case 5:
		{
			UIHelper.setGone(topBlock);
			leftButton.setImageResource(R.drawable.btn_pv_ignore_camera);
			rightButton.setImageResource(R.drawable.btn_pv_info);
			titleText.setText(mapObject.getName());
			break;
		}
		}

		// Clears the form only if the panel was hidden; a panel that is already visible keeps its
		// form state.
		setPanelShown(true, true);

		// Assigned after setPanelShown, because its clearing step would otherwise set
		// capturedObject back to null.
		if (mode == 2)
			capturedObject = mapObject;

		// Set panel position
		BackgroundExecutor.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Centers the panel on screenX and lifts its bottom above screenY by a further 90
				// pixels per 1024 of display height: with screenX 500 and width 400 the x
				// translation is 300, and a 2048-pixel display adds 180 pixels of lift.
				int height = Resources.getSystem().getDisplayMetrics().heightPixels;
				rootView.setTranslationX((float) screenX - rootView.getWidth() / 2.0f);
				rootView.setTranslationY((float) screenY - rootView.getHeight() - height / 1024f * 90f);
			}
		});
	}

	/**
	 * Returns early when visibility does not change, so clearImageState then has no effect.
	 * Clearing resets the template, the photo id, the sending flag, the photo widgets and
	 * capturedObject, but not the correction text or the spinner.
	 */
	public void setPanelShown(boolean visible, boolean clearImageState)
	{
		if (shown == visible)
			return;

		shown = visible;
		UIHelper.setVisibleOrGone(shown, rootView);

		if (clearImageState)
		{
			selectedTemplate = -1;
			pictureId = 0;
			sending = false;
			UIHelper.show(addImageButton);
			UIHelper.setGone(imageProgress);
			UIHelper.setGone(addImageText);
			capturedObject = null;
		}
	}

	@Override
	public void onTrackStarted(boolean smooth)
	{
	}

	@Override
	public void onTrackLeftAnimation(float offset)
	{
		// Follows the track animation by setting the panel's left margin to the offset, truncated
		// to an int.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
		params.leftMargin = (int) offset;
		rootView.setLayoutParams(params);
	}

	@Override
	public void onTrackFinished(boolean showing)
	{
	}

	/**
	 * Clears the photo state and widgets without touching visibility, selectedTemplate or
	 * capturedObject.
	 */
	public void resetState()
	{
		sending = false;
		pictureId = 0;
		UIHelper.show(addImageButton);
		UIHelper.setGone(imageProgress);
		UIHelper.setGone(addImageText);
	}

	/**
	 * Maps a spinner position to a correction kind: 5 and 6 share ViceVersa, 7 to 10 share Type,
	 * 13 to 25 are RadarLimit, and anything else, -1 included, is Undefined.
	 */
	CameraCorrection.CameraCorrectionKind toCorrectionKind(int pos)
	{
		switch (pos)
		{
		case 0:
			return CameraCorrection.CameraCorrectionKind.Deleting;
		case 1:
			return CameraCorrection.CameraCorrectionKind.Rotate;
		case 2:
			return CameraCorrection.CameraCorrectionKind.Location;
		case 3:
			return CameraCorrection.CameraCorrectionKind.BiDirection;
		case 4:
			return CameraCorrection.CameraCorrectionKind.OneDirection;
		case 5:
		case 6:
			return CameraCorrection.CameraCorrectionKind.ViceVersa;
		case 7:
		case 8:
		case 9:
		case 10:
			return CameraCorrection.CameraCorrectionKind.Type;
		case 11:
			return CameraCorrection.CameraCorrectionKind.SetAdditional;
		case 12:
			return CameraCorrection.CameraCorrectionKind.ClearAdditional;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
			return CameraCorrection.CameraCorrectionKind.RadarLimit;
		default:
			return CameraCorrection.CameraCorrectionKind.Undefined;
		}
	}
}
