/*
 * Shows the locations of a shipment held by the application object as map markers joined by a
 * line. When Google Play services are available, it takes the map from the layout's fragment and
 * starts a locations task. Otherwise it shows the services error dialog and fetches nothing. The
 * task's completion callback adds one marker per location, centres the camera on the first one and
 * draws the connecting polyline.
 */
package com.fendafen.onetrack.gui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.fendafen.onetrack.OneTrack;
import com.fendafen.onetrack.R;
import com.fendafen.onetrack.core.listeners.OnLocationsTaskCompleteListener;
import com.fendafen.onetrack.core.managers.LocationsTaskManager;
import com.fendafen.onetrack.core.tasks.LocationsTask;
import com.fendafen.onetrack.domains.MapAnnotationObject;
import com.fendafen.onetrack.domains.ShipmentObject;
import com.fendafen.onetrack.utils.ViewHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends FragmentActivity implements
		OnLocationsTaskCompleteListener {

	private OneTrack oneTrack;
	/**
	 * Shipment whose locations are shown, read from the application object once in onCreate.
	 */
	private ShipmentObject so;
	private Activity activity;
	private GoogleMap map;
	private LocationsTaskManager manager;
	/**
	 * Markers kept in the order of the task result; PaintPointsToPositions joins them in this
	 * order.
	 */
	private List<Marker> markerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.parcel_map);

		oneTrack = (OneTrack) getApplication();
		so = oneTrack.getFoundedShipment();

		activity = this;

		// Getting status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(
				getBaseContext());

		markerList = new ArrayList<Marker>();

		if (status == ConnectionResult.SUCCESS) {
			// Getting Google Map
			SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			map = supportMapFragment.getMap();
		} else { // Google Play Services are not available
			int requestCode = 10;

			// Showing error dialog
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();

		}

		// Without a map there is nothing to draw the locations on, so they are not fetched.
		if (map != null) {
			manager = new LocationsTaskManager(activity);
			manager.setupTask(new LocationsTask(activity, so));
		}
	}

	@Override
	public void OnLocationsTaskComplete(LocationsTask task) {
		if (task != null) {
			if (task.isCancelled()) {
				Toast.makeText(this, getString(R.string.task_cancelled),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					ArrayList<MapAnnotationObject> result = task.get();
					if ((result != null) && (result.size() > 0)) {

						// The first location alone decides where the camera is centred, at zoom
						// level 7.
						LatLng gp = result.get(0).getPoint();

						Marker mark;
						for (MapAnnotationObject mao : result) {
							// Each marker shows the place as title and the state as snippet, with
							// an icon ViewHelper picks from the point's place value.
							mark = map
									.addMarker(new MarkerOptions()
											.position(mao.getPoint())
											.title(mao.getPlace())
											.snippet(mao.getState())
											.icon(BitmapDescriptorFactory
													.fromResource(ViewHelper
															.imageForAnnotation(mao
																	.getPointPlace()))));
							markerList.add(mark);
						}
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(gp, 7));
						PaintPointsToPositions();
					} else {
						// A null or empty result shows a no-locations message and leaves the map
						// without markers.
						Toast.makeText(this,
								getString(R.string.noLocationsFoundMsg),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.connErrorMsg),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void PaintPointsToPositions() {

		if (markerList.size() > 1) {
			ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();

			PolylineOptions polylineOptions = new PolylineOptions();

			for (Marker mark : markerList) {
				polylineOptions.color(Color.RED);
				polylineOptions.width(5);
				arrayPoints.add(mark.getPosition());
			}

			polylineOptions.addAll(arrayPoints);
			map.addPolyline(polylineOptions);
		}
	}
}
