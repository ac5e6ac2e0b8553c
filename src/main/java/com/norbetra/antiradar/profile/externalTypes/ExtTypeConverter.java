/*
 * Converts external event and camera identifiers to integer codes and back, and sets or tests
 * single bits in an int flag word. Camera types have two parallel code ranges, 0–22 and 41–63,
 * offset by 41 and chosen by whether information is attached. cameraTypeName accepts either range,
 * while cameraTypeToCode produces one of them. Each bit helper only sets its bit, never clears it,
 * and returns the input unchanged when the flag is false.
 */
package com.norbetra.antiradar.profile.externalTypes;

public abstract class ExtTypeConverter {

    /**
     * Groups events into two codes: SpeedCamera alone gives 1, and the four other listed constants
     * give 2. A constant not listed gives 0, and a null throws NullPointerException.
     */
    public static int objectToCode(EventType value) {
        switch (value) {
            case MobilePost:
            case RoadAccident:
            case RoadWorks:
            case RoadObject:
                return 2;
            case SpeedCamera:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Matches the exact, case-sensitive EventType constant name to a code in 231–235; RoadObject
     * takes 231 and so does not follow declaration order. A name that does not match gives 0, and
     * a null name throws NullPointerException.
     */
    public static int nameToCode(String value) {
        switch (value) {
            case "SpeedCamera": return 232;
            case "MobilePost": return 233;
            case "RoadAccident": return 234;
            case "RoadWorks": return 235;
            case "RoadObject": return 231;
            default: return 0;
        }
    }

    /**
     * Labels codes 1 to 3; any other code, including 0, gives an empty string.
     */
    public static String codeToLabel(int value) {
        switch (value) {
            case 1: return "Track";
            case 2: return "Bookmark";
            case 3: return "SpeedCamera";
            default: return "";
        }
    }

    /**
     * The plain code n and n+41 name the same type, so 9 and 50 both give "Video". Codes 0 and 41,
     * which cameraTypeToCode returns for names it does not recognize, read back as "Stationary".
     * Codes outside both ranges give "Unknown".
     */
    public static String cameraTypeName(int value) {
        switch (value) {
            case 0:
            case 1:
            case 41:
            case 42: return "Stationary";
            case 2:
            case 43: return "BuiltIn";
            case 3:
            case 44: return "PairStart";
            case 4:
            case 45: return "PairEnd";
            case 5:
            case 46: return "MobileCamera";
            case 6:
            case 47: return "Dummy";
            case 7:
            case 48: return "RedLight";
            case 8:
            case 49: return "Control";
            case 9:
            case 50: return "Video";
            case 10:
            case 51: return "Railroad";
            case 11:
            case 52: return "Variety";
            case 12:
            case 53: return "Truck";
            case 13:
            case 54: return "MobilePost";
            case 14:
            case 55: return "Parking";
            case 15:
            case 56: return "Box";
            case 16:
            case 57: return "CruisingControl";
            case 17:
            case 58: return "Quadrocopter";
            case 18:
            case 59: return "TruckMobileCamera";
            case 19:
            case 60: return "TruckInspection";
            case 20:
            case 61: return "TruckWeight";
            case 21:
            case 62: return "TruckWeightMobile";
            case 22:
            case 63: return "TruckWeightSize";
            default: return "Unknown";
        }
    }

    /**
     * Needs an exact, case-sensitive name; withInformation picks the upper range, so "Video" gives
     * 50 with it and 9 without. Names not listed, including CameraType's Default and Information,
     * give 41 or 0, and a null name throws NullPointerException.
     */
    public static int cameraTypeToCode(boolean withInformation, String cameraType) {
        switch (cameraType) {
            case "Stationary": return withInformation ? 42 : 1;
            case "BuiltIn": return withInformation ? 43 : 2;
            case "PairStart": return withInformation ? 44 : 3;
            case "PairEnd": return withInformation ? 45 : 4;
            case "MobileCamera": return withInformation ? 46 : 5;
            case "Dummy": return withInformation ? 47 : 6;
            case "RedLight": return withInformation ? 48 : 7;
            case "Control": return withInformation ? 49 : 8;
            case "Video": return withInformation ? 50 : 9;
            case "Railroad": return withInformation ? 51 : 10;
            case "Variety": return withInformation ? 52 : 11;
            case "Truck": return withInformation ? 53 : 12;
            case "MobilePost": return withInformation ? 54 : 13;
            case "Parking": return withInformation ? 55 : 14;
            case "Box": return withInformation ? 56 : 15;
            case "CruisingControl": return withInformation ? 57 : 16;
            case "Quadrocopter": return withInformation ? 58 : 17;
            case "TruckMobileCamera": return withInformation ? 59 : 18;
            case "TruckInspection": return withInformation ? 60 : 19;
            case "TruckWeight": return withInformation ? 61 : 20;
            case "TruckWeightMobile": return withInformation ? 62 : 21;
            case "TruckWeightSize": return withInformation ? 63 : 22;
            default: return withInformation ? 41 : 0;
        }
    }

    // region Flags

    public static int setBit2(int value, boolean flag) {
        // ORs 2 into value when flag is true, so value 8 with true gives 10. A false flag returns
        // value as given, so a bit already set stays set.
        return flag ? value | 2 : value;
    }

    /**
     * Tests only the bit worth 2, so other set bits do not change the result: 10 gives true and 8
     * gives false.
     */
    public static boolean isBit2(int value) {
        return (value & 2) != 0;
    }

    public static int setBit8(int value, boolean flag) {
        // Same pattern as setBit2 with mask 8: value 2 with true gives 10.
        return flag ? value | 8 : value;
    }

    public static boolean isBit8(int value) {
        return (value & 8) != 0;
    }

    public static int setBit1(int value, boolean flag) {
        return flag ? value | 1 : value;
    }

    public static boolean isBit1(int value) {
        return (value & 1) != 0;
    }

    public static int setBit128(int value, boolean flag) {
        return flag ? value | 128 : value;
    }

    public static boolean isBit128(int value) {
        return (value & 128) != 0;
    }

    public static int setBit64(int value, boolean flag) {
        return flag ? value | 64 : value;
    }

    public static boolean isBit64(int value) {
        return (value & 64) != 0;
    }

    public static int setBit32(int value, boolean flag) {
        return flag ? value | 32 : value;
    }

    public static boolean isBit32(int value) {
        return (value & 32) != 0;
    }

    public static int setBit256(int value, boolean flag) {
        return flag ? value | 256 : value;
    }

    public static boolean isBit256(int value) {
        return (value & 256) != 0;
    }

    public static int setBit16(int value, boolean flag) {
        return flag ? value | 16 : value;
    }

    public static boolean isBit16(int value) {
        return (value & 16) != 0;
    }

    /**
     * Each mask is a power of two, so each setter touches exactly one bit. 512 is the highest mask
     * among these helpers.
     */
    public static int setBit512(int value, boolean flag) {
        return flag ? value | 512 : value;
    }

    public static boolean isBit512(int value) {
        return (value & 512) != 0;
    }

    // endregion
}
