/*
 * Drives the radar-detector overlay on the main screen. Each refresh call receives the hazard
 * list, speedometer state and detector state, and pushes them into two hazard slots, a street bar,
 * a track panel, a HUD street frame and a picture-in-picture frame. refresh runs updatePip first
 * and stops there when picture-in-picture is on; otherwise it adjusts layout and theme, then shows
 * hazards, then the track panel, then the speedometer. Shared fields such as hazardsShown,
 * trackShown, averageMode and the last shown hazards are written by earlier steps and read by
 * later ones, so that order matters. Tapping the speed slot toggles instant and average speed, and
 * tapping a hazard sign blocks that hazard through the native engine.
 */
package com.norbetra.antiradar.routedisplay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.RadarDetectorEngine;
import com.norbetra.antiradar.RouteEngine;
import com.norbetra.antiradar.core.FeatureState;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.RadarDetectorState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.core.TrackRecordState;
import com.norbetra.antiradar.preference.PrefActivity;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.StringHelper;
import com.norbetra.antiradar.util.SystemHelper;
import com.norbetra.antiradar.util.UIHelper;
import com.norbetra.antiradar.util.UnitFormatter;
import com.norbetra.antiradar.util.VeracityColors;
import com.norbetra.antiradar.util.view.CurveView;
import com.norbetra.antiradar.widget.menu.CommonMenu;
import com.norbetra.antiradar.widget.menu.RadarDetectorMenu;

import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Holds every overlay view, looked up once in the constructor, plus state from the previous
 * refresh. Later refreshes use that state to skip unchanged text and to decide what slot one
 * shows.
 */
public class RadarDetectorController implements View.OnClickListener {
    private final View radarFrame;

    private final View bottomFrame;

    private final View slotsFrame;

    private final View distanceOneFrame;
    private final View speedOneFrame;
    private final View veracityOneFrame;

    private final View distanceTwoFrame;
    private final View speedTwoFrame;
    private final View veracityTwoFrame;
    private final View slotOneFrame;
    private final View slotTwoFrame;

    private final View trackFrame;

    private final View pipFrame;
    private final View pipTopView;
    private final CurveView pipBottomCurve;

    private final View hudFrame;
    private final View hudStreetFrame;
    private final View featuresFrame;
    private final RadarDetectorMenu menu;

    private final TextView streetNameText;
    private TextView speedOneText;
    private TextView distanceOneText;
    private TextView speedTwoText;
    private TextView distanceTwoText;
    private final TextView trackTimeText;
    private final TextView trackDistanceText;
    private final TextView trackSpeedText;

    private ImageView streetSignView;
    private TextView streetSignValueText;

    private ImageView hudStreetSignView;
    private TextView hudSignValueText;
    private TextView hudStreetText;

    private TextView pipSpeedText;
    private ImageView pipStreetSignView;
    private ImageView pipSlotOneImage;
    private ImageView pipSlotOneShadow;
    private TextView pipSlotOneText;
    private TextView pipSignValueOne;
    private TextView pipSignValueTwo;

    private final ImageView signFeatureOne;
    private final ImageView signFeatureTwo;

    private final SpeedSignView signSlotOne;
    private final SpeedSignView signSlotTwo;

    private final ImageView veracityOneStar1;
    private final ImageView veracityOneStar2;
    private final ImageView veracityOneStar3;

    private final ImageView veracityTwoStar1;
    private final ImageView veracityTwoStar2;
    private final ImageView veracityTwoStar3;

    /**
     * True while slot one shows average speed instead of instant speed. Taps on the speed slot
     * flip it, and updateSpeedometer and colorSpeedText read it.
     */
    private boolean averageMode;
    /**
     * Time in milliseconds of the last tap that left average mode, or 0 if that has not happened.
     * A tap back into average mode less than 2000 ms later clears the motion data.
     */
    private long averageResetTime;
    /**
     * Set by updateHazards when at least one hazard is shown. While it is true, updateSpeedometer
     * leaves slot one alone, updateTrack hides the track panel and taps on the speed slot are
     * ignored.
     */
    private boolean hazardsShown;
    /**
     * Set by updateTrack. When true, updateSpeedometer keeps slot one visible even with no speed
     * to show, because the track panel sits inside slot one.
     */
    private boolean trackShown;
    /**
     * Hazards shown in each slot at the previous refresh. showHazardSlot compares them with the
     * new ones to skip unchanged updates.
     */
    private HazardState hazardOne, hazardTwo;
    /**
     * Last speedometer state, kept so the speed-slot tap animation can redraw with the new mode
     * without waiting for a refresh.
     */
    private SpeedometerState speedometerState;
    /**
     * Flags cached from the native engine, so that colors, margins and layout are reapplied only
     * when they change.
     */
    private boolean nightActive;
    private boolean simpleNavActive;
    private boolean routeActive;

