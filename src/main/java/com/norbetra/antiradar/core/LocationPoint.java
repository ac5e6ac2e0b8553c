/*
 * Bundles a position fix: a map point plus heading angle, accuracy and speed, all stored as given
 * without any unit conversion or checks.
 */
package com.norbetra.antiradar.core;

public class LocationPoint {

    MapPoint pt;
    double angle;
    double accuracy;
    double speed;

    /**
     * Arguments come longitude first, then latitude, the same order MapPoint's constructor takes.
     */
    public LocationPoint(double _lon,double _lat, double _angle, double _accuracy, double _speed) {
        pt = new MapPoint(_lon, _lat);
        angle = _angle;
        accuracy = _accuracy;
        speed = _speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getAngle() {
        return angle;
    }

    public MapPoint getPt() {
        return pt;
    }

    public double getSpeed() {
        return speed;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Replaces the point by reference; the point built in the constructor is dropped.
     */
    public void setPt(MapPoint pt) {
        this.pt = pt;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
