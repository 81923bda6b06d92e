/*
 * Plain value holder for one map marker: a LatLng position plus the state text, date, place,
 * display name and PointPlace that go with it. It has only getters and setters, so whatever code
 * fills it decides which fields are set.
 */
package com.fendafen.onetrack.domains;

import com.fendafen.onetrack.enums.PointPlace;
import com.google.android.gms.maps.model.LatLng;

public class MapAnnotationObject {

	private LatLng point;
	private String state;
	private String date;
	private String place;
	private String displayName;
	private PointPlace pointPlace;

	public MapAnnotationObject() {

	}

	/**
	 * Sets only the position and place; state, date, displayName and pointPlace stay null, so
	 * readers must handle null for them.
	 */
	public MapAnnotationObject(LatLng point, String place)
	{
		this.point = point;
		this.place = place;
	}

	public MapAnnotationObject(LatLng point, String state, String date, String place, String displayName, PointPlace pointPlace)
	{
		this.point = point;
		this.state = state;
		this.date = date;
		this.place = place;
		this.displayName = displayName;
		this.pointPlace = pointPlace;
	}

	public LatLng getPoint() {
		return point;
	}

	public void setPoint(LatLng point) {
		this.point = point;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public PointPlace getPointPlace() {
		return pointPlace;
	}

	public void setPointPlace(PointPlace pointPlace) {
		this.pointPlace = pointPlace;
	}
}
