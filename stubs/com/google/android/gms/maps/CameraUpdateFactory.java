// Stand-in for Google's Maps Android API (not available here): makes camera updates that only
// hold a target and zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // No map initialization is needed here, unlike the real factory.
        return new CameraUpdate(latLng, zoom);
    }
}
