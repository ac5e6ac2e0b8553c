package com.norbetra.antiradar.core;

/**
 * A major.minor pair: the format or version of a map or voice package.
 */
public class MapFormat {
    /**
     * There are no setters; a pair stays as constructed.
     */
    private int major;
    private int minor;

    public MapFormat(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
