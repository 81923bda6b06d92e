/*
 * Turns a shipment's history into map annotations in the background. Consecutive states at the
 * same location are collapsed, each remaining state marked for display is geocoded over HTTP, and
 * the first and last points are tagged. Progress text and completion go to an optional
 * IProgressTracker. That tracker may be attached before or after the task finishes, so
 * setProgressTracker replays the last message and, if a result is already stored, the completion.
 */
package com.fendafen.onetrack.core.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fendafen.onetrack.R;
import com.fendafen.onetrack.core.IProgressTracker;
import com.fendafen.onetrack.domains.MapAnnotationObject;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.domains.ShipmentStateObject;
import com.fendafen.onetrack.enums.PointPlace;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.services.XMLDataService;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class LocationsTask extends AsyncTask<Void, String, ArrayList<MapAnnotationObject>> {

    private String TAG = "LocationsTask";

    private Context context;
    private ShipmentObject shipment;
    private IProgressTracker mProgressTracker;
    private ArrayList<MapAnnotationObject> mResult;
    private String mProgressMessage;

    public LocationsTask(Context context, ShipmentObject shipment){
        this.context = context;
        // This is the message a tracker sees if it is attached before any progress has been
        // published.
        this.mProgressMessage = context.getString(R.string.initializeConnectionText);
        this.shipment = shipment;
    }

    public void setProgressTracker(IProgressTracker progressTracker) {
        this.mProgressTracker = progressTracker;
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // With the tracker dropped, a cancelled task reports no further progress.
        mProgressTracker = null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        mProgressMessage = progress[0];
        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<MapAnnotationObject> result) {
        mResult = result;
        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }
        // The tracker is detached after notifying it, so this path completes it only once.
        mProgressTracker = null;
    }

    @Override
    protected ArrayList<MapAnnotationObject> doInBackground(Void... params) {
        ArrayList<MapAnnotationObject> res = null;
        if (!isCancelled()) {
            try {
                publishProgress(context.getString(R.string.locatingPackagesText));
                res = new ArrayList<>();
                ArrayList<ShipmentStateObject> filteredStates = filter(shipment.getStates());
                for (ShipmentStateObject sso : filteredStates) {
                    if (sso.isDisplayOnMap()) {
                        // substring(5) drops the first five characters before geocoding, while the
                        // full location string is kept on the annotation. A location shorter than
                        // five characters throws, and the whole task then returns null.
                        String loc = sso.getLocation().substring(5);
                        String xml = HTTPPostHandler.getXmlForGeocoding(loc);
                        LatLng gp = XMLDataService.parseLocationXML(xml);
                        if (gp != null) {
                            // Points whose latitude or longitude is exactly zero are skipped.
                            if (gp.latitude != 0 && gp.longitude != 0) {
                                MapAnnotationObject mao = new MapAnnotationObject(gp, sso.getStateText(), sso.getDate(), sso.getLocation(), shipment.getDisplayName(), PointPlace.Middle);
                                res.add(mao);
                            }
                        }
                    }
                }
                // The first point is tagged End, and when there are at least two points the last
                // one is tagged Start. Example: three points give End, Middle, Start; a single
                // point stays End.
                int lastIndex = res.size() - 1;
                if (res.size() > 0) {
                    res.get(0).setPointPlace(PointPlace.End);
                }
                if (res.size() > 1) {
                    res.get(lastIndex).setPointPlace(PointPlace.Start);
                }
            } catch (Exception ex) {
                Log.w(TAG, ex.toString());
                // Any failure, including a geocoding error partway through, discards the points
                // gathered so far and yields null.
                res = null;
            }
        }
        return res;
    }

    /**
     * Keeps the first entry of each run of equal locations (case-insensitive), then replaces the
     * last kept entry with the source's final element. Example: A1, A2, B, C1, C2 gives A1, B, C1,
     * which becomes A1, B, C2. An empty source throws on get(0).
     */
    private ArrayList<ShipmentStateObject> filter(ArrayList<ShipmentStateObject> source){
        ArrayList<ShipmentStateObject> res = new ArrayList<>();
        ShipmentStateObject previous = source.get(0);
        res.add(previous);
        for(int i = 1; i < source.size(); i++) {
            ShipmentStateObject sso = source.get(i);
            if (!sso.getLocation().equalsIgnoreCase(previous.getLocation())) {
                res.add(sso);
                previous = sso;
            }
        }
        res.remove(res.size() - 1);
        ShipmentStateObject first = source.get(source.size() - 1);
        res.add(first);

        return res;
    }
}
