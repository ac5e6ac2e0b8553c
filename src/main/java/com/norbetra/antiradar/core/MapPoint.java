package com.norbetra.antiradar.core;

/**
 * A point on the map, longitude first as every caller passes it.
 */
public class MapPoint {
    private double lon;
    private double lat;

    /**
     * Longitude comes first; swapping the arguments silently moves the point.
     */
    public MapPoint(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
