/*
 * Keeps the app-wide state that the screens share: the two saved shipment folders, the search
 * result being passed from screen to screen, the notification settings being edited for it, the
 * server's open searches and the queue of server messages. onCreate sets up the static helpers and
 * reloads both folders from the default SharedPreferences. Every change to a folder goes through a
 * method that writes that folder back with commit before it returns. A new shipment is filed in
 * two steps: setFoundedShipment first, then createShipment with a folder.
 */
package com.fendafen.onetrack;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.MessageObject;
import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.utils.CoreHelper;
import com.fendafen.onetrack.utils.NotificationHelper;
import com.fendafen.onetrack.utils.Serializer;
import com.fendafen.onetrack.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the saved shipments of both folders, the shipment the screens hand on to each other, the
 * notification settings being edited, the server's open searches and the queued server messages.
 * The shipment lists and the default address live in the default SharedPreferences.
 */
public class OneTrack extends Application {

	/**
	 * Screens and tests read and change these lists in place; a change reaches storage only
	 * through saveInParcels, saveOutParcels or a method that calls them.
	 */
	public ArrayList<ShipmentObject> inParcels;
	public ArrayList<ShipmentObject> outParcels;

	private SharedPreferences settings;
	private ShipmentObject foundedShipment;
	private NotificationSettings activeKCNSettings;
	private AgentWebServiceResponse notificationsObject = new AgentWebServiceResponse();
	private ArrayList<MessageObject> messages = new ArrayList<MessageObject>();

	@Override
	public void onCreate() {
		super.onCreate();
		// These statics are set before anything else runs, since the helpers and every request
		// read them; serviceUrl must be in place before the first network call.
		ViewHelper.ctx = this;
		NotificationHelper.udid = CoreHelper.getUDID(this);
		HTTPPostHandler.serviceUrl = getString(R.string.serviceUrl);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Each folder is stored as one serialized string under its own key; on a first start the
		// key is absent and the deserializer is given null.
		inParcels = Serializer.deserializeShipments(settings.getString("inParcels", null));
		outParcels = Serializer.deserializeShipments(settings.getString("outParcels", null));
	}

	public void saveInParcels() {
		// commit writes synchronously, so the list is stored when the call returns; the tests rely
		// on this when they rerun onCreate.
		settings.edit().putString("inParcels", Serializer.serializeShipments(inParcels)).commit();
	}

	public void saveOutParcels() {
		settings.edit().putString("outParcels", Serializer.serializeShipments(outParcels)).commit();
	}

	/**
	 * The list of a folder; NotSaved has none and gives null.
	 */
	private ArrayList<ShipmentObject> list(ShipmentFolder folder) {
		switch (folder) {
			case Incoming:
				return inParcels;
			case Outgoing:
				return outParcels;
			default:
				return null;
		}
	}

	/**
	 * Searches one folder in order and returns the first shipment whose reference matches;
	 * NotSaved or no match gives null.
	 */
	public ShipmentObject get(String refValue, ShipmentFolder folder) {
		ArrayList<ShipmentObject> lst = list(folder);
		if (lst != null) {
			for (ShipmentObject so : lst) {
				if (so.getRefValue().equals(refValue))
					return so;
			}
		}
		return null;
	}

	public boolean packageExists(String refValue) {
		return get(refValue, ShipmentFolder.Incoming) != null || get(refValue, ShipmentFolder.Outgoing) != null;
	}

	/**
	 * Files the founded shipment in the folder and saves that folder.
	 */
	public void createShipment(ShipmentFolder folder) {
		// Precondition: setFoundedShipment has been called and folder is Incoming or Outgoing,
		// since list returns null for NotSaved.
		foundedShipment.setFolder(folder);
		foundedShipment.isSaved = true;
		list(folder).add(foundedShipment);
		updateShipments(folder);
	}

	public void updateIncoming(ShipmentObject so) {
		moveTo(so, ShipmentFolder.Incoming);
	}

	public void updateOutgoing(ShipmentObject so) {
		moveTo(so, ShipmentFolder.Outgoing);
	}

	/**
	 * Takes the shipment out of the other folder and files it in this one; both are saved.
	 */
	private void moveTo(ShipmentObject so, ShipmentFolder folder) {
		ArrayList<ShipmentObject> target = list(folder);
		(target == inParcels ? outParcels : inParcels).remove(so);
		// The contains check keeps a shipment that is already in the target from being added twice
		// when it is only being updated.
		if (!target.contains(so))
			target.add(so);
		so.setFolder(folder);
		// Both folders are written because the move may have changed either of them.
		saveInParcels();
		saveOutParcels();
	}

	public void updateShipments(ShipmentFolder folder) {
		if (folder == ShipmentFolder.Incoming)
			saveInParcels();
		else if (folder == ShipmentFolder.Outgoing)
			saveOutParcels();
	}

	/**
	 * The caller need not know the folder: removing from both lists leaves nothing behind,
	 * whichever list held the shipment.
	 */
	public void removeShipment(ShipmentObject so) {
		inParcels.remove(so);
		outParcels.remove(so);
		saveInParcels();
		saveOutParcels();
	}

	/**
	 * Each shipment handed on gets fresh notification settings, so settings kept by one shipment
	 * are never edited for the next.
	 */
	public void setFoundedShipment(ShipmentObject so) {
		foundedShipment = so;
		// The device language and the stored default address prefill the new settings; the address
		// is empty when none has been set.
		activeKCNSettings = new NotificationSettings(Locale.getDefault().getLanguage(),
				settings.getString("defaultAddress", ""));
	}

	public ShipmentObject getFoundedShipment() {
		return foundedShipment;
	}

	public NotificationSettings getActiveKCNSettings() {
		return activeKCNSettings;
	}

	public void setDefaultAddress(String mail) {
		settings.edit().putString("defaultAddress", mail).commit();
	}

	public void saveAddressToArray(String mail) {
		CoreHelper.saveEmail(mail, this);
	}

	public AgentWebServiceResponse getNotificationsObject() {
		return notificationsObject;
	}

	public void setNotificationsObject(AgentWebServiceResponse awr) {
		notificationsObject = awr;
	}

	/**
	 * The request ids of the open searches (reference to request id) whose reference no saved
	 * shipment with a notification holds.
	 */
	public ArrayList<String> findNotificationsToRemove(Map<String, String> map) {
		ArrayList<String> res = new ArrayList<String>();
		// Example: with A filed as incoming with a notification and B filed only as outgoing
		// without one, the map {A=r1, B=r2} yields [r2]. An incoming match without a notification
		// still falls back to the outgoing folder.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			ShipmentObject so = get(entry.getKey(), ShipmentFolder.Incoming);
			if (so == null || so.getNotification() == null)
				so = get(entry.getKey(), ShipmentFolder.Outgoing);
			if (so == null || so.getNotification() == null)
				res.add(entry.getValue());
		}
		return res;
	}

	public ArrayList<MessageObject> getMessages() {
		return messages;
	}

	/**
	 * Takes the message off the queue and counts one more showing of it.
	 */
	public void removeMessage(MessageObject mo) {
		messages.remove(mo);
		// The count is kept per message under its msgKey in the same preferences. The launcher
		// queues a message again only while this count is below its show value, so with show 2 a
		// message that has been removed once comes back on the next start.
		settings.edit().putInt(mo.msgKey(), getMessageShowings(mo) + 1).commit();
	}

	public int getMessageShowings(MessageObject mo) {
		return settings.getInt(mo.msgKey(), 0);
	}
}
