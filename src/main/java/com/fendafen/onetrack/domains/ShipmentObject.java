/*
 * Models one tracked shipment: its reference, package, consignee and agent data, display name,
 * flags, folder, optional NotificationSettings and a list of ShipmentStateObject entries. update
 * copies another instance wholesale, while updateFromWeb replaces only the package, consignee,
 * agent, transport-time and state data. serialize joins the fields with ":#:" and embeds the
 * notification's own string, which uses a different delimiter, so deserialize can split the outer
 * string first and hand the ninth part to NotificationSettings. The state text, shipment state and
 * date all read index 0 of the states list as the current entry.
 */
package com.fendafen.onetrack.domains;

import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.utils.DateHelper;
import com.fendafen.onetrack.utils.Serializer;

import java.util.ArrayList;

public class ShipmentObject {

	private String refValue = "";
	private String packageType = "";
	private String consignee = "";
	private String agent = "";
	private String agentName = "";
	private String transportTime = "";
	private String displayName = "";
	private boolean found = false;
	private NotificationSettings notification = null;
	private ArrayList<ShipmentStateObject> states = new ArrayList<ShipmentStateObject>();
	private ShipmentFolder folder = ShipmentFolder.NotSaved;
	/**
	 * These four flags are public and set directly by callers; only isFinal and isSaved are
	 * serialized.
	 */
	public boolean isFinal = false;
	public boolean isSaved = false;
	public boolean needUpdate = false;
	public boolean toDelete = false;
	
	
	public ShipmentObject() {
		
	}
	
	public ShipmentObject(String refValue, String packageType,
			String consignee, String agent, String agentName,
			String transportTime) {
		
		this.refValue = refValue;
		this.packageType = packageType;
		this.consignee = consignee;
		this.agent = agent;
		this.agentName = agentName;
		this.transportTime = transportTime;
	}


	/**
	 * Takes over every field of nso, including its notification and states list by reference, so
	 * later changes to either show up in both objects.
	 */
	public void update(ShipmentObject nso) {
		
		this.refValue = nso.getRefValue();
		this.packageType = nso.getPackageType();
		this.consignee = nso.getConsignee();
		this.agent = nso.getAgent();
		this.agentName = nso.getAgentName();
		this.transportTime = nso.getTransportTime();
		this.displayName = nso.getDisplayName();
		this.found = nso.isFound();
		this.notification = nso.getNotification();
		this.states = nso.getStates();
		this.folder = nso.getFolder();
		this.isFinal = nso.isFinal;
		this.isSaved = nso.isSaved;
		this.needUpdate = nso.needUpdate;
		this.toDelete = nso.toDelete;
	}
	
	/**
	 * Keeps refValue, displayName, found, notification, folder, isFinal, isSaved and toDelete,
	 * takes the rest from nso, and clears needUpdate.
	 */
	public void updateFromWeb(ShipmentObject nso) {
		
		this.packageType = nso.getPackageType();
		this.consignee = nso.getConsignee();
		this.agent = nso.getAgent();
		this.agentName = nso.getAgentName();
		this.transportTime = nso.getTransportTime();
		this.states = nso.getStates();
		this.needUpdate = false;
	}
	
	/**
	 * Produces thirteen parts in fixed order, the last being whatever Serializer.serializeStates
	 * returns; field text containing ":#:" would shift the parts when read back.
	 */
	public String serialize() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(refValue);
		sb.append(":#:");
		sb.append(packageType);
		sb.append(":#:");
		sb.append(consignee);
		sb.append(":#:");
		sb.append(agent);
		sb.append(":#:");
		sb.append(agentName);
		sb.append(":#:");
		sb.append(transportTime);
		sb.append(":#:");
		sb.append(displayName);
		sb.append(":#:");
		sb.append(Boolean.valueOf(found).toString());
		sb.append(":#:");
		if (notification == null)
			sb.append("null"); 
		else
			sb.append(notification.serialize());
		sb.append(":#:");
		sb.append(Boolean.valueOf(isFinal).toString());
		sb.append(":#:");
		sb.append(Boolean.valueOf(isSaved).toString());
		sb.append(":#:");
		sb.append(folder.name());
		sb.append(":#:");
		sb.append(Serializer.serializeStates(states));
		
