/*
 * Receives what UpdateShipmentsTaskManager relays: each non-null refreshed shipment as it arrives,
 * then the finished task.
 */
package com.fendafen.onetrack.core.listeners;

import com.fendafen.onetrack.core.tasks.UpdateShipmentsTask;
import com.fendafen.onetrack.domains.ShipmentObject;

public interface OnUpdateShipmentsTaskCompleteListener {
    void OnUpdateShipmentsTaskComplete(UpdateShipmentsTask task);
    void OnProgressShipment(ShipmentObject shipment);
}
