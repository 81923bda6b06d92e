/*
 * Checks saving a search result into a folder and editing a saved shipment. saveFromResult runs a
 * search, opens the save screen from the result's save row, types a name and presses a folder
 * button, then returns to the result. Each test calls app.onCreate afterwards so its asserts read
 * what was stored rather than what is held in memory. edit opens the edit screen for a saved
 * incoming shipment, renames it and presses the given button.
 */
package com.fendafen.onetrack;

import static com.fendafen.onetrack.SearchTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.EditShipmentActivity;
import com.fendafen.onetrack.gui.SaveSearchActivity;
import com.fendafen.onetrack.gui.SearchActivity;
import com.fendafen.onetrack.gui.SearchResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SaveAndEditTest extends AppTest {

	/** Searches ref, opens the save screen from the result's save row, types name and presses button. */
	private ActivityController<SearchResultActivity> saveFromResult(String ref, String name, int button) {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.searchField, ref);
		search.findViewById(R.id.btnSearch).performClick();
		idle();
		// A controller is used instead of start so the result screen can be stopped and restarted
		// around the save screen.
		ActivityController<SearchResultActivity> result = Robolectric
				.buildActivity(SearchResultActivity.class, shadowOf(search).getNextStartedActivity()).setup();
		assertEquals(View.VISIBLE, result.get().findViewById(R.id.rowSave).getVisibility());
		result.get().findViewById(R.id.rowSave).performClick();
		SaveSearchActivity save = next(result.get(), SaveSearchActivity.class);
		// Pausing and stopping mimics the result going to the background while the save screen is
		// on top; the restart and resume below bring it back.
		result.pause().stop();
		type(save, R.id.displayNameField, name);
		save.findViewById(button).performClick();
		assertTrue(save.isFinishing());
		result.restart().resume();
		return result;
	}

	@Test
	public void saveRowFilesResultAsIncomingAndHidesTheRowOnReturn() {
		SearchResultActivity result = saveFromResult("SPX1234567", "Geschenk", R.id.btnIncomingFolder).get();
		// Once saved, the result hides its save row on return.
		assertEquals(View.GONE, result.findViewById(R.id.rowSave).getVisibility());
		app.onCreate();
		assertEquals("Geschenk", app.get("SPX1234567", ShipmentFolder.Incoming).getDisplayName());
		assertTrue(app.outParcels.isEmpty());
	}

	@Test
	public void outgoingSaveWithEmptyNameTakesTheReference() {
		// An empty name makes the reference the display name.
		saveFromResult("NPK1112223", "", R.id.btnOutgoingFolder);
		app.onCreate();
		assertEquals("NPK1112223", app.get("NPK1112223", ShipmentFolder.Outgoing).getDisplayName());
		assertTrue(app.inParcels.isEmpty());
	}

	private void edit(String ref, String name, int button) throws Exception {
		save(ref, ShipmentFolder.Incoming);
		EditShipmentActivity edit = start(EditShipmentActivity.class, new Intent(app, EditShipmentActivity.class)
				.putExtra("refValue", ref).putExtra("folder", "Incoming"));
		type(edit, R.id.displayNameField, name);
		edit.findViewById(button).performClick();
		assertTrue(edit.isFinishing());
		// Reloading the app proves the edit was stored.
		app.onCreate();
	}

	@Test
	public void editRenamesAndMovesIncomingToOutgoing() throws Exception {
		edit("SPX1234567", "Umzug", R.id.btnOutgoingFolder);
		// Moving removes the shipment from the incoming folder, not only adds it to the outgoing
		// one.
		assertNull(app.get("SPX1234567", ShipmentFolder.Incoming));
		ShipmentObject so = app.get("SPX1234567", ShipmentFolder.Outgoing);
		assertEquals("Umzug", so.getDisplayName());
		assertEquals(ShipmentFolder.Outgoing, so.getFolder());
	}

	@Test
	public void dontSaveChangesNoFolder() throws Exception {
		// Don't-save still finishes the screen but leaves the folder unchanged.
		edit("SPX1234567", "Umzug", R.id.btnDontSave);
		assertEquals(ShipmentFolder.Incoming, app.get("SPX1234567", ShipmentFolder.Incoming).getFolder());
		assertTrue(app.outParcels.isEmpty());
	}
}
