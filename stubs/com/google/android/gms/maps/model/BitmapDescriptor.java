// Stand-in for Google's Maps Android API (not available here): remembers the drawable
// resource id of a marker icon, loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The real descriptor has no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
