/*
 * Enumerates the hazard kinds a widget can show, each pairing an icon drawable, two gradient
 * colors and a flag telling whether the kind may carry a speed limit. setHazardDrawable sizes the
 * icon and tints it white, and setHazardDrawableBackground paints a diagonal gradient behind it
 * whose corner radius is half the given size. Both read colors through NavApplication.get(), so
 * the application object must exist first. The limit itself is mutable state on each constant,
 * written by setMaxSpeed and read by isMaxSpeed.
 */
package com.norbetra.antiradar.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norbetra.antiradar.NavApplication;

import uz.radaraniqlovchi.azizbek.R;

public enum HazardSign {
    STATIONARY_CAMERA(R.drawable.widget_speed_camera, R.color.light_red, R.color.dark_dark_red, true),
    QUADROCOPTER(R.drawable.widget_quadrocopter, R.color.light_red, R.color.dark_dark_red, true),
    CRUISING_CONTROL(R.drawable.widget_cruising_control, R.color.light_red, R.color.dark_dark_red, true),
    TRUCK_MOBILE_CAMERA(R.drawable.widget_truck_fee_mobile, R.color.dark_blue, R.color.dark_dark_blue, true),
    TRUCK_CAMERA(R.drawable.widget_truck_fee, R.color.dark_blue, R.color.dark_dark_blue, true),
    TRUCK_INSPECTION(R.drawable.widget_truck_inspection, R.color.dark_blue, R.color.dark_dark_blue, true),
    TRUCK_WEIGHT(R.drawable.widget_truck_weight, R.color.dark_blue, R.color.dark_dark_blue, true),
    TRUCK_WEIGHT_MOBILE(R.drawable.widget_truck_weight_mobile, R.color.dark_blue, R.color.dark_dark_blue, true),
    TRUCK_WEIGHT_SIZE(R.drawable.widget_truck_weight_size, R.color.dark_blue, R.color.dark_dark_blue, true),
    TRUCK_PARKING(R.drawable.widget_truck_parking, R.color.dark_blue, R.color.dark_dark_blue, true),
    ANTIVANDAL_BOX(R.drawable.widget_antivandal_box, R.color.light_red, R.color.dark_dark_red, true),
    CONTROL_CAMERA(R.drawable.widget_speed_camera, R.color.light_red, R.color.dark_dark_red, true),
    PAIR_CAMERA(R.drawable.widget_pair_camera, R.color.dark_blue, R.color.dark_dark_blue, true),
    PARKING_CAMERA(R.drawable.widget_parking_camera, R.color.light_red, R.color.dark_dark_red, false),
    FAKE_CAMERA(R.drawable.widget_speed_camera, R.color.dark_green, R.color.dark_dark_green, false),
    VIDEO_CAMERA(R.drawable.widget_video_camera, R.color.dark_green, R.color.dark_dark_green, false),
    MOBILE_CAMERA(R.drawable.widget_mobile_camera, R.color.light_red, R.color.dark_dark_red, true),
    MOBILE_POST(R.drawable.widget_mobile_post, R.color.light_red, R.color.dark_dark_red, true),
    ROAD_WORKS(R.drawable.widget_road_works, R.color.dark_yellow, R.color.dark_dark_yellow, true),
    ROAD_INFORMATION(R.drawable.widget_road_information, R.color.dark_yellow, R.color.dark_dark_yellow, false),
    ROAD_ACCIDENT(R.drawable.widget_road_accident, R.color.dark_yellow, R.color.dark_dark_yellow, true);

    private final int hazardRes;
    private final int hazardResColorOne;
    private final int hazardResColorTwo;
    private final boolean isMaxSpeed;
    /**
     * This field is not final, and each enum constant is a single shared instance, so a value from
     * setMaxSpeed is seen by every user of that constant. It starts at 0.
     */
    private int maxSpeed;

    HazardSign(int hazardRes, int hazardResColorOne, int hazardResColorTwo, boolean isMaxSpeed) {
        this.hazardRes = hazardRes;
        this.hazardResColorOne = hazardResColorOne;
        this.hazardResColorTwo = hazardResColorTwo;
        this.isMaxSpeed = isMaxSpeed;
    }

    /**
     * Needs both the constructor flag and a positive limit: PARKING_CAMERA stays false after
     * setMaxSpeed(60), while MOBILE_CAMERA becomes true.
     */
    public boolean isMaxSpeed() {
        return maxSpeed > 0 && isMaxSpeed;
    }

    public void setHazardDrawable(ImageView imageView, int dimensionMaxSpeedWidget) {
        // Writes into the view's existing layout params, so the view must already have them or
        // this throws. The same pixel size goes to both axes.
        imageView.getLayoutParams().width = dimensionMaxSpeedWidget;
        imageView.getLayoutParams().height = dimensionMaxSpeedWidget;
        imageView.setImageResource(hazardRes);
        imageView.setColorFilter(NavApplication.get().getResources().getColor(R.color.white));
    }

    public void setHazardDrawableBackground(View view, int dimensionMaxSpeedWidget) {
        int[] colors = new int[]{
                NavApplication.get().getResources().getColor(hazardResColorOne),
                NavApplication.get().getResources().getColor(hazardResColorTwo),
        };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        // Using half the size as the radius turns a square view into a circle, e.g. 96 px gives
        // radius 48.
        gd.setCornerRadius((float) dimensionMaxSpeedWidget / 2);
        view.setBackground(gd);
    }

    public static boolean isCameraSign(HazardState.HazardSign sign) {
        return false;
    }

    /**
     * Zero or a negative value makes isMaxSpeed false again.
     */
    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
}
