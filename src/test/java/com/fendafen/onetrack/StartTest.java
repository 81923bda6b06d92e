/*
 * Starts the app through SplashScreenActivity and checks the outcome. The splash finishes and
 * opens MainActivity, whose two lists show shipments by folder, even with the server stopped.
 * Saved shipments and notification settings come back unchanged after restart(), and a message
 * dismissed as often as asked is not queued again.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	@Test
	public void startOpensOverviewWithSavedShipmentsInTheirTabs() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		save("NPK1112223", ShipmentFolder.Outgoing);
		// Restarted after saving, so the lists below show what was kept across a restart.
		restart();

		SplashScreenActivity splash = start(SplashScreenActivity.class);
		assertTrue(splash.isFinishing());
		MainActivity main = next(splash, MainActivity.class);

		ListView in = main.findViewById(R.id.list1);
		ListView out = main.findViewById(R.id.list2);
		assertEquals(1, in.getAdapter().getCount());
		assertEquals("SPX1234567", ((ShipmentObject) in.getAdapter().getItem(0)).getRefValue());
		assertEquals("NPK1112223", ((ShipmentObject) out.getAdapter().getItem(0)).getRefValue());
		// The splash keeps a registration id in preferences named after its class; the default
		// empty string makes a missing id fail here.
		assertFalse(app.getSharedPreferences(SplashScreenActivity.class.getSimpleName(), Context.MODE_PRIVATE)
				.getString("registration_id", "").isEmpty());
	}

	@Test
	public void startWithoutServiceStillOpensOverviewAndLosesNothing() throws Exception {
		ShipmentObject so = save("SPX1234567", ShipmentFolder.Incoming);
		server.stop(0);
		MainActivity main = next(start(SplashScreenActivity.class), MainActivity.class);
		assertEquals(1, ((ListView) main.findViewById(R.id.list1)).getAdapter().getCount());
		// Serialized before restart, so the reloaded copy can be compared in full.
		String saved = so.serialize();
		restart();
		assertEquals(saved, app.get("SPX1234567", ShipmentFolder.Incoming).serialize());
	}

	@Test
	public void savedShipmentsAndNotificationsSurviveRestart() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		ShipmentObject so = save("NPK1112223", ShipmentFolder.Outgoing);
		NotificationSettings ns = new NotificationSettings("de", "kunde@example.com");
		ns.reset("NPK1112223");
		ns.setOnDeliveredOK(true);
		ns.setRequestId("R-42");
		so.setNotification(ns);
		// The settings were attached after save(), so the folder is written again to have them
		// reloaded.
		app.updateShipments(ShipmentFolder.Outgoing);
		String saved = so.serialize();
		restart();
		// Three states, as in the search answer for this reference.
		assertEquals(3, app.get("SPX1234567", ShipmentFolder.Incoming).getStates().size());
		ShipmentObject re = app.get("NPK1112223", ShipmentFolder.Outgoing);
		assertEquals(saved, re.serialize());
		assertEquals("R-42", re.getNotification().getRequestId());
		assertTrue(re.getNotification().isOnDeliveredOK());
	}

	@Test
	public void messageShownAsOftenAsAskedIsNotQueuedAgain() {
		next(start(SplashScreenActivity.class), MainActivity.class);
		for (int i = 0; i < 2; i++) {
			// Presses the negative button on the newest alert, then idle() handles it before the
			// next pass.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
		}
		assertTrue(app.getMessages().isEmpty());
		// A new start queues only the message with mid 2 again.
		start(SplashScreenActivity.class);
		assertEquals(1, app.getMessages().size());
		assertEquals("2", app.getMessages().get(0).getMid());
	}
}
