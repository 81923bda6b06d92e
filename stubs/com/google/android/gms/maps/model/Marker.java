// Stand-in for Google's Maps Android API (not available here): a marker that keeps the
// values of the options it was added with, draws nothing.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * getIcon is stub-only; the real Marker cannot read back its icon.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
