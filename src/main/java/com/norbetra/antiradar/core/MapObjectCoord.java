/*
 * Holds one recorded point: longitude, latitude, a creation time as a double, a segment id,
 * elevation, and integer speed, course, hdop and vdop. The nine-argument constructor sets all of
 * these. The three-argument constructor sets only position and time and zeroes the rest. Setters
 * replace single fields afterwards.
 */
package com.norbetra.antiradar.core;

public class MapObjectCoord 
{
    private double lon;
    private double lat;
    private double createdAt;
    private int segId;
    private double ele;
    private int speed;
    private int course;
    private int hdop;
    private int vdop;
    
    /**
     * Arguments come in lon, lat order, longitude first. Because both are doubles, swapping them
     * compiles and silently swaps the axes.
     */
    public MapObjectCoord(
            double lon,
            double lat,
            double createdAt,
            int segId,                                                                                        
            double ele,
            int speed,
            int course,
            int hdop,
            int vdop)
    {            
        this.lon = lon;
        this.lat = lat;
        this.createdAt = createdAt;
        this.segId = segId;                
        this.ele = ele;
        this.speed = speed;
        this.course = course;
        this.hdop = hdop;
        this.vdop = vdop;
    }

    public int getCourse() {
        return this.course;
    }
    
    public double getCreatedAt() {
        return this.createdAt;
    }
    
    public double getEle() {
        return this.ele;
    }
    
    public int getHdop() {
        return this.hdop;
    }
    
    public double getLat() {
        return this.lat;
    }    
    
    public double getLon() {
        return this.lon;
    }
    
    public int getSegId() {
        return this.segId;
    }
    
    public int getSpeed() {
        return this.speed;
    }
    
    public int getVdop() {
        return this.vdop;
    }
    
    public void setCourse(int course) {
        this.course = course;
    }
            
    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }
    
    public void setEle(double ele) {
        this.ele = ele;
    }
    
    public void setHdop(int hdop) {
        this.hdop = hdop;
    }
    
    public void setLat(double lat) {
        this.lat = lat;
    }
    
    public void setLon(double lon) {
        this.lon = lon;
    }
    
    public void setSegId(int segId) {
        this.segId = segId;
    }
    
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    
    public void setVdop(int vdop) {
        this.vdop = vdop;
    }
    
    /**
     * Short form for a bare position: segId, ele, speed, course, hdop and vdop all become 0. A 0
     * in those fields may therefore mean the value was never given. For example, a point built
     * with this form reports speed 0 and ele 0.0.
     */
    public MapObjectCoord(
        double lon,
        double lat,
        double createdAt)
    {
        this.lon = lon;
        this.lat = lat;
        this.createdAt = createdAt;        
        this.segId = 0;                
        this.ele = 0;
        this.speed = 0;
        this.course = 0;
        this.hdop = 0;
        this.vdop = 0;
    }
}
