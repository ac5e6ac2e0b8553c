/*
 * One button of a fan-out menu for adding map objects; each instance wraps an ImageView, a slot
 * position, an object type and an index. The index is compared with the default button index kept
 * in Setting. setChecked(true) fans the icon out to a per-slot offset, and setChecked(false) moves
 * it, enlarged, to a second offset scaled for screen size and orientation. animateDefault brings
 * it back to its origin and leaves only the default button visible. setChecked sets the animating
 * and positionChanged flags, which animateDefault reads and clears.
 */
package com.norbetra.antiradar.widget.menu;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.util.AnimationHelper;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.ThemeUtils;
import com.norbetra.antiradar.util.UIHelper;

import app.threads.BackgroundExecutor;

import uz.radaraniqlovchi.azizbek.R;

public class ButtonAdd {

	/**
	 * Milliseconds before setPinned(true) reverts itself; the field is static, so one value (10000
	 * = 10 s) serves every button.
	 */
	public static long hideDelay = 10000;
	private final ImageView icon;
	protected Activity activity;
	private boolean pinned;
	private boolean animating;
	protected boolean checked;
	private int buttonIndex;
	protected AddObjectButtonPosition position;
	protected AddObjectButtonType type;
	/**
	 * True after a collapse when this button is not the saved default; animateDefault then shrinks
	 * it with getSmallScale and resets the flag.
	 */
	protected boolean positionChanged;

	public enum AddObjectButtonType {
		StationaryCamera,
		LiveRoadAccident,
		LiveRoadInformation,
		LiveRoadWorks,
		LiveSpeedCamera,
		LiveTrafficPost
	}

	public enum AddObjectButtonPosition {
		PositionFirst,
		PositionSecond,
		PositionThird,
		PositionFourth,
		PositionFifth,
		PositionSixth
	}

	public ButtonAdd(Activity activity, View view, View.OnClickListener listener, boolean pinned, int buttonIndex, AddObjectButtonPosition position, AddObjectButtonType type) {
		this.position = position;
		this.type = type;
		this.activity = activity;
		icon = (ImageView)view;
		icon.setOnClickListener(listener);
		this.buttonIndex = buttonIndex;
		updateIcon(pinned);
	}

	/**
	 * Per-slot value for the last argument of AnimationHelper.animate on fan-out, the argument
	 * that the collapse path fills with DEFAULT_DURATION. The first slot gets 200 and each later
	 * slot 100 more, up to 600 for the fifth; the sixth gets 100.
	 */
	private int getMoveDelay(){
		switch (position) {
			case PositionFirst:
				return 200;
			case PositionSecond:
				return 300;
			case PositionThird:
				return 400;
			case PositionFourth:
				return 500;
			case PositionFifth:
				return 600;
			case PositionSixth:
				return 100;
		}
		return 0;
	}

	/**
	 * Fan-out x offsets in dp, turned into pixels by dpToPx in setChecked. The sixth slot has no
	 * case and gets 0, so it moves only vertically, by getShiftYFirst's -62.
	 */
	private int getShiftXFirst(){
		switch (position) {
			case PositionFirst:
				return -35;
			case PositionSecond:
				return -88;
			case PositionThird:
				return -150;
			case PositionFourth:
				return -205;
			case PositionFifth:
				return -240;
		}
		return 0;
	}

	private int getShiftYFirst(){
		switch (position) {
			case PositionFirst:
				return -112;
			case PositionSecond:
				return -150;
			case PositionThird:
				return -150;
			case PositionFourth:
				return -115;
			case PositionFifth:
				return -60;
			case PositionSixth:
				return -62;
		}
		return 0;
	}

	/**
	 * Collapse offsets in dp for slots one to five, the same pairs that getShiftXForIndex and
	 * getShiftYForIndex give for indices 1 to 5. The sixth slot falls to 0, because setChecked
	 * gives it the saved default's offsets instead.
	 */
	private int getShiftXSecond(){
		switch (position) {
			case PositionFirst:
				return -10;
			case PositionSecond:
				return -67;
			case PositionThird:
				return -122;
			case PositionFourth:
				return -160;
			case PositionFifth:
				return -180;
		}
		return 0;
	}

