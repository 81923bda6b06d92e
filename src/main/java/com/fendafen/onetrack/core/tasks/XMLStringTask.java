/*
 * Runs one web-service request, chosen by a WebTask value, in the background and keeps the raw
 * response string as its result. Each constructor sets refValue and kepCode only as far as its
 * arguments go, leaving the rest null; the four-argument form also starts with a different
 * progress message. Progress text and completion reach an optional IProgressTracker, and
 * setProgressTracker replays both to a tracker attached after the fact.
 */
package com.fendafen.onetrack.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fendafen.onetrack.R;
import com.fendafen.onetrack.core.IProgressTracker;
import com.fendafen.onetrack.enums.WebTask;
import com.fendafen.onetrack.network.HTTPPostHandler;

public final class XMLStringTask extends AsyncTask<Void, String, String> {

    private Context context;
    private WebTask task;
    private String refValue;
    /**
     * Serves as the agent code for Search and as the argument cancelled first by
     * UpdateNotification.
     */
    private String kepCode;
    private String mResult;
    private IProgressTracker mProgressTracker;
    private String mProgressMessage;


    public XMLStringTask(Context ctx, WebTask wt){
        context = ctx;
        mProgressMessage = context.getString(R.string.initializeConnectionText);
        task = wt;
    }

    public XMLStringTask(Context ctx, WebTask wt, String rv){
        context = ctx;
        mProgressMessage = context.getString(R.string.initializeConnectionText);
        task = wt;
        refValue = rv;
    }

    public XMLStringTask(Context ctx, WebTask wt, String rv, String kd){
        context = ctx;
        mProgressMessage = context.getString(R.string.refreshingPackageText);
        task = wt;
        refValue = rv;
        kepCode = kd;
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
        if (!isCancelled()) {
            try {
                // A WebTask value without a case here leaves the result null.
                switch (task) {
                    case SingleSearch:
                        publishProgress(context.getString(R.string.searchingPackageText));
                        result = HTTPPostHandler.getXmlForSingleSearch(refValue);
                        break;
                    case Search:
                        publishProgress(context.getString(R.string.refreshingPackageText));
                        result = HTTPPostHandler.getXmlForSearch(kepCode, refValue);
                        break;
                    case CommissionSearch:
                        publishProgress(context.getString(R.string.saveSettingsMsg));
                        // For CommissionSearch and CancelSearch, refValue is the only argument
                        // passed to the request.
                        result = HTTPPostHandler.requestCommissionSearch(refValue);
                        break;
                    case CancelSearch:
                        publishProgress(context.getString(R.string.removeNotificationMsg));
                        result = HTTPPostHandler.requestCancelSearch(refValue);
                        break;
                    case UpdateNotification:
                        publishProgress(context.getString(R.string.refreshNotificationMsg));
                        // The cancel response is discarded and only the commission response
                        // becomes the result. If either call throws, the result is null.
                        HTTPPostHandler.requestCancelSearch(kepCode);
                        result = HTTPPostHandler.requestCommissionSearch(refValue);
                        break;
                }

            } catch (Exception e) {
                // A failed request looks the same to the tracker as a finished one; only the null
                // result tells them apart.
                result = null;
            }
        }
        return result;
    }
}
