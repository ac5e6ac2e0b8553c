package com.norbetra.stub;

import com.norbetra.antiradar.util.Setting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native settings storage behind util.Setting (part of the app's native core, not
 * in the project) under Robolectric: a key-value store per value type, kept in EngineState, that
 * answers the given default for a key never saved.
 */
@Implements(Setting.class)
public class ShadowSetting {

    private static Object load(String type, String key, Object defaultValue) {
        Object value = EngineState.settings.get(type + ":" + key);
        return value == null ? defaultValue : value;
    }

    private static void save(String type, String key, Object value) {
        EngineState.settings.put(type + ":" + key, value);
    }

    @Implementation
    protected static boolean nativeLoadBoolean(String key, boolean defaultValue) {
        return (Boolean) load("boolean", key, defaultValue);
    }

    @Implementation
    protected static double nativeLoadDouble(String key, double defaultValue) {
        return (Double) load("double", key, defaultValue);
    }

    @Implementation
    protected static int nativeLoadInt(String key, int defaultValue) {
        return (Integer) load("int", key, defaultValue);
    }

    @Implementation
    protected static long nativeLoadLong(String key, long defaultValue) {
        return (Long) load("long", key, defaultValue);
    }

    @Implementation
    protected static String nativeLoadString(String key, String defaultValue) {
        return (String) load("string", key, defaultValue);
    }

    @Implementation
    protected static void nativeSaveBoolean(String key, boolean value) {
        save("boolean", key, value);
    }

    @Implementation
    protected static void nativeSaveDouble(String key, double value) {
        save("double", key, value);
    }

    @Implementation
    protected static void nativeSaveInt(String key, int value) {
        save("int", key, value);
    }

    @Implementation
    protected static void nativeSaveLong(String key, long value) {
        save("long", key, value);
    }

    @Implementation
    protected static void nativeSaveString(String key, String value) {
        save("string", key, value);
    }
}