	private int getShiftYSecond(){
		switch (position) {
			case PositionFirst:
				return -142;
			case PositionSecond:
				return -122;
			case PositionThird:
				return -80;
			case PositionFourth:
				return -22;
			case PositionFifth:
				return 40;
		}
		return 0;
	}

	/**
	 * Maps a saved default index to collapse offsets; indices outside 1 to 5 give 0. Example:
	 * index 3 gives (-122, -80) dp. On a large screen in portrait, setChecked turns that into
	 * dpToPx(-122) × 1.3 and dpToPx(-80) × 1.9.
	 */
	private int getShiftXForIndex(int index){
		switch (index){
			case 1:
				return -10;
			case 2:
				return -67;
			case 3:
				return -122;
			case 4:
				return -160;
			case 5:
				return -180;
		}
		return 0;
	}

	private int getShiftYForIndex(int index){
		switch (index){
			case 1:
				return -142;
			case 2:
				return -122;
			case 3:
				return -80;
			case 4:
				return -22;
			case 5:
				return 40;
		}
		return 0;
	}

	private int getIconAttr(){
		switch (type) {
			case StationaryCamera:
				return R.attr.mapControlAddCamera;
			case LiveSpeedCamera:
				return R.attr.mapControlAddLiveSpeedCamera;
			case LiveRoadAccident:
				return R.attr.mapControlAddLiveRoadAccident;
			case LiveTrafficPost:
				return R.attr.mapControlAddLiveTrafficPost;
			case LiveRoadWorks:
				return R.attr.mapControlAddLiveRoadWorks;
			case LiveRoadInformation:
				return R.attr.mapControlAddLiveRoadInformation;

		}
		return R.attr.mapControlAddCamera;
	}

	/**
	 * A display whose shorter side is 480 or less counts as small in all four scale methods. Such
	 * screens get 0.7 here instead of 1.0, and 1.3 instead of 1.4 from getLargeScale.
	 */
	protected float getSmallScale() {
		Point point = SystemHelper.getDisplaySize(activity);

		if (Math.min(point.x, point.y) <= 480) {
			return 0.7f;
		} else {
			return 1.0f;
		}
	}

	protected float getLargeScale() {
		Point point = SystemHelper.getDisplaySize(activity);

		if (Math.min(point.x, point.y) <= 480) {
			return 1.3f;
		} else {
			return 1.4f;
		}
	}

	/**
	 * Factor applied to collapse offsets. Landscape widens x and flattens y: a large screen uses
	 * 1.5 × 1.2 in landscape and 1.3 × 1.9 in portrait. Orientation comes from the application's
	 * resources.
	 */
	protected float getScaleX() {
		Point point = SystemHelper.getDisplaySize(activity);

		boolean smallScreen = Math.min(point.x, point.y) <= 480;
		if (NavApplication.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return smallScreen ? 1.3f : 1.5f;
		} else {
			return smallScreen ? 1.1f : 1.3f;
		}
	}

	protected float getScaleY() {
		Point point = SystemHelper.getDisplaySize(activity);

		boolean smallScreen = Math.min(point.x, point.y) <= 480;
		if (NavApplication.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return smallScreen ? 1.0f : 1.2f;
		} else {
			return smallScreen ? 1.3f : 1.9f;
		}
	}