    /**
     * Looks up all views under the activity's radar frame and wires the click handlers. The layout
     * must contain every id used here: findViewById returns null for a missing id, and the next
     * call on that view would throw.
     */
    public RadarDetectorController(Activity parentActivity) {
        radarFrame = parentActivity.findViewById(R.id.radar_detector_frame);

        bottomFrame = radarFrame.findViewById(R.id.rd_bottom_frame);
        bottomFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks on the bottom frame
            }
        });

        // bottomFrame must already be assigned here, since createMenu hands it to the menu.
        menu = createMenu();
        menu.initialize();

        slotsFrame = radarFrame.findViewById(R.id.rd_slots);

        slotOneFrame = slotsFrame.findViewById(R.id.rd_one_slot);
        speedOneFrame = slotsFrame.findViewById(R.id.rd_speed_one_slot);
        speedOneFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While hazards are shown, slot one holds a hazard's speed rather than the
                // speedometer, so there is nothing to toggle.
                if (hazardsShown) {
                    // do nothing when hazards are shown
                    return;
                }

                // Leaving average mode records the time. The next tap that returns to average mode
                // reads it below.
                if (averageMode) {
                    averageResetTime = System.currentTimeMillis();
                }

                averageMode = !averageMode;

                // The slot flips: it shrinks to zero width, is redrawn in the new mode at the
                // midpoint, then grows back.
                final ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
                final ObjectAnimator oa2 = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f);
                oa1.setInterpolator(new DecelerateInterpolator());
                oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                oa1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // Redraws from the stored state, because averageMode was already switched
                        // before the animation started.
                        updateSpeedometer(speedometerState);
                        oa2.start();
                    }
                });
                oa1.start();

                // currTime stays 0 when instant mode is now shown, so the reset test below can
                // pass only in average mode.
                long currTime = averageMode ? System.currentTimeMillis() : 0;

                // A quick average, instant, average double tap resets the average. For example,
                // leaving average at 10000 ms and returning at 11500 ms gives 1500, which is under
                // 2000, so native motion info is cleared. Returning at 12500 ms only announces
                // that the average is shown.
                if (averageMode && averageResetTime != 0 && Math.abs(currTime - averageResetTime) < 2000) {
                    NavigationEngine.nativeClearMotionInfo();
                    UIHelper.showShortToast(radarFrame.getContext(),
                            radarFrame.getContext().getString(R.string.average_speed_reset));
                } else if (averageMode) {
                    UIHelper.showShortToast(radarFrame.getContext(),
                            radarFrame.getContext().getString(R.string.average_speed_shown));
                } else {
                    UIHelper.showShortToast(radarFrame.getContext(),
                            radarFrame.getContext().getString(R.string.instant_speed_shown));
                }
            }
        });

        speedOneText = speedOneFrame.findViewById(R.id.speed);

        // Tapping slot one's sign blocks that hazard and shows a stop sign in its place. It uses
        // the same two-half flip as the speed slot, with 300 ms per half.
        signSlotOne = new SpeedSignView(slotOneFrame.findViewById(R.id.sign_frame_one),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
                        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f);
                        oa1.setInterpolator(new DecelerateInterpolator());
                        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                        oa1.setDuration(300);
                        oa2.setDuration(300);
                        oa1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Zeroing the stored sign makes the next showHazardSlot see a
                                // different sign and redraw the slot's sign, unless the new state
                                // also carries 0.
                                if (hazardOne != null) hazardOne.sign = 0;
                                signSlotOne.setSignImage(R.drawable.imgstopsign);
                                // The index passed is the slot number, 0 for slot one, which shows
                                // the list's first hazard.
                                RadarDetectorEngine.nativeBlockHazardAtSlot(0);

                                UIHelper.showShortToast(radarFrame.getContext(),
                                        radarFrame.getContext().getString(R.string.op_hazard_has_blocked));
                                oa2.start();
                            }
                        });
                        oa1.start();
                    }
                });
        veracityOneFrame = slotsFrame.findViewById(R.id.veracity_slot_one);

        veracityTwoFrame = slotsFrame.findViewById(R.id.veracity_slot_two);

        veracityOneStar1 = veracityOneFrame.findViewById(R.id.veracity_star_one_slot_one);
        veracityOneStar2 = veracityOneFrame.findViewById(R.id.veracity_star_two_slot_one);
        veracityOneStar3 = veracityOneFrame.findViewById(R.id.veracity_star_three_slot_one);

        veracityTwoStar1 = veracityTwoFrame.findViewById(R.id.veracity_star_one_slot_two);
        veracityTwoStar2 = veracityTwoFrame.findViewById(R.id.veracity_star_two_slot_two);
        veracityTwoStar3 = veracityTwoFrame.findViewById(R.id.veracity_star_three_slot_two);

        distanceOneFrame = slotsFrame.findViewById(R.id.rd_distance_one_slot);

        distanceOneText = distanceOneFrame.findViewById(R.id.distance);

        slotTwoFrame = slotsFrame.findViewById(R.id.rd_two_slot);
        speedTwoFrame = slotsFrame.findViewById(R.id.rd_speed_two_slot);
        speedTwoText = speedTwoFrame.findViewById(R.id.speed_two);

        // slot two is shown only when there is correspondent hazard


        signSlotTwo = new SpeedSignView(slotTwoFrame.findViewById(R.id.sign_frame_two),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ObjectAnimator oa1 = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
                        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f);
                        oa1.setInterpolator(new DecelerateInterpolator());
                        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                        oa1.setDuration(300);
                        oa2.setDuration(300);
                        oa1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // Same steps as slot one, applied to the second hazard and slot
                                // index 1.
                                hazardTwo.sign = 0;
                                signSlotTwo.setSignImage(R.drawable.imgstopsign);
                                RadarDetectorEngine.nativeBlockHazardAtSlot(1);

                                UIHelper.showShortToast(radarFrame.getContext(),
                                        radarFrame.getContext().getString(R.string.op_hazard_has_blocked));

                                oa2.start();
                            }
                        });
                        oa1.start();
                    }
                });

        distanceTwoFrame = slotsFrame.findViewById(R.id.rd_distance_two_slot);

        distanceTwoText = distanceTwoFrame.findViewById(R.id.distance_two);

        featuresFrame = slotsFrame.findViewById(R.id.rd_features);

        signFeatureOne = featuresFrame.findViewById(R.id.feature_one);
        signFeatureTwo = featuresFrame.findViewById(R.id.feature_two);

        trackFrame = slotOneFrame.findViewById(R.id.track_frame);

        trackTimeText = slotOneFrame.findViewById(R.id.track_time);
        trackDistanceText = slotOneFrame.findViewById(R.id.track_distance);
        trackSpeedText = slotOneFrame.findViewById(R.id.track_speed);

        UIHelper.increaseHeightByStatusBar(slotsFrame);

        streetNameText = bottomFrame.findViewById(R.id.street_name);

        streetSignView = bottomFrame.findViewById(R.id.street_sign);
        streetSignValueText = bottomFrame.findViewById(R.id.sign_street_value_two);
        // Sign numbers are drawn in black over the sign image in the street bar, the HUD and the
        // PiP frame alike.
        streetSignValueText.setTextColor(parentActivity.getResources().getColor(R.color.black));

        hudFrame = radarFrame.findViewById(R.id.rd_hud_frame);

        hudStreetFrame = radarFrame.findViewById(R.id.rd_hud_street);
        hudStreetText = hudStreetFrame.findViewById(R.id.hud_street);

        hudStreetSignView = radarFrame.findViewById(R.id.hud_street_sign);
        hudSignValueText = radarFrame.findViewById(R.id.sign_hud_street_value);
        hudSignValueText.setTextColor(parentActivity.getResources().getColor(R.color.black));

        pipFrame = radarFrame.findViewById(R.id.rd_pip_frame);

        pipSpeedText = pipFrame.findViewById(R.id.rd_pip_speedometer);
        pipStreetSignView = pipFrame.findViewById(R.id.rd_pip_street_sign);
        pipSlotOneImage = pipFrame.findViewById(R.id.rd_pip_slot_one_image);
        pipSlotOneShadow = pipFrame.findViewById(R.id.rd_pip_slot_one_shadow);
        pipSlotOneText = pipFrame.findViewById(R.id.rd_pip_slot_one_text);
        pipTopView = radarFrame.findViewById(R.id.rd_pip_top_view);
        pipBottomCurve = radarFrame.findViewById(R.id.rd_pip_bottom_view);
        pipSignValueOne = pipFrame.findViewById(R.id.sign_pip_value_one);
        pipSignValueOne.setTextColor(parentActivity.getResources().getColor(R.color.black));
        pipSignValueTwo = pipFrame.findViewById(R.id.sign_pip_value_two);
        pipSignValueTwo.setTextColor(parentActivity.getResources().getColor(R.color.black));
    }

    /**
     * Draws one hazard in slot 0 or 1, then stores it as that slot's previous hazard. Speed, sign
     * and distance text are rewritten only when they differ from the previous hazard, while
     * visibility, text color and veracity are redone on every call.
     */
    private void showHazardSlot(HazardState hs, int slot) {
        // distance
        if (simpleNavActive)
            UIHelper.setGone(distanceOneFrame);
        else
            UIHelper.show(distanceOneFrame);
        // In simple navigation the distance boxes are hidden. Slot two's box is touched only when
        // drawing slot 1.
        if (slot == 1) {
            if (simpleNavActive)
                UIHelper.setGone(distanceTwoFrame);
            else
                UIHelper.show(distanceTwoFrame);
        }

        // Slot one's sign is always turned back on, because updateSpeedometer hides it whenever
        // slot one shows the speedometer.
        signSlotOne.setSignVisible(true);

        final SpeedSignView signSlot = (slot == 0) ? signSlotOne : signSlotTwo;
        final TextView speedSlot = (slot == 0) ? speedOneText : speedTwoText;
        final TextView distanceSlot = (slot == 0) ? distanceOneText : distanceTwoText;

        // Hazard speed is colored against the hazard's own limit. Passing isHazardSpeed true keeps
        // the average-mode color from applying here.
        colorSpeedText(speedSlot, hs.speed, hs.limit, true, false);

        HazardState hpr = null;
        if (slot == 0) {
            hpr = hazardOne;
        } else {
            hpr = hazardTwo;
        }

        if (hpr == null || hpr.speed != hs.speed) {
            speedSlot.setText(UnitFormatter.formatSpeed(hs.speed));
        }

        // The sign view is also updated from speed, so a speed change alone redraws the sign.
        if (hpr == null || hpr.sign != hs.sign || hpr.signType != hs.signType
                || hpr.speed != hs.speed) {
            signSlot.update(hs, false);
        }

        if(Setting.isBackgroundNotificationsVeracity()) {
            updateVeracity(slot, hs);
        }

        // A distance of -1 replaces the number with the average-speed label.
        if (hpr == null || hpr.dist != hs.dist) {
            if (hs.dist == -1)
                distanceSlot.setText(R.string.average_speed);
            else
                distanceSlot.setText(UnitFormatter.formatDistanceValue(hs.dist));
        }

        // save previous hazard
        if (slot == 0) {
            hazardOne = hs;
            // Vibration fires on every refresh that delivers a slot-one hazard with vibro set, not
            // only the first.
            if (hs.vibro)
                SystemHelper.vibrate(radarFrame.getContext());
        } else if (slot == 1) {
            hazardTwo = hs;
        }
    }

    /**
     * When picture-in-picture is off, restores the normal frames and returns false. Otherwise it
     * hides the slots, HUD and track, fills the compact frame and returns true, so refresh stops
     * there.
     */
    private boolean updatePip(SpeedometerState ss, List hazardList) {
        if (!NavigationEngine.nativeIsPip()) {
            UIHelper.setGone(pipFrame);
            UIHelper.show(slotsFrame);
            UIHelper.show(hudFrame);
            return false;
        }

        UIHelper.setGone(slotsFrame);
        UIHelper.setGone(hudFrame);
        UIHelper.setGone(trackFrame);
        UIHelper.show(pipFrame);

        double currentSpeed = ss.speed;
        double maxSpeed = ss.maxSpeed;
        // When a hazard is present, the first hazard's speed and limit replace the speedometer's
        // for the speed value and color. Its icon, distance and sign number fill the top view.
        if(hazardList.size() != 0) {
            UIHelper.show(pipTopView);
            currentSpeed = ((HazardState) hazardList.get(0)).speed;
            maxSpeed = ((HazardState) hazardList.get(0)).limit;
            ((HazardState) hazardList.get(0)).hazardSign.setHazardDrawable(pipSlotOneImage,false, true);
            pipSlotOneText.setText(UnitFormatter.formatDistanceValue(((HazardState) hazardList.get(0)).dist));
            // Window type 0 gets text size 32; every other type gets 36.
            pipSlotOneText.setTextSize(Setting.getPipWindowType() == 0 ? 32f : 36f);
            // Only sign values from 5 to 185 are printed; any other value leaves the label empty.
            // The same rule applies to the street sign.
            pipSignValueOne.setText(((HazardState) hazardList.get(0)).sign >= 5 &&
                    ((HazardState) hazardList.get(0)).sign <= 185 ? String.valueOf(((HazardState) hazardList.get(0)).sign) : "");
            // Night comes from the simple-navigation flag in that mode and from the main flag
            // otherwise, as in isNightMode, but without its core-initialized check.
            if(simpleNavActive && NavigationEngine.nativeIsSimpleNavNight() || !simpleNavActive && NavigationEngine.nativeIsNight()) {
                pipSlotOneText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
                pipTopView.setBackgroundResource(R.drawable.bg_top_pip);
            }else {
                pipSlotOneText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                pipTopView.setBackgroundResource(R.drawable.bg_top_pip_day);
            }
            // Window types 2, 3 and 4 drop the top background that was set just above.
            if(Setting.getPipWindowType() == 2 || Setting.getPipWindowType() == 3 || Setting.getPipWindowType() == 4)
                pipTopView.setBackground(null);
        } else {
            UIHelper.setGone(pipTopView);
        }

        // In simple navigation the bottom curve gets an explicit light color for night or day;
        // otherwise updateColor picks the color.
        if(simpleNavActive){
            if(NavigationEngine.nativeIsSimpleNavNight())
                pipBottomCurve.setColorResource(radarFrame.getContext(), R.color.bgRDMainNightLight);
            else
                pipBottomCurve.setColorResource(radarFrame.getContext(), R.color.bgRDMainLight);
        } else {
            pipBottomCurve.updateColor();
        }

        // Speed is colored against the limit chosen above, so when a hazard is present the warning
        // colors follow the hazard's limit.
        colorSpeedText(pipSpeedText, currentSpeed, maxSpeed, false, false);
        pipSpeedText.setText(UnitFormatter.formatSpeed(currentSpeed));
        ss.speedometerSign.setSpeedometerDrawable(pipStreetSignView);
        pipSignValueTwo.setText(ss.sign >= 5 &&
                ss.sign <= 185 ? String.valueOf(ss.sign) : "");

        return true;
    }

    /**
     * Empty messages are skipped, so no blank toast appears.
     */
    private void showMessage(RadarDetectorState rds) {
        final String message = rds.getMessage();
        if (message.length() > 0)
            UIHelper.showShortToast(radarFrame.getContext(), rds.getMessage());
    }

    /**
     * Stores the state, then fills the street name and street sign in either the bar or the HUD
     * frame, depending on simple navigation. Unless hazards occupy slot one, it then shows instant
     * or average speed there.
     */
    private void updateSpeedometer(SpeedometerState ss) {
        speedometerState = ss;

        // The sign number is printed only for 5 to 185, but the sign image is still set from
        // speedometerSign.
        final boolean isSignVisible = (ss.sign >= 5 && ss.sign <= 185);
        if (ss.streetName != null && !ss.streetName.isEmpty()) {
            if(simpleNavActive) {
                UIHelper.show(hudStreetFrame);
                hudStreetText.setText(ss.streetName);
            } else
                UIHelper.setTextAndShow(streetNameText, ss.streetName);
        } else if(simpleNavActive)
            UIHelper.setGone(hudStreetFrame);
        else
            UIHelper.setGone(streetNameText);
        // In simple navigation the HUD sign is shown only for a non-zero sign id, and the bar sign
        // is cleared. Otherwise it is the reverse, so one place is cleared whenever the other is
        // filled.
        if(simpleNavActive) {
            if (ss.speedometerSign.getId() != 0) {
                UIHelper.show(hudStreetSignView);
                hudSignValueText.setText(isSignVisible ? String.valueOf(ss.sign) : "");
                ss.speedometerSign.setSpeedometerDrawable(hudStreetSignView);
            } else {
                UIHelper.setGone(hudStreetSignView);
                hudSignValueText.setText("");
            }
            streetSignView.setImageResource(0);
            streetSignValueText.setText("");
        } else {
            ss.speedometerSign.setSpeedometerDrawable(streetSignView);
            streetSignValueText.setText(isSignVisible ? String.valueOf(ss.sign) : "");
            hudStreetSignView.setImageResource(0);
            UIHelper.setGone(hudStreetSignView);
            hudSignValueText.setText("");
        }

        // Street name and sign above are still refreshed, but slot one belongs to the hazard.
        if (hazardsShown) {
            // do nothing if we show hazards
            return;
        }

        final double speed = averageMode ? ss.averageSpeed : ss.speed;
        double limit = ss.maxSpeed;
        boolean restriction = false;
        int minAverageSpeedRestriction;
        int maxAverageSpeedRestriction;

        // In average mode the limit comes from the restriction bounds. With min 60 and max 90, an
        // average of 50 gives limit 60 with restriction true, so colorSpeedText warns for being
        // too slow. An average of 70 gives limit 90 with no restriction. With neither bound set,
        // the limit stays -1 and no warning color applies.
        if (averageMode) {
            minAverageSpeedRestriction = ss.restrictionAverageSpeedMin;
            maxAverageSpeedRestriction = ss.restrictionAverageSpeedMax;
            if (minAverageSpeedRestriction > 0 && ss.averageSpeed < minAverageSpeedRestriction) {
                limit = minAverageSpeedRestriction;
                restriction = true;
            } else {
                limit = -1;
            }
            if (limit == -1 && maxAverageSpeedRestriction > 0) {
                limit = maxAverageSpeedRestriction;
            }
        }

        // Average mode shows any non-negative value. Instant mode needs a speed above 1, an
        // initialized core and the speedometer setting on. Otherwise slot one is hidden, unless
        // the track panel inside it is shown.
        if ((averageMode && speed >= 0) || (speed > 1 && NavApplication.get().isCoreInitialized() && Setting.isSpeedometerOn())) {
            UIHelper.show(slotOneFrame);
            // In speedometer view, distance, veracity and sign are hidden, so only the speed
            // remains in slot one.
            UIHelper.setGone(distanceOneFrame);
            UIHelper.setGone(veracityOneFrame);
            signSlotOne.setSignVisible(false);
            colorSpeedText(speedOneText, speed, limit, false, restriction);
            speedOneText.setText(UnitFormatter.formatSpeed(speed));
        } else if (!trackShown) {
            UIHelper.setGone(slotOneFrame);
        }
    }

    /**
     * Shows the recorded track's time, distance and average speed inside slot one, and sets
     * trackShown to match. It does so only when no hazard is shown, simple navigation is off, and
     * time, distance and average speed are all non-zero. A null state hides the panel.
     */
    private void updateTrack(TrackRecordState trs) {
        if (hazardsShown || NavigationEngine.nativeIsSimpleNav()) {
            UIHelper.setGone(trackFrame);
            trackShown = false;
        } else if (!(trs == null || trs.getTime() == 0 || trs.getDistance() == 0 || trs.getAverageSpeed() == 0)) {
            trackShown = true;
            UIHelper.show(trackFrame);
            trackTimeText.setText(UnitFormatter.formatDuration(trs.getTime()));
            // Number and unit are built at two text sizes, main and additional.
            trackDistanceText.setText(StringHelper.buildTwoSizeText(
                    radarFrame.getContext(), R.dimen.text_size_rd_slot_main_third, R.dimen.text_size_rd_slot_additional,
                    UnitFormatter.formatDistanceValue(trs.getDistance()), UnitFormatter.getDistanceUnit(radarFrame.getContext(), trs.getDistance(), true)));
            trackSpeedText.setText(StringHelper.buildTwoSizeText(
                    radarFrame.getContext(), R.dimen.text_size_rd_slot_main_third, R.dimen.text_size_rd_slot_additional,
                    UnitFormatter.formatSpeed(trs.getAverageSpeed()), UnitFormatter.getSpeedUnit(radarFrame.getContext())));
        } else {
            UIHelper.setGone(trackFrame);
            trackShown = false;
        }
    }

    /**
     * A veracity of -1 hides the stars. Otherwise each of the lowest three hex digits sets one
     * star: 0x0312 gives levels 3, 1 and 2 for stars one to three.
     */
    private void updateVeracity(int slot, HazardState hs) {
        final View veracityFrame = (slot == 0) ? veracityOneFrame : veracityTwoFrame;
        if (hs.veracity == -1) {
            UIHelper.setGone(veracityFrame);
        } else {
            UIHelper.show(veracityFrame);
            final ImageView star1 = (slot == 0) ? veracityOneStar1 : veracityTwoStar1;
            final ImageView star2 = (slot == 0) ? veracityOneStar2 : veracityTwoStar2;
            final ImageView star3 = (slot == 0) ? veracityOneStar3 : veracityTwoStar3;
            setVeracityStar(star1, (hs.veracity & 0x0f00) >> 8);
            setVeracityStar(star2, (hs.veracity & 0x00f0) >> 4);
            setVeracityStar(star3, (hs.veracity & 0x000f));
        }
    }

    /**
     * Reapplies colors only when the night state changes. Since nightActive starts false, nothing
     * is set here until night is first reported.
     */
    private void updateNightTheme() {
        final boolean newNightState = isNightMode();
        if (nightActive != newNightState) {
            nightActive = newNightState;
            // At night, slot speed texts and the HUD street text use white in simple navigation
            // and the regular night color otherwise. Day colors do not depend on simple
            // navigation.
            int textBlackAndWhiteColor = R.color.textRDMainNight;

            if (newNightState) {
                if (simpleNavActive) {
                    textBlackAndWhiteColor = R.color.white;
                }
                hudStreetFrame.setBackgroundResource(R.drawable.bg_rd_hud_night);
                hudStreetText.setTextColor(radarFrame.getResources().getColor(textBlackAndWhiteColor));
                streetNameText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
                speedOneFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                speedTwoFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                veracityOneFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                veracityTwoFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                distanceOneFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                distanceTwoFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                trackFrame.setBackgroundResource(R.drawable.bg_rd_main_night);
                speedOneText.setTextColor(radarFrame.getResources().getColor(textBlackAndWhiteColor));
                speedTwoText.setTextColor(radarFrame.getResources().getColor(textBlackAndWhiteColor));
                distanceOneText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
                distanceTwoText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
                trackTimeText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
                trackDistanceText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
                trackSpeedText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMainNight));
            } else {
                hudStreetFrame.setBackgroundResource(R.drawable.bg_rd_hud);
                hudStreetText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                streetNameText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                speedOneFrame.setBackgroundResource(R.drawable.bg_rd_main);
                speedTwoFrame.setBackgroundResource(R.drawable.bg_rd_main);
                veracityOneFrame.setBackgroundResource(R.drawable.bg_rd_main);
                veracityTwoFrame.setBackgroundResource(R.drawable.bg_rd_main);
                distanceOneFrame.setBackgroundResource(R.drawable.bg_rd_main);
                distanceTwoFrame.setBackgroundResource(R.drawable.bg_rd_main);
                trackFrame.setBackgroundResource(R.drawable.bg_rd_main);
                speedOneText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                speedTwoText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                distanceOneText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                distanceTwoText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                trackTimeText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                trackDistanceText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
                trackSpeedText.setTextColor(radarFrame.getResources().getColor(R.color.textRDMain));
            }
        }
    }

    /**
     * Acts only when the native simple-navigation flag differs from the cached one. The assignment
     * inside the if both stores the new value and picks the branch.
     */
    private void updateSimpleNav() {
        if (simpleNavActive == NavigationEngine.nativeIsSimpleNav())
            return;

        if (simpleNavActive = NavigationEngine.nativeIsSimpleNav()) {
            // The white HUD street text is set here too, because updateNightTheme does nothing
            // while the night state itself is unchanged.
            if (isNightMode()) {
                hudStreetText.setTextColor(radarFrame.getResources().getColor(R.color.white));
            }

            // Both branches reset the top margin of each slot's speed text to 0.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)speedOneText.getLayoutParams();
            layoutParams.topMargin = 0;
            speedOneText.setLayoutParams(layoutParams);
            speedOneText.setLayoutParams(layoutParams);
            layoutParams = (ViewGroup.MarginLayoutParams)speedTwoText.getLayoutParams();
            layoutParams.topMargin = 0;
            speedTwoText.setLayoutParams(layoutParams);
            speedTwoText.setLayoutParams(layoutParams);
        } else {
            // Leaving simple navigation hides the HUD street frame; updateSpeedometer then writes
            // the name to the bar instead.
            UIHelper.setGone(hudStreetFrame);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)speedOneText.getLayoutParams();
            layoutParams.topMargin = 0;
            speedOneText.setLayoutParams(layoutParams);
            speedOneText.setLayoutParams(layoutParams);
            layoutParams = (ViewGroup.MarginLayoutParams)speedTwoText.getLayoutParams();
            layoutParams.topMargin = 0;
            speedTwoText.setLayoutParams(layoutParams);
            speedTwoText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Level 0 means an empty star: no tint and 30% opacity. Any other level gets full opacity and
     * the color VeracityColors maps it to.
     */
    private void setVeracityStar(ImageView starView, int level) {
        if (level != 0) {
            starView.setColorFilter(NavApplication.get().getResources().getColor(VeracityColors.getColorRes(level)));
            starView.setAlpha(1.0f);
        } else {
            starView.clearColorFilter();
            starView.setAlpha(0.3f);
        }
    }

    /**
     * Builds the bottom menu, where TOGGLE opens the preferences screen. The radar frame's context
     * must be a MainActivity, or the cast throws ClassCastException on a tap.
     */
    private RadarDetectorMenu createMenu() {
        return new RadarDetectorMenu(bottomFrame, new CommonMenu.ItemClickListener<RadarDetectorMenu.Item>() {
            @Override
            public void onItemClick(RadarDetectorMenu.Item item) {
                final MainActivity parentActivity = (MainActivity)radarFrame.getContext();
                switch (item) {
                    case TOGGLE:
                        Intent suggestionIntent = new Intent(parentActivity, PrefActivity.class);
                        parentActivity.startActivity(suggestionIntent);
                        break;
                }
            }
        });
    }

    /**
     * Simple navigation has its own night flag. Otherwise the core must be initialized before the
     * native flag is asked, so until then this returns day.
     */
    private boolean isNightMode() {
        if (NavigationEngine.nativeIsSimpleNav()) {
            return NavigationEngine.nativeIsSimpleNavNight();
        } else {
            return NavApplication.get().isCoreInitialized() && NavigationEngine.nativeIsNight();
        }
    }

    /**
     * Picks the text color in priority order: red far past the limit, dark yellow past it, the
     * average color for non-hazard text in average mode, then the night or day color. With
     * blackAndWhiteForRestriction, both tests are inverted to mean being below a minimum.
     */
    private void colorSpeedText(TextView text,
                                double currentSpeed, double maxSpeed,
                                boolean isHazardSpeed,
                                boolean blackAndWhiteForRestriction) {
        // The margins are 5 and 20 in speed units. Speed 70 against limit 60 exceeds 65 but not
        // 80, so it is dark yellow; speed 85 exceeds 80, so it is red. Inverted, speed 45 against
        // a minimum of 70 is red, because 45 + 20 is under 70. A limit of 0 or below turns off
        // both warnings.
        final boolean isOverSpeeding = blackAndWhiteForRestriction ? currentSpeed + 5 < maxSpeed : currentSpeed > maxSpeed + 5;
        final boolean isNearLimit = maxSpeed > 0 && (blackAndWhiteForRestriction ? currentSpeed + 20 < maxSpeed : currentSpeed > maxSpeed + 20);

        final int color = isNearLimit ? radarFrame.getResources().getColor(R.color.red) :
                (maxSpeed > 0 && isOverSpeeding) ? radarFrame.getResources().getColor(R.color.dark_yellow) :
                        (!isHazardSpeed && averageMode) ? radarFrame.getResources().getColor(R.color.textRDMainAverage) :
                                isNightMode() ? radarFrame.getResources().getColor(simpleNavActive ? R.color.white : R.color.textRDMainNight) : radarFrame.getResources().getColor(R.color.textRDMain);
        text.setTextColor(color);
    }

    /**
     * Shows up to two feature icons for the given hazard, or hides the features frame when the
     * hazard has none.
     */
    private void updateFeatures(HazardState hs) {
        final boolean visible = hs.mFeatures != null && !hs.mFeatures.isEmpty();
        UIHelper.setVisibleOrGone(visible, featuresFrame);

        if (visible) {
            boolean isNight = isNightMode();
            for(int i = 0; i < hs.mFeatures.size(); i++){
                FeatureState fs = hs.mFeatures.get(i);
                if(i == 0){
                    // A feature of type 0 leaves the icon's previous drawable in place.
                    if(fs.type != 0){
                        FeatureState.FeatureSign.getFeatureSign(fs.type, isNight).setFeatureDrawable(signFeatureOne);
                    }
                } else if(i == 1){
                    if(fs.type != 0){
                        FeatureState.FeatureSign.getFeatureSign(fs.type, isNight).setFeatureDrawable(signFeatureTwo);
                    }
                }
            }

            // The second icon is visible only when there are exactly two features. With three or
            // more it is drawn but hidden.
            UIHelper.setVisibleOrGone(hs.mFeatures.size() >= 1, signFeatureOne);
            UIHelper.setVisibleOrGone(hs.mFeatures.size() == 2, signFeatureTwo);
        }
    }

    /**
     * With one hazard, its features are shown. With two, the first hazard's features are shown if
     * it has any, otherwise the second's. Any other count leaves the features frame as it was.
     */
    private void updateFeatureSigns(List hazards){
        if(hazards.size() == 1){
            updateFeatures((HazardState)hazards.get(0));
        } else if(hazards.size() == 2){
            if(((HazardState)hazards.get(0)).mFeatures != null && !((HazardState)hazards.get(0)).mFeatures.isEmpty()){
                updateFeatures((HazardState)hazards.get(0));
            } else {
                updateFeatures((HazardState)hazards.get(1));
            }
        }
    }

    /**
     * Fills the slots from the list. An empty or null list hides both slots and the features
     * frame; one hazard uses slot one; two or more use both slots with only the first two hazards.
     * hazardsShown is set here because updateTrack and updateSpeedometer read it right after, in
     * refresh.
     */
    private void updateHazards(List hazards) {
        if (hazards == null || hazards.size() == 0) {
            UIHelper.setGone(slotOneFrame);
            UIHelper.setGone(slotTwoFrame);
            UIHelper.setGone(featuresFrame);
            // Clearing hazardOne makes the next slot-one hazard redraw every field.
            hazardOne = null;
            hazardsShown = false;
        } else if (hazards.size() == 1) {
            UIHelper.show(slotOneFrame);
            UIHelper.setGone(slotTwoFrame);
            showHazardSlot((HazardState) hazards.get(0), 0);
            updateFeatureSigns(hazards);
            hazardsShown = true;
        } else {
            UIHelper.show(slotOneFrame);
            UIHelper.show(slotTwoFrame);
            showHazardSlot((HazardState) hazards.get(0), 0);
            showHazardSlot((HazardState) hazards.get(1), 1);
            updateFeatureSigns(hazards);
            hazardsShown = true;
        }
    }

    /**
     * While a route is active, shifts the slots right by one slot width plus half a shift, and
     * back to 0 when the route ends. It then syncs simple navigation and the theme on every call.
     */
    public void updateRouteLayout() {
        final boolean routeNewActive = RouteEngine.nativeIsRouteActive();
        if (routeActive != routeNewActive) {
            routeActive = routeNewActive;
            if(routeActive) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)slotsFrame.getLayoutParams();
                layoutParams.leftMargin = UIHelper.getDimension(R.dimen.rd_slot_width) + UIHelper.getDimension(R.dimen.shift_half);
                slotsFrame.setLayoutParams(layoutParams);
                slotsFrame.setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)slotsFrame.getLayoutParams();
                layoutParams.leftMargin = 0;
                slotsFrame.setLayoutParams(layoutParams);
                slotsFrame.setLayoutParams(layoutParams);
            }
        }
        // Simple navigation must be synced first, since updateNightTheme picks colors from
        // simpleNavActive.
        updateSimpleNav();
        updateNightTheme();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bookmarks:
                radarFrame.getContext();
                break;
        }
    }

    public RadarDetectorMenu getMenu() {
        return menu;
    }

    public void resetMenu() {
        menu.collapse(null);
    }

    /**
     * Shows or hides the whole overlay and its menu together.
     */
    public void setVisible(boolean visible) {
        UIHelper.setVisibleOrGone(visible, radarFrame);
        menu.setVisible(visible);
    }

    /**
     * Entry point for each update. The order matters: hazards set hazardsShown before the track
     * and speedometer read it, and the track sets trackShown before updateSpeedometer decides
     * whether slot one stays visible.
     */
    public void refresh(List hazardList, SpeedometerState ss, RadarDetectorState rds) {
        // In picture-in-picture mode nothing else runs, including the toast for detector messages.
        if (updatePip(ss, hazardList)) return;

        updateRouteLayout();
        showMessage(rds);
        updateHazards(hazardList);
        updateTrack(NavigationEngine.nativeGetTrackState());
        updateSpeedometer(ss);
    }
}
