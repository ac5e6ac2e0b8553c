/*
 * Captures one speedometer update: the raw sign code, voice and vibration settings, speeds,
 * limits, voice phrases and a street name. The constructor turns the sign code into a
 * SpeedometerSign through a static SparseArray, and turns phrase ids into IntVoicePhrase constants
 * by ordinal. IsActive and equals both judge a state only by sign, speed, averageSpeed, maxSpeed
 * and streetName.
 */
package com.norbetra.antiradar.core;

import android.util.SparseArray;
import android.widget.ImageView;

import uz.radaraniqlovchi.azizbek.R;

public class SpeedometerState {

    /**
     * These defaults mark an empty reading for IsActive. maxSpeed must be exactly -1 to count as a
     * default, not merely negative.
     */
    private static final double DEFAULT_MAX_SPEED = -1;
    private static final double DEFAULT_SPEED = 0;
    private static final int DEFAULT_SIGN = 0;

    /**
     * Built once, when the class is initialised. Its keys are each sign's id: -2, -1, 0 and 5.
     */
    private static final SparseArray<SpeedometerSign> SPEEDOMETER_SIGN_MAP = createMap();

    public int sign;
    public boolean restrictionVoice;
    public boolean restrictionVoiceCity;
    public boolean restrictionVoiceHighway;
    public boolean vibro;
    public int soundId;
    public int legalExcess;
    public int legalSafeExcess;
    public int restrictionAverageSpeedMin;
    public int restrictionAverageSpeedMax;
    public double speed;
    public double averageSpeed;
    public double maxSpeed;
    public double legalSpeed;
    public SpeedometerSign speedometerSign;
    public IntVoicePhrase[] phrases;
    public String streetName;

    /**
     * The int passed to each constant is its map key. Only MAX_SPEED_SIGN_NON has id 0, so
     * containsSign is false for it alone.
     */
    public enum SpeedometerSign {
        MAX_SPEED_SIGN_BECOME_NARROW(
                R.drawable.becomenarrow_menu,
                -2
        ),
        MAX_SPEED_SIGN_NO_OVERTAKING(
                R.drawable.noovertaking_menu,
                -1
        ),
        MAX_SPEED_SIGN_NON(
                0,
                0
        ),
        MAX_SPEED_SIGN(
                R.drawable.imgmaxspeedsign_menu,
                5
        );

        private final int mSpeedometerRes;
        private final int mSpeedometerId;

        SpeedometerSign(
                final int speedometerRes,
                final int speedometerId
        ) {
            mSpeedometerRes = speedometerRes;
            mSpeedometerId = speedometerId;
        }

        public boolean containsSign() {
            return mSpeedometerId != 0;
        }

        public int getId() {
            return mSpeedometerId;
        }

        public void setSpeedometerDrawable(ImageView imageView) {
            imageView.setImageResource(mSpeedometerRes);
            imageView.setRotation(0);
        }
    }

    /**
     * Adds each constant under its id, walking values() in declaration order. That order gives
     * ascending keys -2, -1, 0, 5, which suits append, since append is tuned for keys added in
     * rising order.
     */
    private static SparseArray<SpeedometerSign> createMap() {
        final SparseArray<SpeedometerSign> map = new SparseArray<>();
        for (SpeedometerSign speedSign : SpeedometerSign.values()) {
            map.append(
                    speedSign.getId(),
                    speedSign
            );
        }
        return map;
    }

    public SpeedometerState(
            int sign,
            boolean restrictionVoice,
            boolean restrictionVoiceCity,
            boolean restrictionVoiceHighway,
            boolean vibro,
            int soundId,
            int legalExcess,
            int legalSafeExcess,
            int restrictionAverageSpeedMin,
            int restrictionAverageSpeedMax,
            double speed,
            double averageSpeed,
            double maxSpeed,
            double legalSpeed,
            int[] phrasesId,
            String streetName) {
        this.sign = sign;
        this.restrictionVoice = restrictionVoice;
        this.restrictionVoiceCity = restrictionVoiceCity;
        this.restrictionVoiceHighway = restrictionVoiceHighway;
        this.vibro = vibro;
        this.soundId = soundId;
        this.legalExcess = legalExcess;
        this.legalSafeExcess = legalSafeExcess;
        this.restrictionAverageSpeedMin = restrictionAverageSpeedMin;
        this.restrictionAverageSpeedMax = restrictionAverageSpeedMax;
        this.speed = speed;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.legalSpeed = legalSpeed;

        // Only the local copy changes here; this.sign, set above, keeps the raw code. For example,
        // 60 stays 60 in the field but selects MAX_SPEED_SIGN. Codes 3 and 190 match no key and
        // get MAX_SPEED_SIGN_NON, while -1 gives MAX_SPEED_SIGN_NO_OVERTAKING.
        if (sign >= 5 && sign <= 185) {
            sign = 5;
        }

        this.speedometerSign = SPEEDOMETER_SIGN_MAP.get(
                sign,
                SpeedometerSign.MAX_SPEED_SIGN_NON
        );

        // Null or empty ids leave phrases null. Each id is an ordinal into
        // IntVoicePhrase.values(), and an id out of range throws ArrayIndexOutOfBoundsException.
        if (phrasesId != null && phrasesId.length > 0) {
            this.phrases = new IntVoicePhrase[phrasesId.length];
            for (int i = 0; i < phrasesId.length; i++) {
                this.phrases[i] = IntVoicePhrase.values()[phrasesId[i]];
            }
        }

        this.streetName = streetName;
    }

    /**
     * False only for the all-default state: sign 0, speed and averageSpeed 0, maxSpeed -1, and
     * streetName null or empty. A street name alone, with every number at its default, still makes
     * the state active.
     */
    public boolean IsActive() {
        return !
                (
                        (
                                sign == DEFAULT_SIGN
                                        && speed == DEFAULT_SPEED
                                        && averageSpeed == DEFAULT_SPEED
                                        && maxSpeed == DEFAULT_MAX_SPEED
                        )
                                && (
                                streetName == null
                                        || streetName.equals("")
                        )
                );
    }

    /**
     * Two states are equal when sign, speed, averageSpeed, maxSpeed and streetName match, with two
     * null names counting as equal. Sound, vibration, excess values, legal speed and phrases are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpeedometerState state = (SpeedometerState) o;

        if (sign != state.sign) return false;
        if (speed != state.speed) return false;
        if (averageSpeed != state.averageSpeed) return false;
        if (maxSpeed != state.maxSpeed) return false;
        return !(streetName != null ? !streetName.equals(state.streetName) : state.streetName != null);

    }

    /**
     * Returns soundId in every case; the -1 branch yields the same -1.
     */
    public int getSoundId() {
        if (soundId != -1) {
            return soundId;
        }
        return -1;
    }

    public boolean isVibro() {
        return vibro;
    }

}
