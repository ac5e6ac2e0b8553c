/*
 * Carries one hazard reported to the app: position, distance and speed figures, alert switches
 * (vibration, beep, sound, local notification), voice phrases and optional feature states. The
 * full constructor stores every value, resolves the numeric sign to a nested HazardSign through a
 * static table keyed by id, converts phrase ids to IntVoicePhrase constants by ordinal and copies
 * feature states into a list. Inside this class the simple name HazardSign means the nested enum,
 * not the top-level HazardSign of the same package. IsActive tells a state apart from the default
 * one, isDangerous classifies it by its resolved sign, and equals compares a chosen subset of
 * fields.
 */
package com.norbetra.antiradar.core;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

public class HazardState {
    private static final int DEFAULT_SIGN = 0;
    private static final int DEFAULT_SIGN_TYPE = 0;
    /**
     * Maps each nested HazardSign id to its constant and is filled once at class load. Constants
     * are declared in rising id order (-50 up to 5), so each SparseArray.append adds at the end.
     */
    private static final SparseArray<HazardSign> HAZARD_SIGN_MAP = createMap();
    private static final double DEFAULT_DIST = 0.0;
    /**
     * Negative speeds and limits mean that no value is known; the default constructor sets these
     * sentinels and IsActive compares against them.
     */
    private static final double DEFAULT_SPEED = -1.0;
    private static final double DEFAULT_MAX_SPEED = -1.0;
    public int objectId;
    public int sign;
    public int signType;
    public double dist;
    public double speed;
    public double avgSpeed;
    public double deltaSpeed;
    public double limit;
    public boolean vibro;
    public boolean beep;
    public boolean sound;
    public int soundId;
    public boolean localNotification;
    public HazardSign hazardSign;
    public double lon;
    public double lat;
    public double dir;
    public int type;
    public int subType;
    public int eDirection;
    public int veracity;
    public boolean canVote;
    public boolean muted;
    public List<FeatureState> mFeatures;
    public int beepId;
    public boolean hidden;
    public int legalExcess;
    public int legalSafeExcess;
    public IntVoicePhrase phrases[];

    /**
     * Builds an inactive state: every field checked by IsActive is at its default, so IsActive
     * returns false. Fields not set here (beepId, hidden, the legal excess values, phrases,
     * mFeatures) keep the Java defaults of 0, false or null.
     */
    public HazardState() {
        objectId = 0;
        sign = DEFAULT_SIGN;
        signType = DEFAULT_SIGN_TYPE;
        dist = DEFAULT_DIST;
        speed = DEFAULT_SPEED;
        avgSpeed = DEFAULT_SPEED;
        deltaSpeed = DEFAULT_SPEED;
        limit = DEFAULT_MAX_SPEED;
        vibro = false;
        beep = false;
        sound = false;
        soundId = 0;
        localNotification = false;
        // Neutral sign with id 0 and no drawable, so both isDangerous and containsSign return
        // false for it.
        hazardSign = HazardSign.MAX_SPEED_SIGN_NON;
        lon = 0.0;
        lat = 0.0;
        dir = 0.0;
        type = 0;
        subType = 0;
        eDirection = 0;
        veracity = -1;
        canVote = false;
        muted = false;
    }

    private static SparseArray<HazardSign> createMap() {
        SparseArray<HazardSign> map = new SparseArray<>();
        for (HazardSign hazardSign : HazardSign.values()) {
            map.append(hazardSign.getId(), hazardSign);
        }
        return map;
    }

    /**
     * True as soon as any of sign, dist, speed or limit differs from its default, any alert flag
     * is set, or a non-empty feature list exists; e.g. a default state with dist set to 120 is
     * active. objectId, avgSpeed, deltaSpeed and position are not consulted.
     */
    public boolean IsActive() {
        if (sign != DEFAULT_SIGN || dist != (double) DEFAULT_DIST ||
                speed != DEFAULT_SPEED || limit != (double) DEFAULT_MAX_SPEED ||
                vibro   || beep   || sound || localNotification)
            return true;

        if (mFeatures != null) {
            if (!mFeatures.isEmpty())
                return true;
        }

        return false;
    }

