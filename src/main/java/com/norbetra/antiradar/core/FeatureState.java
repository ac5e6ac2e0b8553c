/*
 * Pairs an integer type with a local-notification flag, and holds FeatureSign, an enum that maps a
 * numeric feature id plus a day flag to a drawable resource. getFeatureSign scans every enum value
 * for a matching id and falls back to FEATURE_SIGN_NON, and setFeatureDrawable applies the chosen
 * resource to an ImageView.
 */
package com.norbetra.antiradar.core;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import uz.radaraniqlovchi.azizbek.R;

public class FeatureState {
  /**
   * The offset added to the id when isDay is false; it is a static Integer that is not final and
   * is unboxed on each lookup.
   */
  private static Integer LAST_NIGHT_VALUE = 9;
  public int type;
  public boolean localNotification;

  public FeatureState(final int type, final boolean localNotification) {
    this.type = type;
    this.localNotification = localNotification;
  }

  public enum FeatureSign {
    /**
     * FEATURE_SIGN_NON has resource 0 and id 0; it is returned for id 0 with isDay true, and
     * whenever nothing matches.
     */
    FEATURE_SIGN_NON(0, 0),
    FEATURE_SIGN_ROAD_SIDE(R.drawable.img_feature_road_marking_control, 1),
    FEATURE_SIGN_BACKSHOT_CAMERA(R.drawable.img_feature_backshot_camera, 2),
    FEATURE_SIGN_DEDICATED_LANE(R.drawable.img_feature_dedicated_lane, 3),
    FEATURE_SIGN_CROSS_ROAD(R.drawable.img_feature_crossroad, 4),
    FEATURE_SIGN_CROSSWALK(R.drawable.img_feature_crosswalk, 5),
    /**
     * ROAD_SIDE and ROAD_MARKING share one drawable. Ids 6, 7, 15 and 16 have no entry, so for
     * example getFeatureSign(6, false) computes 15 and returns FEATURE_SIGN_NON.
     */
    FEATURE_SIGN_ROAD_MARKING(R.drawable.img_feature_road_marking_control, 8),
    FEATURE_SIGN_VARIOUS(R.drawable.img_feature_various_control, 9),
    FEATURE_SIGN_ROAD_SIDE_DAY(R.drawable.imgroadside_day, 10),
    FEATURE_SIGN_BACKSHOT_CAMERA_DAY(R.drawable.imgbackshotcamera_day, 11),
    FEATURE_SIGN_DEDICATED_LANE_DAY(R.drawable.imgdedicatedlane_day, 12),
    FEATURE_SIGN_CROSS_ROAD_DAY(R.drawable.imgcrossroad_day, 13),
    FEATURE_SIGN_CROSSWALK_DAY(R.drawable.imgcrosswalk_day, 14),
    FEATURE_SIGN_ROAD_MARKING_DAY(R.drawable.img_feature_road_marking_control_day, 17),
    FEATURE_SIGN_VARIOUS_DAY(R.drawable.img_feature_various_control_day, 18);

    private final int featureRes;
    private final int featureId;

    FeatureSign(@DrawableRes int featureRes, int featureId) {
      this.featureRes = featureRes;
      this.featureId = featureId;
    }

    /**
     * Worked trace: getFeatureSign(2, true) looks for 2 and returns FEATURE_SIGN_BACKSHOT_CAMERA,
     * while getFeatureSign(2, false) looks for 11 and returns FEATURE_SIGN_BACKSHOT_CAMERA_DAY.
     */
    public static FeatureSign getFeatureSign(int id, boolean isDay) {
      for (FeatureSign sign : FeatureSign.values()) {
        // the second set of ids is offset by LAST_NIGHT_VALUE
        final int signType = isDay ? id : LAST_NIGHT_VALUE + id;
        if (sign.getId() == signType) {
          return sign;
        }
      }
      return FEATURE_SIGN_NON;
    }

    private int getId() {
      return featureId;
    }

    /**
     * Also resets rotation to 0, so a reused view does not keep rotation set earlier.
     */
    public void setFeatureDrawable(ImageView view) {
      view.setImageResource(featureRes);
      view.setRotation(0);
    }
  }
}
