/*
 * Checks the help pages and the queued messages reachable from the screens. Each screen's FAQ and
 * Info buttons and its options menu must start WebActivity with an info flag that tells the two
 * pages apart, and the menu's main and search items start those screens except on themselves.
 * After the splash screen, messages show one dialog at a time; their buttons start a mail chooser
 * or a web page and then let the next message appear.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.DetailsActivity;
import com.fendafen.onetrack.gui.MainActivity;
import com.fendafen.onetrack.gui.SaveSearchActivity;
import com.fendafen.onetrack.gui.SearchActivity;
import com.fendafen.onetrack.gui.SearchDetailsActivity;
import com.fendafen.onetrack.gui.SearchResultActivity;
import com.fendafen.onetrack.gui.WebActionsActivity;
import com.fendafen.onetrack.gui.WebActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class PagesAndMessagesTest extends AppTest {

	private static String loadedUrl(Activity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		// The page's WebView is the first child of the activity's content view.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	/** Chooses the item from the options menu the screen builds; gives what it started. */
	private static Intent menu(Activity a, int item) {
		// The menu is built by the screen's own onCreateOptionsMenu; the assert requires the
		// screen to handle the chosen item.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertTrue(a.onOptionsItemSelected(menu.findItem(item)));
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertPage(Intent intent, boolean info) {
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails either way.
		assertEquals(info, intent.getBooleanExtra("info", !info));
	}

	private static String target(Intent intent) {
		// Null when nothing was started, so screens that start nothing compare equal to null.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void faqAndInfoFromButtonsAndMenusOfEveryScreen() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		Intent details = new Intent(app, DetailsActivity.class).putExtra("refValue", "SPX1234567")
				.putExtra("folder", "Incoming");
		// Screens with the nav buttons first; every screen has the options menu.
		Activity[] screens = { start(MainActivity.class), start(SearchActivity.class),
				start(SearchDetailsActivity.class), start(DetailsActivity.class, details),
				start(SearchResultActivity.class), start(SaveSearchActivity.class) };
		for (int i = 0; i < screens.length; i++) {
			Activity a = screens[i];
			// Only the first four screens have the FAQ and Info buttons.
			if (i < 4) {
				a.findViewById(R.id.btnFAQ).performClick();
				assertPage(shadowOf(a).getNextStartedActivity(), false);
				a.findViewById(R.id.btnInfo).performClick();
				assertPage(shadowOf(a).getNextStartedActivity(), true);
			}
			assertPage(menu(a, R.id.faqItem), false);
			assertPage(menu(a, R.id.infoItem), true);
			// The main item starts nothing on the main screen itself, and the search item nothing
			// on the search screen.
			assertEquals(i == 0 ? null : MainActivity.class.getName(), target(menu(a, R.id.mainItem)));
			assertEquals(i == 1 ? null : SearchActivity.class.getName(), target(menu(a, R.id.searchItem)));
		}
		screens[0].findViewById(R.id.btnFAQ).performClick();
		assertEquals("file:///android_asset/faq.html", loadedUrl(next(screens[0], WebActivity.class)));
		screens[0].findViewById(R.id.btnInfo).performClick();
		assertEquals("file:///android_asset/info.html", loadedUrl(next(screens[0], WebActivity.class)));
	}

	@Test
	public void queuedMessagesShowOneAfterAnotherAndMailButtonOpensChooser() {
		// The splash screen hands over to the main screen, which shows the first queued message.
		MainActivity main = next(start(SplashScreenActivity.class), MainActivity.class);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Willkommen", shadowOf(first).getTitle().toString());
		// The negative button only dismisses: the next message appears and no activity starts.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ihre Meinung zählt", shadowOf(second).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The positive button of this message starts a chooser wrapping an ACTION_SEND intent
		// addressed to the service mailbox.
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "service@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void webButtonOpensTheUrlAndTheNextMessageFollows() {
		MainActivity main = next(start(SplashScreenActivity.class), MainActivity.class);
		// The positive button of the first message both opens the web actions screen and lets the
		// second message appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Ihre Meinung zählt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		WebActionsActivity web = next(main, WebActionsActivity.class);
		assertEquals("http://127.0.0.1:8085/messages.xml", web.getIntent().getStringExtra("url"));
		// The URL from the intent extra is loaded as it is.
		assertEquals("http://127.0.0.1:8085/messages.xml", loadedUrl(web));
	}
}
