// Stand-in for Google Play services' BitmapDescriptorFactory (maps can't be hosted here), written
// from this app's callers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
