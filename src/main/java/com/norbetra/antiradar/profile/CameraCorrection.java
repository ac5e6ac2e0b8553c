/*
 * Holds one camera correction report: position and bearing, title and address, id, comment, review
 * status, and whether it corrects an existing camera or proposes a new one. Plain accessors set
 * and read the values with no validation. CameraCorrectionKind maps each kind of change to a fixed
 * integer and is the type AuthService's correction methods take as their kind argument.
 */
package com.norbetra.antiradar.profile;

public class CameraCorrection {
	public enum CameraCorrectionStatus {
		InReview,
		Accepted,
		Rejected
	}

	public enum CameraCorrectionType {
		Correction,
		NewCamera
	}

	/**
	 * Each constant stores an explicit int, here equal to its position from 0 to 10, so getValue
	 * keeps returning the same number even if the constants are reordered; for example,
	 * RadarLimit.getValue() returns 2.
	 */
	public enum CameraCorrectionKind {
		Undefined(0),
		Deleting(1),
		RadarLimit(2),
		Rotate(3),
		ViceVersa(4),
		Type(5),
		Location(6),
		OneDirection(7),
		BiDirection(8),
		SetAdditional(9),
		ClearAdditional(10),
		;

		int value;

		private CameraCorrectionKind(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	private double longitude;
	private double latitude;
	private double bearing;
	private String title;
	private String address;
	private long id;
	private int direction;
	private int confidence;
	private String comment;
	private int priority;
	private boolean processed;
	/**
	 * Null until setStatus is called, and the same holds for type through setType.
	 */
	private CameraCorrectionStatus status;
	private CameraCorrectionType type;

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getBearing() {
		return bearing;
	}

	public long getId() {
		return id;
	}

	public String getComment() {
		return comment;
	}

	public CameraCorrectionStatus getStatus() {
		return status;
	}

	public CameraCorrectionType getType() {
		return type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStatus(CameraCorrectionStatus status) {
		this.status = status;
	}

	public void setType(CameraCorrectionType type) {
		this.type = type;
	}
}
