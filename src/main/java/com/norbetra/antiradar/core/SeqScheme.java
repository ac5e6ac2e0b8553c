/*
 * Holds the data for one sequence display. It stores a type code, a recommended speed delta,
 * current, average and asc speeds, two legal excess values, several distances, a cursor shift, a
 * local-notifications flag, the next segment's point and an array of SeqSchemePoint entries. The
 * constructor fills every field at once; getters and setters then read or replace single fields,
 * and no method checks or derives anything. Fields have package access, so code in the same
 * package can also change them directly without the setters.
 */
package com.norbetra.antiradar.core;

public class SeqScheme {
        
    int type;
    int recommendedSpeedDelta;
    int speed;
    int avgSpeed;
    int ascSpeed;
    int legalExcess;
    int legalSafeExcess;    
    double currentSegmentDist;
    /**
     * The constructor takes fullAllSegmentsDist before currentSegmentDist, the reverse of the
     * field order here. Both are doubles, so swapped arguments compile without error.
     */
    double fullAllSegmentsDist;
    double fullSegmentDist;
    double currentDist;
    double currentFullDist;
    double cursorShift;
    boolean localNotifications;
    /**
     * Held by reference: the MapPoint passed in is the same one getPtNextSegment returns, and it
     * may be null because nothing checks it.
     */
    MapPoint ptNextSegment;
    /**
     * The array is kept as given, not copied, and may be null. Edits to its elements through any
     * holder show everywhere.
     */
    SeqSchemePoint[] intermediatePoints;  
    
    /**
     * Positional order matters. After legalSafeExcess come fullAllSegmentsDist,
     * currentSegmentDist, fullSegmentDist, currentDist and currentFullDist, five doubles in a row,
     * so a misplaced argument compiles and is stored in the wrong field.
     */
    public SeqScheme(
            int type,
            int recommendedSpeedDelta,
            int speed,
            int avgSpeed,
            int ascSpeed,
            int legalExcess,
            int legalSafeExcess,
            double fullAllSegmentsDist,
            double currentSegmentDist,
            double fullSegmentDist,
            double currentDist,            
            double currentFullDist,
            double cursorShift,
            boolean localNotifications,
            MapPoint ptNextSegment,
            SeqSchemePoint[] intermediatePoints)    
    {                        
        this.type = type;
        this.recommendedSpeedDelta = recommendedSpeedDelta;
        this.speed = speed;
        this.avgSpeed = avgSpeed;
        this.ascSpeed = ascSpeed;
        this.legalExcess = legalExcess;
        this.legalSafeExcess = legalSafeExcess;                
        this.currentSegmentDist = currentSegmentDist;
        this.fullAllSegmentsDist = fullAllSegmentsDist;
        this.fullSegmentDist = fullSegmentDist;
        this.currentDist = currentDist;        
        this.currentFullDist = currentFullDist;
        this.cursorShift = cursorShift;
        this.localNotifications = localNotifications;
        this.ptNextSegment = ptNextSegment;
        this.intermediatePoints = intermediatePoints;        
    }

    public int getAscSpeed() {
        return this.ascSpeed;
    }

    public int getAvgSpeed() {
        return this.avgSpeed;
    }

    public double getCurrentDist() {
        return this.currentDist;
    }
    
    public double getCurrentFullDist() {
        return this.currentFullDist;
    }    

    public double getCurrentSegmentDist() {
        return currentSegmentDist;
    }

    public double getCursorShift() {
        return cursorShift;
    }
    
    public double getFullAllSegmentsDist() {
        return fullAllSegmentsDist;
    }    
    
    public double getFullSegmentDist() {
        return this.fullSegmentDist;
    }

    /**
     * Returns the stored array itself, so writes into it change this scheme.
     */
    public SeqSchemePoint[] getIntermediatePoints() {
        return intermediatePoints;
    }

    public int getLegalExcess() {
        return legalExcess;
    }
    
    public int getLegalSafeExcess() {
        return legalSafeExcess;
    }
    
    public MapPoint getPtNextSegment() {
        return this.ptNextSegment;
    }
    
    public int getRecommendedSpeedDelta() {
        return recommendedSpeedDelta;
    }

    public int getSpeed() {
        return this.speed;
    }

    public int getType() {
        return this.type;
    }

    public boolean isLocalNotifications() {
        return this.localNotifications;
    }    
    
    public void setAscSpeed(int ascSpeed) {
        this.ascSpeed = ascSpeed;
    }
    
    public void setAvgSpeed(int avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setCurrentDist(double currentDist) {
        this.currentDist = currentDist;
    }    
    
    public void setCurrentFullDist(double currentFullDist) {
        this.currentFullDist = currentFullDist;
    }
    
    public void setCurrentSegmentDist(double currentSegmentDist) {
        this.currentSegmentDist = currentSegmentDist;
    }

    public void setCursorShift(double cursorShift) {
        this.cursorShift = cursorShift;
    }
    
    public void setFullAllSegmentsDist(double fullAllSegementsDist) {
        this.fullAllSegmentsDist = fullAllSegementsDist;
    }
    
    public void setFullSegmentDist(double fullSegementDist) {
        this.fullSegmentDist = fullSegementDist;
    }

    public void setIntermediatePoints(SeqSchemePoint[] intermediatePoints) {
        this.intermediatePoints = intermediatePoints;
    }
    
    public void setLegalExcess(int legalExcess) {
        this.legalExcess = legalExcess;
    }
    
    public void setLegalSafeExcess(int legalSafeExcess) {
        this.legalSafeExcess = legalSafeExcess;
    }

    public void setLocalNotifications(boolean localNotifications) {
        this.localNotifications = localNotifications;
    }
    
    public void setPtNextSegment(MapPoint ptNextSegment) {
        this.ptNextSegment = ptNextSegment;
    }
    
    public void setRecommendedSpeedDelta(int recommendedSpeedDelta) {
        this.recommendedSpeedDelta = recommendedSpeedDelta;
    }
    
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
}