	public boolean isSelected() {
		return (buttonIndex == Setting.getAddLiveObjectButtonType());
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isAnimating() {
		return animating;
	}

	/**
	 * For the sixth slot, unchecking while it is the saved default stores checked and returns.
	 * There is then no move, and animating and positionChanged keep their earlier values.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;

		boolean isChecked = this.checked;
		int buttonType = Setting.getAddLiveObjectButtonType();
		if (position == AddObjectButtonPosition.PositionSixth){
			if (!isChecked && (buttonType == buttonIndex)){
				return;
			}
		}


		// A collapse leaves every button but the default one gone; the fan shows them again.
		setVisible(true);
		if (checked) {

			float moveX, moveY;
			moveX = SystemHelper.dpToPx(activity.getResources(), getShiftXFirst());
			moveY = SystemHelper.dpToPx(activity.getResources(), getShiftYFirst());
			AnimationHelper.animate(icon, moveX, moveY, 1.0f, 1.0f, null, getMoveDelay());

		} else {


				// The sixth slot moves to the saved default's collapse offsets rather than to
				// offsets of its own.
				if (position == AddObjectButtonPosition.PositionSixth) {

					float moveX, moveY;
					moveX = SystemHelper.dpToPx(activity.getResources(), getShiftXForIndex(buttonType)) * getScaleX();
					moveY = SystemHelper.dpToPx(activity.getResources(), getShiftYForIndex(buttonType)) * getScaleY();

					AnimationHelper.animate(icon, moveX, moveY, getLargeScale(), getLargeScale(), null,
							AnimationHelper.DEFAULT_DURATION);

				}else{

					float moveX, moveY;
					moveX = SystemHelper.dpToPx(activity.getResources(), getShiftXSecond()) * getScaleX();
					moveY = SystemHelper.dpToPx(activity.getResources(), getShiftYSecond()) * getScaleY();

					AnimationHelper.animate(icon, moveX, moveY, getLargeScale(), getLargeScale(), null,
							AnimationHelper.DEFAULT_DURATION);

				}
		}

		animating = true;
		// Compared against the default read at the start of this call; animateDefault consumes
		// this flag.
		positionChanged = (buttonIndex != buttonType);
	}

	public void setVisible(boolean visible) {
		UIHelper.setVisibleOrGone(visible, icon);
	}

	public void setVisibleForIndex(int index) {
		UIHelper.setVisibleOrGone(index == buttonIndex, icon);
	}

	/**
	 * Persists this index as the default; isSelected, setChecked and the sixth slot's target all
	 * read it back.
	 */
	public void saveDefaultButton() {
		Setting.setAddLiveObjectButtonType(buttonIndex);
	}

	/**
	 * Shows the edit icon and queues setPinned(false) after hideDelay; each call with true queues
	 * its own revert.
	 */
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
		updateIcon(this.pinned);

		if (this.pinned) {
			BackgroundExecutor.postDelayed(new Runnable() {
				@Override
				public void run() {
					setPinned(false);
				}
			}, hideDelay);
			return;
		}
	}

	/**
	 * Moves the icon back to zero offset, fading it to alpha 1 if it is defaultButton and to 0
	 * otherwise. The end callback then leaves only the default visible. Both flags are cleared at
	 * once, not when the animation ends.
	 */
	public void animateDefault(final int defaultButton) {
		Runnable onEnd = new Runnable() {
			@Override
			public void run() {
				setVisible((defaultButton == buttonIndex));
			}
		};

		float scale = positionChanged ? getSmallScale() : 1.0f;
		AnimationHelper.animateWithAlpha(icon, 0.0f, 0.0f, scale, scale, onEnd, AnimationHelper.DEFAULT_DURATION, (defaultButton == buttonIndex) ? 1.0f : 0.0f);
		animating = false;
		positionChanged = false;
	}

	/**
	 * The edit icon appears after 1000 ms, while the type icon is set at once.
	 */
	public void updateIcon(boolean pinned) {
		if (pinned) {
			BackgroundExecutor.postDelayed(new Runnable() {
				@Override
				public void run() {
					icon.setImageDrawable(icon.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(icon.getContext(), R.attr.mapControlEditCamera)));
				}
			}, 1000);
		} else {
			icon.setImageDrawable(icon.getResources().getDrawable(ThemeUtils.resolveThemeResourceId(icon.getContext(), getIconAttr())));
		}
	}
}
