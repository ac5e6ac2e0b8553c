package com.norbetra.antiradar.util;

import uz.radaraniqlovchi.azizbek.R;

/**
 * Colours of the veracity stars. Level 1 is the least trusted; every level from 3 up counts as
 * fully confirmed.
 */
public abstract class VeracityColors {

    /**
     * Returns a colour resource id, not a colour value.
     */
    public static int getColorRes(int level) {
        switch (level) {
            case 1:
                return R.color.veracity_low;
            case 2:
                return R.color.veracity_medium;
            // Any other level, including 0 or negative values, gets the high colour, not only 3
            // and up.
            default:
                return R.color.veracity_high;
        }
    }
}
