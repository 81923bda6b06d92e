/*
 * Converts lists of shipments, shipment states and notification settings to and from single
 * strings, delegating each element to its own serialize and deserialize methods. Shipments are
 * joined with "###" and the other two types with "_:_". The separator is written only between
 * elements, so an element's own text must not contain its list's separator. Deserializing a null
 * or empty string gives an empty list.
 */
package com.fendafen.onetrack.utils;

import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.domains.ShipmentStateObject;
import com.fendafen.onetrack.enums.ShipmentState;

import java.util.ArrayList;

public class Serializer {
	public static String serializeShipments(ArrayList<ShipmentObject> lst) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lst.size(); i++) {
			ShipmentObject f = lst.get(i);
			sb.append(f.serialize());
			if(i < lst.size() - 1)
				sb.append("###");
		}
		return sb.toString();
	}
	
	public static ArrayList<ShipmentObject> deserializeShipments(String str) {
		ArrayList<ShipmentObject> res = new ArrayList<ShipmentObject>();
		ArrayList<ShipmentObject> fnd = new ArrayList<ShipmentObject>();
		ArrayList<ShipmentObject> nf = new ArrayList<ShipmentObject>();
		ArrayList<ShipmentObject> fd = new ArrayList<ShipmentObject>();
		
		// Shipments come back regrouped rather than in stored order: found but not delivered
		// first, then not found, then delivered, each group keeping its relative order. For
		// example, stored [delivered A, not found B, in transit C] returns as [C, B, A].
		if(str != null && str.length() > 0) {
			String[] sts = str.split("###");
			for(int i = 0; i < sts.length; i++) {
				ShipmentObject f = new ShipmentObject();
				f.deserialize(sts[i]);
				// Every shipment read back from storage is marked as saved.
				f.isSaved = true;
				if(f.isFound()) {
					if(f.getShipmentState() == ShipmentState.DeliveredState)
						fd.add(f);
					else
						fnd.add(f);
				} else {
					nf.add(f);
				}
			}	
		}
		res.addAll(fnd);
		res.addAll(nf);
		res.addAll(fd);
		return res;
	}
	
	public static String serializeStates(ArrayList<ShipmentStateObject> lst) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lst.size(); i++) {
			ShipmentStateObject f = lst.get(i);
			sb.append(f.serialize());
			if(i < lst.size() - 1)
				sb.append("_:_");
		}
		return sb.toString();
	}	
	
	public static ArrayList<ShipmentStateObject> deserializeStates(String str) {
		ArrayList<ShipmentStateObject> res = new ArrayList<ShipmentStateObject>();
		// Unlike shipments, states are returned in exactly the order they were stored.
		if(str != null && str.length() > 0) {
			String[] sts = str.split("_:_");
			for(int i = 0; i < sts.length; i++) {
				ShipmentStateObject f = new ShipmentStateObject();
				f.deserialize(sts[i]);
				res.add(f);
			}	
		}
		return res;
	}	
	
	public static String serializeNotifications(ArrayList<NotificationSettings> lst) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lst.size(); i++) {
			NotificationSettings f = lst.get(i);
			sb.append(f.serialize());
			if(i < lst.size() - 1)
				sb.append("_:_");
		}
		return sb.toString();
	}		
	
	public static ArrayList<NotificationSettings> deserializeNotifications(String str) {
		ArrayList<NotificationSettings> res = new ArrayList<NotificationSettings>();
		// Each piece between separators becomes one NotificationSettings, kept in stored order.
		if(str != null && str.length() > 0) {
			String[] sts = str.split("_:_");
			for(int i = 0; i < sts.length; i++) {
				NotificationSettings f = new NotificationSettings();
				f.deserialize(sts[i]);
				res.add(f);
			}	
		}
		return res;	
	}
}
