// Stand-in for Google's Maps Android API (not available here): a line that keeps the points
// of the options it was added with, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        // Drops color and width, unlike the real Polyline.
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
