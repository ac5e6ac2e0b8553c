/*
 * Represents one tile of the camera-correction panel. The constructor pins a given view to a pixel
 * rectangle, binds its text label by grid position 0–11 and makes the tile fully transparent.
 * refresh and updateLabel choose the tile's text, its background and the typeName reported to
 * callers from the correction kind, the tile's value and the current hazard's subType. animateIn
 * moves the tile to a per-position offset from computeOffset after a staggered delay, animateOut
 * runs with its own stagger, and flip spins the tile in place. Colors and dp sizes come from the
 * application resources through NavApplication.
 */
package com.norbetra.antiradar.view.vote.correction;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.profile.CameraCorrection;
import com.norbetra.antiradar.util.AnimationHelper;
import com.norbetra.antiradar.util.SystemHelper;

import uz.radaraniqlovchi.azizbek.R;

public class CorrectionButton {
    private Rect anchorRect;
    private Rect buttonRect;
    private Activity activity;
    /**
     * For RadarLimit this is the speed shown on the sign and reported as typeName; for Type it
     * selects one of the options 0, 1 or 2.
     */
    private int value = 0;
    private CameraCorrection.CameraCorrectionKind kind;
    /**
     * Set by the constructor for RadarLimit and by updateLabel for Type. Deleting, Rotate and
     * Location tiles keep it empty.
     */
    private String typeName = "";
    private String iconName;
    private float rectHeight;
    private float rectWidth;
    /**
     * Grid slot from 0 to 11. It selects the label view, the target offset and both animation
     * delays.
     */
    private int position;
    /**
     * Copied from the hazard in updateLabel before any label is applied, so the color getters
     * called from applyLabel see the current value.
     */
    private int subType = 0;
    private TextView valueLabel;
    private View view;
    /**
     * Set when animateIn or animateOut is called, not when the animation finishes.
     */
    private boolean visible;

