/*
 * A mutable settings record for one hazard profile: capture distance, alert switches (voice,
 * vibration, beep, sound) with their integer resource ids, warning thresholds and a status. The
 * constructor fills every field except roadType and hazardStatus, and setters change any field
 * afterwards. The static getInnerDrivenProfile copies the values field by field into a new
 * RadarDetectorEngine.InnerDrivenProfile, renaming two of them on the way.
 */
package com.norbetra.antiradar.core;

import com.norbetra.antiradar.RadarDetectorEngine;

public class DrivenProfile {
  private int hazardType;
  private double captureDistance;
  /**
   * voice is the only public field, so it can change directly as well as through setVoice.
   */
  public boolean voice;
  private boolean localNotifications;
  private boolean shortVoice;
  private boolean radarDistanceVoice;
  private boolean backshotOnly;
  private boolean vibro;
  private boolean beeper;
  private int beepId;
  private boolean sound;
  private int soundId;
  private int soundOffId;
  private int warnTime;
  private int warnSpeedLimit;
  private int warnSpeedExcess;
  /**
   * roadType and hazardStatus are not constructor arguments, so they stay 0 until their setters
   * run, and getInnerDrivenProfile does not copy them.
   */
  private int roadType;
  private int hazardStatus;
  private int status;

  /**
   * Takes seventeen arguments, with runs of adjacent booleans and ints, so swapped arguments still
   * compile. localNotifications comes before voice here, unlike the field order.
   */
  public DrivenProfile(
      final int hazardType, final double captureDistance,
      final boolean localNotifications,
      final boolean voice, final boolean shortVoice, final boolean radarDistanceVoice,
      final boolean backshotOnly, final boolean vibro, final boolean beeper, final int beepId,
      final boolean sound, final int soundId, final int soundOffId,
      final int warnTime, final int warnSpeedLimit, final int warnSpeedExcess,
      final int status) {
    this.hazardType = hazardType;
    this.captureDistance = captureDistance;
    this.localNotifications = localNotifications;
    this.voice = voice;
    this.shortVoice = shortVoice;
    this.radarDistanceVoice = radarDistanceVoice;

    this.backshotOnly = backshotOnly;
    this.vibro = vibro;
    this.beeper = beeper;
    this.beepId = beepId;
    this.sound = sound;
    this.soundId = soundId;
    this.soundOffId = soundOffId;
    this.warnTime = warnTime;
    this.warnSpeedLimit = warnSpeedLimit;
    this.warnSpeedExcess = warnSpeedExcess;
    this.status = status;
  }

  public int getBeepId() {
    return beepId;
  }

  public double getCaptureDistance() {
    return captureDistance;
  }

  /**
   * Returns 0 unless setHazardStatus has been called, because the constructor never assigns
   * hazardStatus.
   */
  public int getHazardStatus() {
    return hazardStatus;
  }

  public int getHazardType() {
    return hazardType;
  }

  /**
   * Returns 0 unless setRoadType has been called, because the constructor never assigns roadType.
   */
  public int getRoadType() {
    return roadType;
  }

  public int getSoundId() {
    return soundId;
  }

  public int getSoundOffId() {
    return soundOffId;
  }

  public int getStatus() {
    return status;
  }

  public int getWarnSpeedExcess() {
    return warnSpeedExcess;
  }

  public int getWarnSpeedLimit() {
    return warnSpeedLimit;
  }

  public int getWarnTime() {
    return warnTime;
  }

  public boolean isBackshotOnly() {
    return backshotOnly;
  }

  public boolean isBeeper() {
    return beeper;
  }

  public boolean isLocalNotifications() {
    return localNotifications;
  }

  public boolean isRadarDistanceVoice() {
    return radarDistanceVoice;
  }

  public boolean isShortVoice() {
    return shortVoice;
  }

  public boolean isSound() {
    return sound;
  }

  public boolean isVibro() {
    return vibro;
  }

  public boolean isVoice() {
    return voice;
  }

  public void setBackshotOnly(boolean backshotOnly) {
    this.backshotOnly = backshotOnly;
  }

  public void setBeepId(int beepId) {
    this.beepId = beepId;
  }

  public void setBeeper(boolean beeper) {
    this.beeper = beeper;
  }

  public void setCaptureDistance(double captureDistance) {
    this.captureDistance = captureDistance;
  }

  public void setHazardStatus(int hazardStatus) {
    this.hazardStatus = hazardStatus;
  }

  public void setHazardType(int hazardType) {
    this.hazardType = hazardType;
  }

  public void setLocalNotifications(boolean localNotifications) {
    this.localNotifications = localNotifications;
  }

  public void setRadarDistanceVoice(boolean radarDistanceVoice) {
    this.radarDistanceVoice = radarDistanceVoice;
  }

  public void setRoadType(int roadType) {
    this.roadType = roadType;
  }

  public void setShortVoice(boolean shortVoice) {
    this.shortVoice = shortVoice;
  }

  public void setSound(boolean sound) {
    this.sound = sound;
  }

  public void setSoundId(int soundId) {
    this.soundId = soundId;
  }

  public void setSoundOffId(int soundOffId) {
    this.soundOffId = soundOffId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setVibro(boolean vibro) {
    this.vibro = vibro;
  }

  public void setVoice(boolean voice) {
    this.voice = voice;
  }

  public void setWarnSpeedExcess(int warnSpeedExcess) {
    this.warnSpeedExcess = warnSpeedExcess;
  }

  public void setWarnSpeedLimit(int warnSpeedLimit) {
    this.warnSpeedLimit = warnSpeedLimit;
  }

  public void setWarnTime(int warnTime) {
    this.warnTime = warnTime;
  }

  /**
   * Builds a new InnerDrivenProfile on each call and copies primitive values, so later changes to
   * profile do not show in an earlier result. A null profile throws NullPointerException on the
   * first field read.
   */
  public static RadarDetectorEngine.InnerDrivenProfile getInnerDrivenProfile(DrivenProfile profile) {
    RadarDetectorEngine.InnerDrivenProfile innerDrivenProfile;
    innerDrivenProfile = new RadarDetectorEngine.InnerDrivenProfile();
    // hazardType is stored under the name profileType on the inner side.
    innerDrivenProfile.profileType = profile.hazardType;
    innerDrivenProfile.captureDistance = profile.captureDistance;
    innerDrivenProfile.localNotifications = profile.localNotifications;
    innerDrivenProfile.voice = profile.voice;
    innerDrivenProfile.shortVoice = profile.shortVoice;
    innerDrivenProfile.radarDistanceVoice = profile.radarDistanceVoice;
    innerDrivenProfile.backshotOnly = profile.backshotOnly;

    innerDrivenProfile.vibro = profile.vibro;
    // beeper maps to the inner field named beep.
    innerDrivenProfile.beep = profile.beeper;
    innerDrivenProfile.beepId = profile.beepId;
    innerDrivenProfile.sound = profile.sound;
    innerDrivenProfile.soundId = profile.soundId;
    innerDrivenProfile.soundOffId = profile.soundOffId;
    innerDrivenProfile.warnTime = profile.warnTime;
    innerDrivenProfile.warnSpeedLimit = profile.warnSpeedLimit;
    innerDrivenProfile.warnSpeedExcess = profile.warnSpeedExcess;
    // status is the last value copied; roadType and hazardStatus have no assignment here.
    innerDrivenProfile.status = profile.status;
    return innerDrivenProfile;
  }
}
