/*
 * Runs the start work in a background task: it registers for push messages once and stores the id,
 * then fetches the server's messages. Back on the main thread it queues only the messages whose
 * count of showings allows another one, opens the overview and closes itself. A failure in either
 * step is logged, and the overview opens all the same.
 */
package com.fendafen.onetrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fendafen.onetrack.domains.MessageObject;
import com.fendafen.onetrack.gui.MainActivity;
import com.fendafen.onetrack.gui.SetNotificationsActivity;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.services.XMLDataService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

/**
 * The launcher. Stores a push registration id once, queues the server's messages that have not
 * yet been shown as often as they ask, then opens the overview. Without a connection the
 * overview still opens.
 */
public class SplashScreenActivity extends Activity {

	private static final String TAG = "SplashScreenActivity";

	/** The push sender (project) id the registration is made for. */
	private static final String SENDER_ID = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.app_name));
		new StartTask().execute();
	}

	private class StartTask extends AsyncTask<Void, Void, ArrayList<MessageObject>> {

		@Override
		protected ArrayList<MessageObject> doInBackground(Void... params) {
			// The notification screens read the id from this file under the same key.
			SharedPreferences prefs = getSharedPreferences(SplashScreenActivity.class.getSimpleName(),
					Context.MODE_PRIVATE);
			try {
				// Registration runs only while no id is stored, so later starts skip the call; a
				// failed registration leaves the id empty and is tried again on the next start.
				if (prefs.getString(SetNotificationsActivity.PROPERTY_REG_ID, "").isEmpty()) {
					String regid = GoogleCloudMessaging.getInstance(SplashScreenActivity.this).register(SENDER_ID);
					prefs.edit().putString(SetNotificationsActivity.PROPERTY_REG_ID, regid).commit();
				}
			} catch (Exception e) {
				Log.w(TAG, e.toString());
			}
			// This is a separate try, so a failed registration does not stop the message fetch.
			try {
				return XMLDataService.getMessages(HTTPPostHandler.getXmlForMessages());
			} catch (Exception e) {
				Log.w(TAG, e.toString());
				// null means no messages could be read; onPostExecute then queues nothing.
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<MessageObject> result) {
			OneTrack oneTrack = (OneTrack) getApplication();
			if (result != null) {
				for (MessageObject mo : result) {
					// Example: a message with show 3 that has been removed twice has a count of 2
					// and is queued; after a third removal it is skipped.
					if (oneTrack.getMessageShowings(mo) < mo.getShow())
						oneTrack.getMessages().add(mo);
				}
			}
			startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
			// finish takes the launcher off the back stack, so pressing back in the overview does
			// not return to it.
			finish();
		}
	}
}
