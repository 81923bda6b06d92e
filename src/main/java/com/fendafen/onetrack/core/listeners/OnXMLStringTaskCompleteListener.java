/*
 * Callback through which a finished XMLStringTask hands itself to the code that owns it.
 */
package com.fendafen.onetrack.core.listeners;

import com.fendafen.onetrack.core.tasks.XMLStringTask;

public interface OnXMLStringTaskCompleteListener {
    void onXMLStringTaskComplete(XMLStringTask task);
}
