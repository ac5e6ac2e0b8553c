/*
 * Holds a label together with a distance and a timestamp. The fields are package-visible, and only
 * timestamp and label have getters.
 */
package com.norbetra.antiradar.profile;

public class TimedLabel {
     double distance;
    long timestamp;
    String label;


    public TimedLabel(double distance, long timestamp, String label) {
        this.distance = distance;
        this.timestamp = timestamp;
        this.label = label;

    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }
}
