/*
 * Shows a user's saved map data at three levels: a folder list, one folder's objects, and a single
 * object, which is a track, a bookmark or a speed camera. PrefUserDataAdapter holds the mode and
 * the current folder and object. refreshLayoutForMode reads that mode and shows the recycler list,
 * the folder top frame, the object bottom frame or the camera frame, so it must run after any
 * change to the mode or the current object. Most edits follow one path: a NavigationEngine call
 * changes the in-memory object by object position and folder primary key, then persistObject
 * writes the object through AppProfile. Type, limit, flags, folder and color are picked in
 * sub-screens started for a result, and onActivityResult reloads the adapter and layout when they
 * return OK.
 */
package com.norbetra.antiradar.preference;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.common.BackPressHandler;
import com.norbetra.antiradar.common.CommonNavRecyclerFragment;
import com.norbetra.antiradar.core.MapFolder;
import com.norbetra.antiradar.core.MapObject;
import com.norbetra.antiradar.core.TrackRecordState;
import com.norbetra.antiradar.preference.PrefUserDataAdapter.UserDataMode;
import com.norbetra.antiradar.preference.user.PrefCameraFlagsActivity;
import com.norbetra.antiradar.preference.user.PrefCameraLimitActivity;
import com.norbetra.antiradar.preference.user.PrefCameraTypeActivity;
import com.norbetra.antiradar.preference.user.PrefUserDataColorActivity;
import com.norbetra.antiradar.preference.user.PrefUserDataFolderActivity;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.AuthService;
import com.norbetra.antiradar.util.AngleUtils;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.widget.PlaceholderView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.divider.DividerDecoration;
import uz.radaraniqlovchi.azizbek.R;

public class PrefUserDataFragment extends CommonNavRecyclerFragment implements BackPressHandler {

	/**
	 * Offset between a camera's head-on record type and its backshot form. The head-on and
	 * backshot handlers subtract or add it, and the type picker gets the type with it removed. For
	 * example, switching a head-on type 5 to backshot sends 46, and switching back sends 5 again.
	 */
	public static int backshotType = 41;

	/**
	 * These request codes tell the sub-screen results apart in onActivityResult. The gallery pick
	 * uses the literal 2, so each of these must differ from 2 and from the others.
	 */
	private static int typeRequestCode = 10;
	
	private static int limitRequestCode = 20;

	private static int flagsRequestCode = 30;

	private static int folderRequestCode = 40;

	private static int colorRequestCode = 50;

	/**
	 * Its layout weight is replaced by setScrollWeight whenever refreshLayoutForMode switches
	 * frames.
	 */
	private NestedScrollView scrollView;

	private TextView dateText;

	private TextView addressText;

	private TextView coordsText;

	/**
	 * Shown only in object mode when the object's type is 3. It holds every camera widget bound
	 * below.
	 */
	private View cameraFrame;
	// Speed camera
	private TextView cameraTypeText;
	private TextView cameraLimitText;
	private TextView cameraFlagsText;
	private TextView headOnText;
	private TextView backshotText;
	private TextView photoText;
	private ImageView photoPreviewImage;
	private TextView lengthText;
	private TextView angleText;
	private TextView cameraCoordsText;
	private TextView cameraAddressText;
	private TextView sendForReviewText;
	private ImageView cameraTypeImage;
	private EditText nameInput;
	private EditText descInput;
	private SwitchCompat cameraVisibilitySwitch;
	private ImageView cameraFolderImage;
	private TextView cameraFolderName;
	private ProgressBar sendProgress;
	// top frame
	private View topFrame;
	/**
	 * saveEditedFields reads this input as a folder name or as an object name, depending on the
	 * adapter mode.
	 */
	private EditText folderNameInput;
	/**
	 * Bound from bottomFrame, not topFrame, although its name says folder. It holds the
	 * description of a track or bookmark.
	 */
	private EditText folderDescInput;
	/**
	 * Its click toggles folder visibility in folder-objects mode and object visibility in object
	 * mode.
	 */
	private SwitchCompat folderVisibilitySwitch;
	// bottom frame
	private View bottomFrame;
	private ImageView folderImage;
	private TextView folderName;
	private ImageView objectImage;
	private TextView objectColor;
	private TextView trackDistance;
	private TextView trackTime;
	private TextView trackMaxSpeed;
	private TextView trackAverageSpeed;
	private View trackFrame;
	private Button typeColorButton;
	private Button typeSpeedButton;
	private Button typeHeightButton;
	private View viewTypeFrame;
	
	private ImageView photoImage;
	private View photoViewFrame;
	
	private PrefUserDataAdapter adapter;
	/**
	 * Selects the coordinate format for the next toggleCoordsFormat call, which flips it
	 * afterwards. refreshObjectView also calls that method, so each refresh flips the flag too.
	 */
	private boolean showAltCoords;
	/**
	 * Lets onPhotoFrameClick decide whether to open or close the full-size photo panel.
	 */
	private boolean photoPanelExpanded;
	
	/**
	 * When auto-expand is on, these hold the folder and object positions read from the fragment
	 * arguments; when it is off, both are -1.
	 */
	private int autoExpandObjectIndex;
	private int autoExpandFolderId;
	
