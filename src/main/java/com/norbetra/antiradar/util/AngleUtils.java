/*
 * Angle helpers: the shorter arc between two angles in radians, plus loops that wrap degrees into
 * [0, 360] and radians into [0, 2π].
 */
package com.norbetra.antiradar.util;

public abstract class AngleUtils {

    public static double angleDifference(double a1, double a2)
    {
        double d = a1 - a2;
        if (d < 0.0d) {
            d *= -1.0d;
        }
        // π − |π − d| keeps d when it is at most π and gives 2π − d above that, so d = 5.9 yields
        // 0.383.
        double d2 = 3.141592653589793d - d;
        if (d2 < 0.0d) {
            d2 *= -1.0d;
        }
        return 3.141592653589793d - d2;
    }

    public static double normalizeDegrees(double a)
    {
        do {
            if (a < 0.0d)
                a += 360.0d;
            if (a > 360.0d)
                a -= 360.0d;
        } while (a < 0.0d || 360.0d < a);

        return a;
    }

    public static double normalizeRadians(float a)
    {
        while (true)
        {
            if (a < 0.0f) a = (float)(a + 6.283185307179586d);

            if ((double) a > 6.283185307179586d) a = (float)(a - 6.283185307179586d);

            if (!(a < 0.0f) && !(6.283185307179586d < a))
                return a;
        }
    }
}
