/*
 * Walks the real screens in order (splash, overview, search, result, save, overview again) and
 * prints what each one shows instead of asserting. Unlike AppTest it sets no executor and no stub
 * address, so requests go to the configured service in the background. The helpers therefore poll
 * the main looper until a new activity starts or the overview has finished updating.
 */
package com.fendafen.onetrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.gui.MainActivity;
import com.fendafen.onetrack.gui.SaveSearchActivity;
import com.fendafen.onetrack.gui.SearchActivity;
import com.fendafen.onetrack.gui.SearchResultActivity;
import com.fendafen.onetrack.views.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, at SplashScreenActivity against the service address
 * of its settings (the stub service must be running there), and walks one path: the overview,
 * a search for -Dref (default SPX1234567), saving it as incoming, and the overview again.
 * Not part of the test suite: run it with mvn test -Dtest=Launcher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		MainActivity main = (MainActivity) open(splash);
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		// If a dialog is showing at this point, its title and text are printed as the message.
		if (message != null && message.isShowing())
			System.out.println("Message: " + shadowOf(message).getTitle() + " - " + shadowOf(message).getMessage());
		print(main);

		String ref = System.getProperty("ref", "SPX1234567");
		main.findViewById(R.id.btnSearch).performClick();
		SearchActivity search = (SearchActivity) open(main);
		((ClearableEditText) search.findViewById(R.id.searchField)).setText(ref);
		search.findViewById(R.id.btnSearch).performClick();
		SearchResultActivity result = (SearchResultActivity) open(search);
		System.out.println("Search " + ref + ": " + ((TextView) result.findViewById(R.id.agentNameCell)).getText() + ", "
				+ ((TextView) result.findViewById(R.id.shipmentState)).getText());
		result.findViewById(R.id.rowSave).performClick();
		SaveSearchActivity save = (SaveSearchActivity) open(result);
		save.findViewById(R.id.btnIncomingFolder).performClick();
		// A fresh overview is built instead of following the save screen, so both tabs are read
		// from the folders as they were just saved.
		print((MainActivity) Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static Activity open(Activity from) {
		// Polls up to 500 rounds of idling plus a 20 ms sleep, about ten seconds plus the idling
		// time, before giving up with an IllegalStateException.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null) {
				try {
					// The started class is loaded by name from the intent, so any activity can be
					// opened without being known in advance.
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					return Robolectric.buildActivity(cls, intent).setup().get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and polling goes on.
				Thread.currentThread().interrupt();
			}
		}
		throw new IllegalStateException("nothing opened from " + from);
	}

	/** Waits for the overview's update, then prints both tabs. */
	private static void print(MainActivity main) {
		// Stops early once no shipment waits for its refresh; after 500 rounds it prints whatever
		// is shown at that point.
		for (int i = 0; i < 500 && updating(main); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		System.out.println("Overview - Eingang:");
		printList((ListView) main.findViewById(R.id.list1));
		System.out.println("Overview - Ausgang:");
		printList((ListView) main.findViewById(R.id.list2));
	}

	private static boolean updating(MainActivity main) {
		// Reads needUpdate straight from the app's lists; the rows use the same flag for their
		// progress indicator.
		OneTrack app = (OneTrack) main.getApplication();
		for (ShipmentObject so : app.inParcels)
			if (so.needUpdate)
				return true;
		for (ShipmentObject so : app.outParcels)
			if (so.needUpdate)
				return true;
		return false;
	}

	private static void printList(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ShipmentObject so = (ShipmentObject) adapter.getItem(i);
			// Newlines in the headline become spaces, so each shipment prints on one line.
			System.out.println("  " + so.getHeadline().replace('\n', ' ') + " | " + so.getState());
		}
		// An empty tab still prints one line, so it is not left blank in the output.
		if (adapter.getCount() == 0)
			System.out.println("  (leer)");
	}
}
