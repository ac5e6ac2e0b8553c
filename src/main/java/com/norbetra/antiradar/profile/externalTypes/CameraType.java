/*
 * Enumerates external camera kinds; the constants carry no codes, and ExtTypeConverter works on
 * matching name strings instead.
 */
package com.norbetra.antiradar.profile.externalTypes;

/**
 * External camera types.
 */
public enum CameraType {
    Default,
    Stationary,
    BuiltIn,
    PairStart,
    PairEnd,
    MobileCamera,
    Dummy,
    RedLight,
    Control,
    Video,
    Railroad,
    Variety,
    Truck,
    MobilePost,
    Parking,
    Information
}
