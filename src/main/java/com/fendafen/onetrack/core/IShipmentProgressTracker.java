/*
 * Contract for the shipment refresh task: one call per published shipment, followed by a
 * completion call.
 */
package com.fendafen.onetrack.core;

import com.fendafen.onetrack.domains.ShipmentObject;

public interface IShipmentProgressTracker {
    void onProgress(ShipmentObject shipment);
    void onComplete();
}
