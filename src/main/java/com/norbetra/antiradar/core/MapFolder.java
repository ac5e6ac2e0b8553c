/*
 * Mutable record of a map folder: its name, a status string, a visibility flag, an integer type
 * and order, and a primary key, all exposed through getters and setters without checks.
 */
package com.norbetra.antiradar.core;

public class MapFolder {
    private String name;
    private String status;
    private boolean visibility;
    private int type;
    private int order;
    private int primaryKey;

    /**
     * Takes the fields positionally; it neither validates nor derives any of them.
     */
    public MapFolder(String name, String status, boolean visibility, int type, int order, int primaryKey) {
        this.name = name;
        this.status = status;
        this.visibility = visibility;
        this.type = type;
        this.order = order;
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the visibility flag exactly as last given by the constructor or by setVisibility.
     */
    public boolean isVisibility() {
        return visibility;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
