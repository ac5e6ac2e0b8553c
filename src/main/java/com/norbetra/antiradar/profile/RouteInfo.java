/*
 * Plain mutable bean of route and display fields, each with a matching getter and setter. None of
 * them holds a derived value or checks its input. Unset int fields read as 0, Strings and items as
 * null, and enabled as false.
 */
package com.norbetra.antiradar.profile;

import java.util.List;

public class RouteInfo {
    private int length;
    private int routeId;
    private int total;
    private int limit;

    private int segmentIndex;
    private int priority;
    private int pointId;
    private int rank;
    private int count;
    private int height;
    private int width;
    private int duration;
    private String description;
    private int version;
    /**
     * setItems stores the caller's list reference and getItems returns that same reference, so a
     * change made to the list on either side shows on the other.
     */
    private List items;

    private int offset;
    private String country;
    private String region;
    private int level;
    private String label;
    private int zoom;
    private boolean enabled;

    /**
     * No setter validates its argument, so negative counts, sizes, offsets or levels are stored
     * exactly as given.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getLength() {
        return length;
    }

    public int getRouteId() {
        return routeId;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public int getPointId() {
        return pointId;
    }

    public int getRank() {
        return rank;
    }

    public int getCount() {
        return count;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * May return null, since description has no default and setDescription accepts null; the same
     * holds for country, region and label.
     */
    public String getDescription() {
        return description;
    }

    public int getVersion() {
        return version;
    }

    public List getItems() {
        return items;
    }

    public int getOffset() {
        return offset;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public int getZoom() {
        return zoom;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setters return void rather than this, so unlike the builders in this package the calls
     * cannot be chained.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