		return sb.toString();
	}
	
	public void deserialize(String str) {

		// Thirteen parts restore everything including states. Twelve parts, which split also
		// yields when the states text is empty because trailing empty parts are dropped, restore
		// all but the states, which keep their current value. Any other count changes nothing.
		String[] sts = str.split(":#:");
		if (sts.length == 13) {
			refValue = sts[0];
			packageType = sts[1];
			consignee = sts[2];
			agent = sts[3];
			agentName = sts[4];
			transportTime = sts[5];
			displayName = sts[6];
			found = Boolean.parseBoolean(sts[7]);
			// The ninth part is either the "null" marker or a nested NotificationSettings string,
			// whose own delimiter keeps it in one part here.
			if (sts[8].equalsIgnoreCase("null"))
				notification = null;
			else {
				NotificationSettings n = new NotificationSettings();
				n.deserialize(sts[8]);
				notification = n;
			}
			isFinal = Boolean.parseBoolean(sts[9]);
			isSaved = Boolean.parseBoolean(sts[10]);
			// ShipmentFolder.valueOf throws IllegalArgumentException for a name it does not know.
			folder = ShipmentFolder.valueOf(sts[11]);
			states = Serializer.deserializeStates(sts[12]);
		}
		if (sts.length == 12) {
			refValue = sts[0];
			packageType = sts[1];
			consignee = sts[2];
			agent = sts[3];
			agentName = sts[4];
			transportTime = sts[5];
			displayName = sts[6];
			found = Boolean.parseBoolean(sts[7]);
			if (sts[8].equalsIgnoreCase("null"))
				notification = null;
			else {
				NotificationSettings n = new NotificationSettings();
				n.deserialize(sts[8]);
				notification = n;
			}
			isFinal = Boolean.parseBoolean(sts[9]);
			isSaved = Boolean.parseBoolean(sts[10]);
			folder = ShipmentFolder.valueOf(sts[11]);
		}
	}

	/**
	 * Three lines: the display name, then "(ref) agentName", then "Datum: " with the date from
	 * getShipmentDate.
	 */
	public String getHeadline() {
		
		return this.displayName + "\n(" + this.refValue + ") " + this.agentName + "\nDatum: " + this.getShipmentDate();
	}
	
	/**
	 * Null unless the shipment was found and has at least one state; otherwise the text of the
	 * entry at index 0.
	 */
	public String getState() {
		
		String res = null;
		
		if (found && this.states.size() > 0 ) {
			res = this.states.get(0).getStateText();
		}
		
		return res;
	}
	
	public String getRefValue() {
		return refValue;
	}
	
	public void setRefValue(String refValue) {
		this.refValue = refValue;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}
	
	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	
	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}
	
	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	
	public String getTransportTime() {
		return transportTime;
	}

	public void setTransportTime(String transportTime) {
		this.transportTime = transportTime;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Maps the two flags to a number: found and final gives 0, found but not final gives 1, not
	 * found gives 2 whatever isFinal is.
	 */
	public int getPhase() {
		
		int res = 0;
		
		if (found) {
			if (isFinal) {
				res = 0;
			} else {
				res = 1;
			}
		} else {
			res = 2;
		}
		
		return res;
	}
	
	/**
	 * Both branches pick the same value: the formatted date of the state at index 0, or
	 * DateHelper.now() when there are no states.
	 */
	public String getShipmentDate() {
		
		String res = DateHelper.now();
		
		if (isFinal) {
			
			if (states.size() > 0) {
				res = states.get(0).stringDate();
			}
		} else if (states.size() > 0) {
			res = states.get(0).stringDate();
		}
		
		return res;
	}
	
	public void setFound(boolean found) {
		this.found = found;
	}

	public boolean isFound() {
		return found;
	}
	
	public void setNotification(NotificationSettings notification) {
		this.notification = notification;
	}

	public NotificationSettings getNotification() {
		return notification;
	}
	
	public ArrayList<ShipmentStateObject> getStates() {
		return states;
	}
	
	public void setStates(ArrayList<ShipmentStateObject> states) {
		this.states = states;
	}
	
	/**
	 * With no states, NotFoundState is returned.
	 */
	public ShipmentState getShipmentState(){
		return states.size() > 0 ? states.get(0).getState() : ShipmentState.NotFoundState;
	}

	public ShipmentFolder getFolder() {
		return folder;
	}

	public void setFolder(ShipmentFolder folder) {
		this.folder = folder;
	}
	
	/**
	 * False for an empty list; otherwise stops at the first state flagged for the map.
	 */
	public boolean hasLocationsToShow() {

		boolean res = false;

		for (ShipmentStateObject sso : states) {
			if (sso.isDisplayOnMap()) {
				res = true;
				break;
			}
		}

		return res;
	}
}
