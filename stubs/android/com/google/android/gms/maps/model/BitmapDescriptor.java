// Stand-in for Google Play services' BitmapDescriptor (maps can't be hosted here), written from
// this app's callers: names a marker's image; nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
