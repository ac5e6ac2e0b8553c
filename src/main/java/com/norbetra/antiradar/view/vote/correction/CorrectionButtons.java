/*
 * Builds and drives a panel of twelve correction buttons that let the user report what is wrong
 * with the current hazard (its speed limit, its absence, direction, location or type). The
 * constructor places the panel and creates the six non-limit buttons and the confetti shapes.
 * setHazard must run before updateButtons, because it creates the six limit buttons, whose values
 * depend on the hazard's limit. updateButtons toggles the panel: it shows every button and posts a
 * delayed hide, or hides them at once. A tap plays the occasional confetti burst, sends one
 * correction to AppProfile, and hides the whole panel.
 */
package com.norbetra.antiradar.view.vote.correction;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.norbetra.antiradar.audio.AudioEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.profile.CameraCorrection;
import com.norbetra.antiradar.util.SystemHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.threads.BackgroundExecutor;

import nl.dionsegijn.konfetti.core.Party;
import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.Position;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

import uz.radaraniqlovchi.azizbek.R;

public class CorrectionButtons {

	/**
	 * Supplies resources, drawables and the views found by id; every CorrectionButton is built
	 * with it.
	 */
	private Activity activity;

	/**
	 * Stays null until setHazard; bindLimitButtons, updateButtons and sendCorrection all read it.
	 */
	private HazardState hazard;

	private View buttonsView;
	/**
	 * Panel rectangle, used both for the container's margins and size and as the area each button
	 * is laid out in.
	 */
	private Rect bounds;

	/**
	 * Screen width as given to the constructor; below 330 it selects the smaller button sizes.
	 */
	private int width;

	private CorrectionButton firstLimitButton;
	private CorrectionButton secondLimitButton;
	private CorrectionButton thirdLimitButton;
	private CorrectionButton fourthLimitButton;
	private CorrectionButton fifthLimitButton;
	private CorrectionButton sixthLimitButton;
	private CorrectionButton absenceButton;
	private CorrectionButton rotateButton;
	private CorrectionButton typeThreeButton;

	private CorrectionButton locationButton;
	private CorrectionButton typeOneButton;
	private CorrectionButton typeTwoButton;

	/**
	 * Stays null until initButtons runs; playConfetti uses it and the three shapes below.
	 */
	private KonfettiView konfettiView = null;
	private Shape.DrawableShape speedCameraShape = null;
	private Shape.DrawableShape videoCameraShape = null;
	private Shape.DrawableShape mobileCameraShape = null;

	/**
	 * Listeners are final and built once, so the limit buttons recreated on every setHazard reuse
	 * the same instances.
	 */
	private final View.OnClickListener firstLimitListener = new FirstLimitButtonListener();
	private final View.OnClickListener secondLimitListener = new SecondLimitButtonListener();
	private final View.OnClickListener thirdLimitListener = new ThirdLimitButtonListener();
	private final View.OnClickListener fourthLimitListener = new FourthLimitButtonListener();
	private final View.OnClickListener fifthLimitListener = new FifthLimitButtonListener();
	private final View.OnClickListener sixthLimitListener = new SixthLimitButtonListener();
	private final View.OnClickListener absenceListener = new AbsenceButtonListener();
	private final View.OnClickListener rotateListener = new RotateButtonListener();
	private final View.OnClickListener locationListener = new LocationButtonListener();
	private final View.OnClickListener typeThreeListener = new TypeTheeButtonListener();
	private final View.OnClickListener typeOneListener = new TypeOneButtonListener();
	private final View.OnClickListener typeTwoListener = new TypeTwoButtonListener();

	public CorrectionButtons(Activity activity, Rect buttonsBounds, int screenWidth) {
		this.activity = activity;
		bounds = buttonsBounds;
		width = screenWidth;
		buttonsView = activity.findViewById(R.id.correction_buttons_view);

		// The cast requires the panel view to sit inside a RelativeLayout; the margins then place
		// its top-left corner at the bounds' origin.
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) buttonsView.getLayoutParams();
		{
			rllp.leftMargin = buttonsBounds.left;
			rllp.topMargin = buttonsBounds.top;
			rllp.width = buttonsBounds.width();
			rllp.height = buttonsBounds.height();
		}
		buttonsView.setLayoutParams(rllp);