    /**
     * Compares identity, distance, speed, limit and alert settings only. Position, avgSpeed,
     * deltaSpeed, hazardSign, phrases and the voting and visibility fields are ignored, so two
     * states that differ only in those fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        // self check
        if (this == obj)
            return true;

        // null check
        if (obj == null)
            return false;

        // type check and cast
        if (getClass() != obj.getClass())
            return false;
        HazardState hazardState = (HazardState) obj;

        // basic fields compare
        boolean bEquals = objectId == hazardState.objectId &&
                sign == hazardState.sign &&
                signType == hazardState.signType &&
                dist == hazardState.dist &&
                speed == hazardState.speed &&
                limit == hazardState.limit &&
                vibro == hazardState.vibro &&
                beep == hazardState.beep &&
                beepId == hazardState.beepId &&
                sound == hazardState.sound &&
                soundId == hazardState.soundId &&
                localNotification == hazardState.localNotification;

        // mFeatures fields compare
        if (bEquals) {
            if (mFeatures != null && hazardState.mFeatures != null) {
                // Lists are compared by reference, not by contents: two states built by the full
                // constructor from the same FeatureState array each get their own ArrayList and so
                // are not equal here.
                bEquals = mFeatures == hazardState.mFeatures;
            } else {
                // Equal only when both lists are null. The full constructor leaves mFeatures null
                // for a null or empty array, so an empty input on both sides still matches.
                bEquals = (mFeatures == null && hazardState.mFeatures == null);
            }
        }

        return bEquals;
    }

    public boolean isDangerous() {
        // Throws NullPointerException if hazardSign has been set to null. Both constructors always
        // assign a non-null constant.
        switch (hazardSign) {
            case MAX_SPEED_SIGN:
            case MAX_SPEED_SIGN_CAM:
            case MAX_SPEED_SIGN_CAM_FAKE:
            case TRAFFIC_LIGHTS_WARN:
            case TRUCK_PARKING:
            case TRUCK_MOBILE_CAMERA:
            case QUADROCOPTER:
            case CRUISING_CONTROL:
            case ANTIVANDAL_BOX:
            case LIVE_TRAFFIC_POST:
            case LIVE_SPEED_CAMERA:
            case LIVE_ROAD_WORKS:
            case LIVE_ROAD_INFORMATION:
            case LIVE_ROAD_ACCIDENT:
            case PARKING_CONTROL:
            case MOBILE_CAMERA:
            case MOBILE_POST:
            case TRUCK_CONTROL:
            case TRUCK_INSPECTION:
            case TRUCK_WEIGHT:
            case TRUCK_WEIGHT_MOBILE:
            case TRUCK_WEIGHT_SIZE:
            case TRAFFIC_POST:
            case VIDEO_CONTROL:
                return true;
        }
        // Every constant not listed above reaches this line, including MAX_SPEED_SIGN_NON,
        // ROUGH_ROAD and the points of interest such as CAFE or FUEL_GAS.
        return false;
    }

    /**
     * Takes every field positionally; phrasesIds and FeatureStates may be null or empty.
     */
    public HazardState(int objectId,
                       int sign, int signType,
                       double dist, double speed, double avgSpeed, double deltaSpeed,
                       double limit, boolean vibro, boolean beep, int beepId,
                       boolean sound, int soundId, boolean localNotification,
                       double lon, double lat, double dir,
                       int type, int subType, int eDirection, int veracity, boolean canVote,
                       boolean muted, boolean hidden, int legalExcess, int legalSafeExcess,
                       int[] phrasesIds,
                       FeatureState[] FeatureStates) {
        this.objectId = objectId;
        // Stores the raw sign. The range folding below changes only the parameter, so a speed sign
        // of 60 keeps sign 60 here while hazardSign becomes MAX_SPEED_SIGN.
        this.sign = sign;
        this.signType = signType;
        this.dist = dist;
        this.speed = speed;
        this.avgSpeed = avgSpeed;
        this.deltaSpeed = deltaSpeed;
        this.limit = limit;
        this.vibro = vibro;
        this.beep = beep;
        this.beepId = beepId;
        this.sound = sound;
        this.soundId = soundId;
        this.localNotification = localNotification;
        this.lon = lon;
        this.lat = lat;
        this.dir = dir;
        this.type = type;
        this.subType = subType;
        this.eDirection = eDirection;
        this.veracity = veracity;
        this.canVote = canVote;
        this.muted = muted;
        this.hidden = hidden;
        this.legalExcess = legalExcess;
        this.legalSafeExcess = legalSafeExcess;

        // every speed limit value maps to the single MAX_SPEED_SIGN entry
        if (sign >= 5 && sign <= 180) sign = 5;
        // Ids absent from the table fall back to MAX_SPEED_SIGN_NON, e.g. sign 3 or 200. A
        // negative id such as -34 resolves to MOBILE_CAMERA.
        hazardSign = HAZARD_SIGN_MAP.get(sign, HazardSign.MAX_SPEED_SIGN_NON);

        if (phrasesIds != null && phrasesIds.length > 0) {
            phrases = new IntVoicePhrase[phrasesIds.length];

            for (int i = 0; i < phrasesIds.length; i++) {
                // Each id is an ordinal into IntVoicePhrase.values(), and an id outside that range
                // throws ArrayIndexOutOfBoundsException. With null or empty ids, phrases stays
                // null.
                phrases[i] = IntVoicePhrase.values()[(phrasesIds[i])];
            }
        }

        if (FeatureStates != null && FeatureStates.length > 0) {
            // A fresh list, so later writes to the caller's array don't change it, though the
            // FeatureState objects themselves are shared.
            mFeatures = new ArrayList<>();
            mFeatures.addAll(Arrays.asList(FeatureStates));
        }
    }

