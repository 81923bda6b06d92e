/*
 * Base class for the Robolectric tests. Before each test it copies the stub data to a temporary
 * directory, starts a stub HTTP service over that copy and points HTTPPostHandler at it. Tests
 * then drive activities with start, next and idle, create saved shipments with save, and change
 * what the service returns with editData. restart reloads the app from storage without losing the
 * stub address.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.network.HTTPPostHandler;
import com.fendafen.onetrack.services.XMLDataService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import server.StubServer;

/**
 * Runs each test against its own stub service over a copy of stubs/server/data, with
 * AsyncTasks run in place so that idling the main looper delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected OneTrack app;
	protected Path data;
	protected HttpServer server;

	@Before
	public void startService() throws IOException {
		// With a direct executor the background work runs inside execute itself, and only
		// onPostExecute waits on the main looper until idle is called.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test gets a fresh copy, so edits made through editData never reach
		// stubs/server/data or another test.
		data = Files.createTempDirectory("stubdata");
		try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, data.resolve(f.getFileName()));
		}
		server = StubServer.start(0, data);
		app = (OneTrack) RuntimeEnvironment.getApplication();
		// The stub address is set after the app is fetched, since the app's own onCreate sets
		// serviceUrl from its settings.
		useStub();
	}

	private void useStub() {
		// The port is read from the running server, so whatever port it bound to is used.
		HTTPPostHandler.serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Restarts the app's state from storage, as a new process would, still on this stub. */
	protected void restart() {
		// onCreate resets serviceUrl from the app's settings, so useStub must run after it.
		app.onCreate();
		useStub();
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start and resume; idle then delivers any work
		// the activity posted in the meantime.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity that from started last, which must be of class cls, started in its turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when a different activity was started; if no activity was started at all,
		// the null intent throws a NullPointerException.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Searches the reference at the service and files the result, as the save screen does. */
	protected ShipmentObject save(String ref, ShipmentFolder folder) throws IOException {
		// The display name sets the headline that tests check later, for example "Name
		// SPX1234567".
		app.setFoundedShipment(XMLDataService.parseSingleSearchResult(HTTPPostHandler.getXmlForSingleSearch(ref), ref));
		app.getFoundedShipment().setDisplayName("Name " + ref);
		app.createShipment(folder);
		return app.getFoundedShipment();
	}

	protected void editData(String file, String from, String to) throws IOException {
		Path p = data.resolve(file);
		String text = Files.readString(p, StandardCharsets.UTF_8);
		// Every occurrence of from is replaced. When from is absent, the file is written back
		// unchanged and the test gets no warning.
		Files.writeString(p, text.replace(from, to), StandardCharsets.UTF_8);
	}
}
