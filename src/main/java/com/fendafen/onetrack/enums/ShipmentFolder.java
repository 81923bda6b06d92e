/*
 * Folders a shipment can sit in; screens parse it from the "folder" extra by constant name.
 */
package com.fendafen.onetrack.enums;

public enum ShipmentFolder {
	Incoming, Outgoing, NotSaved;
}
