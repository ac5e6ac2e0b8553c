/*
 * Drives the on-screen route guidance panel. update() pulls a RouteState from the native route
 * engine and refreshes the next-turn icon and distance, an optional following turn, the remaining
 * time and the remaining distance. The constructor looks up every view once from the activity's
 * navigation frame, so the activity's layout must already be set. Theme and simple-navigation
 * layout are cached in boolean flags and reapplied only when the native engine reports a change.
 * setVisible() shows or removes the whole panel, and nothing inside it changes between update()
 * calls.
 */
package com.norbetra.antiradar.routedisplay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.core.RouteState;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import uz.radaraniqlovchi.azizbek.R;

public class NavigationPanel implements View.OnClickListener {

    private final View navigationFrame;
    private final View nextTurnFrame;
    private final ImageView turnIcon;
    private final TextView distanceText;
    private final TextView exitNumberText;
    private final View nextNextTurnFrame;
    private final ImageView nextTurnIcon;
    private final TextView nextDistanceText;
    private final View timeFrame;
    private final TextView hourValue;
    private final TextView hourLabel;
    private final TextView minuteValue;
    private final TextView minuteLabel;
    private final View totalDistanceFrame;
    private final TextView totalDistanceValue;
    private final TextView totalDistanceLabel;
    /**
     * Last theme applied. It starts false, so the layout's own day colors are assumed until the
     * engine first reports night.
     */
    private boolean nightMode;
    /**
     * Last simple-navigation state applied. It starts false, so the time and distance frames keep
     * their layout visibility until simple mode is first reported.
     */
    private boolean simpleNavActive;
    /**
     * True shows the remaining duration (e.g. 1 h 5 min); false shows the arrival clock time
     * instead.
     */
    private boolean showRemainingTime = true;

    /**
     * Both turn frames contain a child with the id turn, so each icon is looked up inside its own
     * frame rather than from the activity.
     */
    public NavigationPanel(Activity activity) {
        navigationFrame = activity.findViewById(R.id.navigation_frame);

        View routeDisplayFrame = navigationFrame.findViewById(R.id.nav_top_frame);

        nextTurnFrame = routeDisplayFrame.findViewById(R.id.nav_next_turn_frame);
        turnIcon = (ImageView) nextTurnFrame.findViewById(R.id.turn);
        distanceText = (TextView) nextTurnFrame.findViewById(R.id.distance);
        exitNumberText = (TextView) nextTurnFrame.findViewById(R.id.circle_exit);

        nextNextTurnFrame = routeDisplayFrame.findViewById(R.id.nav_next_next_turn_frame);
        nextTurnIcon = (ImageView) nextNextTurnFrame.findViewById(R.id.turn);
        nextDistanceText = (TextView) nextNextTurnFrame.findViewById(R.id.next_distance);

        timeFrame = routeDisplayFrame.findViewById(R.id.time_frame);
        hourValue = (TextView) timeFrame.findViewById(R.id.time_hour_value);
        hourLabel = (TextView) timeFrame.findViewById(R.id.time_hour_dimen);
        minuteValue = (TextView) timeFrame.findViewById(R.id.time_minute_value);
        minuteLabel = (TextView) timeFrame.findViewById(R.id.time_minute_dimen);

        totalDistanceFrame = routeDisplayFrame.findViewById(R.id.distance_frame);
        totalDistanceValue = (TextView) totalDistanceFrame.findViewById(R.id.distance_value);
        totalDistanceLabel = (TextView) totalDistanceFrame.findViewById(R.id.distance_dimen);

        UIHelper.setTopMarginToStatusBar(routeDisplayFrame);
    }

