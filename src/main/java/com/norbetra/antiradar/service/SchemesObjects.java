/*
 * Draws one or two strip-shaped schemes of speed-control points on views inflated elsewhere, each
 * with a cursor, average speed, distance and speed-delta labels and dynamically added markers. The
 * call order matters: bindViews looks up the views and copies the paddings and bar width from the
 * first progress bar, applyTheme sets colors and records the cursor width, then update or
 * updateScheme lays out the points from a SeqScheme. Each scheme owns a list of the views it
 * added, so the next update can remove them before drawing again. reset removes those views and
 * clears every reference.
 */
package com.norbetra.antiradar.service;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.core.SeqScheme;
import com.norbetra.antiradar.core.SeqSchemePoint;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.widget.LineProgress;

import java.util.ArrayList;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Holds the bound views and the measurements taken from them; both schemes share the padding,
 * pivot and cursor sizes read from the first scheme's views.
 */
public class SchemesObjects {
	public View schemesView =null;
	public RelativeLayout layoutOne =null,layoutTwo=null;
	public TextView avgSpeedOne=null,avgSpeedTwo=null;
	public TextView avgSpeedDeltaOne=null,avgSpeedDeltaTwo=null;
	public TextView avgDistanceOne=null,avgDistanceTwo=null;
	public LineProgress progressOne=null, progressTwo=null;
	/**
	 * Pixel paddings and bar width of progressOne, used as the geometry for both schemes when
	 * placing points and cursors.
	 */
	public float topPadding, bottomPadding, leftPadding, rightPadding,pivotSize;
	public ImageView cursorOne=null, cursorTwo=null;
	/**
	 * Width of cursorOne's layout params, set in applyTheme; it sets the size of point icons and
	 * speed signs and centers the cursor, so it stays 0 until applyTheme runs.
	 */
	public float cursorSize;
	/**
	 * Views added at runtime to layoutOne and layoutTwo; updateScheme removes them before adding a
	 * fresh set, so they do not pile up.
	 */
	public List viewsOne = new ArrayList<>();
	public List viewsTwo= new ArrayList<>();


	/**
	 * Sets the dot, track and progress colors of both bars and the cursor drawable to night or day
	 * resources; needs bindViews first, because every view used here is null until then.
	 */
	public void applyTheme(Context context, boolean inverted){
		if (inverted) {
			progressOne.setDotColor(context.getResources().getColor(R.color.schemePivotNight));
			progressOne.setTrackColor(context.getResources().getColor(R.color.schemePivotNight));
			progressOne.setProgressColor(context.getResources().getColor( R.color.schemePivotGrayNight));
			progressTwo.setDotColor(context.getResources().getColor(R.color.schemePivotNight));
			progressTwo.setTrackColor(context.getResources().getColor(R.color.schemePivotNight));
			progressTwo.setProgressColor(context.getResources().getColor(R.color.schemePivotGrayNight));
			cursorOne.setBackgroundResource(R.drawable.cursor2d_night);
			cursorTwo.setBackgroundResource(R.drawable.cursor2d_night);
		}

		else {
			progressOne.setDotColor(context.getResources().getColor(R.color.schemePivot));
			progressOne.setTrackColor(context.getResources().getColor(R.color.schemePivot));
			progressOne.setProgressColor(context.getResources().getColor(R.color.schemePivotGray));
			progressTwo.setDotColor(context.getResources().getColor(R.color.schemePivot));
			progressTwo.setTrackColor(context.getResources().getColor(R.color.schemePivot));
			progressTwo.setProgressColor(context.getResources().getColor(R.color.schemePivotGray));
			cursorOne.setBackgroundResource(R.drawable.cursor2d_day);
			cursorTwo.setBackgroundResource(R.drawable.cursor2d_day);
		}
		// Cursor sizing is derived here rather than in bindViews, so applyTheme must run before
		// any point is drawn.
		cursorSize=cursorOne.getLayoutParams().width;
	}

