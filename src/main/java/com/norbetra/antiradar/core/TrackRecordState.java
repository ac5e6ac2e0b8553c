/*
 * Holds a track-recording summary of elapsed time, distance, maximum speed and average speed as
 * doubles. The constructor sets them together and setters change them one at a time; nothing is
 * computed or checked here.
 */
package com.norbetra.antiradar.core;

public class TrackRecordState {

    private double time;
    private double distance;
    private double maxSpeed;
    private double averageSpeed;
    
    public double getAverageSpeed() {
        return this.averageSpeed;
    }
    
    public double getDistance() {
        return this.distance;
    }
    
    public double getMaxSpeed() {
        return this.maxSpeed;
    }
    
    public double getTime() {
        return this.time;
    }
    
    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }
    
    public void setDistance(double distance) {
        this.distance = distance;
    }
    
    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
    
    public void setTime(double time) {
        this.time = time;
    }
    
    /**
     * Arguments run time, distance, maxSpeed, averageSpeed. All are doubles, so a swapped pair
     * compiles unnoticed.
     */
    public TrackRecordState(
            double time,
            double distance,
            double maxSpeed,
            double averageSpeed) 
    {
        this.time = time;
        this.distance = distance;
        this.maxSpeed = maxSpeed;
        this.averageSpeed = averageSpeed;
    }
}
