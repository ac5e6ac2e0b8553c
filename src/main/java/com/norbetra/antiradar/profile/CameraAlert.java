/*
 * Holds one camera alert's details and uses isMatch to decide whether the alert's camera type
 * agrees with a type recorded later through setMatchedId. NO_TYPE (-1) marks an unset type on
 * either side.
 */
package com.norbetra.antiradar.profile;

public class CameraAlert {
    private int matchedId;
    private String code;
    private int cameraType;
    private double distance;
    private String address;
    private String name;

    private static final int NO_TYPE = -1;

    /**
     * matchedId starts at NO_TYPE, so isMatch stays false until setMatchedId supplies a value
     * equal to cameraType.
     */
    public CameraAlert(int cameraType, String code, String address, String name, double distance) {
        this.cameraType = cameraType;
        matchedId = NO_TYPE;
        this.code = code;
        this.address = address;
        this.name = name;
        this.distance = distance;
    }

    /**
     * The argument goes into matchedId and cameraType becomes NO_TYPE, so isMatch returns true;
     * code, address and name stay null and distance stays 0.
     */
    public CameraAlert(int cameraType) {
        this.cameraType = NO_TYPE;
        this.matchedId = cameraType;
    }

    public double getDistance() {
        return distance;
    }

    public String getName() {
        return name;
    }


    public int getMatchedId() {
        return matchedId;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Example: cameraType 3 with matchedId 3 matches; with matchedId -1 or 5 it does not.
     */
    public boolean isMatch() {
        if (cameraType == NO_TYPE) {
            return true;
        } else {
            return (matchedId != NO_TYPE && (matchedId == cameraType));
        }
    }

    public void setMatchedId(int matchedId) {
        this.matchedId = matchedId;
    }
}