	/**
	 * Removes the added views and nulls every reference and size; bindViews and applyTheme must
	 * run again before the next update.
	 */
	public void reset(){
		// removeViews tolerates a null layout, so reset can be called even when bindViews never
		// ran.
		removeViews(layoutOne,viewsOne);
		removeViews(layoutTwo,viewsTwo);
		viewsOne = new ArrayList<>();
		viewsTwo= new ArrayList<>();
		schemesView=null;
		layoutOne=null;
		layoutTwo=null;
		avgSpeedOne=null;
		avgSpeedTwo=null;
		avgSpeedDeltaOne=null;
		avgSpeedDeltaTwo=null;
		avgDistanceOne=null;
		avgDistanceTwo=null;
		progressOne=null;
		progressTwo=null;
		topPadding =0;
		bottomPadding=0;
		leftPadding=0;
		rightPadding=0;
		pivotSize=0;
		cursorOne=null;
		cursorTwo=null;
		cursorSize=0;
	}

	/**
	 * Finds both scheme layouts and their labels inside mainView, shrinks the label text by
	 * scaleTxtSchemes and records geometry from progressOne.
	 */
	public void bindViews(View mainView,float scaleTxtSchemes,boolean verticalLayout){
		schemesView = mainView.findViewById(R.id.schemes);
		layoutOne = schemesView.findViewById(R.id.scheme_one);

		avgSpeedOne= (TextView)layoutOne.findViewById(R.id.avg_speed_one);
		scaleText(avgSpeedOne,scaleTxtSchemes);
		avgSpeedDeltaOne= (TextView)layoutOne.findViewById(R.id.avg_speed_delta_one);
		scaleText(avgSpeedDeltaOne,scaleTxtSchemes);
		avgDistanceOne= (TextView)layoutOne.findViewById(R.id.avg_distance_one);
		scaleText(avgDistanceOne,scaleTxtSchemes);
		progressOne = (LineProgress)layoutOne.findViewById(R.id.scheme_progress_one);
		cursorOne = (ImageView)layoutOne.findViewById(R.id.cursor_image_one);
		// In the horizontal layout the cursor image is turned 90 degrees to follow the horizontal
		// bar.
		if (!verticalLayout) {
			cursorOne.setRotation(90);
		}

		// Only the first bar is measured; the second scheme reuses these values, so both bars are
		// expected to share the same padding and bar width.
		topPadding=progressOne.getPaddingTop();
		bottomPadding=progressOne.getPaddingBottom();
		leftPadding=progressOne.getPaddingLeft();
		rightPadding=progressOne.getPaddingRight();
		pivotSize=progressOne.getBarWidth();

		layoutTwo = (RelativeLayout)schemesView.findViewById(R.id.scheme_two);
		avgSpeedTwo= (TextView)layoutTwo.findViewById(R.id.avg_speed_two);
		scaleText(avgSpeedTwo,scaleTxtSchemes);
		avgSpeedDeltaTwo= (TextView)layoutTwo.findViewById(R.id.avg_speed_delta_two);
		scaleText(avgSpeedDeltaTwo,scaleTxtSchemes);
		avgDistanceTwo= (TextView)layoutTwo.findViewById(R.id.avg_distance_two);
		scaleText(avgDistanceTwo,scaleTxtSchemes);
		progressTwo = (LineProgress)layoutTwo.findViewById(R.id.scheme_progress_two);
		cursorTwo = (ImageView)layoutTwo.findViewById(R.id.cursor_image_two);
		if (!verticalLayout) {
			cursorTwo.setRotation(90);
		}
	}

