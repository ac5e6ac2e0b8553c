/*
 * Holds one point of a sequence scheme: a hazard type code, two asc max speed values, a distance,
 * folded and last flags, and an icon type. The constructor sets all seven fields, and the
 * accessors read or replace them one at a time with no checks. Fields have package access, so code
 * in the same package may also set them directly.
 */
package com.norbetra.antiradar.core;

public class SeqSchemePoint {
        
    int hazardType;
    int ascMaxSpeed;
    int secondAscMaxSpeed;
    double distance;    
    boolean folded;
    boolean last;  
    int iconType;       
    
    /**
     * ascMaxSpeed comes before secondAscMaxSpeed, and folded before last. Because each pair shares
     * a type, swapped arguments compile and land in the wrong field.
     */
    public SeqSchemePoint(
            int hazardType,
            int ascMaxSpeed,
            int secondAscMaxSpeed,
            double distance,
            boolean folded,            
            boolean last,
            int iconType)
    {                
        this.hazardType = hazardType;
        this.ascMaxSpeed = ascMaxSpeed;
        this.secondAscMaxSpeed = secondAscMaxSpeed;
        this.distance = distance;
        this.folded = folded;        
        this.last = last;
        this.iconType = iconType;
    }

    public int getAscMaxSpeed() {
        return this.ascMaxSpeed;
    }

    public double getDistance() {
        return this.distance;
    }

    public int getHazardType() {
        return this.hazardType;
    }
    
    public int getIconType() {
        return this.iconType;
    }

    public int getSecondAscMaxSpeed() {
        return this.secondAscMaxSpeed;
    }
    
    public boolean isFolded() {
        return this.folded;
    }

    public boolean isLast() {
        return this.last;
    }  

    public void setAscMaxSpeed(int ascMaxSpeed) {
        this.ascMaxSpeed = ascMaxSpeed;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFolded(boolean folded) {
        this.folded = folded;
    }

    public void setHazardType(int hazardType) {
        this.hazardType = hazardType;
    }
    
    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setSecondAscMaxSpeed(int secondAscMaxSpeed) {
        this.secondAscMaxSpeed = secondAscMaxSpeed;
    }
    
}
