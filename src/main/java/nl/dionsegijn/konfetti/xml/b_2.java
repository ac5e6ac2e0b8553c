package nl.dionsegijn.konfetti.xml;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

/**
 * A static helper that wraps a color and a BlendMode into a new BlendModeColorFilter.
 */
public abstract class b_2 {

    public static BlendModeColorFilter a(int color, BlendMode mode) {
        return new BlendModeColorFilter(color,mode);
    }
}
