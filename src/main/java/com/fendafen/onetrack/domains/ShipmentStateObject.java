/*
 * Holds one entry of a shipment's history (state enum, state text, date string, location, the
 * underlying Date and a map-display flag) and converts it to and from a six-part string joined by
 * one delimiter.
 */
package com.fendafen.onetrack.domains;

import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.utils.DateHelper;

import java.util.Date;

public class ShipmentStateObject {

	private String stateText;
	private ShipmentState state;
	private String date;
	private String location;
	private Date  originalDate;
	private boolean displayOnMap;
	
	public ShipmentStateObject(ShipmentState state, String date, String location, String stateText) {
		
		this.stateText = stateText;
		this.state = state;
		this.date = date;
		this.location = location;
	}
	
	public ShipmentStateObject() {
		
	}

	
	/**
	 * state and originalDate must be set, or a NullPointerException follows; the four-argument
	 * constructor leaves originalDate null. The date is written as epoch milliseconds.
	 */
	public String serialize() {
		return 	this.stateText + ":\ufffd#" + 
				this.date + ":\ufffd#" + 
				this.location + ":\ufffd#" + 
				this.state.toString() + ":\ufffd#" +
				Long.toString(this.originalDate.getTime() ) + ":\ufffd#" +
				Boolean.toString(this.displayOnMap);
	}
	
	/**
	 * Only an exact six-part split is applied; otherwise nothing changes. ShipmentState.valueOf
	 * and Long.parseLong throw on unknown names or non-numeric text.
	 */
	public void deserialize(String str){
		
		String[] sts = str.split(":\ufffd#");
		if(sts.length == 6){
			stateText = sts[0];
			date = sts[1];
			location = sts[2];
			state = ShipmentState.valueOf(sts[3]);
			originalDate = new Date();
			originalDate.setTime(Long.parseLong(sts[4]));
			displayOnMap = Boolean.valueOf(sts[5]);
		}
	}
	
	/**
	 * Formats originalDate through DateHelper, not the stored date string.
	 */
	public String stringDate() {
		return DateHelper.dateToString(originalDate);
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}

	public String getStateText() {
		return stateText;
	}

	public ShipmentState getState() {
		return state;
	}

	public void setState(ShipmentState state) {
		this.state = state;
	}

	public Date getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(Date originalDate) {
		this.originalDate = originalDate;
	}

	public boolean isDisplayOnMap() {
		return displayOnMap;
	}

	public void setDisplayOnMap(boolean displayOnMap) {
		this.displayOnMap = displayOnMap;
	}
}