    /**
     * Each sign kind holds a drawable, a numeric id and a background style. The id is the key that
     * the sign value is looked up by. Style 1 draws an oval white badge with a tinted icon, and
     * style 0 shows the icon as is, without a badge.
     */
    public enum HazardSign {
        TRUCK_PARKING(R.drawable.img_truck_parking, -50, 1),
        TRUCK_WEIGHT_SIZE(R.drawable.img_truck_weight_size, -49, 1),
        TRUCK_WEIGHT_MOBILE(R.drawable.img_truck_weight_mobile, -48, 1),
        TRUCK_WEIGHT(R.drawable.img_truck_weight, -47, 1),
        TRUCK_INSPECTION(R.drawable.img_truck_inspection, -46, 1),
        TRUCK_MOBILE_CAMERA(R.drawable.img_truck_fee_mobile, -45, 1),
        QUADROCOPTER(R.drawable.img_quadrocopter, -44, 0),
        CRUISING_CONTROL(R.drawable.img_cruising_control_sign, -43, 0),
        ANTIVANDAL_BOX(R.drawable.img_antivandal_box, -42, 0),
        LIVE_TRAFFIC_POST(R.drawable.imglivetrafficpost, -41, 0),
        LIVE_SPEED_CAMERA(R.drawable.imglivespeedcamera, -40, 0),
        LIVE_ROAD_WORKS(R.drawable.imgliveroadworks, -39, 0),
        LIVE_ROAD_INFORMATION(R.drawable.imgliveroadinformation, -38, 0),
        LIVE_ROAD_ACCIDENT(R.drawable.imgliveroadaccident, -37, 0),
        ROUGH_ROAD(R.drawable.imgroughroad, -36, 0),
        PARKING_CONTROL(R.drawable.imgparkingcontrol, -35, 0),
        MOBILE_CAMERA(R.drawable.imgmobilecamera, -34, 0),
        MOBILE_POST(R.drawable.imgmobilepost, -33, 0),
        TRUCK_CONTROL(R.drawable.img_truck_fee, -32, 1),
        HOSTEL(R.drawable.imghostel, -31, 0),
        HOTEL(R.drawable.imghotel, -30, 0),
        MOTEL(R.drawable.imgmotel, -29, 0),
        ATM(R.drawable.imgatm, -28, 0),
        BANK(R.drawable.imgbank, -27, 0),
        CAFE(R.drawable.imgcafe, -26, 0),
        FASTFOOD(R.drawable.imgfastfood, -25, 0),
        RESTAURANT(R.drawable.imgrestaurant, -24, 0),
        PHARMACY(R.drawable.imgpharmacy, -23, 0),
        SUPERMARKET(R.drawable.imgsupermarket, -22, 0),
        MALL(R.drawable.imgmall, -21, 0),
        CONVENIENCE(R.drawable.imgconvenience, -20, 0),
        CAR_SHOP(R.drawable.imgcarshop, -19, 0),
        CAR_PARTS(R.drawable.imgcarparts, -18, 0),
        PARKING(R.drawable.imgparking, -17, 0),
        CAR_WASH(R.drawable.imgcarwash, -16, 0),
        CAR_REPAIR(R.drawable.imgcarrepair, -15, 0),
        FUEL_PETROL_GAS(R.drawable.imgfuelpetrolgas, -14, 0),
        FUEL_GAS(R.drawable.imgfuelgas, -13, 0),
        FUEL_PETROL(R.drawable.imgfuelpetrol, -12, 0),
        TRAFFIC_POST(R.drawable.imgtrafficpost, -11, 0),
        VIDEO_CONTROL(R.drawable.imgvideocontrol, -10, 0),
        LEVEL_CROSSING(R.drawable.imglevelcrossing, -9, 0),
        CROSSING(R.drawable.imgcrossing, -8, 0),
        STOP_SIGN(R.drawable.imgstopsign, -7, 0),
        GIVE_WAY(R.drawable.imggiveway, -6, 0),
        TRAFFIC_CALMING(R.drawable.imgtrafficcalming, -5, 0),
        TRAFFIC_LIGHTS(R.drawable.imgtrafficlights, -4, 0),
        TRAFFIC_LIGHTS_WARN(R.drawable.imgtrafficlightswarn, -3, 0),
        MAX_SPEED_SIGN_CAM_FAKE(R.drawable.imgmaxspeedsigncamfake, -2, 0),
        MAX_SPEED_SIGN_CAM(R.drawable.imgmaxspeedsigncam, -1, 0),
        /**
         * Neutral entry with no drawable (resource 0) and id 0, used as the fallback for unknown
         * signs.
         */
        MAX_SPEED_SIGN_NON(0, 0, 0),
        MAX_SPEED_SIGN(R.drawable.imgmaxspeedsign, 5, 0);

