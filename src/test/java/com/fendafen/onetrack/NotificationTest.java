/*
 * Exercises setting, editing and removing shipment notifications through the screens, and checks
 * each result both locally and at the service. open() asks the service for its open searches and
 * parses them into a map from reference to request id plus a count, and commission() registers a
 * search directly at the service and returns its id. savedWithNotification attaches settings to a
 * saved shipment without contacting the service, so tests can build matching, stale or outdated
 * request ids. The UI helpers must run in order: a screen is started, fill ticks channels and
 * trigger, types addresses and presses Done, and idle lets posted work finish before the asserts.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fendafen.onetrack.domains.AgentWebServiceResponse;
import com.fendafen.onetrack.domains.NotificationSettings;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.MainActivity;
import com.fendafen.onetrack.gui.SaveNotificationActivity;
import com.fendafen.onetrack.gui.SearchActivity;
import com.fendafen.onetrack.gui.SearchResultActivity;
import com.fendafen.onetrack.gui.SetNotificationsActivity;
import com.fendafen.onetrack.gui.UpdateNotificationsActivity;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.services.XMLDataService;
import com.fendafen.onetrack.utils.NotificationHelper;
import com.fendafen.onetrack.views.ClearableEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

public class NotificationTest extends AppTest {

	private static final String MAIL = "max@example.com";
	private static final String REG_ID = "reg-4711";

	// ---- helpers ----

	private AgentWebServiceResponse open() throws Exception {
		// The returned response serves both the reference-to-id map and getOpenSearchCount, so
		// each call reflects the service's state at that moment.
		return XMLDataService.getOpenSearches(
				HTTPPostHandler.requestListOpenSearches(NotificationHelper.listOpenSearchesPattern()));
	}

	private String commission(String ref) throws Exception {
		NotificationSettings ns = new NotificationSettings("de", MAIL);
		ns.setMainSearchKey(ref);
		ns.setOnDeliveredOK(true);
		String xml = HTTPPostHandler.requestCommissionSearch(NotificationHelper.commissionSearchPattern(ns));
		// The service answer is parsed for this reference and the id is looked up under the same
		// key, giving the request id a later open() should list.
		return XMLDataService.getRequestId(xml, ref).getMap().get(ref);
	}

	/** A saved shipment whose notification is open at the service under the given request id. */
	private ShipmentObject savedWithNotification(String ref, String requestId) throws Exception {
		ShipmentObject so = save(ref, ShipmentFolder.Incoming);
		NotificationSettings ns = new NotificationSettings("de", MAIL);
		ns.setMainSearchKey(ref);
		ns.setOnDeliveredOK(true);
		ns.setRequestId(requestId);
		so.setNotification(ns);
		// Called after setNotification so the change made on the shipment object is written back
		// through the app's Incoming folder.
		app.updateShipments(ShipmentFolder.Incoming);
		return so;
	}

	private void storeRegistrationId() {
		// Push tests expect this value as the APN key of the stored settings; commit writes it
		// before any screen is started.
		app.getSharedPreferences("SplashScreenActivity", Context.MODE_PRIVATE).edit()
				.putString("registration_id", REG_ID).commit();
	}

	/** The set-notification screen as the overview opens it for a saved shipment. */
	private SetNotificationsActivity setScreen(ShipmentObject so) {
		app.setFoundedShipment(so);
		// The set screen edits the app's shared active settings (the date/time test reads them
		// back), so they are reset to this reference before each start.
		app.getActiveKCNSettings().reset(so.getRefValue());
		return start(SetNotificationsActivity.class);
	}

	private static AlertDialog longPress(MainActivity main, int pos) {
		ListView list = main.findViewById(R.id.list1);
		// Only the position matters to the listener, so the view is null and the id 0; idle lets
		// the dialog show before the latest one is read.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(AlertDialog dialog, String item) {
		// The item is found by its label rather than its index, and the assert names the missing
		// label if the dialog lacks it.
		int i = Arrays.asList(shadowOf(dialog).getItems()).stream().map(CharSequence::toString)
				.toList().indexOf(item);
		assertTrue(item, i >= 0);
		shadowOf(dialog).clickOnItem(i);
		idle();
	}

	private static void check(Activity a, int id) {
		shadowOf((View) a.findViewById(id)).checkedPerformClick(); // throws when hidden or disabled
	}

	/** Channels first, then the trigger, then the addresses, then Done. */
	private static void fill(Activity a, boolean mail, boolean push, String m1, String m2) {
		// With neither channel ticked Done stays disabled, and the checked click on it below
		// throws.
		if (mail)
			check(a, R.id.cbMail);
		if (push)
			check(a, R.id.cbPush);
		check(a, R.id.cbOnDeliveredOK);
		((TextView) a.findViewById(R.id.actvMail)).setText(m1);
		((TextView) a.findViewById(R.id.actvMail2)).setText(m2);
		check(a, R.id.btnNSDone);
		idle();
	}

	// ---- tests ----

	@Test
	public void mailNotificationFromOverviewStoresRequestIdAndSurvivesRestart() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		MainActivity main = start(MainActivity.class);
		// The set action carries the current notification count, 0 before any is set.
		choose(longPress(main, 0), "Benachrichtigung setzen (0 von 10)");
		SetNotificationsActivity set = next(main, SetNotificationsActivity.class);
		fill(set, true, false, MAIL, MAIL);

		assertTrue(set.isFinishing());
		NotificationSettings ns = app.get("SPX1234567", ShipmentFolder.Incoming).getNotification();
		// The id stored locally must be the one the service lists for this reference.
		assertEquals(open().getMap().get("SPX1234567"), ns.getRequestId());
		assertEquals(MAIL, ns.getEmail());
		assertEquals("1 von 10", app.getNotificationsObject().getTextOf());
		// restart reloads the app from storage; the request id must come back unchanged.
		restart();
		assertEquals(ns.getRequestId(),
				app.get("SPX1234567", ShipmentFolder.Incoming).getNotification().getRequestId());
		// The address is kept as the default and in the list the mail field offers.
		SetNotificationsActivity next = setScreen(save("NPK1112223", ShipmentFolder.Incoming));
		AutoCompleteTextView mail = next.findViewById(R.id.actvMail);
		assertEquals(MAIL, mail.getText().toString());
		assertEquals(MAIL, mail.getAdapter().getItem(0));
	}

	@Test
	public void notificationOnUnsavedResultIsSavedWithTheShipment() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		((ClearableEditText) search.findViewById(R.id.searchField)).setText("EUX5550001");
		search.findViewById(R.id.btnSearch).performClick();
		idle();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		// checkedPerformClick returns true only when the row is visible, enabled and handles the
		// click.
		assertTrue(shadowOf((View) result.findViewById(R.id.rowNotification)).checkedPerformClick());
		SetNotificationsActivity set = next(result, SetNotificationsActivity.class);
		fill(set, true, false, MAIL, MAIL);
		// Done on an unsaved result sends nothing yet; the search is commissioned only when the
		// shipment is saved below.
		assertNull(open().getMap().get("EUX5550001"));
		SaveNotificationActivity saveScreen = next(set, SaveNotificationActivity.class);
		((ClearableEditText) saveScreen.findViewById(R.id.displayNameField)).setText("Geschenk");
		saveScreen.findViewById(R.id.btnIncomingFolder).performClick();
		idle();

		assertTrue(saveScreen.isFinishing());
		ShipmentObject so = app.get("EUX5550001", ShipmentFolder.Incoming);
		assertEquals("Geschenk", so.getDisplayName());
		assertEquals(open().getMap().get("EUX5550001"), so.getNotification().getRequestId());
		assertEquals(MAIL, so.getNotification().getEmail());
	}

	@Test
	public void pushOnlyAndMailPlusPushCarryTheRegistrationId() throws Exception {
		storeRegistrationId();
		SetNotificationsActivity set = setScreen(save("SPX1234567", ShipmentFolder.Incoming));
		// Push only, with empty addresses: the save succeeds and the stored email is empty, as
		// asserted below.
		fill(set, false, true, "", "");
		set = setScreen(save("NPK1112223", ShipmentFolder.Incoming));
		fill(set, true, true, MAIL, MAIL);

		NotificationSettings push = app.get("SPX1234567", ShipmentFolder.Incoming).getNotification();
		NotificationSettings both = app.get("NPK1112223", ShipmentFolder.Incoming).getNotification();
		assertEquals(REG_ID, push.getAPNKey());
		assertEquals("", push.getEmail());
		assertEquals(REG_ID, both.getAPNKey());
		assertEquals(MAIL, both.getEmail());
		// Two shipments give two separate open searches at the service.
		assertEquals(2, open().getOpenSearchCount());
	}

	@Test
	public void badAddressesShowTheirToastAndSendNothing() throws Exception {
		storeRegistrationId();
		ShipmentObject so = save("SPX1234567", ShipmentFolder.Incoming);
		SetNotificationsActivity set = setScreen(so);
		// An address without an at sign is rejected with the invalid-mail toast.
		fill(set, true, false, "max.example.com", "max.example.com");
		assertEquals(set.getString(R.string.invalidMailText), ShadowToast.getTextOfLatestToast());

		set = setScreen(so);
		// Equal-looking but different addresses are rejected with their own toast even when push
		// is also ticked.
		fill(set, true, true, MAIL, "moritz@example.com");
		assertEquals(set.getString(R.string.addressesNotEqalText), ShadowToast.getTextOfLatestToast());

		// Neither failed try finished the screen, stored settings or reached the service.
		assertFalse(set.isFinishing());
		assertNull(so.getNotification());
		assertEquals(0, open().getOpenSearchCount());
	}

	@Test
	public void doneIsEnabledOnlyWithATriggerAndAChannel() throws Exception {
		SetNotificationsActivity set = setScreen(save("SPX1234567", ShipmentFolder.Incoming));
		TextView done = set.findViewById(R.id.btnNSDone);
		assertFalse(done.isEnabled());
		check(set, R.id.cbMail);
		assertFalse(done.isEnabled());
		check(set, R.id.cbOnDeliveredOK);
		assertTrue(done.isEnabled());
		// The second click unticks mail, leaving no channel, so Done must turn off again.
		check(set, R.id.cbMail);
		assertFalse("Done stays enabled after the last channel is unchecked", done.isEnabled());
		check(set, R.id.cbPush);
		assertTrue("Done stays disabled after a channel is checked", done.isEnabled());
	}

	@Test
	public void dateTimeAndTimespanDialogsSetTheirTriggers() throws Exception {
		SetNotificationsActivity set = setScreen(save("SPX1234567", ShipmentFolder.Incoming));
		NotificationSettings ns = app.getActiveKCNSettings();
		TextView at = set.findViewById(R.id.tvOnNotOutForDeliveryAt);

		set.findViewById(R.id.lbOnNotOutForDeliveryAt).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker dialog holds the date picker as child 0 and the time picker as child 1.
		ViewGroup picker = dialog.findViewById(R.id.DateTimePicker);
		((DatePicker) picker.getChildAt(0)).updateDate(2026, 11, 24);
		((TimePicker) picker.getChildAt(1)).setHour(18);
		((TimePicker) picker.getChildAt(1)).setMinute(5);
		dialog.findViewById(R.id.SetDateTime).performClick();
		assertEquals("24.12.2026 18:05", at.getText().toString());
		assertNotNull(ns.getOnNotOutForDeliveryAt());

		set.findViewById(R.id.lbOnNotOutForDeliveryAt).performClick();
		// Reset puts the placeholder back and clears the trigger to null.
		ShadowDialog.getLatestDialog().findViewById(R.id.ResetDateTime).performClick();
		assertEquals("...", at.getText().toString());
		assertNull(ns.getOnNotOutForDeliveryAt());

		set.findViewById(R.id.lbOnNoTransportStatusChangeMinutes).performClick();
		// Item 3 of the timespan list is expected to mean 1440 minutes (24 hours), item 1 in the
		// next list 360 minutes (6 hours).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		set.findViewById(R.id.lbOnNotDeliveredOKMinutes).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("24 Std.", ((TextView) set.findViewById(R.id.tvOnNoTransportStatusChangeMinutes)).getText().toString());
		assertEquals(1440, ns.getOnNoTransportStatusChangeMinutes());
		assertEquals("6 Std.", ((TextView) set.findViewById(R.id.tvOnNotDeliveredOKMinutes)).getText().toString());
		assertEquals(360, ns.getOnNotDeliveredOKMinutes());
	}

	@Test
	public void editingReplacesTheRequestAtTheService() throws Exception {
		// Commissioning first gives the saved shipment an id the service really holds, so the edit
		// has a request to replace.
		String old = commission("SPX1234567");
		ShipmentObject so = savedWithNotification("SPX1234567", old);
		MainActivity main = start(MainActivity.class);
		choose(longPress(main, 0), "Benachrichtigung bearbeiten");
		UpdateNotificationsActivity upd = next(main, UpdateNotificationsActivity.class);
		// Adding a trigger and pressing Done is expected to yield a new id, remove the old one and
		// keep the count at 1.
		check(upd, R.id.cbOnOutForDelivery);
		check(upd, R.id.btnNSDone);
		idle();

		assertTrue(upd.isFinishing());
		String rid = so.getNotification().getRequestId();
		assertNotEquals(old, rid);
		assertTrue(so.getNotification().isOnOutForDelivery());
		Map<String, String> map = open().getMap();
		assertEquals(rid, map.get("SPX1234567"));
		assertFalse(map.containsValue(old));
		assertEquals(1, open().getOpenSearchCount());
	}

	@Test
	public void aChannelTurnedOffIsDroppedFromTheSettings() throws Exception {
		storeRegistrationId();
		// A try with mail and push fails on unequal addresses, then mail alone is sent.
		ShipmentObject so = save("SPX1234567", ShipmentFolder.Incoming);
		SetNotificationsActivity set = setScreen(so);
		// This fill fails on the unequal addresses and leaves the screen open with both channels
		// still ticked.
		fill(set, true, true, MAIL, "moritz@example.com");
		// Push is unticked and the second address corrected, so the second Done sends mail alone
		// and no APN key is stored.
		check(set, R.id.cbPush);
		((TextView) set.findViewById(R.id.actvMail2)).setText(MAIL);
		check(set, R.id.btnNSDone);
		idle();
		assertEquals("", so.getNotification().getAPNKey());

		// Editing: push on and mail off, then mail on and push off.
		MainActivity main = start(MainActivity.class);
		choose(longPress(main, 0), "Benachrichtigung bearbeiten");
		UpdateNotificationsActivity upd = next(main, UpdateNotificationsActivity.class);
		// Ticking push and unticking mail must store the registration id and an empty email.
		check(upd, R.id.cbPush);
		check(upd, R.id.cbMail);
		check(upd, R.id.btnNSDone);
		idle();
		assertEquals(REG_ID, so.getNotification().getAPNKey());
		assertEquals("", so.getNotification().getEmail());

		choose(longPress(main, 0), "Benachrichtigung bearbeiten");
		upd = next(main, UpdateNotificationsActivity.class);
		// Mail back on and push off; the addresses are typed again before Done.
		check(upd, R.id.cbMail);
		check(upd, R.id.cbPush);
		((TextView) upd.findViewById(R.id.actvMail)).setText(MAIL);
		((TextView) upd.findViewById(R.id.actvMail2)).setText(MAIL);
		check(upd, R.id.btnNSDone);
		idle();
		assertTrue(upd.isFinishing());
		assertEquals(MAIL, so.getNotification().getEmail());
		assertEquals("", so.getNotification().getAPNKey());
	}

	@Test
	public void removingTheNotificationOrTheShipmentCancelsTheSearch() throws Exception {
		ShipmentObject keep = savedWithNotification("SPX1234567", commission("SPX1234567"));
		ShipmentObject gone = savedWithNotification("NPK1112223", commission("NPK1112223"));
		MainActivity main = start(MainActivity.class);

		// The row position is taken from app.inParcels, the incoming list the overview shows.
		choose(longPress(main, app.inParcels.indexOf(keep)), "Benachrichtigung entfernen");
		assertNull(keep.getNotification());
		// The other shipment's notification still counts, so the label reads one of ten.
		assertEquals("1 von 10", app.getNotificationsObject().getTextOf());
		assertFalse(open().getMap().containsKey("SPX1234567"));

		// Removing the shipment itself must also cancel its search, leaving none open.
		choose(longPress(main, app.inParcels.indexOf(gone)), "Sendung entfernen");
		assertFalse(app.packageExists("NPK1112223"));
		assertTrue(app.packageExists("SPX1234567"));
		assertEquals(0, open().getOpenSearchCount());
	}

	@Test
	public void atTheLimitNoNotificationCanBeSet() throws Exception {
		savedWithNotification("SPX1234567", "");
		// Ten searches commissioned at the service fill the limit that the overview counter shows
		// after start.
		for (int i = 0; i < 10; i++)
			commission("SPX1234567");
		save("NPK1112223", ShipmentFolder.Incoming);
		MainActivity main = start(MainActivity.class);
		assertEquals("10 von 10", app.getNotificationsObject().getTextOf());

		AlertDialog dialog = longPress(main, app.inParcels.indexOf(app.get("NPK1112223", ShipmentFolder.Incoming)));
		// At the limit the set action is left out; only remove and move/rename remain.
		assertEquals(Arrays.asList("Sendung entfernen", "Verschieben / Umbenennen"),
				Arrays.stream(shadowOf(dialog).getItems()).map(CharSequence::toString).toList());

		// A search result is built straight from the service's single-search answer, as the search
		// screen would hand it over.
		app.setFoundedShipment(XMLDataService.parseSingleSearchResult(
				HTTPPostHandler.getXmlForSingleSearch("EUX5550001"), "EUX5550001"));
		SearchResultActivity result = start(SearchResultActivity.class);
		assertFalse(result.findViewById(R.id.rowNotification).isEnabled());
	}

	@Test
	public void overviewUpdateSyncsNotificationsWithTheService() throws Exception {
		// One shipment holds an id the service does not know, one holds an outdated id for a
		// reference the service knows, and one search is open for a shipment that is not saved.
		ShipmentObject stale = savedWithNotification("SPX1234567", "unknown-id");
		String rid = commission("NPK1112223");
		ShipmentObject held = savedWithNotification("NPK1112223", "old-id");
		commission("EUX5550001");

		// Starting the overview syncs with the service: the unknown id is dropped, the outdated
		// one replaced and the unsaved shipment's search cancelled.
		start(MainActivity.class);

		assertNull(stale.getNotification());
		assertEquals(rid, held.getNotification().getRequestId());
		Map<String, String> map = open().getMap();
		assertEquals(1, map.size());
		assertEquals(rid, map.get("NPK1112223"));
		// After a reload the dropped notification stays gone.
		restart();
		assertNull(app.get("SPX1234567", ShipmentFolder.Incoming).getNotification());
	}
}