	/**
	 * Runs once, on the first global layout of the list, to drill down into the requested folder
	 * and object.
	 */
	private RecyclerViewReadyCallback layoutReadyCallback;
	/**
	 * Registered in onViewCreated and removed in onDestroy.
	 */
	private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}
	};

	/**
	 * Sets the hint on the TextInputLayout with id custom_input and returns its inner EditText
	 * with id input. Every input here uses those same ids, so root must be the smallest frame that
	 * holds the wanted layout. A wider root would return whichever match comes first in the view
	 * tree.
	 */
	private static EditText findHintedEditText(View root, String hint) {
		TextInputLayout customLay = root.findViewById(R.id.custom_input);
		customLay.setHint(hint);
		return customLay.findViewById(R.id.input);
	}

	/**
	 * Resolves the hint string resource, then defers to findHintedEditText.
	 */
	private EditText findEditTextByHintRes(View root, int hintRes) {
		return findHintedEditText(root, getString(hintRes));
	}

	/**
	 * Builds the full-size photo path from the data directory plus the current object's photo file
	 * name. It returns null when there is no current object, the name is empty, or no file exists
	 * there. getPhoto must not return null, since its length is read.
	 */
	private String getObjectPhotoPath() {
		String photoPath = null;

		if (adapter.getCurrentObject() != null
						&& adapter.getCurrentObject().getPhoto().length() > 0) {
			String photoFileName = SystemHelper.getDataDirPath()
					+ adapter.getCurrentObject().getPhoto();

			File photoFile = new File(photoFileName);

			if (photoFile.exists()) {
				photoPath = photoFile.getAbsolutePath();
			}
		}

		return photoPath;
	}

	/**
	 * Uses the same rule as getObjectPhotoPath, but for the given object, with "Preview" put
	 * before the file name. This matches the names written in onActivityResult: a photo named
	 * cam.jpg has its preview at the data directory plus Previewcam.jpg.
	 */
	private String getPreviewPhotoPath(MapObject mapObject) {
		String photoPath = null;

		if (mapObject != null && mapObject.getPhoto().length() > 0) {
			String photoFileName = SystemHelper.getDataDirPath() + "Preview"
					+ mapObject.getPhoto();

			File photoFile = new File(photoFileName);

			if (photoFile.exists()) {
				photoPath = photoFile.getAbsolutePath();
			}
		}

		return photoPath;
	}

	/**
	 * Setting the height to 0 as well as making the frame gone keeps it collapsed. showPhotoPanel
	 * restores the height before showing it again.
	 */
	private void hidePhotoPanel() {
		UIHelper.setGone(photoViewFrame);

		ViewGroup.LayoutParams params = photoViewFrame.getLayoutParams();
		params.height = 0;
		photoViewFrame.setLayoutParams(params);

		photoPanelExpanded = false;
	}

	/**
	 * Hands the object's first coordinate, its direction, the folder key and the object position
	 * to MainActivity inside the move_to_editing extra. For a backshot category the direction is
	 * turned 180 degrees without wrapping, so 90 becomes 270 and 270 becomes 450. A host other
	 * than MainActivity is finished, so Back does not return to this screen.
	 */
	private void openEditingOnMap() {
		// move to editing
		Intent intent = new Intent(getActivity(), MainActivity.class);
		// no animation
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// create task
		MainActivity.MoveToEditingTask task = new MainActivity.MoveToEditingTask(
						adapter.getCurrentObject().getCoords()[0].getLon(),
						adapter.getCurrentObject().getCoords()[0].getLat(),
						UIHelper.isBackshotCategory(adapter.getCurrentObject().getRecordType())
							? ((adapter.getCurrentObject().getDir()) + 180.0)
							: adapter.getCurrentObject().getDir(),
						adapter.getCurrentFolder().getPrimaryKey(),
						adapter.getObjectPosition());
		intent.putExtra("move_to_editing", task);
		// show MainActivity
		getActivity().startActivity(intent);
		// finish the hosting activity
		if (!(getActivity() instanceof MainActivity)) {
			getActivity().finish();
		}
	}

	/**
	 * With a photo present, a click opens or closes the panel. With no photo, the current object
	 * and its position are first stored on the host, which must be a PrefActivity for the cast to
	 * work. The gallery is then opened with request code 2, and onActivityResult handles the
	 * picked image.
	 */
	private void onPhotoFrameClick() {
		if (adapter.getCurrentObject().getPhoto().length() > 0) {
			if (!photoPanelExpanded) {
				showPhotoPanel();
			} else {
				hidePhotoPanel();
			}
		} else {
			((PrefActivity) getActivity()).setMapObject(adapter.getCurrentObject(),
							adapter.getObjectPosition());

			// pick photo from gallery
			Intent pickPictureIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickPictureIntent, 2);
		}
	}

	/**
	 * The panel height is the photo height plus one item height, both read from dimension
	 * resources. The full-size file is decoded at full resolution each time the panel opens.
	 */
	private void showPhotoPanel() {
		// show panel
		UIHelper.show(photoViewFrame);

		// set height
		ViewGroup.LayoutParams params = photoViewFrame.getLayoutParams();
		params.height = UIHelper.getDimension(R.dimen.user_data_folder_list_photo_height)
						+ UIHelper.getDimension(R.dimen.user_data_item_height);
		photoViewFrame.setLayoutParams(params);

		// load image
		String photoPath = getObjectPhotoPath();
		if (photoPath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			photoImage.setImageBitmap(bitmap);
		}

		photoPanelExpanded = true;
	}

	/**
	 * The preview is looked up for the given object. The fallback, however, uses
	 * getObjectPhotoPath, which always reads the adapter's current object. With neither file
	 * present, the image view keeps whatever it showed before.
	 */
	private void loadPhotoPreview(MapObject object) {
		// preview exists
		String photoPath = getPreviewPhotoPath(object);
		if (photoPath != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			photoPreviewImage.setImageBitmap(bitmap);
		} else {
			// no preview, fall back to the full photo
			photoPath = getObjectPhotoPath();
			if (photoPath != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
				photoPreviewImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Passes 1 to the native formatter when showAltCoords is set and 0 otherwise, writes the
	 * result into the camera or bookmark coordinate view according to type 3, and then flips the
	 * flag. For example, with the flag false, format 0 is shown and the flag becomes true, so the
	 * next click shows format 1.
	 */
	private void toggleCoordsFormat() {
		MapObject mapObject = adapter.getCurrentObject();
		String coordsString = NavigationEngine.nativeFormatCoordinates(
			mapObject.getCoords()[0].getLon(),
			mapObject.getCoords()[0].getLat(),
			showAltCoords ? 1 : 0);

			if (mapObject.getType() == 3) {
				cameraCoordsText.setText(coordsString);
			} else {
				coordsText.setText(coordsString);
			}

		showAltCoords = !showAltCoords;
	}

	/**
	 * Only the folder's name and visibility are filled in; folderDescInput is left as it is.
	 */
	private void fillFolderFields() {
		folderNameInput.setText(adapter.getCurrentFolder().getName());
		folderVisibilitySwitch.setChecked(adapter.getCurrentFolder().isVisibility());
	}

	/**
	 * Runs when Enter is pressed in any of the four inputs. Empty text is never saved, so a name
	 * or description cannot be cleared here. Unchanged text is skipped, which avoids extra native
	 * and database writes. Type 3 objects read the camera inputs, while tracks and bookmarks read
	 * the shared top and bottom inputs.
	 */
	private void saveEditedFields() {
		if (adapter != null) {
			if (adapter.getMode() == UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
				String newName = folderNameInput.getText().toString();
				// The old name given to syncUserCollections is read from the current folder before
				// the native rename is issued.
				if (!newName.isEmpty() && !adapter.getCurrentFolder().getName().equals(newName)) {
					AppProfile.INSTANCE.syncUserCollections(adapter.getCurrentFolder().getName(),
						newName);
					NavigationEngine.nativeSetFolderName(newName, adapter.getCurrentFolder().getPrimaryKey());
				}
			} else if (adapter.getMode() == UserDataMode.USER_DATA_MODE_OBJECT) {
				// Speed camera
				if (adapter.getCurrentObject().getType() == 3) {
					String newName = nameInput.getText().toString();
					if (!newName.isEmpty() && !adapter.getCurrentObject().getName().equals(newName)) {
						adapter.getCurrentObject().setName(newName);
						NavigationEngine.nativeSetMapObjectName(adapter.getObjectPosition(),
							adapter.getCurrentFolder().getPrimaryKey(), newName);
						// If both the name and the description changed, persistObject runs twice,
						// once after each change.
						persistObject(adapter.getCurrentObject());
					}
					String newDesc = descInput.getText().toString();
					if (!newDesc.isEmpty() && !adapter.getCurrentObject().getDesc().equals(newDesc)) {
						adapter.getCurrentObject().setDesc(newDesc);
						NavigationEngine.nativeSetMapObjectDescription(adapter.getObjectPosition(),
							adapter.getCurrentFolder().getPrimaryKey(), newDesc);
						persistObject(adapter.getCurrentObject());
					}
				} else {
					// Bookmark or track
					String newName = folderNameInput.getText().toString();
					if (!newName.isEmpty() && !adapter.getCurrentObject().getName().equals(newName)) {
						adapter.getCurrentObject().setName(newName);
						NavigationEngine.nativeSetMapObjectName(adapter.getObjectPosition(),
							adapter.getCurrentFolder().getPrimaryKey(), newName);
						persistObject(adapter.getCurrentObject());
					}
					String newDesc = folderDescInput.getText().toString();
					if (!newDesc.isEmpty() && !adapter.getCurrentObject().getDesc().equals(newDesc)) {
						adapter.getCurrentObject().setDesc(newDesc);
						NavigationEngine.nativeSetMapObjectDescription(adapter.getObjectPosition(),
							adapter.getCurrentFolder().getPrimaryKey(), newDesc);
						persistObject(adapter.getCurrentObject());
					}
				}
			}
		}
	}

	/**
	 * Fills one of three view sets, chosen by type: 1 for tracks, 2 for bookmarks, 3 for speed
	 * cameras. It then fills the date, address and coordinates shared by every type, and finally
	 * shows track statistics or hides their frames. With no current object it returns before
	 * touching any view.
	 */
	private void refreshObjectView() {
		MapObject mapObject = adapter.getCurrentObject();
		if (mapObject == null) return;

		// tracks
		if (mapObject.getType() == 1) {
			folderVisibilitySwitch.setChecked(mapObject.isVisibility());
			// folder
			folderName.setText(adapter.getCurrentFolder().getName());

			if (adapter.getCurrentFolder().isVisibility()) {
				folderImage.setImageResource(R.drawable.mm_folder_color);
			} else {
				folderImage.setImageResource(R.drawable.mm_folder_gray);
			}
			// name
			if (mapObject.getName() != null) {
				folderNameInput.setText(mapObject.getName());
			}
			// desc
			if (mapObject.getDesc() != null) {
				folderDescInput.setText(mapObject.getDesc());
			}
			// image
			if (mapObject.isVisibility()) {
				// The label from findColorLabel with false is looked up as a drawable name, and
				// the label with true is shown as text. A non-positive drawable id counts as not
				// found and falls back to img_track.
				String colorLabel = PrefUserDataAdapter.findColorLabel(mapObject.getColor(), false);
				int id = UIHelper.getDrawableId(getContext(), colorLabel);
				if (id > 0) {
					objectImage.setImageResource(id);
				} else {
					objectImage.setImageResource(R.drawable.img_track);
				}
			} else {
				objectImage.setImageResource(R.drawable.img_track);
			}
			// color
			String color = PrefUserDataAdapter.findColorLabel(mapObject.getColor(), true);
			objectColor.setText(color);
		}
		// bookmarks
		else if (mapObject.getType() == 2) {
			folderVisibilitySwitch.setChecked(mapObject.isVisibility());
			// folder
			folderName.setText(adapter.getCurrentFolder().getName());

			if (adapter.getCurrentFolder().isVisibility()) {
				folderImage.setImageResource(R.drawable.mm_folder_color);
			} else {
				folderImage.setImageResource(R.drawable.mm_folder_gray);
			}
			// name
			if (mapObject.getName() != null) {
				folderNameInput.setText(mapObject.getName());
			}
			// desc
			if (mapObject.getDesc() != null) {
				folderDescInput.setText(mapObject.getDesc());
			}
			// image
			if (mapObject.isVisibility()) {
				// The drawable name is one higher than the record type. Record type 0, for
				// example, looks up bookmark_circle_1. If it is missing, or the bookmark is
				// hidden, the plain bookmark_circle is shown.
				String name = "bookmark_circle_" + String.valueOf(mapObject.getRecordType() + 1);
				int id = UIHelper.getDrawableId(getContext(), name);
				if (id > 0) {
					objectImage.setImageResource(id);
				} else {
					objectImage.setImageResource(R.drawable.bookmark_circle);
				}
			} else {
				objectImage.setImageResource(R.drawable.bookmark_circle);
			}
			// color
			String colorName = PrefUserDataAdapter.getBookmarkColorName(mapObject.getRecordType());
			objectColor.setText(colorName);
		}
		// Speed camera
		else if (mapObject.getType() == 3) {
			cameraVisibilitySwitch.setChecked(mapObject.isVisibility());
			// folder
			cameraFolderName.setText(adapter.getCurrentFolder().getName());

			if (adapter.getCurrentFolder().isVisibility()) {
				cameraFolderImage.setImageResource(R.drawable.mm_folder_color);
			} else {
				cameraFolderImage.setImageResource(R.drawable.mm_folder_gray);
			}
			// name
			if (mapObject.getName() != null) {
				nameInput.setText(mapObject.getName());
			}
			// desc
			if (mapObject.getDesc() != null) {
				descInput.setText(mapObject.getDesc());
			}
			// type
			String cameraCategoryKey = UIHelper.getCameraCategoryKey(mapObject.getRecordType());

			// If no drawable matches the category key, the type image keeps its previous picture.
			int id = UIHelper.getDrawableId(getContext(), cameraCategoryKey);
			if (id > 0) {
				cameraTypeImage.setImageResource(id);
			}
			cameraTypeText.setText(UIHelper.getStringResId(getContext(),
							UIHelper.getCameraNameKey(mapObject.getRecordType())));
			// limit
			cameraLimitText.setText(getString(R.string.radar_limit) + " " + String.valueOf(mapObject.getLimit()));
			// flags
			cameraFlagsText.setText(UIHelper.getCameraExtraControlText(getActivity(),
							mapObject.getFlags()));
			// head on / backshot
			if (UIHelper.isBackshotCategory(mapObject.getRecordType())) {
				backshotText.setTextColor(ThemeUtils
								.resolveThemeColor(getContext(), R.attr.menuTextColorActive));
				headOnText.setTextColor(ThemeUtils.resolveThemeColor(
								getContext(), R.attr.menuTextColorInactive));
			} else {
				backshotText.setTextColor(ThemeUtils.resolveThemeColor(
								getContext(), R.attr.menuTextColorInactive));
				headOnText.setTextColor(ThemeUtils
								.resolveThemeColor(getContext(), R.attr.menuTextColorActive));
			}
			// angle
			angleText.setText(String.valueOf((int) AngleUtils
							.normalizeDegrees(mapObject.getDir() + 180.0)) + "°");

			// lenght
			lengthText.setText(String.valueOf(mapObject.getLength()) + " "
							+ UnitFormatter.getDistanceUnit(getContext(), 0.1, false));

			// address
			String addressString = getString(R.string.bookmarkViewAddress) + ": "
					+ mapObject.getAddress();
			cameraAddressText.setText(addressString);

			// photo
			hidePhotoPanel();
			if (mapObject.getPhoto().length() > 0) {
				photoText.setText(mapObject.getPhoto());
				loadPhotoPreview(mapObject);

			} else {
				photoText.setText(getString(R.string.cameraPhoto));
				photoPreviewImage.setImageResource(R.drawable.add_photo);
			}
		}

		// getTime is in seconds and may have a fraction, so it is scaled to the milliseconds that
		// Date expects; 1.5 becomes 1500. The hh pattern is a 12-hour clock with no AM/PM marker.
		long ts = (long) (mapObject.getTime() * 1000.0);
		SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy EEE MMM dd hh:mm:ss", Locale.getDefault());
		String dateString = formatter.format(new Date(ts));
		dateText.setText(getString(R.string.bookmarkViewDate) + ": " + dateString);

		String addressString = getString(R.string.bookmarkViewAddress) + ": "
				+ mapObject.getAddress();
		addressText.setText(addressString);

		// This fills the coordinate view and also flips showAltCoords.
		toggleCoordsFormat();
		// stat
		if (mapObject.getType() == 1) {
			updateTrackStats();
		} else {
			UIHelper.setGone(trackFrame);
			UIHelper.setGone(viewTypeFrame);
		}
	}

	/**
	 * Type 3 objects go to the speed-camera store and all others go to the generic object store. A
	 * null object is ignored.
	 */
	private void persistObject(MapObject mapObject) {
		if (mapObject == null) return;
		if (mapObject.getType() == 3) {
			AppProfile.INSTANCE.updateSpeedCamera(mapObject);
		} else {
			AppProfile.INSTANCE.updateObject(mapObject);
		}
	}

	/**
	 * Record types 0, 1 and 2 highlight the color, speed and height buttons in that order; any
	 * other value leaves the button colors unchanged. The native statistics are fetched by object
	 * position and the object's own folder field, not the current folder's primary key.
	 */
	private void updateTrackStats() {
		UIHelper.show(trackFrame);
		UIHelper.show(viewTypeFrame);

		switch (adapter.getCurrentObject().getRecordType()) {
		case 0:
			typeColorButton.setTextColor(getResources().getColor(R.color.white));
			typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
			typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 1:
			typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
			typeSpeedButton.setTextColor(getResources().getColor(R.color.white));
			typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));
			break;
		case 2:
			typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
			typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
			typeHeightButton.setTextColor(getResources().getColor(R.color.white));
		}

		// The returned state is used without a null check, so the native call must return an
		// object.
		TrackRecordState statObject = NavigationEngine.nativeGetTrackRecordStat(adapter
						.getObjectPosition(), adapter.getCurrentObject().getFolder());

		trackDistance.setText(UnitFormatter.formatDistanceWithUnit(getContext(),
						statObject.getDistance(), false));
		trackTime.setText(UnitFormatter.formatDuration(statObject.getTime()));

		String s = (UnitFormatter.formatSpeed(statObject.getAverageSpeed()) + " " + UnitFormatter
						.getSpeedUnit(getContext()));
		trackAverageSpeed.setText(s);

		s = (UnitFormatter.formatSpeed(statObject.getMaxSpeed()) + " " + UnitFormatter
						.getSpeedUnit(getContext()));
		trackMaxSpeed.setText(s);
	}

	/**
	 * The photo files are removed before the native object is removed, because deletePhoto still
	 * needs the current object and its position. The native removal takes the object position and
	 * the folder's primary key, like the other native object calls. Ends by stepping the adapter
	 * back one mode.
	 */
	private void deleteObject() {
		// delete photo
		deletePhoto();
		// delete from memory
		NavigationEngine.nativeRemoveMapObject(adapter.getObjectPosition(),
						adapter.getCurrentFolder().getPrimaryKey());
		// delete from db
		if (adapter.getCurrentObject() != null) {
			if (adapter.getCurrentObject().getType() == 3) {
				AppProfile.INSTANCE.deleteSpeedCamera(adapter.getCurrentObject());
			} else {
				AppProfile.INSTANCE.deleteObjectByType(adapter.getCurrentObject());
			}
		}

		onBackPressed();
	}

	/**
	 * Called when any input loses focus. It needs an attached activity to reach the input method
	 * service.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * New layout params replace the old ones, so any margins from XML are dropped. Height 0 lets
	 * the weight decide the size: weight 2 gives the scroll view a share of the free space in its
	 * LinearLayout parent, and weight 0 leaves it with none.
	 */
	private void setScrollWeight(boolean weight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = weight ? 2 : 0;
		params.height = 0;
		scrollView.setLayoutParams(params);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.lay_user_data;
	}

	/**
	 * Creates the adapter only once and returns that same instance on later calls, so the mode and
	 * the loaded data survive repeated calls.
	 */
	@Override
	protected RecyclerView.Adapter createAdapter() {
		if (adapter == null) {
			adapter = new PrefUserDataAdapter(this);
		}

		return adapter;
	}

	@Override
	protected void setupPlaceholder(PlaceholderView placeholderView) {

	}

	/**
	 * In the list modes, the host's current object is cleared through setMapObjectWithMenu(false,
	 * null, 0). In object mode the host gets the object and its position, and the host must be a
	 * PrefActivity. The camera frame and the top and bottom frames are mutually exclusive, chosen
	 * by type 3.
	 */
	public void refreshLayoutForMode() {
		if (adapter != null) {
			if (adapter.getMode() == UserDataMode.USER_DATA_MODE_FOLDERS) {
				// toggle button state
				((PrefActivity) getActivity()).setMapObjectWithMenu(false, null, 0);
				// show objects
				UIHelper.setGone(topFrame);
				UIHelper.setGone(cameraFrame);
				UIHelper.setGone(bottomFrame);
				UIHelper.show(getRecyclerView());
				// scroll
				setScrollWeight(false);
			} else if (adapter.getMode() == UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
				// toggle button state
				((PrefActivity) getActivity()).setMapObjectWithMenu(false, null, 0);
				// show folder
				UIHelper.show(topFrame);
				// show objects
				UIHelper.setGone(cameraFrame);
				UIHelper.setGone(bottomFrame);
				UIHelper.show(getRecyclerView());
				// scroll
				setScrollWeight(false);
				// fill fields
				fillFolderFields();
			} else if (adapter.getMode() == UserDataMode.USER_DATA_MODE_OBJECT) {
				if (adapter.getCurrentObject().getType() == 3) {
					// show camera
					UIHelper.show(cameraFrame);
					UIHelper.setGone(topFrame);
					UIHelper.setGone(bottomFrame);
					UIHelper.setGone(getRecyclerView());
					// scroll
					setScrollWeight(true);
				} else {
					// show object
					UIHelper.setGone(cameraFrame);
					UIHelper.show(topFrame);
					UIHelper.show(bottomFrame);
					// hide objects
					UIHelper.setGone(getRecyclerView());
					// scroll
					setScrollWeight(false);
				}
				// refresh fields
				refreshObjectView();
				((PrefActivity) getActivity()).setMapObjectWithMenu(true, adapter.getCurrentObject(),
								adapter.getObjectPosition());
			}
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. Request code 2 is a gallery image for the current
	 * object. The other five codes come from sub-screens that have already changed native data, so
	 * here the adapter is only reloaded, the layout refreshed and the object persisted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			// photo
			if (requestCode == 2) {
				// The file path is only used to take the extension, which then selects the stored
				// file names and the compression format.
				Uri imageUri = intent.getData();
				if (imageUri != null) {
					// get file path
					String path = SystemHelper.getFilePathFromUri(getActivity(), imageUri);
					// get file extension
					String extension = SystemHelper.getFileExtension(path);
					// create full and preview photo filenames
					String fileName = SystemHelper.buildCameraFileName(extension);
					// This prefix must match the one getPreviewPhotoPath adds, or the preview
					// would not be found.
					String previewFileName = "Preview" + fileName;


					final String photoPath = SystemHelper.getDataDirPath() + fileName;
					final String previewPhotoPath = SystemHelper.getDataDirPath() + previewFileName;

					// The URI is opened twice because copying consumes the stream, and both the
					// full image and the preview need their own copy. The two compressImage calls
					// then shrink the two copies with different arguments.
					try {
						// copy full image
						InputStream inputStream = getContext().getContentResolver()
										.openInputStream(intent.getData());

						SystemHelper.copyStreamToFile(inputStream, photoPath);
						// copy preview image
						inputStream = getContext().getContentResolver().openInputStream(
										intent.getData());

						SystemHelper.copyStreamToFile(inputStream, previewPhotoPath);

						// resize full size and preview images
						File photoFile = SystemHelper.compressImage(new File(photoPath), extension,
										200);

						SystemHelper.compressImage(new File(previewPhotoPath), extension, 50);

						// If compression fails or an IOException occurs, the method returns before
						// any metadata changes, so the object keeps its old photo name.
						if (photoFile == null) {
							return;
						}
					} catch (IOException e) {
						return;
					}

					// This check runs only after the files are written, so the copies stay on disk
					// when there is no current object.
					if (adapter == null || adapter.getCurrentObject() == null) {
						return;
					}

					// update meta
					adapter.getCurrentObject().setPhoto(fileName);

					// save photo in DB
					NavigationEngine.nativeSetMapObjectPhoto(adapter.getObjectPosition(),
						adapter.getCurrentFolder().getPrimaryKey(), fileName);

					// The layout is refreshed before the upload starts, so the new photo name and
					// preview appear at once.
					refreshLayoutForMode();
					persistObject(adapter.getCurrentObject());

					// Clearing this text hides the label while the spinner runs. It also makes the
					// send-for-review click return early until either upload callback restores the
					// label.
					sendForReviewText.setText("");
					UIHelper.show(sendProgress);
					// The full-size file, not the preview, is uploaded under the object's external
					// id.
					AppProfile.INSTANCE.uploadSpeedCameraPhotoById(
									adapter.getCurrentObject().getExternalId(),
									photoPath,
						new AuthService.OnInvokeObserver() {
							@Override
							public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorDesc) {
								UIHelper.setGone(sendProgress);
								sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
								UIHelper.showMessageDialog(getActivity(), R.string.op_unable_upload_image, "");
							}
							@Override
							public void onInvokeSuccess() {
								UIHelper.setGone(sendProgress);
								sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
								adapter.reloadData();
							}
						});
				}
			}

			// The folder screen must return folderId as a decimal string extra; Integer.valueOf
			// throws NumberFormatException if it is missing or not numeric. The target folder's
			// objects are loaded natively before the object's folder field is changed.
			if (requestCode == typeRequestCode || requestCode == limitRequestCode
					|| requestCode == flagsRequestCode ||
					requestCode == folderRequestCode
					|| requestCode == colorRequestCode) {
				if (requestCode == folderRequestCode) {
					int folderId = Integer.valueOf(intent
									.getStringExtra("folderId"));

					NavigationEngine.nativeLoadFolderObjects(folderId);
					adapter.getCurrentObject().setFolder(folderId);
				}

				// reloadData comes before refreshLayoutForMode so the refreshed views read the
				// reloaded data.
				adapter.reloadData();
				refreshLayoutForMode();
				persistObject(adapter.getCurrentObject());
			}
		}
	}

	/**
	 * Reports Back as handled when stepBackMode moved up a level. With no adapter yet it returns
	 * false, so the host handles Back itself.
	 */
	@Override
	public boolean onBackPressed() {
		if (adapter != null) {
			return !adapter.stepBackMode();
		}

		return false;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens, even though the inputs can take
		// focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where the list is gone when the fragment is destroyed.
		if (getRecyclerView() != null)
			getRecyclerView().removeOnScrollListener(scrollListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Binds every view of the three frames and their listeners, reads the mode and auto-expand
	 * arguments, sets up swipe handling, and schedules the auto-expand. Each input is looked up
	 * inside its own frame because the frames share view ids.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		scrollView = view.findViewById(R.id.scrollView);

		dateText = view.findViewById(R.id.date);

		// camera frame
		cameraFrame = view.findViewById(R.id.camera_frame);
		// Opens the map in editing mode at the camera's position.
		cameraFrame.findViewById(R.id.camera_edit_on_map).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								openEditingOnMap();
							}
						});

		// An empty label means a request is still running, so the click is ignored. A correction
		// needs stored app credentials. Each failure code gets its own message, and the label is
		// restored in both callbacks.
		sendForReviewText = view.findViewById(R.id.camera_send_for_review);
		sendForReviewText.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {

				if (sendForReviewText.getText().length() == 0) return;

				if (AppPreferences.hasAppCredentials()) {
					sendForReviewText.setText("");
					UIHelper.show(sendProgress);
					AppProfile.INSTANCE.sendCorrectionAddress(adapter.getCurrentObject(),
						new AuthService.OnInvokeObserver() {
							@Override
							public void onInvokeFail(AuthService.AuthErrorCode errorCode, String errorDesc) {
								UIHelper.setGone(sendProgress);
								sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
								if (errorCode == AuthService.AuthErrorCode.OBJECT_ALREADY_EXISTS) {
									Toast.makeText(getActivity(), getActivity().getString(R.string.camera_is_already_in_review), Toast.LENGTH_LONG).show();
								} else if (errorCode == AuthService.AuthErrorCode.TOO_MANY_REQUESTS) {
									Toast.makeText(getActivity(), getActivity().getString(R.string.too_many_requests_sent), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), getActivity().getString(R.string.op_unknown_error), Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onInvokeSuccess() {
								UIHelper.setGone(sendProgress);
								sendForReviewText.setText(getResources().getString(R.string.cameraSendForReview));
								Toast.makeText(getActivity(), getActivity().getString(R.string.camera_has_been_sent_for_review), Toast.LENGTH_LONG).show();
							}
						});
				} else {
					if (getActivity() != null) Toast.makeText(getActivity(), R.string.you_are_not_registered, Toast.LENGTH_LONG).show();
				}
			}
		});

		// The photo frame, its text and its preview image all share one handler, so a tap anywhere
		// in the row behaves the same.
		view.findViewById(R.id.camera_photo_frame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onPhotoFrameClick();
					}
				});
		photoText = cameraFrame.findViewById(R.id.camera_photo_text);
		photoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhotoFrameClick();
			}
		});

		photoPreviewImage = cameraFrame.findViewById(R.id.camera_photo_preview_image);
		photoPreviewImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhotoFrameClick();
			}
		});

		// The picker gets the head-on form of the type and a separate backshot flag. For example,
		// if 46 is a backshot category, it gets currentType 5 with backshot 1.
		view.findViewById(R.id.camera_type_frame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getContext(),
								PrefCameraTypeActivity.class);
						boolean backshot = UIHelper.isBackshotCategory(adapter.getCurrentObject().getRecordType());
						intent.putExtra("objectIndex", adapter.getObjectPosition());
						intent.putExtra("folderId", adapter.getCurrentFolder().getPrimaryKey());
						intent.putExtra("currentType", backshot
							? adapter.getCurrentObject().getRecordType() - backshotType
							: adapter.getCurrentObject().getRecordType());
						intent.putExtra("backshot", backshot ? 1 : 0);

						startActivityForResult(intent, typeRequestCode);

					}
				});
		cameraTypeImage = cameraFrame.
				findViewById(R.id.camera_type_image);

		cameraTypeText = cameraFrame.
				findViewById(R.id.camera_type_text);

		// The limit and flags screens get the object position, the current folder's primary key
		// and the current value. Their results arrive in onActivityResult.
		view.findViewById(R.id.camera_limit_frame).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(getContext(),
										PrefCameraLimitActivity.class);
								intent.putExtra("objectIndex", adapter.getObjectPosition());
								intent.putExtra("folderId", adapter.getCurrentFolder().getPrimaryKey());
								intent.putExtra("currentLimit", adapter.getCurrentObject().getLimit());
								startActivityForResult(intent, limitRequestCode);
							}
						});

		cameraLimitText = cameraFrame.findViewById(R.id.camera_limit_text);

		view.findViewById(R.id.camera_flags_frame).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(getContext(),
										PrefCameraFlagsActivity.class);
								intent.putExtra("objectIndex", adapter.getObjectPosition());
								intent.putExtra("folderId", adapter.getCurrentFolder().getPrimaryKey());
								intent.putExtra("currentFlags", adapter.getCurrentObject().getFlags());
								startActivityForResult(intent, flagsRequestCode);
							}
						});

		cameraFlagsText = cameraFrame.findViewById(R.id.camera_flags_text);

		// Acts only when the camera is currently a backshot. The offset is removed natively, then
		// the adapter is reloaded, the layout refreshed and the object persisted, in the same
		// order onActivityResult uses.
		headOnText = cameraFrame.findViewById(R.id.camera_head_on);
		headOnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (UIHelper.isBackshotCategory(adapter.getCurrentObject().getRecordType())) {
					NavigationEngine.nativeSetMapObjectExtType(adapter.getObjectPosition(),
									adapter.getCurrentFolder().getPrimaryKey(),
									adapter.getCurrentObject().getRecordType() - backshotType);

					adapter.reloadData();
					refreshLayoutForMode();
					persistObject(adapter.getCurrentObject());
				}
			}
		});
		backshotText = cameraFrame.findViewById(R.id.camera_backshot);
		// The mirror of the head-on handler: it acts only on a head-on camera and adds the offset,
		// so type 5 becomes 46.
		backshotText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!UIHelper.isBackshotCategory(adapter.getCurrentObject().getRecordType())) {
					NavigationEngine.nativeSetMapObjectExtType(adapter.getObjectPosition(),
									adapter.getCurrentFolder().getPrimaryKey(),
									adapter.getCurrentObject().getRecordType() + backshotType);
					adapter.reloadData();

					refreshLayoutForMode();
					persistObject(adapter.getCurrentObject());
				}
			}
		});

		angleText = cameraFrame.findViewById(R.id.camera_angle);

		lengthText = cameraFrame.findViewById(R.id.camera_length);

		cameraAddressText = cameraFrame.findViewById(R.id.camera_address);

		cameraCoordsText = cameraFrame.findViewById(R.id.camera_coords);
		// A click switches the coordinate format, and a long press copies the text currently
		// shown.
		cameraCoordsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCoordsFormat();
			}
		});
		cameraCoordsText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = ClipData.newPlainText("text",
						cameraCoordsText.getText().toString());

				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					String message = getString(R.string.coords_is_copied);
					Toast.makeText(getContext().getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				// Returning true consumes the long press, so no click, and no format switch,
				// follows it.
				return true;
			}
		});

		// The camera name input is found inside cameraFrame. The camera description input has a
		// layout with the same ids, so it is found inside its own descFrame instead.
		nameInput = findEditTextByHintRes(cameraFrame, R.string.folders_enter_new_folder);
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		nameInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		// Only the key-down Enter saves, and returning true consumes it; every other key is passed
		// on.
		nameInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					saveEditedFields();
					return true;
				}
				return false;
			}
		});
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) hideKeyboard(view);
			}
		});

		View descFrame = cameraFrame.findViewById(R.id.camera_desc_frame);
		descInput = findEditTextByHintRes(descFrame, R.string.folders_enter_new_desc);
		descInput.setInputType(InputType.TYPE_CLASS_TEXT);
		descInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		descInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					saveEditedFields();
					return true;
				}
				return false;
			}
		});
		descInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) hideKeyboard(view);
			}
		});

		// photoImage shows the full-size photo inside the panel that showPhotoPanel opens.
		photoViewFrame = cameraFrame.findViewById(R.id.camera_photo_view_frame);
		photoImage = photoViewFrame.findViewById(R.id.camera_photo_image);

		TextView deleteImageText = photoViewFrame.findViewById(R.id.camera_delete_image);
		// After confirmation, the photo files and the stored name are removed, then the adapter is
		// reloaded and the layout refreshed, so the add-photo placeholder shows.
		deleteImageText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showDeleteImageDialog(getActivity(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										deletePhoto();

										adapter.reloadData();
										refreshLayoutForMode();
									}
								});
			}
		});

		// The native toggle picks the object by position alone and returns the updated object,
		// which is persisted. The switch's own state flips from the click.
		cameraVisibilitySwitch = cameraFrame.findViewById(R.id.camera_sw_visibility);
		cameraVisibilitySwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MapObject mapObject = NavigationEngine
						.nativeToggleMapObjectVisibility(adapter.getObjectPosition());
				persistObject(mapObject);
			}
		});


		// The folder picker gets the object's folder field as folderId and returns the chosen id
		// under the same key.
		cameraFrame.findViewById(R.id.camera_folder_frame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getContext(),
								PrefUserDataFolderActivity.class);
						intent.putExtra("objectIndex", adapter.getObjectPosition());
						intent.putExtra("folderId", adapter.getCurrentObject().getFolder());
						startActivityForResult(intent, folderRequestCode);
					}
				});

		cameraFolderImage = cameraFrame.findViewById(R.id.camera_folder_image);

		cameraFolderName = cameraFrame.findViewById(R.id.camera_folder_name);

		sendProgress = cameraFrame.findViewById(R.id.send_progress);

		cameraFrame.findViewById(R.id.camera_delete_object).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.showDeleteObjectDialog(getActivity(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										deleteObject();
									}
								});
					}
				});

		topFrame = view.findViewById(R.id.top_frame);
		bottomFrame = view.findViewById(R.id.bottom_frame);

		bottomFrame.findViewById(R.id.folder_frame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								PrefUserDataFolderActivity.class);
						intent.putExtra("objectIndex", adapter.getObjectPosition());
						intent.putExtra("folderId", adapter.getCurrentObject().getFolder());
						startActivityForResult(intent, folderRequestCode);
					}
				});

		// The color picker gets the record type and object type along with the color, since
		// bookmarks and tracks label their colors differently in refreshObjectView.
		bottomFrame.findViewById(R.id.color_frame).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								PrefUserDataColorActivity.class);
						intent.putExtra("objectIndex", adapter.getObjectPosition());
						intent.putExtra("folderId", adapter.getCurrentObject().getFolder());
						intent.putExtra("colorId", adapter.getCurrentObject().getColor());
						intent.putExtra("recordType", adapter.getCurrentObject().getRecordType());
						intent.putExtra("objectType", adapter.getCurrentObject().getType());

						startActivityForResult(intent, colorRequestCode);
					}
				});

		getRecyclerView().addOnScrollListener(scrollListener);

		// When the adapter exists, an arguments bundle is required. If userDataModeAutoExpand is
		// missing it reads as false, so both auto-expand positions become -1.
		if (adapter != null) {
			Bundle args = getArguments();

			if (args.getBoolean("userDataModeAutoExpand")) {
				autoExpandObjectIndex = args.getInt("userDataModeObjectIndex");
				autoExpandFolderId = args.getInt("userDataModeFolderId");
			} else {
				autoExpandObjectIndex = -1;
				autoExpandFolderId = -1;
			}

			adapter.setMode(args.getInt("userDataMode"));
			adapter.reloadData();
		}

		// The folder name input lives in topFrame; its description counterpart is found in
		// bottomFrame below.
		folderNameInput = findEditTextByHintRes(topFrame, R.string.folders_enter_new_folder);
		folderNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		folderNameInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		folderNameInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					saveEditedFields();
					return true;
				}
				return false;
			}
		});
		folderNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) hideKeyboard(view);
			}
		});

		folderDescInput = findEditTextByHintRes(bottomFrame, R.string.folders_enter_new_desc);
		folderDescInput.setInputType(InputType.TYPE_CLASS_TEXT);
		folderDescInput.addTextChangedListener(new StringHelper.SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		folderDescInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					saveEditedFields();
					return true;
				}
				return false;
			}
		});
		folderDescInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) hideKeyboard(view);
			}
		});

		// In folder-objects mode the folder is toggled by folder position and saved through
		// updateFolder. In object mode the object is toggled and saved through persistObject. In
		// folder-list mode the click does nothing.
		folderVisibilitySwitch = topFrame.findViewById(R.id.sw_visibility);
		folderVisibilitySwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter
						.getMode() == UserDataMode.USER_DATA_MODE_FOLDER_OBJECTS) {
					// ------- FOLDER ------- //
					MapFolder mapFolder = NavigationEngine
								.nativeToggleFolderVisibility(adapter.getFolderPosition());
					AppProfile.INSTANCE.updateFolder(mapFolder);
				} else if (adapter
						.getMode() == UserDataMode.USER_DATA_MODE_OBJECT) {
					MapObject mapObject = NavigationEngine
							.nativeToggleMapObjectVisibility(adapter.getObjectPosition());
					persistObject(mapObject);
					}
				}
		});

		folderImage = bottomFrame.findViewById(R.id.folder_image);

		folderName = bottomFrame.findViewById(R.id.folder_name);

		objectImage = bottomFrame.findViewById(R.id.object_image);

		objectColor = bottomFrame.findViewById(R.id.object_color);

		addressText = bottomFrame.findViewById(R.id.address);

		// Works the same as the camera coordinate view: a click switches the format and a long
		// press copies the text.
		coordsText = bottomFrame.findViewById(R.id.coords);
		coordsText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCoordsFormat();
			}
		});
		coordsText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = ClipData.newPlainText("text",
						coordsText.getText().toString());

				if (clipboard != null) {
					clipboard.setPrimaryClip(clip);
					String message = getString(R.string.coords_is_copied);
					Toast.makeText(getContext().getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});

		trackFrame = bottomFrame.findViewById(R.id.track_frame);

		trackDistance = bottomFrame.findViewById(R.id.track_distance);

		trackTime = bottomFrame.findViewById(R.id.track_time);

		trackMaxSpeed = bottomFrame.findViewById(R.id.track_max_speed);

		trackAverageSpeed = bottomFrame.findViewById(R.id.track_average_speed);
		viewTypeFrame = bottomFrame.findViewById(R.id.view_type_frame);

		// Each of the three display-mode buttons sets the track's native ext type, highlights
		// itself, and opens MainActivity with a ReloadTracksTask at the track's first coordinate
		// under show_on_map. It then stores the same record type on the Java object and persists
		// it. A host other than MainActivity is finished.
		typeColorButton = viewTypeFrame.findViewById(R.id.type_color);
		typeColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationEngine.nativeSetMapObjectExtType(adapter.getObjectPosition(),
								adapter.getCurrentFolder().getPrimaryKey(), 0);

				typeColorButton.setTextColor(getResources().getColor(R.color.white));
				typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
				typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));

				// reload tracks on map
				final Intent intent = new Intent(getActivity(), MainActivity.class);
				// no animation
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// create task
				MainActivity.ReloadTracksTask task = new MainActivity.ReloadTracksTask(
								adapter.getCurrentObject().getCoords()[0].getLon(),
								adapter.getCurrentObject().getCoords()[0].getLat());
				intent.putExtra("show_on_map", task);
				// show MainActivity
				getActivity().startActivity(intent);

				if (!(getActivity() instanceof MainActivity)) {
					getActivity().finish();
				}

				adapter.getCurrentObject().setRecordType(0);
				persistObject(adapter.getCurrentObject());
			}

		});
		// Same flow as the color button, with record type 1.
		typeSpeedButton = viewTypeFrame.findViewById(R.id.type_speed);
		typeSpeedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationEngine.nativeSetMapObjectExtType(adapter.getObjectPosition(),
								adapter.getCurrentFolder().getPrimaryKey(),
								1);

				typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
				typeSpeedButton.setTextColor(getResources().getColor(R.color.white));
				typeHeightButton.setTextColor(getResources().getColor(R.color.light_gray));

				// reload tracks on map
				final Intent intent = new Intent(getActivity(), MainActivity.class);
				// no animation
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// create task
				MainActivity.ReloadTracksTask task = new MainActivity.ReloadTracksTask(
								adapter.getCurrentObject().getCoords()[0].getLon(),
								adapter.getCurrentObject().getCoords()[0].getLat());
				intent.putExtra("show_on_map", task);
				// show MainActivity
				getActivity().startActivity(intent);

				if (!(getActivity() instanceof MainActivity)) {
					getActivity().finish();
				}

				adapter.getCurrentObject().setRecordType(1);
				persistObject(adapter.getCurrentObject());
			}
		});
		// Same flow as the color button, with record type 2.
		typeHeightButton = viewTypeFrame.findViewById(R.id.type_height);
		typeHeightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationEngine.nativeSetMapObjectExtType(adapter.getObjectPosition(),
								adapter.getCurrentFolder().getPrimaryKey(), 2);

				typeColorButton.setTextColor(getResources().getColor(R.color.light_gray));
				typeSpeedButton.setTextColor(getResources().getColor(R.color.light_gray));
				typeHeightButton.setTextColor(getResources().getColor(R.color.white));

				// reload tracks on map
				final Intent intent = new Intent(getActivity(), MainActivity.class);
				// no animation
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// create task
				MainActivity.ReloadTracksTask task = new MainActivity.ReloadTracksTask(
								adapter.getCurrentObject().getCoords()[0].getLon(),
								adapter.getCurrentObject().getCoords()[0].getLat());
				intent.putExtra("show_on_map", task);
				// show MainActivity
				getActivity().startActivity(intent);

				if (!(getActivity() instanceof MainActivity)) {
					getActivity().finish();
				}

				adapter.getCurrentObject().setRecordType(2);
				persistObject(adapter.getCurrentObject());
			}
		});

		// Deletes the track or bookmark after confirmation, the same way the camera frame's delete
		// button does.
		bottomFrame.
				findViewById(R.id.delete_object).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.showDeleteObjectDialog(getActivity(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										deleteObject();
									}
								});
					}
				});

		getRecyclerView().addItemDecoration(new DividerDecoration(getContext(), R.drawable.div_transparent, true));
		// Only left swipes are enabled and dragging is off. onSwiped removes nothing: notifying
		// the adapter rebinds every row, so the swiped row slides back into place.
		ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
			@Override
			public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
				return super.getSwipeThreshold(viewHolder);
			}

			@Override
			public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int swipeDir) {
				adapter.notifyDataSetChanged();
			}
		};

		new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(getRecyclerView());

		// On the first global layout, the folder at autoExpandFolderId is selected and the mode
		// advances; then the object at autoExpandObjectIndex is selected and the mode advances
		// again. This goes from the folder list to folder objects to a single object. The object
		// must be taken from getObjects after the first advance.
		if (autoExpandObjectIndex != -1 && autoExpandFolderId != -1) {
			layoutReadyCallback = new RecyclerViewReadyCallback() {
				@Override
				public void onLayoutReady() {
					adapter.setFolderPosition(autoExpandFolderId);
					adapter.setCurrentFolder((MapFolder) adapter.getFolders().get(autoExpandFolderId));
					adapter.advanceMode();

					adapter.setObjectPosition(autoExpandObjectIndex);
					adapter.setCurrentObject((MapObject) adapter.getObjects().get(autoExpandObjectIndex));
					adapter.advanceMode();
				}
			};

			getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (layoutReadyCallback != null) layoutReadyCallback.onLayoutReady();
						// The listener removes itself after one call. A NullPointerException,
						// thrown when the list is gone, is caught and ignored.
						try { getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this); }
						catch (NullPointerException ignored) {}
					}
				});
		}
	}

	/**
	 * The full-size file is deleted first, because getObjectPhotoPath still needs the stored name.
	 * Then the preview is deleted and the name is cleared on both the Java object and the native
	 * object. Finally AppProfile is asked to drop the remote picture by external id. With no
	 * current object, nothing past the first deletion runs.
	 */
	public void deletePhoto() {
		String photoPath = getObjectPhotoPath();
		if (photoPath != null) {
			new File(photoPath).delete();
		}

		if (adapter.getCurrentObject() == null) return;

		String previewPath = getPreviewPhotoPath(adapter.getCurrentObject());
		if (previewPath != null) {
			new File(previewPath).delete();
		}

		// reset photo in DB
		adapter.getCurrentObject().setPhoto("");
		NavigationEngine.nativeSetMapObjectPhoto(adapter.getObjectPosition(),
			adapter.getCurrentFolder().getPrimaryKey(), "");

		AppProfile.INSTANCE.deleteSpeedCameraPicture(adapter.getCurrentObject().getExternalId());
	}
	
	/**
	 * Implemented once in onViewCreated and run from the list's global layout listener.
	 */
	public interface RecyclerViewReadyCallback {
		void onLayoutReady();
	}
}
