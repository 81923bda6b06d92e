/*
 * Refreshes every undelivered tracked shipment from the web service in the background and
 * reconciles notification requests. It first fetches the open-search list, then re-queries each
 * incoming and then each outgoing parcel, merges the answer in and publishes the shipment as
 * progress. Afterwards it cancels the searches returned by findNotificationsToRemove and, if there
 * were any, reloads the open-search list. The result is non-null only when the run finished
 * without an exception. setProgressTracker replays the last shipment, and completion if a result
 * exists, to a tracker attached late.
 */
package com.fendafen.onetrack.core.tasks;

import android.os.AsyncTask;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.core.IShipmentProgressTracker;
import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentState;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Map;

public class UpdateShipmentsTask extends AsyncTask<Void, ShipmentObject, String> {

    private OneTrack oneTrack;
    private String mResult;
    /**
     * Holds the last published shipment, which is replayed to a tracker attached later.
     */
    private ShipmentObject mProgressObject;
    private IShipmentProgressTracker mProgressTracker;

    public UpdateShipmentsTask(OneTrack ot){
        oneTrack = ot;
    }

    public void setProgressTracker(IShipmentProgressTracker progressTracker) {
        this.mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressObject);
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(ShipmentObject... progress) {
        mProgressObject = progress[0];
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressObject);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mResult = result;
        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        mProgressTracker = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String result = null;
        try {
            String res = HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern());
            AgentWebServiceResponse awr = XMLDataService.getOpenSearches(res);
            // This is stored before the per-shipment loops and is replaced below only when
            // cancellations were sent.
            oneTrack.setNotificationsObject(awr);
            Map<String, String> map = awr.getMap();
            for (ShipmentObject so : oneTrack.inParcels) {
                if (so.getShipmentState() != ShipmentState.DeliveredState) {
                    String xml;
                    String ref = so.getRefValue();
                    String agent = so.getAgent();
                    // A shipment with an agent code uses the agent-specific search, and an empty
                    // agent falls back to the reference-only search.
                    if (agent.length() > 0) {
                        xml = HTTPPostHandler.getXmlForSearch(agent, ref);
                    }
                    else {
                        xml = HTTPPostHandler.getXmlForSingleSearch(ref);
                    }
                    ShipmentObject nso = XMLDataService.parseSingleSearchResult(xml, ref);
                    so.updateFromWeb(nso);
                    // The request id from the open-search map is applied only when the reference
                    // is listed there and the shipment already has a notification. Otherwise the
                    // notification is cleared, so a reference missing from the map loses its
                    // notification.
                    if (map.containsKey(ref) && so.getNotification() != null) {
                        so.getNotification().setRequestId(map.get(ref));
                    } else {
                        so.setNotification(null);
                    }
                    // ----- Display progress -----
                    publishProgress(so);
                }
            }
            // This loop applies the same steps as the incoming loop to outgoing parcels.
            for (ShipmentObject so : oneTrack.outParcels) {
                if (so.getShipmentState() != ShipmentState.DeliveredState) {
                    String xml;
                    String ref = so.getRefValue();
                    String agent = so.getAgent();
                    if (agent.length() > 0) {
                        xml = HTTPPostHandler.getXmlForSearch(agent, ref);
                    }
                    else {
                        xml = HTTPPostHandler.getXmlForSingleSearch(ref);
                    }
                    ShipmentObject nso = XMLDataService.parseSingleSearchResult(xml, ref);
                    so.updateFromWeb(nso);
                    if (map.containsKey(ref) && so.getNotification() != null) {
                        so.getNotification().setRequestId(map.get(ref));
                    } else {
                        so.setNotification(null);
                    }
                    // ----- Display progress -----
                    publishProgress(so);
                }
            }
            ArrayList<String> list = oneTrack.findNotificationsToRemove(map);
            for (String s : list) {
                HTTPPostHandler.requestCancelSearch(NotificationHelper.cancelSearchPattern(s));
            }
            // The list is fetched again only after cancellations, so the stored object reflects
            // the searches as they stand after cancelling.
            if (list.size() > 0) {
                String val = HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern());
                AgentWebServiceResponse awre = XMLDataService.getOpenSearches(val);
                oneTrack.setNotificationsObject(awre);
            }
            // An exception anywhere above skips this assignment, so the task returns null, while
            // shipments updated before the failure keep their changes.
            result = "Success";
        } catch (Exception e) { }
        return result;
    }
}
