/*
 * Describes a longitude-latitude rectangle by its top-left and bottom-right MapPoints, where
 * top-left has the smaller longitude and the larger latitude. contains, getCenter and
 * getArrayBoundBox all read the corners under that convention. The corner points are shared by
 * reference rather than copied.
 */
package com.norbetra.antiradar.core;

import java.util.List;

public class MapBoundBox {
    MapPoint ptTopLeft;
    MapPoint ptBottomRight;

    public MapBoundBox(double _left, double _top, double _right, double _bottom) {
        ptTopLeft = new MapPoint(_left, _top);
        ptBottomRight = new MapPoint(_right, _bottom);
    }

    public MapBoundBox(MapPoint pt1, MapPoint pt2) {
        ptTopLeft = pt1;
        ptBottomRight = pt2;
    }

    /**
     * Grows the first box in place to cover all the boxes and returns that same object, so the
     * list's first element is changed. An empty list throws IndexOutOfBoundsException. E.g. boxes
     * (10,50,20,40) and (15,55,25,45), given as left, top, right, bottom, yield (10,55,25,40).
     */
    public static MapBoundBox getArrayBoundBox(List<MapBoundBox> boundBoxes) {
        MapBoundBox result = boundBoxes.get(0);
        for (int i = 1; i < boundBoxes.size(); i++) {
            MapBoundBox boundBox = boundBoxes.get(i);
            if (boundBox.getPtTopLeft().getLon() < result.getPtTopLeft().getLon())
                result.getPtTopLeft().setLon(boundBox.getPtTopLeft().getLon());
            if (boundBox.getPtTopLeft().getLat() > result.getPtTopLeft().getLat())
                result.getPtTopLeft().setLat(boundBox.getPtTopLeft().getLat());
            if (boundBox.getPtBottomRight().getLon() > result.getPtBottomRight().getLon())
                result.getPtBottomRight().setLon(boundBox.getPtBottomRight().getLon());
            if (boundBox.getPtBottomRight().getLat() < result.getPtBottomRight().getLat())
                result.getPtBottomRight().setLat(boundBox.getPtBottomRight().getLat());
        }
        return result;
    }

    public boolean contains(MapPoint pt) {
        // Edges are inclusive, so a point lying exactly on a border counts as inside.
        if (pt.getLon() < ptTopLeft.getLon() || pt.getLon() > ptBottomRight.getLon()) return false;
        if (pt.getLat() < ptBottomRight.getLat() || pt.getLat() > ptTopLeft.getLat()) return false;
        return true;
    }

    public MapPoint getCenter() {
        double _lon = Math.abs(ptTopLeft.getLon() - ptBottomRight.getLon()) / 2.0;
        double _lat = Math.abs(ptTopLeft.getLat() - ptBottomRight.getLat()) / 2.0;
        // E.g. left 10, top 50, right 20, bottom 40 give half-spans of 5 and 5, and the center is
        // (15, 45).
        MapPoint pt = new MapPoint(ptTopLeft.getLon() + _lon, ptTopLeft.getLat() - _lat);
        return pt;
    }

    public MapPoint getPtBottomRight() {
        return ptBottomRight;
    }

    public MapPoint getPtTopLeft() {
        return ptTopLeft;
    }

    public void setPtBottomRight(MapPoint ptBottomRight) {
        this.ptBottomRight = ptBottomRight;
    }

    public void setPtTopLeft(MapPoint ptTopLeft) {
        this.ptTopLeft = ptTopLeft;
    }
}
