package com.norbetra.stub;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Part of the native engine stand-in (see EngineState): Robolectric runs the @Resetter methods of
 * the shadow providers it finds (META-INF/services) after each test, so this one runs EngineState's.
 * The shadows themselves are listed in robolectric.properties.
 */
public class EngineStateReset implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        EngineState.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        // Shadows nothing, so Robolectric uses it only to reset.
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
