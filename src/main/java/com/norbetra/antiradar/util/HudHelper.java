package com.norbetra.antiradar.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * HUD mode shows the mirrored layout on a windscreen, which needs the screen at full brightness.
 * Only the activity's window is changed; the system brightness setting is left alone.
 */
public abstract class HudHelper {

    /**
     * Forces full brightness for this window only; it stays until exit is called on the same
     * activity.
     */
    public static void enter(Activity activity) {
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    /**
     * Hands the brightness back to the system setting.
     */
    public static void exit(Activity activity) {
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private static void setBrightness(Activity activity, float brightness) {
        // Changing the field alone does not reach the window; setAttributes below applies it.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }
}