        private final int backgroundId;
        private final int hazardRes;
        private final int hazardId;

        HazardSign(int hazardRes, int id, int background) {
            this.hazardRes = hazardRes;
            hazardId = id;
            backgroundId = background;
        }

        private int getFillColor() {
            if (backgroundId == 1) {
                return Color.parseColor("#FFFFFF");
            } else {
                return Color.parseColor("#FFFFFF");
            }
        }

        /**
         * Tint applied to the icon when the sign has a badge.
         */
        private int getObjectColor() {
            if (backgroundId == 1) {
                return Color.parseColor("#006A85");
            } else {
                return Color.parseColor("#335523");
            }
        }

        /**
         * Color of the ring around the oval badge drawn by setImageBackground.
         */
        private int getStrokeColor() {
            if (backgroundId == 1) {
                return Color.parseColor("#AAAAAA");
            } else {
                return Color.parseColor("#FFFFFF");
            }
        }

        /**
         * Matches ids 5 to 185. Among the declared constants only MAX_SPEED_SIGN (id 5) falls in
         * that range, so the camera entries with negative ids return false.
         */
        public static boolean isCameraSign(HazardSign sign) {
            return sign.hazardId >= 5 && sign.hazardId <= 185;
        }

        private void setImageBackground(ImageView view, boolean smallView) {
            if (backgroundId == 0) {
                // Style 0 has no badge; clearing the background removes any badge left from an
                // earlier sign on the same view.
                view.setBackground(null);
                return;
            }
            // Ring width in pixels, which is the unit GradientDrawable takes: 24 normally, 10 for
            // small views.
            int strokeWidth = 24;
            if (smallView) {
                strokeWidth = 10;
            }
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(getFillColor());
            shape.setShape(GradientDrawable.OVAL);
            shape.setStroke(strokeWidth, getStrokeColor());
            view.setBackground(shape);
        }

        /**
         * False only for id 0, which is MAX_SPEED_SIGN_NON.
         */
        public boolean containsSign() {
            if (hazardId == 0) return false;
            return true;
        }

        public int getId() {
            return hazardId;
        }

        public void setHazardDrawable(ImageView view, boolean isGrayscale, boolean isSmallView) {
            setImageBackground(view, isSmallView);
            view.setImageResource(hazardRes);
            // Resets any rotation left on the view so the sign is drawn upright.
            view.setRotation(0);

            if (isGrayscale) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 removes all color, so the sign is shown in gray.
                matrix.setSaturation(0);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
                view.setColorFilter(colorMatrixColorFilter);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 1 leaves colors unchanged, but setting it still replaces any
                // grayscale filter from an earlier call.
                matrix.setSaturation(1);
                if (backgroundId == 0) {
                    view.setColorFilter(new ColorMatrixColorFilter(matrix));
                } else {
                    // The int overload tints the drawable with a single color in SRC_ATOP mode, so
                    // the icon's shape is filled with the object color.
                    view.setColorFilter(getObjectColor());
                }
            }
        }
    }
}
