/*
 * Holds one map object's data as a mutable bean. It stores integer codes for type, record type and
 * subtype, a limit, flags, length and folder, plus time, direction, visibility, two long ids, a
 * coordinate array and text fields such as name, address and status. Two constructors fill it in
 * one call, and the getters and setters then read or replace single fields. No method checks or
 * converts a value, so every range rule rests with the caller.
 */
package com.norbetra.antiradar.core;

public class MapObject {
    /**
     * None of these fields is final, so any setter may change an object after either constructor
     * has built it.
     */
    private int primaryKey;
    private int objectId;
    private int type;
    private int recordType;
    private int recordSubType;
    /**
     * Filled from the constructors' speedLimit argument and read back through getLimit and
     * setLimit.
     */
    private int limit;
    private int flags;
    private int length;
    private int folder;
    private double time;
    private double dir;
    private int dirCount;
    private boolean visibility;
    private long externalId;
    /**
     * Kept as long. The 24-argument constructor takes an int here and widens it; the 23-argument
     * one takes a long directly.
     */
    private long veracity;
    /**
     * Held by reference: the constructors, getCoords and setCoords all share the caller's array,
     * so a change to its elements through any holder is seen by all of them.
     */
    private MapObjectCoord[] coords;
    private String folderName;
    private String name;
    private String category;
    private String color;
    private String address;
    private String photo;
    private String status;
    private String desc;
    
    /**
     * Full form, including folderName. veracity arrives as an int and is widened on assignment, so
     * values built this way stay within the int range; for example, passing 7 stores 7L.
     */
    public MapObject(
            int primaryKey, 
            int objectId,
            int type,
            int recordType,
            int recordSubType,
            int speedLimit, 
            int flags,
            int length,
            int folder,
            double time,
            double dir,
            int dirCount,
            boolean visibility,
            long externalId,
            int veracity,
            MapObjectCoord[] coords,
            String folderName,
            String name,
            String category,
            String color,
            String address,
            String photo,
            String status,
            String desc)
    {
        this.primaryKey = primaryKey;
        this.objectId = objectId;
        this.type = type;
        this.recordType = recordType;
        this.recordSubType = recordSubType;
        // The parameter name differs from the field: the speedLimit argument is stored in limit.
        this.limit = speedLimit;
        this.flags = flags;
        this.length = length;
        this.folder = folder;
        this.time = time;
        this.dir = dir;
        this.dirCount = dirCount;
        this.visibility = visibility;
        this.externalId = externalId;
        this.veracity = veracity;
        this.coords = coords;
        this.folderName = folderName;
        this.name = name;
        this.category = category;
        this.color = color;
        this.address = address;
        this.photo = photo;
        this.status = status;
        this.desc = desc;
    }
    
    /**
     * Same as the longer constructor, but without folderName and with a long veracity. folderName
     * is left null until setFolderName is called, so readers of getFolderName must handle null for
     * objects built this way.
     */
    public MapObject(
            int primaryKey, 
            int objectId,
            int type,
            int recordType,
            int recordSubType,
            int speedLimit, 
            int flags,
            int length,
            int folder,
            double time,
            double dir,
            int dirCount,
            boolean visibility,
            long externalId,
            long veracity,
            MapObjectCoord[] coords,
            String name,
            String category,
            String color,
            String address,
            String photo,
            String status,
            String desc)
    {
        this.primaryKey = primaryKey;
        this.objectId = objectId;
        this.type = type;
        this.recordType = recordType;
        this.recordSubType = recordSubType;
        this.limit = speedLimit;
        this.flags = flags;
        this.length = length;
        this.folder = folder;
        this.time = time;
        this.dir = dir;
        this.dirCount = dirCount;  
        this.visibility = visibility;
        this.externalId = externalId;
        this.veracity = veracity;
        // The array is kept, not copied, so later edits by the caller show through getCoords.
        this.coords = coords;
        this.name = name;
        this.category = category;
        this.color = color;
        this.address = address;
        this.photo = photo;
        this.status = status;
        this.desc = desc;
    }

    public String getAddress() {
        return this.address;
    }

    public String getCategory() {
        return this.category;
    }
    
    public String getColor() {
        return this.color;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object.
     */
    public MapObjectCoord[] getCoords() {
        return this.coords;
    }

    public String getDesc() {
        return this.desc;
    }

    public double getDir() {
        return this.dir;
    }

    public int getDirCount() {
        return this.dirCount;
    }

    public long getExternalId() {
        return this.externalId;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getFolder() {
        return this.folder;
    }

    /**
     * Returns null for objects built with the 23-argument constructor unless setFolderName was
     * called later.
     */
    public String getFolderName() {
        return this.folderName;
    }

    public int getLength() {
        return this.length;
    }

    /**
     * Returns the value given as speedLimit, or the value from the last setLimit call.
     */
    public int getLimit() {
        return this.limit;
    }

    public String getName() {
        return this.name;
    }

    public int getObjectId() {
        return this.objectId;
    }
    
    public String getPhoto() {
        return this.photo;
    }

    public int getPrimaryKey() {
        return this.primaryKey;
    }
    
    public int getRecordSubType() {
        return this.recordSubType;
    }
    
    public int getRecordType() {
        return this.recordType;
    }

    public String getStatus() {
        return this.status;
    }

    public double getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    public long getVeracity() {
        return this.veracity;
    }

    public boolean isVisibility() {
        return this.visibility;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Replaces the array reference without any check; a null passed here is what getCoords later
     * returns.
     */
    public void setCoords(MapObjectCoord[] coords) {
        this.coords = coords;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDir(double dir) {
        this.dir = dir;
    }

    public void setDirCount(int dirCount) {
        this.dirCount = dirCount;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFolder(int folder) {
        this.folder = folder;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }
    
    public void setRecordSubType(int recordSubType) {
        this.recordSubType = recordSubType;
    }
    
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVeracity(long veracity) {
        this.veracity = veracity;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
