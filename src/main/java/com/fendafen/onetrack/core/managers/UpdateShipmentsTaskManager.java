/*
 * Starts an UpdateShipmentsTask, registers itself as that task's progress tracker, and passes the
 * task's callbacks on to a listener. Shipments go to OnProgressShipment and completion goes to
 * OnUpdateShipmentsTaskComplete. The stored task reference also acts as the busy flag and is
 * cleared once completion has been passed on.
 */
package com.fendafen.onetrack.core.managers;

import com.fendafen.onetrack.core.IShipmentProgressTracker;
import com.fendafen.onetrack.core.listeners.OnUpdateShipmentsTaskCompleteListener;
import com.fendafen.onetrack.core.tasks.UpdateShipmentsTask;
import com.fendafen.onetrack.domains.ShipmentObject;

public class UpdateShipmentsTaskManager implements IShipmentProgressTracker {
    private OnUpdateShipmentsTaskCompleteListener mTaskCompleteListener;
    private UpdateShipmentsTask mAsyncTask;

    public UpdateShipmentsTaskManager(OnUpdateShipmentsTaskCompleteListener listener) {
        this.mTaskCompleteListener = listener;
    }

    public void setupTask(UpdateShipmentsTask asyncTask) {
        mAsyncTask = asyncTask;
        // Registering the tracker immediately sends the task's last shipment, which is still null
        // before execution and is filtered out in onProgress.
        mAsyncTask.setProgressTracker(this);
        mAsyncTask.execute();
    }

    @Override
    public void onProgress(ShipmentObject shipment) {
        if (shipment != null) {
            mTaskCompleteListener.OnProgressShipment(shipment);
        }
    }

    @Override
    public void onComplete() {
        mTaskCompleteListener.OnUpdateShipmentsTaskComplete(mAsyncTask);
        mAsyncTask = null;
    }

    public boolean isWorking() {
        return mAsyncTask != null;
    }
}
