/*
 * Shows a floating overlay window with the current speed, a speed-limit sign and a hazard icon,
 * and lets the user expand it into a set of action or vote buttons. The owner calls addWidget to
 * attach the window, feeds it through onSpeedUpdate and onHazardDetected, and calls removeWidget
 * to detach it. Touches on the window drag it, expand it after a single tap, or open the main
 * activity on a double tap. Expanding and collapsing resize the window through updateWindowLayout
 * and show or hide the BackgroundWidgetButton objects, while the animating flag and delayed
 * BackgroundExecutor tasks keep the steps in order. The corner field, derived from the window
 * position, decides which side the sign and hazard frames sit on and which way they slide.
 */
package com.norbetra.antiradar.background.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.threads.BackgroundExecutor;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.HazardSign;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.location.LocationAnalyzer;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.MainServiceTrigger;
import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.Setting;
import com.norbetra.antiradar.util.SystemHelper;

import uz.radaraniqlovchi.azizbek.R;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BackgroundWidget {
    /**
     * Which button set the window is expanded for: EXPANDED_MAIN shows the five action buttons and
     * EXPANDED_VOTE the two vote buttons.
     */
    public enum ExpandedType {
        NOT_EXPANDED,
        EXPANDED_MAIN,
        EXPANDED_VOTE,
    }

    /**
     * Base of the single-tap wait: ACTION_UP posts resetTask after shortDelay + 110 = 410 ms,
     * while a second ACTION_DOWN within 390 ms of the first counts as a double tap and cancels it.
     */
    private final long shortDelay = 300;
    public long hideDelay = 200;

    /**
     * Sign last shown for a hazard. updateHazard compares against it to skip redrawing the same
     * sign, and onSpeedUpdate uses it to choose whose speed and limit colour the speed text.
     */
    private HazardSign currentSign;
    private HazardState currentHazard;
    /**
     * Set by updateCorner from the window position. It is null until the first addWidget or drag,
     * and the margin switches and layoutWidget need it set.
     */
    private ScreenCorner corner;

    /**
     * rootView is inflated once; widgetView is the part added to the WindowManager, frameView
     * holds the speed text, signFrame the speed-limit sign and hazardFrame the hazard icon.
     */
    private final View rootView;
    private final View widgetView;
    private final View frameView;
    private final View hazardFrame;
    private final View signFrame;

    private final ImageView hazardImage;
    private final View soundOffFrame;
    private final ImageView soundOffIcon;
    private final View satelliteFrame;
    private final ImageView satelliteIcon;

    private final ImageView signImage;
    private final TextView signValue;

    private final TextView speedText;

    private BackgroundWidgetButton stationaryCameraButton;
    private BackgroundWidgetButton mobileCameraButton;
    private BackgroundWidgetButton trafficPostButton;
    private BackgroundWidgetButton soundButton;
    private BackgroundWidgetButton exitButton;
    private BackgroundWidgetButton voteUpButton;
    private BackgroundWidgetButton voteDownButton;

    /**
     * True while the sign frame is offset by its inset. showSignFrame and hideSignFrame check it
     * so each slide runs only once per change of state.
     */
    private boolean signLayoutShifted;
    /**
     * Same role as signLayoutShifted, for the hazard frame and showHazardFrame or hideHazardFrame.
     */
    private boolean hazardLayoutShifted;

    /**
     * From the transparency setting, scaled to 0..1 with a floor of 0.05; the sign and hazard
     * frames fade in to 1.1 times this value.
     */
    private float widgetAlpha;
    /**
     * Starts null, which isExpanded reads as not expanded; only updateWindowLayout assigns it.
     */
    ExpandedType expandedType;
    /**
     * True while an expand or collapse is in progress. onResetTimeout and onHazardDetected do
     * nothing and canExpand returns false while it is set.
     */
    boolean animating;
    /**
     * Set at the end of a successful addWidget and cleared by removeWidget; both return early when
     * it already has the value they would set.
     */
    boolean shown;
    /**
     * True while the hazard icon is a speed-limit sign; updateSignFromSpeed then leaves the sign
     * frame to the hazard's limit.
     */
    boolean maxSpeedShown;

    /**
     * Distance from the finger to the window origin at ACTION_DOWN, so a drag keeps the window
     * under the finger at the same relative point.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Static, so shared by every instance of the class. touchDownTime is 0 when no first tap is
     * pending.
     */
    static boolean dragging;
    static long touchDownTime;

    /**
     * Sizes in dp: the collapsed window side, the expanded window side and the inner speed frame
     * side. The constructor replaces them for size modes 1 to 3.
     */
    private int baseSize = 120;
    private int expandedSize = 220;
    private int buttonSize = 100;

    /**
     * Read once in the constructor; getHazardInset and getSignInset pick their insets from it as
     * well.
     */
    private final int sizeMode;

    private static int pendingSignCount;
    /**
     * Limit value now shown in the sign frame, 0 when none. Setting it back to 0 lets the next
     * speed or hazard update show a sign again.
     */
    private int shownSignLimit;

    private Set hazardSet = new HashSet<Double>();

    public BackgroundWidget()
    {
        // Modes 1 to 3 divide the text sizes by the system font scale so the text keeps its size
        // when the user enlarges fonts; at scale 1.3, mode 2 gives (int)(50 / 1.3) = 38 for the
        // speed.
        float fontScale = NavApplication.get().getResources().getConfiguration().fontScale;

        int speedTextSize = 0;
        int signTextSize = 0;

        sizeMode = Setting.getBackgroundWidgetSizeType();
        switch (sizeMode) {
            case 1:
                baseSize = 74;
                expandedSize = 200;
                buttonSize = 62;
                speedTextSize = (int)(32 / fontScale);
                signTextSize = (int)(14 / fontScale);
                break;
            case 2:
                baseSize = 106;
                expandedSize = 220;
                buttonSize = 88;
                speedTextSize = (int) (50 / fontScale);
                signTextSize = (int) (19 / fontScale);
                break;
            case 3:
                baseSize = 142;
                expandedSize = 260;
                buttonSize = 120;
                speedTextSize = (int) (60 / fontScale);
                signTextSize = (int) (22 / fontScale);
                break;
            // Any other size type keeps the field defaults 120, 220 and 100 dp and uses fixed text
            // sizes that are not divided by the font scale.
            default:
                speedTextSize = 54;
                signTextSize = 20;
                break;
        }

        // widgetView's layout params later become the WindowManager.LayoutParams passed to
        // addView, which the touch handler and updateWindowLayout cast back.
        rootView = View.inflate(NavApplication.get().getApplicationContext(), R.layout.lay_background_widget, null);

        widgetView = rootView.findViewById(R.id.background_widget);
        frameView = rootView.findViewById(R.id.background_widget_frame);

        soundOffFrame = rootView.findViewById(R.id.background_widget_sound_off_frame);
        soundOffIcon = (ImageView)rootView.findViewById(R.id.background_widget_sound_off);

        satelliteFrame = rootView.findViewById(R.id.background_widget_satellite_frame);
        satelliteIcon = (ImageView)rootView.findViewById(R.id.background_widget_satellite);

        signFrame = rootView.findViewById(R.id.background_widget_sign_frame);
        // The sign and hazard frames start invisible and shrunk to 0.1 scale; the show methods
        // grow them from this state.
        signFrame.setAlpha(0.0f);
        signFrame.setScaleX(0.1f);
        signFrame.setScaleY(0.1f);
        signImage = (ImageView) rootView.findViewById(R.id.background_widget_sign_image);
        signValue = (TextView) rootView.findViewById(R.id.background_widget_sign_value);
        signValue.setTextSize(signTextSize);

        hazardFrame = rootView.findViewById(R.id.background_widget_hazard_frame);
        hazardFrame.setAlpha(0.0f);
        hazardFrame.setScaleX(0.1f);
        hazardFrame.setScaleY(0.1f);
        hazardImage = (ImageView) rootView.findViewById(R.id.background_widget_hazard_image);

        speedText = (TextView) rootView.findViewById(R.id.background_widget_speed);
        speedText.setText("0");
        speedText.setTextColor(getTextColor());
        speedText.setTextSize(speedTextSize);

        WindowManager windowManager = (WindowManager)NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the constructor stops here, before creating any button or
        // installing the touch handlers.
        if (windowManager == null)
            return;

        // Each button pairs a view and its frame with the listener run on click; layoutWidget and
        // addWidget later place them for the current corner.
        stationaryCameraButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.STATIONARY_CAMERA,
                rootView.findViewById(R.id.widget_btn_stationary_camera),
                rootView.findViewById(R.id.widget_btn_stationary_camera_frame),
                stationaryCameraListener);

        mobileCameraButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.MOBILE_CAMERA,
                rootView.findViewById(R.id.widget_btn_mobile_camera),
                rootView.findViewById(R.id.widget_btn_mobile_camera_frame),
                mobileCameraListener);

        trafficPostButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.TRAFFIC_POST,
                rootView.findViewById(R.id.widget_btn_traffic_post),
                rootView.findViewById(R.id.widget_btn_traffic_post_frame),
                mobilePostListener);

        soundButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.SOUND,
                rootView.findViewById(R.id.widget_btn_sound),
                rootView.findViewById(R.id.widget_btn_sound_frame),
                soundListener);

        exitButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.EXIT,
                rootView.findViewById(R.id.widget_btn_exit),
                rootView.findViewById(R.id.widget_btn_exit_frame),
                stopListener);

        voteUpButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.VOTE_UP,
                rootView.findViewById(R.id.widget_btn_vote_up),
                rootView.findViewById(R.id.widget_btn_vote_up_frame),
                voteUpListener);

        voteDownButton = new BackgroundWidgetButton(windowManager,
                BackgroundWidgetButton.ButtonType.VOTE_DOWN,
                rootView.findViewById(R.id.widget_btn_vote_down),
                rootView.findViewById(R.id.widget_btn_vote_down_frame),
                voteDownListener);

        widgetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A double tap opens the main activity, a single tap expands the widget after a delay
        widgetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used so the offsets stay valid while the window
                // itself moves under the finger.
                int rawX = (int)event.getRawX();
                int rawY = (int)event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // While expanded the gesture is not consumed, so no drag, tap timing or
                        // double tap starts.
                        if (isExpanded())
                            return false;

                        WindowManager.LayoutParams par = (WindowManager.LayoutParams)v.getLayoutParams();
                        touchOffsetX = rawX - par.x;
                        touchOffsetY = rawY - par.y;

                        dragging = false;
                        long currentTime = System.currentTimeMillis();
                        // Example: a first down at t = 0 and up at t = 80 posts resetTask for t =
                        // 490; a second down at t = 200 is within 390 ms, so the pending expansion
                        // is cancelled and the main activity opens instead.
                        if (!isExpanded() && touchDownTime != 0 && currentTime - touchDownTime < 390) {
                            BackgroundExecutor.cancel(resetTask);
                            openMainActivity();

                            // Clearing the time makes the following ACTION_UP post nothing, and a
                            // third tap starts a fresh sequence.
                            touchDownTime = 0;
                        }
                        else {
                            touchDownTime = System.currentTimeMillis();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            // Saves the new origin so addWidget places the window there the next
                            // time it is added.
                            AppPreferences.setBackgroundWidgetX(rawX - touchOffsetX);
                            AppPreferences.setBackgroundWidgetY(rawY - touchOffsetY);
                        }
                        else if (touchDownTime != 0) {
                            // Single tap: the expansion waits 410 ms so that a second tap can
                            // still turn it into a double tap.
                            BackgroundExecutor.postDelayed(resetTask, shortDelay + 110);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isExpanded())
                            return false;

                        WindowManager.LayoutParams par = (WindowManager.LayoutParams)v.getLayoutParams();
                        int newX = rawX - touchOffsetX;
                        int newY = rawY - touchOffsetY;

                        // Moves of at most 10 px on both axes are treated as jitter and neither
                        // start a drag nor clear the tap time.
                        if (Math.abs(par.x - newX) > 10 || Math.abs(par.y - newY) > 10) {
                            dragging = true;
                            // A drag cancels the tap: with touchDownTime at 0, ACTION_UP posts no
                            // expansion.
                            touchDownTime = 0;
                            par.x = rawX - touchOffsetX;
                            par.y = rawY - touchOffsetY;

                            // The corner can change during a drag, so the inner layout is redone
                            // for the new position before the window moves.
                            layoutWidget(par.x, par.y);
                            v.setLayoutParams(par);

                            WindowManager windowManager = (WindowManager)NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
                            if (windowManager == null)
                                return false;

                            try {
                                // If the update throws, for instance because the view is no longer
                                // attached, the exception is swallowed and the window simply stays
                                // where it was.
                                windowManager.updateViewLayout(widgetView, par);
                            }
                            catch (Exception ex) {
                            }
                        }

                        break;
                }
                // Returning true consumes the event, so View's own click handling does not run for
                // these touches.
                return true;
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Stop
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener stopListener = new StopServiceListener();

    /**
     * Timing chain: collapse shrinks the window after 600 ms, removeWidget at 900 ms starts its
     * 300 ms fade, and the app exits at 1500 ms, after that fade has ended near 1200 ms.
     */
    private class StopServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();

            BackgroundExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeWidget();
                }
            }, 900);

            BackgroundExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainServiceTrigger.exitApp(NavApplication.get());
                }
            }, 1500);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Stationary camera
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener stationaryCameraListener = new StationaryCameraServiceListener();

    private class StationaryCameraServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Every button listener collapses the widget first, so the menu closes before the
            // service call runs.
            collapse();
            MainService.addCameraInMotion();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Mobile camera
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener mobileCameraListener = new MobileCameraServiceListener();

    private class MobileCameraServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();
            // 232 is the object type that updateHazard shows as MOBILE_CAMERA, and the 233 used
            // below is the one it shows as MOBILE_POST.
            MainService.addLiveObject(232);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Mobile traffic post
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener mobilePostListener = new MobilePostServiceListener();

    private class MobilePostServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();
            MainService.addLiveObject(233);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sound
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener soundListener = new SoundServiceListener();

    private class SoundServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();
            // Flips the stored voice setting and redraws the sound-off icon at once rather than
            // waiting for the next addWidget.
            Setting.setVoiceEnabled(!Setting.isVoiceEnabled());
            updateSoundIcon();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Vote up
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener voteUpListener = new VoteUpServiceListener();

    private class VoteUpServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();
            // The vote goes to whatever hazard currentHazard holds at click time; onSpeedUpdate
            // replaces it with the first hazard of each update, or null for an empty list, in
            // which case the click only collapses.
            if (currentHazard != null)
                AppProfile.INSTANCE.voteForObject(currentHazard.objectId);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Vote down
    ///////////////////////////////////////////////////////////////////////////

    private final OnClickListener voteDownListener = new VoteDownServiceListener();

    private class VoteDownServiceListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            collapse();
            if (currentHazard != null)
                AppProfile.INSTANCE.removeVote(currentHazard.objectId);
        }
    }

    /**
     * Coordinates are offsets from the screen centre, as the default in addWidget shows. Example:
     * x = 300, y = -720 gives TOP_RIGHT. A zero axis is settled by the first two checks only: x =
     * 0 and y = 50 stays BOTTOM_RIGHT, while y = 0 gives TOP_LEFT. Every call sets corner.
     */
    private void updateCorner(float x, float y) {
        if (x == 0)
            corner = ScreenCorner.BOTTOM_RIGHT;
        if (y == 0)
            corner = ScreenCorner.TOP_LEFT;

        if (x < 0 && y < 0)
            corner = ScreenCorner.TOP_LEFT;
        else if (x < 0 && y > 0)
            corner = ScreenCorner.BOTTOM_LEFT;
        else if (x > 0 && y > 0)
            corner = ScreenCorner.BOTTOM_RIGHT;
        else if (x > 0 && y < 0)
            corner = ScreenCorner.TOP_RIGHT;
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////

    private int dpToPx(int dp) {
        // Truncates SystemHelper's converted value to int, so small fractions of a pixel are
        // dropped.
        return (int)SystemHelper.dpToPx(NavApplication.get().getResources(), dp);
    }

    /**
     * Returned in dp. It is both the end margin of the slide in showHazardFrame and the fixed
     * margin in resetHazardMargin, so the animated and instant paths reach the same place.
     */
    private int getHazardInset() {
        switch (sizeMode) {
            case 1:
                return 15;
            case 2:
                return 36;
            case 3:
                return 28;
            default:
                return 10;
        }
    }

    /**
     * An empty setting selects the colour resource; any other text goes to Color.parseColor, which
     * throws IllegalArgumentException for a string it cannot parse. The other two colour getters
     * follow the same rule.
     */
    private int getGradientEndColor() {
        String color = Setting.getBackgroundWidgetMainEndColor();
        if (color.equalsIgnoreCase("")) {
            return NavApplication.get().getResources().getColor(R.color.mainLogoBackgroundEnd);
        }
        else {
            return Color.parseColor(color);
        }
    }

    private int getGradientStartColor() {
        String color = Setting.getBackgroundWidgetMainStartColor();
        if (color.equalsIgnoreCase("")) {
            return NavApplication.get().getResources().getColor(R.color.mainLogoBackgroundStart);
        }
        else {
            return Color.parseColor(color);
        }
    }

    /**
     * Mode 2 has no case here and falls back to 10 dp, unlike getHazardInset, which gives it 36
     * dp.
     */
    private int getSignInset() {
        switch (sizeMode) {
            case 1:
                return 15;
            case 3:
                return 28;
            default:
                return 10;
        }
    }

    /**
     * Used as the normal speed colour at construction and whenever colorSpeedText finds no excess.
     */
    private int getTextColor() {
        String color = Setting.getBackgroundWidgetMainColor();
        if (color.equalsIgnoreCase("")) {
            return NavApplication.get().getResources().getColor(R.color.mainLogoTextMiddle);
        }
        else {
            return Color.parseColor(color);
        }
    }

    /**
     * Slides both frames back over 500 ms, then starts the hazard fade after 500 ms so it begins
     * as the slide ends. Only the hazard frame fades here; the sign frame stays visible.
     */
    private void clearHazard() {
        hideSignFrame(true);
        hideHazardFrame(true);

        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                hazardFrame.animate().setDuration(300).alpha(0.0f).scaleX(0.1f).scaleY(0.1f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hazardImage.setImageDrawable(null);
                        // Cleared only after the fade, so updateSignFromSpeed keeps off the sign
                        // frame until the hazard icon is gone.
                        maxSpeedShown = false;
                    }
                });
            }
        }, 500);
    }

    /**
     * Text and image are cleared in onAnimationEnd so the sign fades out showing its last value
     * instead of going blank first.
     */
    private void hideSign() {
        signFrame.animate().setDuration(300).alpha(0.0f).scaleX(0.1f).scaleY(0.1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                signValue.setText("");
                signImage.setImageDrawable(null);
            }
        });
    }

    private boolean isExpanded() {
        return expandedType == ExpandedType.EXPANDED_MAIN || expandedType == ExpandedType.EXPANDED_VOTE;
    }

    /**
     * Runs from resetTask after a single tap. While an expand or collapse is in progress it does
     * nothing, so a tap during the animation is lost.
     */
    private void onResetTimeout() {
        if (animating)
            return;

        if (isExpanded()) {
            collapse();
        }
        else {
            // Before expanding, the sign state is cleared: shownSignLimit at 0 and currentSign at
            // null make the next speed and hazard updates after collapse show their signs afresh,
            // and the frames snap back without animation.
            pendingSignCount = 0;

            signFrame.setAlpha(0.0f);
            hazardFrame.setAlpha(0.0f);

            shownSignLimit = 0;
            currentSign = null;
            maxSpeedShown = false;

            hideSignFrame(false);
            hideHazardFrame(false);

            expand(ExpandedType.EXPANDED_MAIN);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context;
     * CLEAR_TASK replaces any task the activity already had.
     */
    private void openMainActivity() {
        Intent intent = new Intent(NavApplication.get(), MainActivity.class);
        intent.setAction("com.norbetra.antiradar.action.main");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        NavApplication.get().startActivity(intent);
    }

    /**
     * Kept as one instance so the double-tap branch can cancel the pending expansion by reference.
     */
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            onResetTimeout();
        }
    };

    /**
     * Posted by expand once the window has grown; collapse, collapseImmediately and removeWidget
     * cancel it.
     */
    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            collapse();
        }
    };

    /**
     * Red is checked before yellow. Example with maxSpeed 60, allowedExess 20 and safeExcess 10:
     * 85 is red, 75 yellow and 65 the normal colour. A maxSpeed of 0 or less always gives the
     * normal colour.
     */
    private void colorSpeedText(TextView text, double curSpeed, double maxSpeed, int allowedExess, int safeExcess) {
        int color = maxSpeed > 0 && curSpeed > (maxSpeed + allowedExess) ? NavApplication.get().getResources().getColor(R.color.common_light_red)
                : maxSpeed > 0 && curSpeed > (maxSpeed + safeExcess) ? NavApplication.get().getResources().getColor(R.color.common_light_yellow)
                : getTextColor();

        text.setTextColor(color);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Left/right hazard sign
    ///////////////////////////////////////////////////////////////////////////

    private void showHazardFrame(boolean anim) {
        // The flag makes repeated calls no-ops until hideHazardFrame clears it, so the slide does
        // not restart on every update.
        if (hazardLayoutShifted)
            return;
        hazardLayoutShifted = true;

        if (anim) {
            // With an inset of 20 px the margin is 10 px when interpolatedTime is 0.5 and 20 px at
            // the end, where it stays because it is written into the layout params rather than
            // applied as a transform.
            final int inset = dpToPx(getHazardInset());

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hazardFrame.getLayoutParams();

                    // For left corners layoutWidget aligns this frame to the parent's right edge,
                    // so a right margin moves it inward; right corners mirror this with a left
                    // margin.
                    switch (corner) {
                        case BOTTOM_LEFT:
                        case TOP_LEFT:
                            layoutParams.rightMargin = (int)(inset * interpolatedTime);
                            break;
                        case BOTTOM_RIGHT:
                        case TOP_RIGHT:
                            layoutParams.leftMargin = (int)(inset * interpolatedTime);
                            break;
                    }

                    hazardFrame.setLayoutParams(layoutParams);
                }
            };

            a.setDuration(500);
            hazardFrame.startAnimation(a);
        }
        else
        {
            // Without animation the final margin for the current corner is set at once.
            resetHazardMargin();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Center speed sign
    ///////////////////////////////////////////////////////////////////////////

    private void showSignFrame(boolean anim) {
        // Same guard as showHazardFrame, using signLayoutShifted.
        if (signLayoutShifted)
            return;
        signLayoutShifted = true;

        if (anim) {
            final int inset = dpToPx(getSignInset());

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)signFrame.getLayoutParams();

                    // For top corners the sign frame is aligned to the bottom edge, so a bottom
                    // margin lifts it inward; bottom corners use the top margin.
                    switch (corner) {
                        case TOP_LEFT:
                        case TOP_RIGHT:
                            layoutParams.bottomMargin = (int)(inset * interpolatedTime);
                            break;
                        case BOTTOM_LEFT:
                        case BOTTOM_RIGHT:
                            layoutParams.topMargin = (int)(inset * interpolatedTime);
                            break;
                    }

                    signFrame.setLayoutParams(layoutParams);
                }
            };

            a.setDuration(500);
            signFrame.startAnimation(a);
        }
        else
        {
            resetSignMargin();
        }
    }

    /**
     * Draws the hazard icon, updates the limit sign if the hazard is a speed limit, pops the
     * hazard frame in, and once that ends slides both frames apart if a limit is on show.
     */
    private void showHazardSign(HazardState stateHazard, HazardSign sign) {
        maxSpeedShown = sign.isMaxSpeed();

        // Example: default sizes give a 50 dp frame; at a density of 2 that is 100 px, so the icon
        // size is 90 px and the drawable 90 - 30 = 60 px.
        int hazardIconSize = getHazardIconSize();

        sign.setHazardDrawableBackground(hazardFrame, hazardIconSize);
        sign.setHazardDrawable(hazardImage, hazardIconSize - hazardIconSize / 3);

        // With no sign on show the limit pops in with its own animation; with a sign already shown
        // only its text and image change.
        if (shownSignLimit == 0 && sign.isMaxSpeed()) {
            shownSignLimit = stateHazard.sign;
            showSignValue(null, stateHazard);
        }
        else if (sign.isMaxSpeed()) {
            shownSignLimit = stateHazard.sign;
            signValue.setText(String.valueOf((int)stateHazard.limit));
            signImage.setImageResource(R.drawable.imgmaxspeedsign_menu);
        }

        hazardFrame.setAlpha(0.0f);
        hazardFrame.setScaleX(0.1f);
        hazardFrame.setScaleY(0.1f);
        // The frame ends at 1.1 times widgetAlpha; with the 0.05 floor that is 0.055.
        hazardFrame.animate().setDuration(300).alpha(widgetAlpha * 1.1f).scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Checked when the animation ends, so a limit set by an update during the 300 ms
                // still triggers the slide.
                if (shownSignLimit != 0) {
                    showSignFrame(true);
                    showHazardFrame(true);
                }
            }
        });
    }

    /**
     * Fills the sign from the speedometer when state is given, otherwise from the hazard's limit
     * truncated to int, so at least one of the two arguments must be non-null.
     */
    private void showSignValue(SpeedometerState state, HazardState stateHazard) {
        if (state != null) {
            signValue.setText(String.valueOf(state.sign));
            state.speedometerSign.setSpeedometerDrawable(signImage);
        }
        else {
            signValue.setText(String.valueOf((int)stateHazard.limit));
            signImage.setImageResource(R.drawable.imgmaxspeedsign_menu);
        }

        signFrame.setAlpha(0.0f);
        signFrame.setScaleX(0.1f);
        signFrame.setScaleY(0.1f);
        signFrame.animate().setDuration(300).alpha(widgetAlpha * 1.1f).scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Only acts if the frame was shifted; the flag is cleared first so a later show call is not
     * blocked.
     */
    private void hideHazardFrame(boolean anim) {
        if (!hazardLayoutShifted)
            return;
        hazardLayoutShifted = false;

        final int inset = dpToPx(getHazardInset());

        if (anim)
        {
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hazardFrame.getLayoutParams();

                    switch (corner) {
                        case BOTTOM_LEFT:
                        case TOP_LEFT:
                            // Runs the margin from the inset back to 0 on the same side that
                            // showHazardFrame used.
                            layoutParams.rightMargin = (int)(inset * (1.0 - interpolatedTime));
                            break;
                        case BOTTOM_RIGHT:
                        case TOP_RIGHT:
                            layoutParams.leftMargin = (int)(inset * (1.0 - interpolatedTime));
                            break;
                    }

                    hazardFrame.setLayoutParams(layoutParams);
                }
            };

            a.setDuration(500);
            hazardFrame.startAnimation(a);
        }
        else
        {
            // Without animation every margin is zeroed, whichever side held the inset.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hazardFrame.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;

            hazardFrame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Mirror of hideHazardFrame for the sign frame, using signLayoutShifted and the sign inset.
     */
    private void hideSignFrame(boolean anim) {
        if (!signLayoutShifted)
            return;
        signLayoutShifted = false;

        final int inset = dpToPx(getSignInset());

        if (anim) {
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)signFrame.getLayoutParams();

                    switch (corner) {
                        case TOP_LEFT:
                        case TOP_RIGHT:
                            layoutParams.bottomMargin = (int)(inset * (1.0 - interpolatedTime));
                            break;
                        case BOTTOM_LEFT:
                        case BOTTOM_RIGHT:
                            layoutParams.topMargin = (int)(inset * (1.0 - interpolatedTime));
                            break;
                    }

                    signFrame.setLayoutParams(layoutParams);
                }
            };

            a.setDuration(500);
            signFrame.startAnimation(a);
        }
        else
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)signFrame.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;

            signFrame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Re-anchors the inner views and buttons for the corner of position (x, y). It runs after
     * addView and on every drag step, because the align rules, margins and button placement all
     * depend on the corner.
     */
    private void layoutWidget(float x, float y) {
        updateCorner(x, y);

        // With a hazard sign on show the margins are reset for the new corner at once, since the
        // old margins sit on the side the previous corner used.
        if (currentSign != null) {
            resetHazardMargin();
            resetSignMargin();
        }

        RelativeLayout.LayoutParams frameLayout = (RelativeLayout.LayoutParams)(frameView.getLayoutParams());
        RelativeLayout.LayoutParams signFrameLayout = (RelativeLayout.LayoutParams)(signFrame.getLayoutParams());
        RelativeLayout.LayoutParams signLayout = (RelativeLayout.LayoutParams)(hazardFrame.getLayoutParams());
        RelativeLayout.LayoutParams soundOffLayout = (RelativeLayout.LayoutParams)(soundOffFrame.getLayoutParams());
        RelativeLayout.LayoutParams satelliteFrameLayout = (RelativeLayout.LayoutParams)(satelliteFrame.getLayoutParams());

        // Left corners put the speed frame at the left and the sign and hazard frames at the
        // right; right corners mirror this. Both start/end and left/right rules are set so the
        // layout holds in either layout direction.
        if (corner == ScreenCorner.BOTTOM_LEFT || corner == ScreenCorner.TOP_LEFT)
        {
            frameLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            frameLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The opposite rules are removed because a view aligned to both parent edges is
            // stretched across the parent.
            removeRule(frameLayout, RelativeLayout.ALIGN_PARENT_END);
            removeRule(frameLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

            soundOffLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            soundOffLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            soundOffLayout.setMargins(dpToPx(buttonSize / 20), 0, 0, 0);

            removeRule(soundOffLayout, RelativeLayout.ALIGN_PARENT_END);
            removeRule(soundOffLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

            satelliteFrameLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

            signFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            signFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            removeRule(signFrameLayout, RelativeLayout.ALIGN_PARENT_START);
            removeRule(signFrameLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            signLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            signLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            removeRule(signLayout, RelativeLayout.ALIGN_PARENT_START);
            removeRule(signLayout, RelativeLayout.ALIGN_PARENT_LEFT);
        }
        else
        {
            frameLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            frameLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            removeRule(frameLayout, RelativeLayout.ALIGN_PARENT_START);
            removeRule(frameLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            soundOffLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
            soundOffLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            soundOffLayout.setMargins(dpToPx(buttonSize / 20), 0, 0, 0);

            removeRule(soundOffLayout, RelativeLayout.ALIGN_PARENT_START);
            removeRule(soundOffLayout, RelativeLayout.ALIGN_PARENT_LEFT);

            satelliteFrameLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

            signFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            signFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            removeRule(signFrameLayout, RelativeLayout.ALIGN_PARENT_END);
            removeRule(signFrameLayout, RelativeLayout.ALIGN_PARENT_RIGHT);

            signLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            signLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            removeRule(signLayout, RelativeLayout.ALIGN_PARENT_END);
            removeRule(signLayout, RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Top corners put the speed frame and the small icons at the top and the sign and hazard
        // frames at the bottom; bottom corners mirror this.
        if (corner == ScreenCorner.TOP_LEFT || corner == ScreenCorner.TOP_RIGHT)
        {
            frameLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeRule(frameLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);

            soundOffLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeRule(soundOffLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);

            satelliteFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeRule(satelliteFrameLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);

            signFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            removeRule(signFrameLayout, RelativeLayout.ALIGN_PARENT_TOP);

            signLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            removeRule(signLayout, RelativeLayout.ALIGN_PARENT_TOP);
        }
        else
        {
            frameLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            removeRule(frameLayout, RelativeLayout.ALIGN_PARENT_TOP);

            soundOffLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            removeRule(soundOffLayout, RelativeLayout.ALIGN_PARENT_TOP);

            satelliteFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            removeRule(satelliteFrameLayout, RelativeLayout.ALIGN_PARENT_TOP);

            signFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeRule(signFrameLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);

            signLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            removeRule(signLayout, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        frameLayout.width = dpToPx(buttonSize);
        frameLayout.height = dpToPx(buttonSize);
        frameView.setLayoutParams(frameLayout);

        // Side of (base - button) * 2 + (base - button) / 2 dp: 50 dp by default and 30, 45 and 55
        // dp in modes 1 to 3.
        signFrameLayout.width = dpToPx((baseSize - buttonSize) * 2 + (baseSize - buttonSize) / 2);
        signFrameLayout.height = dpToPx((baseSize - buttonSize) * 2 + (baseSize - buttonSize) / 2);
        signFrame.setLayoutParams(signFrameLayout);

        signLayout.width = getHazardIconSize();
        signLayout.height = getHazardIconSize();
        hazardFrame.setLayoutParams(signLayout);

        // The sound-off and satellite icons take a quarter of the speed frame side, 25 dp by
        // default.
        soundOffLayout.width = dpToPx(buttonSize / 4);
        soundOffLayout.height = dpToPx(buttonSize / 4);
        soundOffFrame.setLayoutParams(soundOffLayout);

        satelliteFrameLayout.width = dpToPx(buttonSize / 4);
        satelliteFrameLayout.height = dpToPx(buttonSize / 4);
        satelliteFrame.setLayoutParams(satelliteFrameLayout);

        // The buttons get the new corner so their expanded positions follow the window.
        stationaryCameraButton.setCorner(corner, baseSize, expandedSize);
        mobileCameraButton.setCorner(corner, baseSize, expandedSize);
        trafficPostButton.setCorner(corner, baseSize, expandedSize);
        soundButton.setCorner(corner, baseSize, expandedSize);
        exitButton.setCorner(corner, baseSize, expandedSize);

        voteUpButton.setCorner(corner, baseSize, expandedSize);
        voteDownButton.setCorner(corner, baseSize, expandedSize);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Showing hazards
    ///////////////////////////////////////////////////////////////////////////

    private void updateHazard(List newHazardStates)
    {
        // Only the first hazard is used, and the list must hold HazardState objects, as the cast
        // requires.
        HazardSign sign = null;

        // A null or empty list clears the frames only if a sign was on show, then forgets both the
        // sign and the hazard.
        if (newHazardStates == null || newHazardStates.size() == 0) {
            if (currentSign != null)
                clearHazard();
            currentSign = null;
            currentHazard = null;
        }
        else {
            Object tempOb = newHazardStates.get(0);
            final HazardState state = (HazardState) tempOb;
            currentHazard = state;

            // While expanded, or with hazards turned off in settings, currentHazard is still
            // replaced but no sign changes.
            if (!isExpanded() && Setting.getBackgroundWidgetAllowHazards() != 0) {
                if (state.type == 169) {
                    if (state.signType == 1) {
                        sign = HazardSign.PAIR_CAMERA;
                    }
                    else {
                        // Subtype codes come in pairs, such as 1 and 42, that map to the same
                        // sign; a subtype not listed leaves sign null, which clears the frames
                        // below.
                        switch (state.subType) {
                            case 1:
                            case 42:
                            case 2:
                            case 43:
                            case 7:
                            case 48:
                            case 8:
                            case 49:
                            case 10:
                            case 51:
                            case 11:
                            case 52:
                                sign = HazardSign.STATIONARY_CAMERA;
                                break;
                            case 16:
                            case 57:
                                sign = HazardSign.CRUISING_CONTROL;
                                break;
                            case 17:
                            case 58:
                                sign = HazardSign.QUADROCOPTER;
                                break;
                            case 18:
                            case 59:
                                sign = HazardSign.TRUCK_MOBILE_CAMERA;
                                break;
                            case 12:
                            case 53:
                                sign = HazardSign.TRUCK_CAMERA;
                                break;
                            case 19:
                            case 60:
                                sign = HazardSign.TRUCK_INSPECTION;
                                break;
                            case 20:
                            case 61:
                                sign = HazardSign.TRUCK_WEIGHT;
                                break;
                            case 21:
                            case 62:
                                sign = HazardSign.TRUCK_WEIGHT_MOBILE;
                                break;
                            case 22:
                            case 63:
                                sign = HazardSign.TRUCK_WEIGHT_SIZE;
                                break;
                            case 15:
                            case 56:
                                sign = HazardSign.ANTIVANDAL_BOX;
                                break;
                            case 6:
                            case 47:
                                sign = HazardSign.FAKE_CAMERA;
                                break;
                            case 3:
                            case 44:
                            case 4:
                            case 45:
                                sign = HazardSign.PAIR_CAMERA;
                                break;
                            case 9:
                            case 50:
                                sign = HazardSign.VIDEO_CAMERA;
                                break;
                            case 14:
                            case 55:
                                sign = HazardSign.PARKING_CAMERA;
                                break;
                            case 5:
                            case 46:
                                sign = HazardSign.MOBILE_CAMERA;
                                break;
                            case 13:
                            case 54:
                                sign = HazardSign.MOBILE_POST;
                                break;
                        }
                    }
                } else if (state.type == 233) {
                    sign = HazardSign.MOBILE_POST;
                } else if (state.type == 235) {
                    sign = HazardSign.ROAD_WORKS;
                } else if (state.type == 234) {
                    sign = HazardSign.ROAD_ACCIDENT;
                } else if (state.type == 231) {
                    sign = HazardSign.ROAD_INFORMATION;
                } else if (state.type == 232) {
                    sign = HazardSign.MOBILE_CAMERA;
                } else if (state.type == 170) {
                    sign = HazardSign.TRUCK_PARKING;
                }

                // An unchanged sign returns here, so the icon is not reanimated and its max speed
                // not refreshed on each update; two nulls in a row also return, skipping a second
                // clearHazard.
                if (currentSign == sign)
                    return;
                currentSign = sign;

                // The limit is truncated to int before it is stored on the sign.
                if (sign != null)
                    sign.setMaxSpeed((int) state.limit);

                if (sign != null) {
                    showHazardSign(currentHazard, sign);
                } else {
                    clearHazard();
                }
            }
        }
    }

    private void updateWindowLayout(ExpandedType type) {
        // The widget must already have been added, since its layout params are cast to
        // WindowManager.LayoutParams.
        WindowManager.LayoutParams par = (WindowManager.LayoutParams)widgetView.getLayoutParams();
        WindowManager windowManager = (WindowManager)NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return;

        // The window grows or shrinks about its centre: collapsing (currently expanded) uses mul
        // -1 and expanding uses +1, shifting x and y by half the size difference. Example at
        // density 2 with sizes 120 and 220 dp: (440 - 240) / 2 = 100 px per axis. The sign per
        // axis depends on the corner so the widget stays anchored toward its own corner. A widget
        // already at the asked size (the auto-collapse after a button collapsed it) stays put.
        boolean expand = type != ExpandedType.NOT_EXPANDED;
        int mul = expand == isExpanded() ? 0 : expand ? 1 : -1;
        if (corner == ScreenCorner.BOTTOM_RIGHT) {
            par.x -= mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
            par.y -= mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
        } else if (corner == ScreenCorner.TOP_RIGHT) {
            par.x -= mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
            par.y += mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
        } else if (corner == ScreenCorner.TOP_LEFT) {
            par.x += mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
            par.y += mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
        } else if (corner == ScreenCorner.BOTTOM_LEFT) {
            par.x += mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
            par.y -= mul * ((dpToPx(expandedSize) - dpToPx(baseSize)) / 2);
        }
        // Example: with default sizes at a density of 2 the window becomes 440 px square when
        // expanded and 240 px when collapsed.
        par.width = dpToPx(expand ? expandedSize : baseSize);
        par.height = dpToPx(expand ? expandedSize : baseSize);

        // Turn off the system move animation of the window through the hidden private flag
        try {
            Class<?> aClass = Class.forName("android.view.WindowManager$LayoutParams");
            Field field = aClass.getField("privateFlags");
            Field field1 = aClass.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            field.setInt(par, field.getInt(par) | field1.getInt(par));
        }
        catch (Exception e)
        {
        }

        // A failed update is swallowed, but expandedType below is still set to the requested type.
        try {
            windowManager.updateViewLayout(widgetView, par);
        }
        catch (Exception ex) {
        }

        // This must stay after the shift above, because isExpanded() has to report the old state
        // until the window has been moved.
        expandedType = type;
    }

    /**
     * Instant form of the showSignFrame slide: all margins are cleared, then the inset goes on the
     * edge that faces away from the corner.
     */
    private void resetSignMargin() {
        final int inset = dpToPx(getSignInset());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)signFrame.getLayoutParams();
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        switch (corner) {
            case TOP_LEFT:
            case TOP_RIGHT:
                layoutParams.bottomMargin = inset;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
                layoutParams.topMargin = inset;
                break;
        }

        signFrame.setLayoutParams(layoutParams);
    }

    private void updateSignFromSpeed(final SpeedometerState state) {
        // Four conditions must hold: not expanded, no hazard speed limit shown, a changed value,
        // and the engine flag for speed restrictions set.
        if (!isExpanded() && !maxSpeedShown && shownSignLimit != state.sign && NavigationEngine.nativeGetShowSpeedRestriction() != 0) {
            shownSignLimit = state.sign;

            // shownSignLimit is updated before this test, so a value out of range hides the sign
            // once and later equal values do nothing. Example: a sign of 0 hides, 60 shows, 190
            // hides.
            if (state.sign < 5 || state.sign > 185) {
                hideSign();
            }
            else {
                showSignValue(state, null);
            }
        }
    }

    /**
     * A null drawable clears the icon, so the satellite mark appears only while the indicator is
     * on.
     */
    private void updateSatelliteIcon() {
        satelliteIcon.setImageDrawable(
                LocationAnalyzer.INSTANCE.isSatelliteIndicatorOn() ?
                        NavApplication.get().getResources().getDrawable(R.drawable.widget_satellite) :
                        null);
    }

    /**
     * Opposite sense to the satellite icon: the mark shows only while the voice setting is off.
     */
    private void updateSoundIcon() {
        soundOffIcon.setImageDrawable(
                Setting.isVoiceEnabled() ?
                        null :
                        NavApplication.get().getResources().getDrawable(R.drawable.widget_sound_off));
    }

    public void onHazardDetected(HazardState state) {
        // Ignored while an animation runs or the main menu is open, so a hazard never interrupts
        // the action buttons.
        if (!animating && expandedType != ExpandedType.EXPANDED_MAIN) {
            // A vote panel already open is closed and reopened after 600 ms, the same delay
            // collapse uses before shrinking the window.
            if (expandedType == ExpandedType.EXPANDED_VOTE) {
                collapse();
                BackgroundExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandVote();
                    }
                }, 600);
            }
            else {
                expandVote();
            }
            // Set after the expand calls, so the vote buttons act on this hazard until the next
            // onSpeedUpdate replaces it.
            currentHazard = state;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////

    public Set getHazardSet() {
        return hazardSet;
    }

    int getHazardIconSize() {
        // 0.9 times the sign frame side in px, so the hazard icon sits slightly inside the frame
        // size used for the sign.
        return (int)((float)dpToPx((baseSize - buttonSize) * 2 + (baseSize - buttonSize) / 2) * 0.9);
    }

    public void removeWidget() {
        if (!shown)
            return;

        // The immediate collapse shrinks the window and hides the buttons without the 600 ms wait
        // a normal collapse takes.
        if (isExpanded()) {
            collapseImmediately();
        }
        BackgroundExecutor.cancel(collapseTask);

        final WindowManager windowManager = (WindowManager)NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return;

        try {
            // The view is removed only in onAnimationEnd, after the 300 ms fade; failures in
            // either step are swallowed.
            widgetView.animate().setDuration(300).alpha(0.0f).scaleX(0.1f).scaleY(0.1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    try {
                        windowManager.removeView(widgetView);
                    }
                    catch (Exception ex) {
                    }
                }
            });
        }
        catch (Exception ex) {
        }

        // Mirrors addWidget: GPS status listening is stopped here only when the isGpsStatusCheck
        // setting is off, the same case in which addWidget started it.
        if (!Setting.isGpsStatusCheck())
            LocationAnalyzer.INSTANCE.stopGpsStatusListening();
        // shown is cleared at once, before the fade has finished.
        shown = false;
    }

    void collapse() {
        // Cancelling the auto-collapse first keeps a pending collapseTask from running a second
        // collapse later.
        BackgroundExecutor.cancel(collapseTask);

        animating = true;

        if (expandedType == ExpandedType.EXPANDED_MAIN) {
            stationaryCameraButton.hide();
            mobileCameraButton.hide();

            trafficPostButton.hide();
            soundButton.hide();
            exitButton.hide();
        }
        else if (expandedType == ExpandedType.EXPANDED_VOTE) {
            voteUpButton.hide();
            voteDownButton.hide();
        }

        // The window shrinks 600 ms later, after the buttons' hide animations, and animating stays
        // set until then.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateWindowLayout(ExpandedType.NOT_EXPANDED);
                animating = false;
            }
        }, 600);
    }

    /**
     * Same steps as collapse without delays, for callers that need the window small before they
     * continue.
     */
    void collapseImmediately() {
        BackgroundExecutor.cancel(collapseTask);

        animating = true;

        if (expandedType == ExpandedType.EXPANDED_MAIN) {
            stationaryCameraButton.hideImmediately();
            mobileCameraButton.hideImmediately();

            trafficPostButton.hideImmediately();
            soundButton.hideImmediately();
            exitButton.hideImmediately();
        }
        else if (expandedType == ExpandedType.EXPANDED_VOTE) {
            voteUpButton.hideImmediately();
            voteDownButton.hideImmediately();
        }

        updateWindowLayout(ExpandedType.NOT_EXPANDED);
        animating = false;
    }

    public boolean canExpand() {
        // Also false while the vote panel is animating; an open vote panel still allows expansion.
        return shown && !animating && expandedType != ExpandedType.EXPANDED_MAIN;
    }

    void removeRule(RelativeLayout.LayoutParams par, int rule) {
        par.removeRule(rule);
    }

    public void addWidget() {
        // Adding twice is refused, as is adding without the overlay permission setting.
        if (shown)
            return;
        if (!Setting.isOverlapWindowsPermission())
            return;

        // Example: a transparency of 60 gives widgetAlpha 0.6 and a frame alpha of 0.6 / 1.3,
        // about 0.46; above 0.95 the frame is fully opaque.
        widgetAlpha = Setting.getBackgroundWidgetTransparency() / 100.0f;
        if (widgetAlpha == 0.0f)
            widgetAlpha = 0.05f;

        if (widgetAlpha > 0.95) {
            frameView.setAlpha(1.0f);
        }
        else {
            frameView.setAlpha(widgetAlpha / 1.3f);
        }

        final WindowManager windowManager = (WindowManager)NavApplication.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return;

        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        int layoutType = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        int x = AppPreferences.getBackgroundWidgetX();
        int y = AppPreferences.getBackgroundWidgetY();
        // A saved origin of (0, 0) counts as none. Example: on a 1080 x 1920 px screen with
        // baseSize 240 px the default is x = 300, y = -720, the upper right area.
        if (x == 0 && y == 0) {
            Display display = windowManager.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            x = size.x / 2 - dpToPx(baseSize);
            y = -size.y / 2 + dpToPx(baseSize);
        }

        updateCorner(x, y);

        WindowManager.LayoutParams par = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                x, y, layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.RGBA_8888);
        WindowManager.LayoutParams parRoot = new WindowManager.LayoutParams(
                dpToPx(120), dpToPx(120),
                x, y, layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.RGBA_8888);
        // The WRAP_CONTENT size from the constructor is replaced by the collapsed size.
        par.width = dpToPx(baseSize);
        par.height = dpToPx(baseSize);

        int[] colors = new int[] { getGradientStartColor(), getGradientEndColor() };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        // Corner radius is a sixth of the speed frame side, 16 dp by default after integer
        // division.
        gd.setCornerRadius(dpToPx(buttonSize / 6));
        frameView.setBackground(gd);

        // Any exception from adding or laying out returns before shown is set, so a later
        // addWidget can try again.
        try {
            windowManager.addView(widgetView, par);
            windowManager.updateViewLayout(widgetView, par);

            layoutWidget(x, y);
        }
        catch (IllegalStateException ex) {
            return;
        }
        catch (Exception ex) {
            return;
        }

        // The whole window pops in from 0.1 scale over 300 ms.
        widgetView.setAlpha(0.0f);
        widgetView.setScaleX(0.1f);
        widgetView.setScaleY(0.1f);
        widgetView.animate().setDuration(300).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        updateSoundIcon();

        if (!Setting.isGpsStatusCheck())
            LocationAnalyzer.INSTANCE.startGpsStatusListening();

        // layoutWidget already set these corners inside the try; this sets them again once the
        // window is shown.
        stationaryCameraButton.setCorner(corner, baseSize, expandedSize);
        mobileCameraButton.setCorner(corner, baseSize, expandedSize);

        trafficPostButton.setCorner(corner, baseSize, expandedSize);
        soundButton.setCorner(corner, baseSize, expandedSize);
        exitButton.setCorner(corner, baseSize, expandedSize);

        voteUpButton.setCorner(corner, baseSize, expandedSize);
        voteDownButton.setCorner(corner, baseSize, expandedSize);

        shown = true;
    }

    /**
     * Grows the window at once, shows the buttons after 100 ms and clears animating at 500 ms.
     */
    void expand(final ExpandedType expanded) {
        animating = true;
        updateWindowLayout(expanded);

        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (expanded == ExpandedType.EXPANDED_MAIN) {
                    stationaryCameraButton.show(false);
                    mobileCameraButton.show(false);

                    trafficPostButton.show(false);
                    soundButton.show(false);
                    exitButton.show(false);
                }
                else if (expanded == ExpandedType.EXPANDED_VOTE) {
                    voteUpButton.show(false);
                    voteDownButton.show(false);
                }
            }
        }, 100);

        // Example: expand at t = 0 clears animating at 500 ms and auto-collapses at 9500 ms unless
        // a collapse cancels collapseTask first.
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                BackgroundExecutor.postDelayed(collapseTask, 9000);
            }
        }, 500);
    }

    /**
     * Clears the sign state and snaps both frames back without animation, as onResetTimeout does,
     * then opens the vote panel.
     */
    void expandVote() {
        signFrame.setAlpha(0.0f);
        hazardFrame.setAlpha(0.0f);

        shownSignLimit = 0;
        currentSign = null;
        maxSpeedShown = false;

        hideSignFrame(false);
        hideHazardFrame(false);
        expand(ExpandedType.EXPANDED_VOTE);
    }

    public void onSpeedUpdate(SpeedometerState state, List newHazardStates) {
        speedText.setText(String.valueOf((int)state.speed));
        // currentSign here is from the previous update, since updateHazard runs after the
        // colouring.
        if (currentSign != null && currentHazard != null && currentSign.isMaxSpeed()) {
            colorSpeedText(speedText, currentHazard.speed, currentHazard.limit, state.legalExcess, state.legalSafeExcess);
        }
        else {
            colorSpeedText(speedText, state.speed, state.maxSpeed, state.legalExcess, state.legalSafeExcess);
        }

        // updateHazard runs before updateSignFromSpeed so that a hazard speed limit sets
        // maxSpeedShown first and the speedometer sign does not overwrite it.
        updateHazard(newHazardStates);
        updateSignFromSpeed(state);
        updateSatelliteIcon();
    }

    /**
     * Instant form of the showHazardFrame slide: all margins are cleared, then the inset goes on
     * the side facing away from the corner.
     */
    void resetHazardMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hazardFrame.getLayoutParams();

        final int inset = dpToPx(getHazardInset());
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.topMargin = 0;

        switch (corner) {
            case BOTTOM_LEFT:
            case TOP_LEFT:
                layoutParams.rightMargin = inset;
                break;
            case BOTTOM_RIGHT:
            case TOP_RIGHT:
                layoutParams.leftMargin = inset;
                break;
        }

        hazardFrame.setLayoutParams(layoutParams);
    }
}
