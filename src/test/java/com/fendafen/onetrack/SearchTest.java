/*
 * Drives the search screen under Robolectric: a reference is typed into the ClearableEditText,
 * search is clicked, idle() runs pending main-thread work and next() fetches the screen started
 * after it, whose cells are then read as text. The tests cover a found and a not-found answer,
 * input refused before any request, cancelling a running request through its progress dialog, and
 * filling the field from a scanner result.
 */
package com.fendafen.onetrack;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.SearchActivity;
import com.fendafen.onetrack.gui.SearchResultActivity;
import com.fendafen.onetrack.views.ClearableEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class SearchTest extends AppTest {

	/**
	 * Writes into the EditText inside the ClearableEditText with this id; any other view type
	 * makes the cast throw.
	 */
	static void type(Activity a, int field, String text) {
		((ClearableEditText) a.findViewById(field)).getEditText().setText(text);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Types ref on the search screen, presses search and opens the result screen. */
	static SearchResultActivity searchFor(String ref) {
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.searchField, ref);
		search.findViewById(R.id.btnSearch).performClick();
		// Runs the work that handles the answer, so next() finds the started result screen.
		idle();
		return next(search, SearchResultActivity.class);
	}

	@Test
	public void knownReferenceOpensResultWithAgentStatePhaseAndCounter() {
		SearchResultActivity result = searchFor("SPX1234567");
		assertEquals("Sample Express", text(result.findViewById(R.id.agentNameCell)));
		assertEquals("In Zustellung", text(result.findViewById(R.id.shipmentState)));
		assertEquals(app.getString(R.string.shipmentPhaseTransitMsg), text(result.findViewById(R.id.phaseCell)));
		// The label has a leading space; nothing was commissioned in this test, so it reads 0 of
		// 10.
		assertEquals(" (0 von 10)", text(result.findViewById(R.id.counterLabel)));
		assertEquals(View.VISIBLE, result.findViewById(R.id.rowDetails).getVisibility());
	}

	@Test
	public void unknownReferenceOfFiveCharactersShowsNotFoundWithoutDetailsRow() {
		// Five characters pass the length check that turns away the four-character SPX1 in the
		// next test, so this reaches the search and simply matches nothing.
		SearchResultActivity result = searchFor("XY123");
		assertEquals(app.getString(R.string.shipmentNotFoundMsg), text(result.findViewById(R.id.shipmentState)));
		assertEquals(View.GONE, result.findViewById(R.id.rowDetails).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.tvDetailsSeparator).getVisibility());
	}

	@Test
	public void tooShortOrSavedReferenceWarnsAndSendsNothing() throws Exception {
		// Makes the second loop case a saved duplicate.
		save("NPK1112223", ShipmentFolder.Outgoing);
		// With the server stopped, a request that got through would end in a toast or a new
		// screen, which the last two asserts rule out.
		server.stop(0);
		SearchActivity search = start(SearchActivity.class);
		for (Object[] c : new Object[][] { { "SPX1", R.string.packageTooShortText }, { "NPK1112223", R.string.packageExistsText } }) {
			type(search, R.id.searchField, (String) c[0]);
			search.findViewById(R.id.btnSearch).performClick();
			idle();
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(warning.isShowing());
			assertEquals(app.getString((Integer) c[1]), shadowOf(warning).getMessage());
			warning.dismiss();
		}
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void cancellingTheProgressDialogStaysOnSearchScreen() throws Exception {
		// asked signals that the request reached the server; answer holds the reply back until the
		// dialog has been cancelled.
		CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		// This handler takes over /SingleSearch, since HttpServer picks the longest matching
		// context path.
		server.createContext("/SingleSearch", ex -> {
			asked.countDown();
			try {
				answer.await(10, SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		Thread[] worker = new Thread[1];
		// A real thread lets the task block in its request while the main thread goes on; the test
		// joins it later.
		ShadowPausedAsyncTask.overrideExecutor(r -> (worker[0] = new Thread(r)).start());
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.searchField, "SPX1234567");
		search.findViewById(R.id.btnSearch).performClick();
		// Waits for the request, so the dialog is checked while the task is still running.
		assertTrue(asked.await(10, SECONDS));
		idle();
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(app.getString(R.string.searchingPackageText),
				((TextView) progress.findViewById(android.R.id.message)).getText().toString());

		// Cancelled while the reply is held; once the reply is released, join waits for the task's
		// thread and the last idle() runs its completion, which shows the toast.
		progress.cancel();
		idle();
		answer.countDown();
		worker[0].join();
		idle();
		assertEquals(app.getString(R.string.task_cancelled), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertFalse(search.isFinishing());
	}

	@Test
	public void scanFillsTheFieldAndTheSearchRunsOnIt() {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Makes the package manager report an activity for the SCAN intent, so the scan button has
		// a scanner to start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		SearchActivity search = start(SearchActivity.class);
		search.findViewById(R.id.btnScan).performClick();
		Intent scan = shadowOf(search).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// Returns the scan as RESULT_OK with the code in SCAN_RESULT.
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NPK1112223"));
		assertEquals("NPK1112223", ((ClearableEditText) search.findViewById(R.id.searchField)).getText());

		search.findViewById(R.id.btnSearch).performClick();
		idle();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		assertEquals("NPK1112223", text(result.findViewById(R.id.refValueCell)));
		assertEquals("Nordpaket", text(result.findViewById(R.id.agentNameCell)));
	}
}
