/*
 * Mutable holder for profile options with defaults of alert level 5, refresh interval 720,
 * disabled, and count 0. The fields are package-private, so code in this package can change them
 * without the setters.
 */
package com.norbetra.antiradar.profile;

public class ProfileSettings {
    int alertLevel = 5;
    int refreshInterval = 720;
    boolean enabled = false;
    int count = 0;

    public int getAlertLevel() {
        return alertLevel;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAlertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
