/*
 * A mutable record of a hazard feature: a name, an integer type, and separate enable flags for
 * city and highway. The constructor sets each of these, and each has a getter and a setter.
 */
package com.norbetra.antiradar.core;

public class HazardFeature {

  private boolean enabledCity;
  private boolean enabledHighway;
  private int type;
  private String mName;

  /**
   * Nothing is validated, so a null name is stored and returned by getName as is.
   */
  public HazardFeature(final boolean enabledCity, final boolean enabledHighway,
                       final int type, final String name) {
    this.enabledCity = enabledCity;
    this.enabledHighway = enabledHighway;
    this.type = type;
    this.mName = name;
  }

  public String getName() {
    return mName;
  }

  public int getType() {
    return type;
  }

  public boolean isEnabledCity() {
    return enabledCity;
  }

  public boolean isEnabledHighway() {
    return enabledHighway;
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
}
