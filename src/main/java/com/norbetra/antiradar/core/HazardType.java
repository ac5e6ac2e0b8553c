package com.norbetra.antiradar.core;

/**
 * A single hazard type (a road object or a member of a hazard category) with its enable flag.
 */
public class HazardType {

  private final boolean enabled;
  private final int type;
  private final String mName;

  /**
   * All fields are fixed here with no setters, so a changed enable flag needs a new instance.
   */
  public HazardType(final boolean enabled, final int type, final String name) {
    this.enabled = enabled;
    this.type = type;
    this.mName = name;
  }

  public String getName() {
    return mName;
  }

  public int getType() {
    return type;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
