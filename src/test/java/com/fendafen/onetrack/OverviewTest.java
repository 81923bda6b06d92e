/*
 * Checks the overview screen, where list1 shows incoming and list2 outgoing shipments. Taps open
 * the details screen or, for a shipment the service does not know, a warning. Opening the overview
 * refreshes saved shipments from the service and stores them, and long presses offer an action
 * dialog whose items depend on the shipment. The helpers read rows through the adapters and action
 * labels through the Robolectric shadow of the latest dialog.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.DetailsActivity;
import com.fendafen.onetrack.gui.EditShipmentActivity;
import com.fendafen.onetrack.gui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OverviewTest extends AppTest {

	private static final ShipmentFolder IN = ShipmentFolder.Incoming, OUT = ShipmentFolder.Outgoing;

	private static ListView list(MainActivity main, int id) {
		return main.findViewById(id);
	}

	private static String headline(ListView lv, int pos) {
		// The row view is built by the adapter itself, so the test reads the headline exactly as
		// the list renders it.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.rowHeadline)).getText().toString();
	}

	/** Long-presses the row and gives the action dialog that opens. */
	private static AlertDialog longPress(MainActivity main, int id, int pos) {
		ListView lv = list(main, id);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, 0);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String[] items(AlertDialog dialog) {
		CharSequence[] items = shadowOf(dialog).getItems();
		String[] res = new String[items.length];
		for (int i = 0; i < items.length; i++)
			res[i] = items[i].toString();
		return res;
	}

	private static String newestState(ShipmentObject so) {
		// Index 0 is treated as the newest state.
		return so.getStates().get(0).getStateText();
	}

	@Test
	public void listsBothFoldersAndTapOpensDetailsOrNotFoundWarning() throws Exception {
		ShipmentObject in = save("SPX1234567", IN);
		// This reference has no entry at the service; tapping its row must show the not-found
		// warning.
		save("UNKNOWN123", IN);
		ShipmentObject out = save("NPK1112223", OUT);
		MainActivity main = start(MainActivity.class);
		ListView l1 = list(main, R.id.list1), l2 = list(main, R.id.list2);
		assertEquals(2, l1.getAdapter().getCount());
		assertEquals(in.getHeadline(), headline(l1, 0));
		assertEquals(out.getHeadline(), headline(l2, 0));

		l1.performItemClick(null, 0, 0);
		// getNextStartedActivity removes the intent it returns, so the second tap below is the
		// only one left for next.
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals("SPX1234567", details.getStringExtra("refValue"));
		assertEquals("Incoming", details.getStringExtra("folder"));
		l2.performItemClick(null, 0, 0);
		DetailsActivity d = next(main, DetailsActivity.class);
		assertEquals("NPK1112223", ((TextView) d.findViewById(R.id.refValueCell)).getText().toString());

		l1.performItemClick(null, 1, 0);
		idle();
		// The unknown shipment starts nothing, only the warning dialog.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.shipmentNotFoundMsg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void openRefreshesAndSavesUndeliveredShipmentsOnly() throws Exception {
		save("SPX1234567", IN);
		save("NPK7654321", IN);
		save("NPK1112223", OUT);
		String kassel = "<status location=\"Kassel\" dateTime=\"2026-12-02T09:00:00\" description=\"Neu\" map=\"1\" final=\"0\"/>";
		String frankfurt = "<status location=\"Frankfurt\" dateTime=\"2026-12-02T06:05:00\"";
		String leipzig = "<status location=\"Leipzig\" dateTime=\"2026-12-02T00:10:00\"";
		// A newer status is inserted before the Frankfurt and Leipzig entries, and the final
		// description in the served data is replaced.
		editData("shipments.xml", frankfurt, kassel + frankfurt);
		editData("shipments.xml", leipzig, kassel + leipzig);
		editData("shipments.xml", "description=\"Zugestellt\"", "description=\"Neu\"");

		start(MainActivity.class);
		// Reloading proves the refreshed states were stored, not only shown.
		restart();
		// The new status adds one state, giving four, and it becomes the newest.
		assertEquals(4, app.get("SPX1234567", IN).getStates().size());
		assertEquals("Neu", newestState(app.get("SPX1234567", IN)));
		assertEquals("Neu", newestState(app.get("NPK1112223", OUT)));
		// This shipment keeps its old newest state although the served data changed, so it was not
		// refreshed.
		assertEquals("Zugestellt", newestState(app.get("NPK7654321", IN)));
	}

	@Test
	public void longPressOffersTheActionsThatFitTheShipment() throws Exception {
		save("SPX1234567", IN);
		save("NPK7654321", IN);
		save("NPK1112223", OUT);
		MainActivity main = start(MainActivity.class);
		// Set after the open's update, which drops notifications the service does not list.
		app.outParcels.get(0).setNotification(new NotificationSettings("de", ""));

		String[] plain = main.getResources().getStringArray(R.array.shipmentActions);
		// The third action carries the notification count suffix.
		plain[2] += " (0 von 10)";
		assertArrayEquals(plain, items(longPress(main, R.id.list1, 0)));
		// The second incoming shipment and the outgoing one with a notification each get their own
		// action array.
		assertArrayEquals(main.getResources().getStringArray(R.array.shipmentActions3),
				items(longPress(main, R.id.list1, 1)));
		assertArrayEquals(main.getResources().getStringArray(R.array.shipmentActions2),
				items(longPress(main, R.id.list2, 0)));
	}

	@Test
	public void actionDialogsMoveAndRemoveShipments() throws Exception {
		save("SPX1234567", IN);
		save("NPK7654321", OUT);
		MainActivity main = start(MainActivity.class);

		// Item 1 in the outgoing menu opens the edit screen with the shipment's reference and
		// folder as extras.
		shadowOf(longPress(main, R.id.list2, 0)).clickOnItem(1);
		idle();
		EditShipmentActivity edit = next(main, EditShipmentActivity.class);
		assertEquals("NPK7654321", edit.getIntent().getStringExtra("refValue"));
		assertEquals("Outgoing", edit.getIntent().getStringExtra("folder"));

		// Item 0 removes the shipment, and the list empties at once.
		shadowOf(longPress(main, R.id.list1, 0)).clickOnItem(0);
		idle();
		assertEquals(0, list(main, R.id.list1).getAdapter().getCount());
		// The reload shows the removal was stored while the outgoing shipment stayed.
		restart();
		assertEquals(0, app.inParcels.size());
		assertEquals(1, app.outParcels.size());
	}
}