    /**
     * Switches four frame backgrounds and eight text colors between the night and day resources.
     * The early return skips every resource lookup while the theme is unchanged, which matters
     * because update() calls this on each refresh.
     */
    private void applyTheme() {
        boolean night = isNightMode();
        if (nightMode == night) {
            return;
        }
        nightMode = night;
        
        if (night) {
        	
        	nextTurnFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
            nextNextTurnFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
            timeFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
            totalDistanceFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
            
            distanceText.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            nextDistanceText.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            hourValue.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            hourLabel.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            minuteValue.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            minuteLabel.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            totalDistanceValue.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
            totalDistanceLabel.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMainNight));
        } else {
        	
        	nextTurnFrame.setBackgroundResource(R.drawable.bg_rd_main);
            nextNextTurnFrame.setBackgroundResource(R.drawable.bg_rd_main);
            timeFrame.setBackgroundResource(R.drawable.bg_rd_main);
            totalDistanceFrame.setBackgroundResource(R.drawable.bg_rd_main);
            
            distanceText.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            nextDistanceText.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            hourValue.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            hourLabel.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            minuteValue.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            minuteLabel.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            totalDistanceValue.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
            totalDistanceLabel.setTextColor(navigationFrame.getResources().getColor(R.color.textRDMain));
        }
    }

    /**
     * In simple navigation the time and total-distance frames are removed, and outside it they are
     * shown again. The cached flag means the views are touched only when the native mode changes.
     */
    private void updateSimpleNavVisibility() {
        if (simpleNavActive == NavigationEngine.nativeIsSimpleNav()) {
            return;
        }
        simpleNavActive = NavigationEngine.nativeIsSimpleNav();

        if (simpleNavActive) {
            UIHelper.setGone(timeFrame);
            UIHelper.setGone(totalDistanceFrame);
        } else {
            UIHelper.show(timeFrame);
            UIHelper.show(totalDistanceFrame);
        }
    }

    /**
     * Simple navigation has its own night flag. Otherwise the engine's night flag is read only
     * once the core is initialized, and day is reported until then.
     */
    private boolean isNightMode() {
        if (NavigationEngine.nativeIsSimpleNav()) {
            return NavigationEngine.nativeIsSimpleNavNight();
        }

        return NavApplication.get().isCoreInitialized() && NavigationEngine.nativeIsNight();
    }

    private void updateTimeDisplay(int seconds) {
        if (showRemainingTime) {
            showDuration(seconds);
        } else {
            showClockTime(seconds);
        }
    }

    /**
     * Shows the arrival time: now plus the remaining seconds, formatted by the device's 12/24-hour
     * setting. At 14:50 with 900 seconds left, this shows 15:05 in 24-hour mode and 3:05 with the
     * locale's PM marker in 12-hour mode.
     */
    private void showClockTime(int seconds) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.SECOND, seconds);

        Date date = now.getTime();
        DateFormat twelveHoursFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        DateFormat twentyFourHoursFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Context context = minuteValue.getContext();
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(context);
        String text = is24HourFormat ? twentyFourHoursFormat.format(date) : twelveHoursFormat.format(date);
        // The whole time string goes into hourValue, so the hour label and both minute views are
        // hidden.
        UIHelper.setTextAndShow(hourValue, text);

        UIHelper.setAllGone(hourLabel, minuteValue, minuteLabel);
    }

    /**
     * Splits seconds into whole hours and leftover minutes. 3900 s gives 1 h 5 min. 1500 s gives 0
     * h, so only 25 min is shown. From 360000 s (100 h) on, the minutes are dropped and only hours
     * are shown. Under 60 s, the display reads 0 min.
     */
    private void showDuration(int seconds) {
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) % 60;

        if (hours > 99) {
            UIHelper.setAllGone(minuteLabel, minuteValue);
        } else {
            String minuteText = String.valueOf(minutes);
            UIHelper.setTextAndShow(minuteValue, minuteText);
            String minuteDimen = navigationFrame.getResources().getString(R.string.minute);
            UIHelper.setTextAndShow(minuteLabel, minuteDimen);
        }

        if (hours == 0) {
            UIHelper.setAllGone(hourLabel, hourValue);
        } else {
            String hourText = String.valueOf(hours);
            UIHelper.setTextAndShow(hourValue, hourText);
            String hourDimen = navigationFrame.getResources().getString(R.string.hour);
            UIHelper.setTextAndShow(hourLabel, hourDimen);
        }
    }

    /**
     * Fills the next-turn box with three things: the distance as a large number with a smaller
     * unit, the turn icon, and the exit number, which appears only for roundabout turns. The
     * following-turn box appears only when another turn exists.
     */
    private void updateTurnInfo(RouteState routeState) {
        String distance = UnitFormatter.formatDistanceValue(routeState.distance);
        String distanceDimen = UnitFormatter.getDistanceUnit(navigationFrame.getContext(), routeState.distance, true);
        CharSequence distanceWithDimen = StringHelper.buildTwoSizeText(navigationFrame.getContext(), R.dimen.text_size_navigation_turn, R.dimen.text_size_navigation_turn_measure, distance, distanceDimen);
        distanceText.setText(distanceWithDimen);

        routeState.turnType.setDrawable(turnIcon);

        if (RouteState.TurnType.isRoundabout(routeState.turnType)) {
            String exitNumber = String.valueOf(routeState.roundaboutExit);
            UIHelper.setTextAndShow(exitNumberText, exitNumber);
        } else {
            UIHelper.setGone(exitNumberText);
        }

        UIHelper.setVisibleOrGone(routeState.nextTurnType.hasNextTurn(), nextNextTurnFrame);

        if (routeState.nextTurnType.hasNextTurn()) {
            routeState.nextTurnType.setNextDrawable(nextTurnIcon);

            // The following turn's distance shows only below 0.2, in the same units as
            // routeState.nextDistance. At 0.15 the icon and the distance appear; at 0.5 only the
            // icon appears. If the threshold changes, change both comparisons, or the text could
            // be shown with a stale value.
            boolean displayNextDistance = routeState.nextDistance < 0.2;
            UIHelper.setVisibleOrGone(displayNextDistance, nextDistanceText);

            if (routeState.nextDistance < 0.2) {
                String nextDistance = UnitFormatter.formatDistanceValue(routeState.nextDistance);
                String nextDistanceDimen = UnitFormatter.getDistanceUnit(navigationFrame.getContext(), routeState.nextDistance, true);
                CharSequence nextDistanceWithDimen = StringHelper.buildTwoSizeText(navigationFrame.getContext(), R.dimen.text_size_next_turn, R.dimen.text_size_next_turn_measure, nextDistance, nextDistanceDimen);
                nextDistanceText.setText(nextDistanceWithDimen);
            }
        }
    }

    public void setVisible(boolean visible) {
        UIHelper.setVisibleOrGone(visible, navigationFrame);
    }

    /**
     * A null state leaves the panel as last drawn. totalTime is truncated to whole seconds before
     * formatting, and the remaining distance goes into separate number and unit labels rather than
     * one two-size text.
     */
    public void update() {
        RouteState routeState = RouteEngine.nativeGetRouteState();

        if (routeState == null) {
            return;
        }

        updateSimpleNavVisibility();
        applyTheme();
        updateTurnInfo(routeState);
        updateTimeDisplay((int) routeState.totalTime);

        String distanceValue = UnitFormatter.formatDistanceValue(routeState.totalDistance);
        totalDistanceValue.setText(distanceValue);
        String distanceDimen = UnitFormatter.getDistanceUnit(navigationFrame.getContext(), routeState.totalDistance, true);
        totalDistanceLabel.setText(distanceDimen);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