	/**
	 * Divides the current pixel size by scale, e.g. 30 px at scale 1.5 becomes 20 px; calling it
	 * twice on the same view shrinks the text again.
	 */
	static void scaleText(TextView tv, float scale)
	{
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (tv.getTextSize() / scale));
	}

	/**
	 * Exceptions are caught and dropped, so a null layout or a bad entry stops the loop and leaves
	 * the list uncleared.
	 */
	private static void removeViews(RelativeLayout vg, List views) {
		try {
			for (Object v : views) {
				vg.removeView((View) v);
			}
			views.clear();
		} catch (Exception e) {}
	}
	

	/**
	 * Maps an icon type to a drawable in pairs of adjacent codes; 0 to 2 and 11 to 12 share one
	 * image, and 21, 22 and any unlisted code fall to the mobile camera image.
	 */
	int getIconRes(int iconType){
		switch (iconType){
			case 0:
			case 1:
			case 2:
				return R.drawable.scheme_start_pair;
			case 3:
			case 4:
				return R.drawable.scheme_m_start_pair;
			case 5:
			case 6:
				return R.drawable.scheme_m_end_pair;
			case 7:
			case 8:
				return R.drawable.scheme_m_intermediate_pair;
			case 9:
			case 10:
				return R.drawable.scheme_m_intermediate_pairs;
			case 11:
			case 12:
				return  R.drawable.scheme_start_pair;
			case 13:
			case 14:
				return R.drawable.scheme_end_pair;
			case 15:
			case 16:
				return R.drawable.scheme_intermediate_pair;
			case 17:
			case 18:
				return R.drawable.scheme_intermediate_pairs;
			case 19:
			case 20:
				return R.drawable.scheme_cruising_control;
			case 23:
			case 24:
				return R.drawable.scheme_mobile_post;
			case 25:
			case 26:
				return R.drawable.scheme_quadrocopter;
			default:
				return R.drawable.scheme_mobile_camera;
		}
	}

	/**
	 * True for icon types 0 to 18; the result is passed to addSpeedSign's inverted parameter and
	 * decides whether it shifts the number and adds the AVG label.
	 */
	boolean isSpeedLimitType(int iconType) {
		switch (iconType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Only type 1 counts as averaging; it switches the speed label to average speed and enables
	 * the delta label.
	 */
	boolean isAvgType(int iconType){
		return  iconType==1;
	}

	/**
	 * Even codes from 2 to 26 count as paired; their icons are drawn in grayscale.
	 */
	boolean isPairedType(int iconType){
		switch (iconType){
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 12:
			case 14:
			case 16:
			case 18:
			case 20:
			case 22:
			case 24:
			case 26:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Converts using the application's resources, so it works without a view context.
	 */
	static float dpToPx(float dp) {
		return SystemHelper.dpToPx(NavApplication.get().getResources(), dp);
	}
	
	/**
	 * Puts the background on rootView when one is given, otherwise on the scheme layout;
	 * BACKGROUND_WHITE leaves the current background unchanged.
	 */
	private static void applyBackground(RelativeLayout layout, View rootView, boolean inverted, BackgroundColorMode mode) {
		switch (mode) {
			case BACKGROUND_NORMAL:
				if (rootView != null)
					rootView.setBackgroundResource(inverted ? R.drawable.bg_notification_item_night : R.drawable.bg_notification_item_day);
				else
					layout.setBackgroundResource(inverted ? R.drawable.bg_notification_item_night : R.drawable.bg_notification_item_day);
				break;
			case BACKGROUND_FINE_WARNING:
				if (rootView != null)
					rootView.setBackgroundResource(inverted ? R.drawable.bg_notification_item_yellow_night : R.drawable.bg_notification_item_yellow_day);
				else
					layout.setBackgroundResource(inverted ? R.drawable.bg_notification_item_yellow_night : R.drawable.bg_notification_item_yellow_day);
				break;
			case BACKGROUND_FINE:
				if (rootView != null)
					rootView.setBackgroundResource(inverted ? R.drawable.bg_notification_item_red_night : R.drawable.bg_notification_item_red_day);
				else
					layout.setBackgroundResource(inverted ? R.drawable.bg_notification_item_red_night : R.drawable.bg_notification_item_red_day);
				break;
			case BACKGROUND_WHITE:
				break;
		}
	}
	
	/**
	 * Background states picked in updateScheme from how far the shown speed is over the limit.
	 */
	enum BackgroundColorMode {
		BACKGROUND_NORMAL, BACKGROUND_FINE_WARNING, BACKGROUND_FINE, BACKGROUND_WHITE
	};

	/**
	 * A nonzero defaultColor overrides the theme color; with 0 the color comes from the night flag
	 * and the mode, with white text on the red day background.
	 */
	private static void applyTextColor(TextView v, View layout, int defaultColor, boolean inverted, BackgroundColorMode backgroundMode) {
		switch (backgroundMode) {
			// This case has no break, so it runs into the FINE_WARNING case, which sets the same
			// color again.
			case BACKGROUND_NORMAL:
				v.setTextColor(layout.getResources().getColor(defaultColor != 0 ? defaultColor : inverted ? R.color.schemePivotNight : R.color.textRDMain));
			case BACKGROUND_FINE_WARNING:
				v.setTextColor(layout.getResources().getColor(defaultColor != 0 ? defaultColor : inverted ? R.color.schemePivotNight : R.color.textRDMain));
				break;
			case BACKGROUND_FINE:
				v.setTextColor(layout.getResources().getColor(defaultColor != 0 ? defaultColor : inverted ? R.color.schemePivotNight : R.color.white));
				break;
			case BACKGROUND_WHITE:
				break;
		}
	}

	/**
	 * Adds a circular ImageView of size by size pixels at the given top-left corner and records it
	 * in views for later removal.
	 */
	private void addPivot(RelativeLayout layout, float x, float y, int size, int colorResource,List views) { // round dot on the scheme line
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		ImageView v = new ImageView(layout.getContext());
		v.setLayoutParams(lp);
		v.setX(x);
		v.setY(y);
		GradientDrawable shape = new GradientDrawable();
		// A corner radius of half the size turns the square into a circle.
		shape.setCornerRadius(size / 2);
		shape.setColor(layout.getContext().getResources().getColor(colorResource));
		v.setBackgroundDrawable(shape);
		layout.addView(v);
		views.add(v);
	}

	/**
	 * Returns the created view so the caller can bring it to the front after the speed signs are
	 * added.
	 */
	private View addImage(RelativeLayout layout, int resourceId, boolean bw, float x, float y, int size,List views) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		ImageView v = new ImageView(layout.getContext());
		v.setLayoutParams(lp);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Setting the saturation to 0 draws the image in grayscale.
		if (bw) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			v.setColorFilter(filter);
		}
		v.setImageResource(resourceId);
		v.setX(x);
		v.setY(y);
		layout.addView(v);
		views.add(v);

		return v;
	}

	/**
	 * The inverted parameter receives isSpeedLimitType from addPoint; when true the number is
	 * lifted by deltaTxt, an AVG label goes under it and the font size gets no extra 1.
	 */
	private void addSpeedSign(RelativeLayout layout, float x, float y, float size, int speed, boolean inverted, List views, float fontScale) {
		float x1 = (x-size/2 + size / 2.2f); // coefficient is magic value
		float y1 = y;

		addImage(layout, R.drawable.scheme_sign, false, x1, y1, (int) size,views);

		// For size 40: fontSize 25 and deltaTxt 3.125; at density 2, fontSpSize is (int)(25/1.5/2)
		// = 8, plus 1 when the flag is false.
		float fontSize = size / 1.6f;
		float deltaTxt = fontSize/8;

		int fontSpSize = (int)(fontSize / 1.5f / dpToPx(1)) + (inverted ? 0 : 1);

		// The text box spans the sign's full width and is centered vertically on it, minus the
		// lift when the flag is set.
		addText(layout, String.valueOf(speed), x1, y1 + size / 2 - fontSize / 2 - (inverted ? deltaTxt : 0), (int) size, (int)fontSize,  fontSpSize, true,views,fontScale);

		// The AVG label is centered on the sign's horizontal middle and sits just below the
		// number.
		x1 = x1 + size / 2;
		y1 = y + size / 2 - fontSize / 2 - deltaTxt + fontSize;
		float sizeAvg = size / 1.5f;
		float fontSizeAvg = size / 3.0f;
		int fontSpSizeAvg = (int)(fontSizeAvg / 1.5f / dpToPx(1));

		if (inverted)
			addText(layout, "AVG", x1 - sizeAvg / 2, y1 - fontSizeAvg / 1.7f, (int)sizeAvg, (int)fontSizeAvg, fontSpSizeAvg, true,views,fontScale);
	}

	/**
	 * The height parameter limits the line box; the text is always black and centered.
	 */
	private void addText(RelativeLayout layout, String text, float x, float y, int width, int height, int fontSpSize, boolean bold,List views, float fontScale) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		TextView v = new TextView(layout.getContext());
		v.setLayoutParams(lp);
		v.setX(x);
		v.setY(y);
		v.setText(text);
		if (bold)
			v.setTypeface(null, Typeface.BOLD);

		// Up to API 25 the given sp size, divided by fontScale, is used; on newer versions
		// autosizing from 1 to 17 dp fits the text to the box and fontSpSize is ignored.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
			v.setTextSize((float)fontSpSize /fontScale);
		} else {
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(v, 1, 17, 1, TypedValue.COMPLEX_UNIT_DIP);
		}

		v.setGravity(Gravity.CENTER);
		v.setTextColor(layout.getResources().getColor(R.color.black));
		layout.addView(v);
		views.add(v);
	}

	/**
	 * Places one point's dot, icon and speed signs on the layout; prev is the scheme's cursor
	 * shift and decides the dot color.
	 */
	private void addPoint(RelativeLayout layout, SeqSchemePoint point, double prev, List views, float textScale, boolean inverted, boolean background, boolean verticalLayout) {
		float scheme_width=progressOne.getWidth()-leftPadding-rightPadding;
		float scheme_height=progressOne.getHeight()-topPadding-bottomPadding;

		// in the vertical layout the horizontal offsets come from the paddings only
		float x;
		float y;
		// Vertical: distance runs from top to bottom, e.g. height 500 with paddings 10 and 10
		// gives 480, and distance 0.25 gives y = 130. Horizontal: distance 0 sits at the right
		// end, because x uses 1 minus distance.
		if (verticalLayout) {
			x = 0;
			y =topPadding + scheme_height * (float) point.getDistance();
		} else {
			x =leftPadding + scheme_width* (1 - (float) point.getDistance());
			y =topPadding;
		}

		// End points at distance 0 or 1 get dots twice the bar width, other points 1.5 times, e.g.
		// 16 px or 12 px for a bar of 8 px.
		float mul= (point.getDistance() == 0 || point.getDistance() ==1)?2:1.5f;

		// Points whose distance is greater than the cursor shift get the gray color; those at or
		// below it get the normal pivot color.
		int pivotColor=(prev<point.getDistance())?(inverted?R.color.schemePivotGrayNight:R.color.schemePivotGray):(inverted?R.color.schemePivotNight:R.color.schemePivot);

		addPivot(layout,verticalLayout?x-pivotSize*mul/2+pivotSize/2+leftPadding : x-pivotSize*mul/2, verticalLayout?y-pivotSize*mul/2:y-pivotSize*mul/2+pivotSize/2,(int)(pivotSize*mul),pivotColor,views);

		// With a cursor 50 px wide, the icon measure is 40 px vertically or 45 px horizontally;
		// the drawn image is 0.9 or 0.8 of that.
		float iconSize = (int) (cursorSize * (verticalLayout?0.8f:0.9f));

		float xIcon=verticalLayout?x+pivotSize+leftPadding+rightPadding-iconSize*0.95f:x-iconSize/2;
		float yIcon=verticalLayout?y:y+pivotSize/2+pivotSize;
		// The icon goes gray for paired types and when the caller asks for it on the red day
		// background.
		View icon = addImage(layout, getIconRes(point.getIconType()), (isPairedType(point.getIconType()) || background), xIcon, yIcon-(verticalLayout?0.8f*iconSize/2:0), (int) (iconSize*(verticalLayout?0.9f:0.8f)),views);

		// Signs are drawn for every point except the last one, yet the last one still gets them
		// when its icon type is 9.
		if (!point.isLast() || point.getIconType()==9) {
			if (point.getSecondAscMaxSpeed() != 0) {
				addSpeedSign(layout, verticalLayout?x+ pivotSize*2+leftPadding:x, verticalLayout? y-iconSize/2:yIcon + iconSize / 4, iconSize, point.getAscMaxSpeed(), isSpeedLimitType(point.getIconType()),views,textScale);

				// A second sign with the second speed is added only for non-last points, so a last
				// type-9 point shows only its first speed.
				if (!point.isLast()) {
					addSpeedSign(layout, verticalLayout?x+pivotSize + leftPadding + iconSize*0.87f : x, verticalLayout? y-iconSize/2: yIcon + iconSize / 1.3f, iconSize, point.getSecondAscMaxSpeed(), isSpeedLimitType(point.getIconType()),views,textScale);
				}

			} else {
				addSpeedSign(layout, verticalLayout?x+pivotSize + leftPadding + iconSize*0.6f:x, verticalLayout?  y-iconSize/2 : yIcon + iconSize / 2.2f, iconSize, point.getAscMaxSpeed(), isSpeedLimitType(point.getIconType()),views,textScale);
			}
		}

		// In the vertical layout the icon is raised over the speed signs added after it.
		if (verticalLayout)
			layout.bringChildToFront(icon);
	}

	/**
	 * Hides everything for an empty list, shows only the first layout for one scheme, and draws
	 * the first two for two or more; any further schemes are not drawn.
	 */
	public void update(List schemes, View rootView ,float textScale, boolean inverted, boolean verticalLayout) {
 		if (schemes.size() == 0) {
			UIHelper.setGone(schemesView);
			UIHelper.setGone(layoutOne);
			UIHelper.setGone(layoutTwo);
		} else if (schemes.size() == 1) {
			updateScheme(0, (SeqScheme) schemes.get(0), rootView,textScale,inverted,verticalLayout);
			UIHelper.setGone(layoutTwo);
		} else {
			updateScheme(0, (SeqScheme) schemes.get(0), rootView,textScale,inverted,verticalLayout);
			updateScheme(1, (SeqScheme) schemes.get(1), rootView,textScale,inverted,verticalLayout);
		}
	}

	/**
	 * Index 0 selects the first set of views and any other index the second.
	 */
	public void updateScheme(int index, SeqScheme scheme, View rootView, float textScale, boolean inverted, boolean verticalLayout) {
		RelativeLayout layout = (index == 0) ? layoutOne : layoutTwo;
		List views=(index == 0) ? viewsOne : viewsTwo;
		LineProgress schemeProgress = (index == 0) ? progressOne : progressTwo;

		UIHelper.show(schemesView);
		UIHelper.show(layout);

		View cursor = (index == 0) ? cursorOne : cursorTwo;
		TextView avgSpeed = (index == 0) ? avgSpeedOne : avgSpeedTwo;
		TextView avgDistance = (index == 0) ? avgDistanceOne : avgDistanceTwo;
		TextView avgSpeedDelta = (index == 0) ? avgSpeedDeltaOne : avgSpeedDeltaTwo;


		// The averaging style applies only to type 1 once the current segment distance is above
		// 0.6.
		boolean isAveraging = isAvgType(scheme.getType()) && scheme.getCurrentSegmentDist() > 0.6;

		// update cursor position
		if (verticalLayout) {
			// For a cursor shift of 0.37, the vertical bar shows 37 and the horizontal bar 63,
			// because the horizontal strip runs from right to left like the points.
			schemeProgress.setProgress((int)(100 * scheme.getCursorShift()));
			cursor.setX(-cursorSize / 2 + pivotSize / 2 + leftPadding);
			cursor.setY((progressOne.getHeight()-topPadding-bottomPadding) * (float)scheme.getCursorShift() + topPadding - cursorSize / 2);
		} else {
			schemeProgress.setProgress(100 - (int)(100 * scheme.getCursorShift()));
			cursor.setY(-cursorSize / 2 + pivotSize / 2 + topPadding);
			float scheme_width=schemeProgress.getWidth()-leftPadding-rightPadding;
			// Mirrors addPoint's horizontal formula so the cursor lines up with a point of the
			// same distance; the vertical branch measures the height of progressOne for both
			// schemes.
			cursor.setX(scheme_width-scheme_width*(float)scheme.getCursorShift()+leftPadding-cursorSize / 2);
		}

		// update points
		removeViews(layout,views);

		// The average speed is shown for type 1, the current speed otherwise.
		int displaySpeed = isAvgType(scheme.getType()) ? scheme.getAvgSpeed() : scheme.getSpeed();

		// With ascSpeed 60, legal excess 20 and safe excess 10: 85 gives FINE, 75 gives
		// FINE_WARNING and 70 gives NORMAL; an ascSpeed of 0 always gives NORMAL.
		BackgroundColorMode mode;
		if (scheme.getAscSpeed() > 0 && displaySpeed > scheme.getAscSpeed() + scheme.getLegalExcess())
			mode = BackgroundColorMode.BACKGROUND_FINE;
		else if (scheme.getAscSpeed() > 0 && displaySpeed > scheme.getAscSpeed() + scheme.getLegalSafeExcess())
			mode = BackgroundColorMode.BACKGROUND_FINE_WARNING;
		else
			mode = BackgroundColorMode.BACKGROUND_NORMAL;

		// With a shown speed of 0 the speed label is not updated and keeps its previous text and
		// color.
		if (displaySpeed != 0) {
			BackgroundColorMode avgMode;
			int avgColor1;
			// allow yellow & red colors allowances on AVG bg for positive overspeeds
			if (isAveraging) {
				// While averaging the background stays normal and the overspeed level is shown
				// only through the text color.
				avgMode = BackgroundColorMode.BACKGROUND_NORMAL;

				switch (mode) {
					case BACKGROUND_NORMAL:
						avgColor1 = inverted ? R.color.schemePivotNight : R.color.textRDMain;
						break;
					case BACKGROUND_FINE_WARNING:
						avgColor1 = inverted ? R.color.light_yellow : R.color.dark_yellow;
						break;
					case BACKGROUND_FINE:
						avgColor1 = R.color.light_red;
						break;
					default:
						avgColor1 = 0;
						break;
				}
			} else {
				avgMode = mode;
				avgColor1 = 0;
			}

			if (isAvgType(scheme.getType()))
			{
				String avgText = displaySpeed + " avg";
				SpannableString avgSpannable = new SpannableString(avgText);
				// For "72 avg" the half-size span covers the last 4 characters, the space and
				// "avg".
				avgSpannable.setSpan(new RelativeSizeSpan(0.5f), avgText.length() - 4, avgText.length(), 0);

				avgSpeed.setText(avgSpannable);
			} else {
				String avgSpeedUnits =  UnitFormatter.getSpeedUnit(layout.getContext());
				String avgText = displaySpeed + " " + avgSpeedUnits;
				SpannableString avgSpannable = new SpannableString(avgText);
				// The span starts one character before the unit so that the space is shrunk too.
				avgSpannable.setSpan(new RelativeSizeSpan(0.5f), avgText.length() - avgSpeedUnits.length() - 1, avgText.length(), 0);

				avgSpeed.setText(avgSpannable);
			}
			applyTextColor(avgSpeed, layout, avgColor1, inverted, avgMode);
		}

		BackgroundColorMode distanceMode;
		int distanceColor1;
		// While averaging the distance label ignores the overspeed mode.
		if (isAveraging) {
			// reset background & text color to normal when averaging
			distanceMode = BackgroundColorMode.BACKGROUND_NORMAL;
			distanceColor1 = inverted ? R.color.schemePivotNight : R.color.textRDMain;
		} else {
			distanceMode = mode;
			distanceColor1 = 0;
		}


		String distanceText = UnitFormatter.formatDistanceValue(scheme.getCurrentFullDist());

		String avgDistanceUnits = " " + UnitFormatter.getDistanceUnit(layout.getContext(), scheme.getCurrentFullDist(), true);
		String fullAvgText = distanceText +avgDistanceUnits;
		SpannableString avgDistanceSpannable = new SpannableString(fullAvgText);
		// Only the space and unit are halved, leaving the number at full size.
		avgDistanceSpannable.setSpan(new RelativeSizeSpan(0.5f), fullAvgText.length()-avgDistanceUnits.length(), fullAvgText.length(), 0);
		avgDistance.setText(avgDistanceSpannable);

		applyTextColor(avgDistance, layout, distanceColor1, inverted, distanceMode);

		if (isAvgType(scheme.getType()))
		{
			BackgroundColorMode avgDeltaMode;
			int avgDeltaColor;
			if (isAveraging) {
				avgDeltaMode = BackgroundColorMode.BACKGROUND_NORMAL;
				avgDeltaColor = R.color.dark_green;
			} else {
				avgDeltaMode = mode;
				avgDeltaColor = 0;
			}

			// Deltas of 255 or more are shown as "+∞" instead of a number.
			if (scheme.getRecommendedSpeedDelta()>=255){

				avgSpeedDelta.setText("+∞");
				int avgDeltaColor2 = avgDeltaColor == 0 ? 0 : avgDeltaColor;
				applyTextColor(avgSpeedDelta, layout, avgDeltaColor2, inverted, avgDeltaMode);

			} else{

				// Only positive deltas get an explicit plus; negative values are expected to carry
				// their own sign from formatSpeed.
				String plus = (scheme.getRecommendedSpeedDelta() > 0) ? "+" : "";
				String unit = UnitFormatter.formatSpeed(scheme.getRecommendedSpeedDelta());
				String deltaText = plus + unit;
				String deltaUnit = " " + UnitFormatter.getSpeedUnit(layout.getContext());
				String deltaTextUnit = deltaText + deltaUnit;

				SpannableString deltaSpannable = new SpannableString(deltaTextUnit);
				deltaSpannable.setSpan(new RelativeSizeSpan(0.5f), deltaTextUnit.length()-deltaUnit.length(), deltaTextUnit.length(), 0);

				avgSpeedDelta.setText(deltaSpannable);
				// While averaging, a delta of 0 or less turns the label light red; otherwise it
				// keeps dark green, or with 0 the theme color.
				int avgDeltaColor3 = (isAveraging && scheme.getRecommendedSpeedDelta() <= 0) ? R.color.light_red : avgDeltaColor;

				applyTextColor(avgSpeedDelta, layout, avgDeltaColor3, inverted, avgDeltaMode);

			}
		}


		// The overspeed mode has already colored the labels; when averaging, the points and
		// background below use the normal style.
		if (isAveraging)
			mode = BackgroundColorMode.BACKGROUND_NORMAL;

		SeqSchemePoint[] intermediatePoints = scheme.getIntermediatePoints();
		// Grayscale icons are requested only on the red background in day colors.
		for (SeqSchemePoint point : intermediatePoints)
			addPoint(layout, point,scheme.getCursorShift(),views,textScale,inverted,mode==BackgroundColorMode.BACKGROUND_FINE && !inverted,verticalLayout);

		// Point views are added after the cursor, so the cursor is raised again to draw on top of
		// them.
		layout.bringChildToFront(cursor);

		// Applied last, so the background matches the mode after the averaging override.
		applyBackground(layout,rootView, inverted, mode);
	}
	
}
