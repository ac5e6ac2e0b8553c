/*
 * A mutable description of a hazard category: a name, an integer type, city and highway enable
 * flags, visual and camera flags, and the HazardType array it groups. The constructor sets every
 * field, and each field is exposed through a getter and a setter.
 */
package com.norbetra.antiradar.core;

public class HazardCategory {

  private boolean camera;
  private boolean enabledCity;
  private boolean enabledHighway;
  private boolean visual;
  private int type;
  private String mName;
  /**
   * The array reference is stored and returned as given, so a caller that changes its elements
   * changes this category's contents too.
   */
  private HazardType[] types;

  /**
   * The argument order (city, highway, visual, camera) differs from the field declaration order,
   * and all four are booleans, so a swap compiles silently.
   */
  public HazardCategory(final boolean enabledCity, final boolean enabledHighway,
                        final boolean visual,
                        final boolean camera, final int type, final String name,
                        final HazardType[] types) {
    this.enabledCity = enabledCity;
    this.enabledHighway = enabledHighway;
    this.visual = visual;
    this.camera = camera;
    this.type = type;
    this.mName = name;
    this.types = types;
  }

  public String getName() {
    return mName;
  }

  public int getType() {
    return type;
  }

  public HazardType[] getTypes() {
    return types;
  }

  public boolean isCamera() {
    return camera;
  }

  public boolean isEnabledCity() {
    return enabledCity;
  }

  public boolean isEnabledHighway() {
    return enabledHighway;
  }

  public boolean isVisual() {
    return visual;
  }

  public void setCamera(boolean camera) {
    this.camera = camera;
  }

  public void setEnabledCity(boolean enabledCity) {
    this.enabledCity = enabledCity;
  }

  public void setEnabledHighway(boolean enabledHighway) {
    this.enabledHighway = enabledHighway;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setTypes(HazardType[] types) {
    this.types = types;
  }

  public void setVisual(boolean visual) {
    this.visual = visual;
  }
}
