/*
 * Translates camera correction kinds between integer codes, upper snake-case names and the string
 * value attached to a correction. Codes 2–17 all mean a speed-limit correction and 20–26 a type
 * change, so one integer carries both the kind and its value. toCorrectionKind reduces a code to
 * its kind, codeToString recovers the value text, and kindToCode with speedToCode or typeToCode
 * rebuilds the code from a kind plus value. Unknown codes become Undefined, and Undefined becomes
 * code 0.
 */
package com.norbetra.antiradar.profile.externalTypes;

import com.norbetra.antiradar.profile.CameraCorrection;

/**
 * Конвертер типов редактирования.
 */
public abstract class CorrectionKindConverter {

    /**
     * Many-to-one: any code 2 through 17 yields RadarLimit and 20 through 26 yields Type, so the
     * value inside the code is not kept here and must be read with codeToString. Codes 14–17 and
     * 25–26 map to a kind, but codeToString has no text for them. Codes 0, 32 and above, and
     * negatives give Undefined.
     */
    public static CameraCorrection.CameraCorrectionKind toCorrectionKind(int value) {
        switch (value) {
            case 1:
                return CameraCorrection.CameraCorrectionKind.Deleting;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return CameraCorrection.CameraCorrectionKind.RadarLimit;
            case 18:
                return CameraCorrection.CameraCorrectionKind.Rotate;
            case 19:
                return CameraCorrection.CameraCorrectionKind.ViceVersa;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return CameraCorrection.CameraCorrectionKind.Type;
            case 27:
                return CameraCorrection.CameraCorrectionKind.Location;
            case 28:
                return CameraCorrection.CameraCorrectionKind.OneDirection;
            case 29:
                return CameraCorrection.CameraCorrectionKind.BiDirection;
            case 30:
                return CameraCorrection.CameraCorrectionKind.SetAdditional;
            case 31:
                return CameraCorrection.CameraCorrectionKind.ClearAdditional;
            default:
                return CameraCorrection.CameraCorrectionKind.Undefined;
        }
    }

    /**
     * A null kind throws NullPointerException when the enum switch reads it, before the default
     * branch is reached.
     */
    public static String kindName(CameraCorrection.CameraCorrectionKind value) {
        switch (value) {
            case Deleting:
                return "DELETING";
            case RadarLimit:
                return "RADAR_LIMIT";
            case Rotate:
                return "ROTATE";
            case ViceVersa:
                return "VICE_VERSA";
            case Type:
                return "TYPE";
            case Location:
                return "LOCATION";
            case OneDirection:
                return "ONE_DIRECTION";
            case BiDirection:
                return "BI_DIRECTION";
            case SetAdditional:
                return "SET_ADDITIONAL";
            case ClearAdditional:
                return "CLEAR_ADDITIONAL";
            case Undefined:
            default:
                return "UNDEFINED";
        }
    }

    /**
     * Inverse of toCorrectionKind: kinds with a single code return it directly, while RadarLimit
     * and Type derive the code from value. For example, RadarLimit with "60" gives 6 and Type with
     * "Video" gives 22. The value is read only for those two kinds, and a null value there throws
     * NullPointerException. Undefined gives 0, which toCorrectionKind maps back to Undefined.
     */
    public static int kindToCode(CameraCorrection.CameraCorrectionKind kind, String value) {
        switch (kind) {
            case Deleting:
                return 1;
            case RadarLimit:
                return speedToCode(value);
            case Rotate:
                return 18;
            case ViceVersa:
                return 19;
            case Type:
                return typeToCode(value);
            case Location:
                return 27;
            case OneDirection:
                return 28;
            case BiDirection:
                return 29;
            case SetAdditional:
                return 30;
            case ClearAdditional:
                return 31;
            case Undefined:
            default:
                return 0x0;
        }
    }

    /**
     * Returns the value text carried by a code: codes 2–13 give a speed ten times the code, so 7
     * gives "70", and codes 20–24 give a camera type name. Every other code, including kind-only
     * codes such as 1 or 18, gives an empty string.
     */
    public static String codeToString(int code) {
        switch (code) {
            case 2: return "20";
            case 3: return "30";
            case 4: return "40";
            case 5: return "50";
            case 6: return "60";
            case 7: return "70";
            case 8: return "80";
            case 9: return "90";
            case 10: return "100";
            case 11: return "110";
            case 12: return "120";
            case 13: return "130";
            case 20: return "Stationary";
            case 21: return "Dummy";
            case 22: return "Video";
            case 23: return "BuiltIn";
            case 24: return "MobileCamera";
            default: return "";
        }
    }

    /**
     * Reverse of the speed part of codeToString. A speed not in the list, such as "25" or "",
     * falls back to 2, the code for "20", so a round trip keeps only the twelve listed speeds.
     */
    public static int speedToCode(String speed) {
        if (speed.equalsIgnoreCase("20")) return 2;
        if (speed.equalsIgnoreCase("30")) return 3;
        if (speed.equalsIgnoreCase("40")) return 4;
        if (speed.equalsIgnoreCase("50")) return 5;
        if (speed.equalsIgnoreCase("60")) return 6;
        if (speed.equalsIgnoreCase("70")) return 7;
        if (speed.equalsIgnoreCase("80")) return 8;
        if (speed.equalsIgnoreCase("90")) return 9;
        if (speed.equalsIgnoreCase("100")) return 10;
        if (speed.equalsIgnoreCase("110")) return 11;
        if (speed.equalsIgnoreCase("120")) return 12;
        if (speed.equalsIgnoreCase("130")) return 13;
        return 2;
    }

    /**
     * Matches case-insensitively, so "video" gives 22. Any other name, including CameraType
     * constants such as RedLight, falls back to 20, which codeToString reads as "Stationary".
     */
    public static int typeToCode(String type) {
        if (type.equalsIgnoreCase("Stationary")) return 20;
        if (type.equalsIgnoreCase("Dummy")) return 21;
        if (type.equalsIgnoreCase("Video")) return 22;
        if (type.equalsIgnoreCase("BuiltIn")) return 23;
        if (type.equalsIgnoreCase("MobileCamera")) return 24;
        return 20;
    }
}
