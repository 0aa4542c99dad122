// Stand-in for Google Play services' CameraUpdate (maps can't be hosted here), written from this
// app's callers: where GoogleMap.moveCamera puts the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
