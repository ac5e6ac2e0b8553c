/*
 * Holds a map bounding box together with a version number and a time value, with plain getters and
 * setters and no checks.
 */
package com.norbetra.antiradar.core;

public class LiveMapBoundBox {
    MapBoundBox bbox;
    double time;
    int version;

    /**
     * Stores the box by reference, so changes made to it elsewhere show up here too.
     */
    public LiveMapBoundBox(int version, double time, MapBoundBox bbox) {
        this.version = version;
        this.time = time;
        this.bbox = bbox;
    }

    public MapBoundBox getBbox() {
        return bbox;
    }

    public double getTime() {
        return time;
    }

    public int getVersion() {
        return version;
    }

    public void setBbox(MapBoundBox bbox) {
        this.bbox = bbox;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
