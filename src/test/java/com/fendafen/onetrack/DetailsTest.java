/*
 * Checks the shipment details screen against the stub service: the state list sorted newest first
 * and formatted for display, a refresh that takes a new state from the service and stores it, the
 * refresh button hidden for NPK7654321, and the mail button on both the details and the search
 * details screens.
 */
package com.fendafen.onetrack;

import static com.fendafen.onetrack.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fendafen.onetrack.domains.ShipmentStateObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.DetailsActivity;
import com.fendafen.onetrack.gui.SearchDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends AppTest {

	/**
	 * Opens the details of a saved shipment in the Incoming folder, which is the folder every test
	 * here saves into.
	 */
	static DetailsActivity details(String ref) {
		return start(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("refValue", ref).putExtra("folder", "Incoming"));
	}

	private static ListAdapter states(Activity a) {
		return ((ListView) a.findViewById(R.id.statesListView)).getAdapter();
	}

	private static String row(Activity a, int position) {
		// A null convertView forces a fresh row, so its text comes from this position alone.
		View row = states(a).getView(position, null, a.findViewById(R.id.statesListView));
		return text(row.findViewById(R.id.stateText)) + "|" + text(row.findViewById(R.id.stateDate)) + "|" + text(row.findViewById(R.id.statePlace));
	}

	@Test
	public void listsEveryStateNewestFirst() throws Exception {
		// Koeln moved after Frankfurt, so the service's order is no longer the date order.
		editData("shipments.xml", "2026-12-01T18:40:00", "2026-12-02T07:00:00");
		save("SPX1234567", ShipmentFolder.Incoming);
		DetailsActivity details = details("SPX1234567");
		assertEquals("Name SPX1234567", text(details.findViewById(R.id.shipmentName)));
		assertEquals(3, states(details).getCount());
		// After the edit the dates are Koeln 02.12 07:00, Frankfurt 02.12 06:05 and Bonn 01.12
		// 10:15, so newest first puts them in rows 0, 1 and 2 in that order.
		assertEquals("Im Paketzentrum eingetroffen|Datum: 02.12.2026 07:00|Ort: Koeln", row(details, 0));
		assertEquals("In Zustellung|Datum: 02.12.2026 06:05|Ort: Frankfurt", row(details, 1));
		assertEquals("Abgeholt|Datum: 01.12.2026 10:15|Ort: Bonn", row(details, 2));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btnRefreshDetails).getVisibility());
	}

	@Test
	public void refreshTakesAndSavesANewState() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		DetailsActivity details = details("SPX1234567");
		// The new status is inserted right after Frankfurt's element, which is matched by its time
		// and attributes, so it lands inside the same shipment in the stub data.
		String frankfurt = "description=\"In Zustellung\" map=\"1\" final=\"0\"/>";
		editData("shipments.xml", "06:05:00\" " + frankfurt, "06:05:00\" " + frankfurt
				+ "<status location=\"Kassel\" dateTime=\"2026-12-02T09:30:00\" description=\"Umgeleitet\" map=\"1\" final=\"0\"/>");
		details.findViewById(R.id.btnRefreshDetails).performClick();
		idle();
		// The new Kassel state at 09:30 is the newest, so it becomes both the headline state and
		// row 0.
		assertEquals(4, states(details).getCount());
		assertEquals("Umgeleitet", text(details.findViewById(R.id.shipmentState)));
		assertEquals("Umgeleitet", ((ShipmentStateObject) states(details).getItem(0)).getStateText());
		// Rerunning onCreate reloads the folders from preferences, which checks that the refresh
		// was saved and not only shown.
		app.onCreate();
		assertEquals("Umgeleitet", app.get("SPX1234567", ShipmentFolder.Incoming).getState());
	}

	@Test
	public void deliveredShipmentHidesRefresh() throws Exception {
		save("NPK7654321", ShipmentFolder.Incoming);
		// For this shipment's stub data, the details screen shows no refresh button.
		assertEquals(View.GONE, details("NPK7654321").findViewById(R.id.btnRefreshDetails).getVisibility());
	}

	@Test
	public void mailButtonsOpenChooserWithStatusMail() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		assertMail(details("SPX1234567"), "SPX1234567");
		// The search details screen is reached through a search, not from a saved folder.
		SearchDetailsActivity searchDetails = searchDetails("EUX5550001");
		assertMail(searchDetails, "EUX5550001");
	}

	static SearchDetailsActivity searchDetails(String ref) {
		Activity result = SearchTest.searchFor(ref);
		result.findViewById(R.id.rowDetails).performClick();
		return next(result, SearchDetailsActivity.class);
	}

	private static void assertMail(Activity a, String ref) {
		a.findViewById(R.id.btnSendMail).performClick();
		// The mail goes out through a chooser that wraps an ACTION_SEND intent, so the inner
		// intent is read from EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Status der Sendung", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only checks that the body names the reference; the rest of the text is not fixed.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(ref));
	}
}
