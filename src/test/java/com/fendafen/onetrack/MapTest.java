/*
 * Drives the map screen from the details screens and checks what it draws. openMap presses the
 * show-map button on a details activity, takes the started MapActivity and reads the GoogleMap out
 * of its map fragment. assertRoute then compares every marker's title, flag icon and position, in
 * order, with one polyline whose points must be the same list. The last test covers a shipment
 * with no places: the map opened from search details shows a toast and no markers, while a saved
 * shipment's details show the toast without opening the map at all.
 */
package com.fendafen.onetrack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fendafen.onetrack.enums.ShipmentFolder;
import com.fendafen.onetrack.gui.DetailsActivity;
import com.fendafen.onetrack.gui.MapActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapTest extends AppTest {

	private static GoogleMap openMap(Activity from) {
		from.findViewById(R.id.btnShowMap).performClick();
		MapActivity map = next(from, MapActivity.class);
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Markers in order as "title icon", their positions and the line's points must match them. */
	private static void assertRoute(GoogleMap map, List<LatLng> points, String... markers) {
		List<String> shown = new ArrayList<>();
		List<LatLng> positions = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			// Title and icon resource id are joined into one string, so a single list comparison
			// checks both the place name and which flag drawable it got.
			shown.add(m.getTitle() + " " + m.getIcon().getResourceId());
			positions.add(m.getPosition());
		}
		assertEquals(Arrays.asList(markers), shown);
		// Marker positions must match the polyline's points in the same order, which ties each
		// flag to its place on the line.
		assertEquals(points, positions);
		assertEquals(1, map.getPolylines().size());
		assertEquals(points, map.getPolylines().get(0).getPoints());
	}

	@Test
	public void detailsMapShowsEveryPlaceWithEndMiddleAndStartFlagsJoinedByOneLine() throws Exception {
		save("SPX1234567", ShipmentFolder.Incoming);
		GoogleMap map = openMap(DetailsTest.details("SPX1234567"));
		// Three places give a green flag first, a blue one in the middle and a red one last.
		assertRoute(map, Arrays.asList(new LatLng(50.1109, 8.6821), new LatLng(50.9375, 6.9603), new LatLng(50.7374, 7.0982)),
				"Ort: Frankfurt " + R.drawable.flag_green, "Ort: Koeln " + R.drawable.flag_blue, "Ort: Bonn " + R.drawable.flag_red);
	}

	@Test
	public void searchDetailsMapLeavesOutThePlaceTheGeocoderDoesNotKnow() {
		// The shipment is not saved; of its places only two get markers, so there is no middle
		// flag, only green and red.
		GoogleMap map = openMap(DetailsTest.searchDetails("EUX5550001"));
		assertRoute(map, Arrays.asList(new LatLng(48.7758, 9.1829), new LatLng(48.1351, 11.5820)),
				"Ort: Stuttgart " + R.drawable.flag_green, "Ort: Muenchen " + R.drawable.flag_red);
	}

	@Test
	public void shipmentWithoutMapStatesShowsNoLocationsToast() throws Exception {
		// The search details open the map, which then finds no place itself.
		GoogleMap map = openMap(DetailsTest.searchDetails("SPX0000042"));
		assertEquals(app.getString(R.string.noLocationsFoundMsg), ShadowToast.getTextOfLatestToast());
		assertTrue(map.getMarkers().isEmpty());

		// Saved, its details check first and open no map.
		save("SPX0000042", ShipmentFolder.Incoming);
		DetailsActivity details = DetailsTest.details("SPX0000042");
		details.findViewById(R.id.btnShowMap).performClick();
		// Two toasts in total: the first from the map screen above, the second from the details
		// screen's own check.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.noLocationsFoundMsg), ShadowToast.getTextOfLatestToast());
		// A null next intent proves the details screen started no map activity.
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
