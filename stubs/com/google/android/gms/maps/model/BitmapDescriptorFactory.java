// Stand-in for Google's Maps Android API (not available here): makes icon descriptors that
// only hold a resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Needs no map initialization, unlike the real factory.
        return new BitmapDescriptor(resourceId);
    }
}