		initButtons();
	}

	/**
	 * Builds the six buttons whose meaning does not depend on the hazard's limit. The last two int
	 * arguments are a per-kind value (0, 1 or 2 for the three Type buttons) and a slot index 6 to
	 * 11, which continues the limit buttons' 0 to 5.
	 */
	private void initButtons() {
		Rect buttonRect = new Rect();
		int buttonWidth = 110;
		// Narrow screens get a 90 instead of 110 width; the height stays 50.
		if (width < 330) {
			buttonWidth = 90;
		}
		int buttonWidthPx = (int) SystemHelper.dpToPx(activity.getResources(), buttonWidth);
		int buttonHeightPx = (int) SystemHelper.dpToPx(activity.getResources(), 50);
		// Anchors the button rect at the bottom-right corner of the panel. Example: a 400x300 px
		// panel at density 2 gives 220x100 px and a rect from (180,200) to (400,300).
		buttonRect.set(bounds.width() - buttonWidthPx, bounds.height() - buttonHeightPx, bounds.width(), bounds.height());

		absenceButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_seven), absenceListener, CameraCorrection.CameraCorrectionKind.Deleting, 0, 6, buttonRect, bounds);
		rotateButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_eight), rotateListener, CameraCorrection.CameraCorrectionKind.Rotate, 0, 7, buttonRect, bounds);
		typeThreeButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_nine), typeThreeListener, CameraCorrection.CameraCorrectionKind.Type, 2, 8, buttonRect, bounds);

		locationButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_ten), locationListener, CameraCorrection.CameraCorrectionKind.Location, 0, 9, buttonRect, bounds);
		typeOneButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_eleven), typeOneListener, CameraCorrection.CameraCorrectionKind.Type, 0, 10, buttonRect, bounds);
		typeTwoButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_twelve), typeTwoListener, CameraCorrection.CameraCorrectionKind.Type, 1, 11, buttonRect, bounds);

		Drawable ic_speedcam = ContextCompat.getDrawable(activity, R.drawable.widget_speed_camera);
		speedCameraShape = new Shape.DrawableShape(ic_speedcam, true);
		Drawable ic_videocam = ContextCompat.getDrawable(activity, R.drawable.widget_video_camera);
		videoCameraShape = new Shape.DrawableShape(ic_videocam, true);
		Drawable ic_mobilecam = ContextCompat.getDrawable(activity, R.drawable.widget_mobile_camera);
		mobileCameraShape = new Shape.DrawableShape(ic_mobilecam, true);

		konfettiView = buttonsView.findViewById(R.id.konfettiView);
	}

	void onAbsenceSelected() {
		playConfetti();
		absenceButton.flip();
		sendCorrection(absenceButton.getKind(), absenceButton.getTypeName());
		refreshButtons();
	}

	/**
	 * Call again whenever the hazard changes, so the limit buttons offer values around its new
	 * limit.
	 */
	public void setHazard(HazardState currentHazard) {
		hazard = currentHazard;
		bindLimitButtons(buttonsView);
	}

	/**
	 * Picks six alternative speed limits for the hazard's limit, truncated to int; no list
	 * contains the limit it is chosen for. Any value not listed, 20 included, falls back to 40–90.
	 * Each list is ascending and is handed out in reverse, so the first button gets the largest
	 * value. Example: limit 60 gives first=100, second=90, third=80, fourth=70, fifth=50,
	 * sixth=40. Every call replaces the six button objects with new ones.
	 */
	void bindLimitButtons(View buttonsView) {
		List<Integer> values;
		int limit = (int) hazard.limit;
		switch (limit) {
			case 30:
				values = Arrays.asList(20, 40, 50, 60, 70, 90);
				break;
			case 40:
				values = Arrays.asList(20, 50, 60, 70, 80, 90);
				break;
			case 50:
				values = Arrays.asList(40, 60, 70, 80, 90, 100);
				break;
			case 60:
				values = Arrays.asList(40, 50, 70, 80, 90, 100);
				break;
			case 70:
				values = Arrays.asList(50, 60, 80, 90, 100, 110);
				break;
			case 80:
				values = Arrays.asList(40, 50, 60, 70, 90, 110);
				break;
			case 90:
				values = Arrays.asList(40, 60, 70, 80, 100, 110);
				break;
			case 100:
				values = Arrays.asList(50, 60, 70, 80, 90, 110);
				break;
			case 110:
				values = Arrays.asList(60, 70, 80, 90, 100, 120);
				break;
			case 120:
				values = Arrays.asList(70, 80, 90, 100, 110, 130);
				break;
			case 130:
				values = Arrays.asList(70, 80, 90, 100, 110, 120);
				break;
			case 20:
			default:
				values = Arrays.asList(40, 50, 60, 70, 80, 90);
				break;
		}
		// The same number sets both sides, so limit buttons are square: 50, or 48 on narrow
		// screens.
		int buttonHeight = 50;
		if (width < 330) {
			buttonHeight = 48;
		}
		Rect buttonRect = new Rect();
		int buttonWidthPx = (int) SystemHelper.dpToPx(activity.getResources(), buttonHeight);
		int buttonHeightPx = (int) SystemHelper.dpToPx(activity.getResources(), buttonHeight);
		buttonRect.set(bounds.width() - buttonWidthPx, bounds.height() - buttonHeightPx, bounds.width(), bounds.height());

		firstLimitButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_one), firstLimitListener, CameraCorrection.CameraCorrectionKind.RadarLimit, values.get(5), 0, buttonRect, bounds);
		secondLimitButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_two), secondLimitListener, CameraCorrection.CameraCorrectionKind.RadarLimit, values.get(4), 1, buttonRect, bounds);
		thirdLimitButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_three), thirdLimitListener, CameraCorrection.CameraCorrectionKind.RadarLimit, values.get(3), 2, buttonRect, bounds);
		fourthLimitButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_four), fourthLimitListener, CameraCorrection.CameraCorrectionKind.RadarLimit, values.get(2), 3, buttonRect, bounds);
		fifthLimitButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_five), fifthLimitListener, CameraCorrection.CameraCorrectionKind.RadarLimit, values.get(1), 4, buttonRect, bounds);
		sixthLimitButton = new CorrectionButton(activity, buttonsView.findViewById(R.id.button_six), sixthLimitListener, CameraCorrection.CameraCorrectionKind.RadarLimit, values.get(0), 5, buttonRect, bounds);
	}

	/**
	 * Posted by scheduleRefresh so the panel hides itself when the user does not tap.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshButtons();
		}
	};

	/**
	 * Hides every button. Cancelling the pending delayed hide first means an earlier post cannot
	 * fire again after a manual hide or a tap.
	 */
	void refreshButtons() {
		BackgroundExecutor.cancel(refreshRunnable);
		firstLimitButton.animateOut();
		secondLimitButton.animateOut();
		thirdLimitButton.animateOut();
		fourthLimitButton.animateOut();
		fifthLimitButton.animateOut();
		sixthLimitButton.animateOut();
		absenceButton.animateOut();
		rotateButton.animateOut();
		typeThreeButton.animateOut();
		locationButton.animateOut();
		typeOneButton.animateOut();
		typeTwoButton.animateOut();
	}

	void onFifthLimitSelected() {
		playConfetti();
		fifthLimitButton.flip();
		sendCorrection(fifthLimitButton.getKind(), fifthLimitButton.getTypeName());
		refreshButtons();
	}

	/**
	 * Each selection handler runs the same sequence: a chance of confetti, a flip of the tapped
	 * button, sending that button's kind and type name as a correction, then hiding the whole
	 * panel.
	 */
	void onFirstLimitSelected() {
		playConfetti();
		firstLimitButton.flip();
		sendCorrection(firstLimitButton.getKind(), firstLimitButton.getTypeName());
		refreshButtons();
	}

	void onFourthLimitSelected() {
		playConfetti();
		fourthLimitButton.flip();
		sendCorrection(fourthLimitButton.getKind(), fourthLimitButton.getTypeName());
		refreshButtons();
	}

	void onSecondLimitSelected() {
		playConfetti();
		secondLimitButton.flip();
		sendCorrection(secondLimitButton.getKind(), secondLimitButton.getTypeName());
		refreshButtons();
	}

	void onSixthLimitSelected() {
		playConfetti();
		sixthLimitButton.flip();
		sendCorrection(sixthLimitButton.getKind(), sixthLimitButton.getTypeName());
		refreshButtons();
	}

	void onThirdLimitSelected() {
		playConfetti();
		thirdLimitButton.flip();
		sendCorrection(thirdLimitButton.getKind(), thirdLimitButton.getTypeName());
		refreshButtons();
	}

	void onLocationSelected() {
		playConfetti();
		locationButton.flip();
		sendCorrection(locationButton.getKind(), locationButton.getTypeName());
		refreshButtons();
	}

	void onRotateSelected() {
		playConfetti();
		rotateButton.flip();
		sendCorrection(rotateButton.getKind(), rotateButton.getTypeName());
		refreshButtons();
	}

	/**
	 * Pairs the tapped button's kind and type name with the hazard's position, direction, subtype
	 * and current limit, truncated to int. Needs setHazard to have run, since it reads hazard
	 * directly.
	 */
	void sendCorrection(CameraCorrection.CameraCorrectionKind aKind, String typeName) {
		AppProfile.INSTANCE.addCameraCorrection(hazard.subType, hazard.lon, hazard.lat, hazard.dir, (int) hazard.limit, aKind, typeName);
	}

	/**
	 * The first limit button's visibility stands in for the whole panel, so a second call while it
	 * is shown hides everything instead of reopening it.
	 */
	public void updateButtons() {
		if (firstLimitButton.isVisible()) {
			refreshButtons();
		} else {
			// Each button is refreshed with the current hazard before it is shown, so it reflects
			// the latest state.
			firstLimitButton.refresh(hazard);
			secondLimitButton.refresh(hazard);
			thirdLimitButton.refresh(hazard);
			fourthLimitButton.refresh(hazard);
			fifthLimitButton.refresh(hazard);
			sixthLimitButton.refresh(hazard);
			absenceButton.refresh(hazard);
			rotateButton.refresh(hazard);
			typeThreeButton.refresh(hazard);
			locationButton.refresh(hazard);
			typeOneButton.refresh(hazard);
			typeTwoButton.refresh(hazard);
			scheduleRefresh();
		}
	}

	/**
	 * Shows all twelve buttons and then arms the automatic hide.
	 */
	void scheduleRefresh() {
		firstLimitButton.animateIn();
		secondLimitButton.animateIn();
		thirdLimitButton.animateIn();
		fourthLimitButton.animateIn();
		fifthLimitButton.animateIn();
		sixthLimitButton.animateIn();
		absenceButton.animateIn();
		rotateButton.animateIn();
		typeThreeButton.animateIn();
		locationButton.animateIn();
		typeOneButton.animateIn();
		typeTwoButton.animateIn();
		// hide the buttons again after ten seconds
		BackgroundExecutor.postDelayed(refreshRunnable, 10000L);
	}

	/**
	 * Runs on about one tap in four: nextInt(4) returns 0 to 3 and only 1 goes on.
	 */
	void playConfetti() {
		int i = new Random().nextInt(4); //0-3
		if (i != 1) {
			return;
		}

		// Two seconds at 100 per second emits about 200 particles.
		EmitterConfig emitterConfig = new Emitter(2L, TimeUnit.SECONDS).perSecond(100);
		PartyFactory factory = new PartyFactory(emitterConfig);
		// Particles leave the left edge at half height, aimed at -45 degrees with a 100-degree
		// spread, and use the three camera drawables loaded in initButtons.
		Party party = factory.angle(-45).spread(100)
			.shapes(Arrays.asList(new Shape.DrawableShape[]{speedCameraShape, videoCameraShape, mobileCameraShape}))
			.sizes(new Size(20, 5f, 0.2f))
			.colors(Arrays.asList(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF))
			.setSpeedBetween(10f, 30f)
			.position(new Position.Relative(0.0, 0.5))
			.build();
		konfettiView.start(party);
		// Played only with the confetti, so it shares the same one-in-four chance.
		AudioEngine.INSTANCE.playSound(1024);
	}

	void onTypeOneSelected() {
		playConfetti();
		typeOneButton.flip();
		sendCorrection(typeOneButton.getKind(), typeOneButton.getTypeName());
		refreshButtons();
	}

	void onTypeThreeSelected() {
		playConfetti();
		typeThreeButton.flip();
		sendCorrection(typeThreeButton.getKind(), typeThreeButton.getTypeName());
		refreshButtons();
	}

	void onTypeTwoSelected() {
		playConfetti();
		typeTwoButton.flip();
		sendCorrection(typeTwoButton.getKind(), typeTwoButton.getTypeName());
		refreshButtons();
	}

	/**
	 * Each listener below only forwards the tap to its matching handler on the outer instance.
	 */
	private class AbsenceButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onAbsenceSelected();
		}
	}

	private class FifthLimitButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onFifthLimitSelected();
		}
	}

	private class FirstLimitButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onFirstLimitSelected();
		}
	}

	private class FourthLimitButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onFourthLimitSelected();
		}
	}

	private class LocationButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onLocationSelected();
		}
	}

	private class RotateButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onRotateSelected();
		}
	}

	private class SecondLimitButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onSecondLimitSelected();
		}
	}

	private class SixthLimitButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onSixthLimitSelected();
		}
	}

	private class ThirdLimitButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onThirdLimitSelected();
		}
	}

	private class TypeOneButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onTypeOneSelected();
		}
	}

	private class TypeTheeButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onTypeThreeSelected();
		}
	}

	private class TypeTwoButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			onTypeTwoSelected();
		}
	}
}