    public CorrectionButton(Activity activity, View view, View.OnClickListener onClick, CameraCorrection.CameraCorrectionKind kind, int value, int position, Rect rect, Rect anchorRect) {
        this.activity = activity;
        this.kind = kind;
        this.value = value;
        this.position = position;
        // A speed-limit tile reports its numeric value as its type name.
        if (kind == CameraCorrection.CameraCorrectionKind.RadarLimit) {
            this.iconName = "imgmaxspeedsign_menu";
            this.typeName = String.valueOf(value);
        }
        // Each position from 0 to 11 binds its own label view; any other position leaves
        // valueLabel null.
        if (this.position == 0) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_one);
        }
        if (this.position == 1) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_two);
        }
        if (this.position == 2) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_three);
        }
        if (this.position == 3) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_four);
        }
        if (this.position == 4) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_five);
        }
        if (this.position == 5) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_six);
        }
        if (this.position == 6) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_seven);
        }
        if (this.position == 7) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_eight);
        }
        if (this.position == 8) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_nine);
        }
        if (this.position == 9) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_ten);
        }
        if (this.position == 10) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_eleven);
        }
        if (this.position == 11) {
            this.valueLabel = (TextView) view.findViewById(R.id.sign_value_twelve);
        }
        this.view = view;
        view.setOnClickListener(onClick);
        // Starts fully transparent until an animation changes it.
        this.view.setAlpha(0.0f);
        this.rectWidth = (float) rect.width();
        this.rectHeight = (float) rect.height();
        this.buttonRect = rect;
        this.anchorRect = anchorRect;
        // Casts the layout params to FrameLayout.LayoutParams, so the view must sit in a
        // FrameLayout. The margins and size pin it to rect in pixels.
        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) view.getLayoutParams();
        rlp.leftMargin = rect.left;
        rlp.topMargin = rect.top;
        rlp.width = rect.width();
        rlp.height = rect.height();
        view.setLayoutParams(rlp);
    }

    public CameraCorrection.CameraCorrectionKind getKind() {
        return this.kind;
    }

    public String getTypeName() {
        return this.typeName;
    }

    /**
     * Converts through the application's resources, not the activity's, so the getters need no
     * activity.
     */
    private int dpToPx(int dp) {
        return (int) SystemHelper.dpToPx(NavApplication.get().getResources(), (float) dp);
    }

    void flip() {
        // Turns to 180° over 200 ms, jumps to −180° and turns back to 0° over another 200 ms. The
        // tile makes a full 400 ms spin and ends facing forward.
        this.view.animate().withLayer().rotationY(180.0f).setDuration(200L).withEndAction(new Runnable() {
            @Override
            public void run() {
                CorrectionButton.this.view.setRotationY(-180.0f);
                CorrectionButton.this.view.animate().withLayer().rotationY(0.0f).setDuration(200L).start();
            }
        }).start();
    }

    void animateIn() {
        int index = this.position;
        Point toPosition = computeOffset(index);
        // The x and y from computeOffset are passed to AnimationHelper.animate as the two target
        // coordinates, staggered by position.
        AnimationHelper.animate(this.view, toPosition.x, toPosition.y, 1.0f, 1.0f, null, getEnterDelay());
        this.visible = true;
    }

    void animateOut() {
        // Uses the position's exit delay and an empty end action, so nothing runs when the fade
        // finishes.
        AnimationHelper.animateWithAlpha(this.view, 0.0f, 0.0f, 0.5f, 0.5f, new Runnable() {
            public void run() {
            }
        }, getExitDelay(), 0.0f);
        this.visible = false;
    }

    void refresh(HazardState hazard) {
        boolean isDay;
        // The night flag comes from the native navigation engine and is inverted into isDay.
        if (NavigationEngine.nativeIsNight()) {
            isDay = false;
        } else {
            isDay = true;
        }
        updateLabel(this.iconName, isDay, hazard);
    }

    void updateLabel(String s, boolean isDay, HazardState hazard) {
        this.subType = hazard.subType;
        // Deleting, Rotate and Location each show a fixed string, and Type depends on value and
        // subType. Any other kind, such as RadarLimit, gets the speed-sign drawable with the
        // number.
        if (this.kind == CameraCorrection.CameraCorrectionKind.Deleting) {
            applyLabel(this.activity.getResources().getString(R.string.correction_no_camera));
        } else if (this.kind == CameraCorrection.CameraCorrectionKind.Type) {
            // Option 0: if the hazard's subType passes isDummyType or isVideoType, the tile offers
            // Stationary; otherwise it offers Dummy.
            if (this.value == 0) {
                if (isDummyType(this.subType) || isVideoType(this.subType)) {
                    if (isDummyType(this.subType)) {
                        applyLabel(this.activity.getResources().getString(R.string.correction_stationary_from_dummy));
                        this.typeName = "Stationary";
                    } else if (isVideoType(this.subType)) {
                        applyLabel(this.activity.getResources().getString(R.string.correction_stationary_from_video));
                        this.typeName = "Stationary";
                    }
                } else {
                    applyLabel(this.activity.getResources().getString(R.string.correction_dummy_from_stationary));
                    this.typeName = "Dummy";
                }
            } else if (this.value == 1) {
                if (isDummyType(this.subType) || isVideoType(this.subType)) {
                    if (isDummyType(this.subType)) {
                        applyLabel(this.activity.getResources().getString(R.string.correction_video_from_dummy));
                        this.typeName = "Video";
                    } else if (isVideoType(this.subType)) {
                        applyLabel(this.activity.getResources().getString(R.string.correction_dummy_from_video));
                        this.typeName = "Dummy";
                    }
                } else {
                    applyLabel(this.activity.getResources().getString(R.string.correction_video_from_stationary));
                    this.typeName = "Video";
                }
            } else if (this.value == 2) {
                if (isBuiltInType(this.subType)) {
                    applyLabel(this.activity.getResources().getString(R.string.correction_stationary_from_mobile));
                    this.typeName = "BuiltIn";
                } else {
                    applyLabel(this.activity.getResources().getString(R.string.correction_mobile_from_stationary));
                    this.typeName = "MobileCamera";
                }
            }
        } else if (this.kind == CameraCorrection.CameraCorrectionKind.Rotate) {
            applyLabel(this.activity.getResources().getString(R.string.correction_wrong_direction));
        } else if (this.kind == CameraCorrection.CameraCorrectionKind.Location) {
            applyLabel(this.activity.getResources().getString(R.string.correction_wrong_location));
        } else {
            // This branch does not call applyLabel, so the tile keeps the sign drawable rather
            // than a gradient.
            this.view.setBackgroundResource(R.drawable.imgmaxspeedsign_menu);
            this.valueLabel.setText(String.valueOf(this.value));
        }
    }

    void applyLabel(String label) {
        this.valueLabel.setText(label);
        // The gradient runs from top-left to bottom-right with 10 dp corners and a 2 dp stroke,
        // all converted to pixels at draw setup.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{getGradientStartColor(), getGradientEndColor()});
        drawable.setCornerRadius((float) dpToPx(10));
        drawable.setStroke(dpToPx(2), getStrokeColor());
        this.view.setBackground(drawable);
    }

    int getGradientStartColor() {
        // Location runs purple to blue, Deleting dark gray to light gray, Rotate blue to gray, and
        // Type follows getTypeStartColor and getTypeEndColor. Other kinds use the same color at
        // both ends, giving a flat fill.
        switch (this.kind) {
            case Location:
                return NavApplication.get().getResources().getColor(R.color.correctionButtonPurpleColor);
            case Deleting:
                return NavApplication.get().getResources().getColor(R.color.correctionButtonDarkGrayColor);
            case Type:
                return getTypeStartColor();
            case Rotate:
                return NavApplication.get().getResources().getColor(R.color.correctionButtonBlueColor);
            default:
                return NavApplication.get().getResources().getColor(R.color.mainLogoBackgroundStart);
        }
    }

    int getGradientEndColor() {
        switch (this.kind) {
            case Location:
                return NavApplication.get().getResources().getColor(R.color.correctionButtonBlueColor);
            case Deleting:
                return NavApplication.get().getResources().getColor(R.color.correctionButtonLightGrayColor);
            case Type:
                return getTypeEndColor();
            case Rotate:
                return NavApplication.get().getResources().getColor(R.color.correctionButtonGrayColor);
            default:
                return NavApplication.get().getResources().getColor(R.color.mainLogoBackgroundStart);
        }
    }

    /**
     * Option 0 starts red for dummy or video subTypes and green otherwise. Option 1 starts green
     * for video subTypes and yellow otherwise. Option 2 always starts with YellowThree.
     */
    int getTypeStartColor() {
        if (this.value == 0) {
            if (isDummyType(this.subType) || isVideoType(this.subType)) {
                if (isDummyType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonRedColor);
                }
                if (isVideoType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonRedColor);
                }
            }
            return NavApplication.get().getResources().getColor(R.color.correctionButtonGreenColor);
        } else if (this.value == 1) {
            if (isDummyType(this.subType) || isVideoType(this.subType)) {
                if (isDummyType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
                }
                if (isVideoType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonGreenColor);
                }
            }
            return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
        } else if (this.value == 2) {
            if (isBuiltInType(this.subType)) {
                return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowThreeColor);
            }
            return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowThreeColor);
        }
        // A value outside 0–2 returns 0, which as an ARGB color int is fully transparent.
        return 0;
    }

    /**
     * Options 0 and 1 end yellow for dummy or video subTypes. Otherwise option 0 ends yellow and
     * option 1 ends YellowTwo, and option 2 always ends YellowFour. Other values return 0.
     */
    int getTypeEndColor() {
        if (this.value == 0) {
            if (isDummyType(this.subType) || isVideoType(this.subType)) {
                if (isDummyType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
                }
                if (isVideoType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
                }
            }
            return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
        } else if (this.value == 1) {
            if (isDummyType(this.subType) || isVideoType(this.subType)) {
                if (isDummyType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
                }
                if (isVideoType(this.subType)) {
                    return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowColor);
                }
            }
            return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowTwoColor);
        } else if (this.value == 2) {
            if (isBuiltInType(this.subType)) {
                return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowFourColor);
            }
            return NavApplication.get().getResources().getColor(R.color.correctionButtonYellowFourColor);
        }
        return 0;
    }

    int getStrokeColor() {
        return NavApplication.get().getResources().getColor(R.color.white_dark);
    }

    /**
     * For positions 0–11 the delay is 600 + 100 × position ms, so position 4 waits 1000 ms and
     * position 11 waits 1700 ms. Any other position waits 1500 ms.
     */
    long getEnterDelay() {
        int index = this.position;
        if (index == 0) {
            return 600;
        }
        if (index == 1) {
            return 700;
        }
        if (index == 2) {
            return 800;
        }
        if (index == 3) {
            return 900;
        }
        if (index == 4) {
            return 1000;
        }
        if (index == 5) {
            return 1100;
        }
        if (index == 6) {
            return 1200;
        }
        if (index == 7) {
            return 1300;
        }
        if (index == 8) {
            return 1400;
        }
        if (index != 9) {
            return index != 10 ? index != 11 ? 1500 : 1700 : 1600;
        } else {
            return 1500;
        }
    }

    /**
     * Positions 0–5 wait 1300 + 100 × position ms, and positions 6–11 wait 1500 − 100 × position
     * ms, so position 6 waits 900 ms and position 11 waits 400 ms. Any other position waits 1500
     * ms.
     */
    long getExitDelay() {
        int index = this.position;
        if (index == 0) {
            return 1300;
        }
        if (index == 1) {
            return 1400;
        }
        if (index == 2) {
            return 1500;
        }
        if (index == 3) {
            return 1600;
        }
        if (index == 4) {
            return 1700;
        }
        if (index == 5) {
            return 1800;
        }
        if (index == 6) {
            return 900;
        }
        if (index == 7) {
            return 800;
        }
        if (index == 8) {
            return 700;
        }
        if (index == 9) {
            return 600;
        }
        if (index == 10) {
            return 500;
        }
        return index != 11 ? 1500 : 400;
    }

    /**
     * Matches only the subType codes listed here. This test, isDummyType and isBuiltInType are how
     * updateLabel and the color getters choose labels and colors.
     */
    boolean isVideoType(int subType) {
        return subType == 9 || subType == 50;
    }

    boolean isDummyType(int subType) {
        return subType == 6 || subType == 47;
    }

    boolean isBuiltInType(int subType) {
        return subType == 5 || subType == 46 || subType == 16 || subType == 57 || subType == 17 || subType == 58 || subType == 18 || subType == 59 || subType == 13 || subType == 54;
    }

    // Target offset of the button inside the correction panel for the given grid index,
    // tuned by screen size (dp) and orientation.
    Point computeOffset(int index) {
        Display defaultDisplay = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        float density = this.activity.getResources().getDisplayMetrics().density;
        float heightDp = metrics.heightPixels / density;
        float widthDp = metrics.widthPixels / density;
        // Portrait means width strictly less than height in dp, so a square screen follows the
        // landscape factors here.
        boolean portrait = widthDp < heightDp;
        float minSide = Math.min(widthDp, heightDp);
        float rowFactor = portrait ? 2.0f : 1.3f;
        float columnFactor = 1.8f;
        float baseDivider;
        if (portrait) {
            baseDivider = 1.6f;
        } else {
            baseDivider = 1.8f;
        }
        float rowScale = 0.85f;
        float divider;
        float topFactor;
        // Three size bands on the shorter side: under 330 dp, 330 to under 380 dp, and 380 dp or
        // more. Each band tunes the column gap (divider, columnFactor), the first inner row
        // (topFactor) and the row spacing (rowScale).
        if (minSide < 330.0f) {
            divider = baseDivider * (portrait ? 0.95f : 0.8f);
            if (portrait) {
                columnFactor = 1.2f;
            }
            topFactor = 2.5f * (portrait ? 0.9f : 0.85f);
            if (portrait) {
                rowScale = 0.65f;
            }
        } else if (minSide < 380.0f) {
            divider = baseDivider * (portrait ? 1.1f : 0.8f);
            if (portrait) {
                columnFactor = 1.1f;
            }
            topFactor = 2.5f * (portrait ? 1.0f : 0.95f);
            if (!portrait) {
                rowScale = 0.95f;
            }
        } else {
            divider = baseDivider * (portrait ? 1.0f : 0.7f);
            if (portrait) {
                columnFactor = 1.4f;
            } else {
                columnFactor = 2.0f;
            }
            topFactor = 2.5f * (portrait ? 1.0f : 1.1f);
            if (!portrait) {
                rowScale = 0.95f;
            }
        }
        // rowStep is measured in button heights. For portrait at 360 dp it is 2.0 × 0.85 = 1.7.
        float rowStep = rowFactor * rowScale;
        // Positions 0–2 share one x and step from y = 0 through half to the full anchor height up
        // the left side. Positions 3–5 share the top row's y and step right to x = 0.
        if (index == 0) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width(), 0);
        }
        if (index == 1) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width(), -this.anchorRect.height() / 2 + this.buttonRect.height() / 2);
        }
        if (index == 2) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width(), -this.anchorRect.height() + this.buttonRect.height());
        }
        if (index == 3) {
            return new Point(-this.anchorRect.width() / 2 - this.buttonRect.width() / 2, -this.anchorRect.height() + this.buttonRect.height());
        }
        if (index == 4) {
            return new Point(-this.anchorRect.width() / 3 + this.buttonRect.width() / 2, -this.anchorRect.height() + this.buttonRect.height());
        }
        if (index == 5) {
            return new Point(0, -this.anchorRect.height() + this.buttonRect.height());
        }
        // Positions 6–8 form an inner column at topFactor, topFactor + rowStep and topFactor + 2 ×
        // rowStep button heights. For portrait at 360 dp (divider 1.76, topFactor 2.5), a 100×50
        // px button in a 900×1200 px anchor gets x = −900 + 100 + 56 = −744 and y = −1200 + 125 =
        // −1075.
        if (index == 6) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width() + (int) (this.buttonRect.width() / divider),
                    -this.anchorRect.height() + (int) (this.buttonRect.height() * topFactor));
        }
        if (index == 7) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width() + (int) (this.buttonRect.width() / divider),
                    -this.anchorRect.height() + (int) (this.buttonRect.height() * (topFactor + rowStep)));
        }
        if (index == 8) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width() + (int) (this.buttonRect.width() / divider),
                    -this.anchorRect.height() + (int) (this.buttonRect.height() * (topFactor + rowStep * 2.0f)));
        }
        // Positions 9–11 form a second inner column one button width further right, with the gap
        // scaled by columnFactor. In the same example, x = −900 + 200 + (int)(56.8 × 1.1) = −638.
        if (index == 9) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width() * 2 + (int) (this.buttonRect.width() / divider * columnFactor),
                    -this.anchorRect.height() + (int) (this.buttonRect.height() * topFactor));
        }
        if (index == 10) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width() * 2 + (int) (this.buttonRect.width() / divider * columnFactor),
                    -this.anchorRect.height() + (int) (this.buttonRect.height() * (topFactor + rowStep)));
        }
        if (index == 11) {
            return new Point(-this.anchorRect.width() + this.buttonRect.width() * 2 + (int) (this.buttonRect.width() / divider * columnFactor),
                    -this.anchorRect.height() + (int) (this.buttonRect.height() * (topFactor + rowStep * 2.0f)));
        }
        // Any index outside 0–11 returns the button's own top-left corner from its rect, not an
        // offset.
        return new Point(getButtonRect().left, getButtonRect().top);
    }

    Rect getButtonRect() {
        return this.buttonRect;
    }

    /**
     * Reflects the last animateIn or animateOut call, not whether that animation has finished.
     */
    public boolean isVisible() {
        return this.visible;
    }
}
