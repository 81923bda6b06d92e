/*
 * Callback through which a finished LocationsTask hands itself to the code that owns it.
 */
package com.fendafen.onetrack.core.listeners;

import com.fendafen.onetrack.core.tasks.LocationsTask;

public interface OnLocationsTaskCompleteListener {
    void OnLocationsTaskComplete(LocationsTask task);
}
