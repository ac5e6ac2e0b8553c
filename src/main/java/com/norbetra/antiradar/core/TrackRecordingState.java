/*
 * Holds four track-recording settings: a capture-to-road flag, a minimum distance, and horizontal
 * and vertical precision values. The constructor sets all four together, and each setter then
 * changes one of them. No value is range-checked.
 */
package com.norbetra.antiradar.core;

public class TrackRecordingState {

	private boolean captureToRoad;
	/**
	 * The class fixes no unit for these doubles, and any value, including a negative one or NaN,
	 * is stored exactly as given.
	 */
	private double minDistance, horPrecision, verPrecision;

	public TrackRecordingState(boolean captureToRoad, double minDistance, double horPrecision, double verPrecision) {
		this.captureToRoad = captureToRoad;
		this.minDistance = minDistance;
		this.horPrecision = horPrecision;
		this.verPrecision = verPrecision;
	}

	public double getHorPrecision() {
		return horPrecision;
	}

	public double getMinDistance() {
		return minDistance;
	}

	public double getVerPrecision() {
		return verPrecision;
	}

	public boolean isCaptureToRoad() {
		return captureToRoad;
	}

	public void setCaptureToRoad(boolean captureToRoad) {
		this.captureToRoad = captureToRoad;
	}

	public void setHorPrecision(double horPrecision) {
		this.horPrecision = horPrecision;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}

	public void setVerPrecision(double verPrecision) {
		this.verPrecision = verPrecision;
	}
}
