/*
 * A mutable value holder that pairs a MapObject with x and y coordinates, an integer capture type,
 * a street name and a blocked flag. The constructor sets every field, and each field has a plain
 * getter and setter.
 */
package com.norbetra.antiradar.core;

public class CapturedObject {

  private int captureType;
  private MapObject object;
  private String streetName;

  private double x;
  private double y;
  private boolean blockedObject;

  /**
   * The argument order differs from the field order: x and y come first, then captureType,
   * blockedObject, object and streetName. No value is checked, so a null object or streetName is
   * stored and returned as given.
   */
  public CapturedObject(
          final double x, final double y,
          final int captureType, boolean blockedObject, final MapObject object, final String streetName
  ) {
    this.x = x;
    this.y = y;
    this.captureType = captureType;
    this.blockedObject = blockedObject;
    this.object = object;
    this.streetName = streetName;
  }

  public int getCaptureType() {
    return captureType;
  }

  public MapObject getObject() {
    return object;
  }

  public String getStreetName() {
    return streetName;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public boolean isBlockedObject() {
    return blockedObject;
  }

  public void setBlockedObject(boolean blockedObject) {
    this.blockedObject = blockedObject;
  }

  public void setCaptureType(int captureType) {
    this.captureType = captureType;
  }

  public void setObject(MapObject object) {
    this.object = object;
  }

  public void setStreetName(String streetName) {
    this.streetName = streetName;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }
}
