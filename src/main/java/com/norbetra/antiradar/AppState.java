package com.norbetra.antiradar;

import com.norbetra.antiradar.profile.ProfileSettings;

/**
 * App-wide state shared between screens.
 */
public enum AppState {
    /**
     * A single-element enum gives exactly one instance per process, created by the JVM on first
     * use.
     */
    INSTANCE;

    /**
     * Null until the profile code has loaded the promotion settings from the server.
     */
    private volatile ProfileSettings profileSettings;

    public ProfileSettings getProfileSettings() {
        return profileSettings;
    }

    public void setProfileSettings(ProfileSettings profileSettings) {
        this.profileSettings = profileSettings;
    }
}
