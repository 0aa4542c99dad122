// Stand-in for Google Play services' Circle (maps can't be hosted here), written from this app's
// callers: a circle kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle {

    private final LatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final boolean mVisible;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
        mVisible = options.mVisible;
    }
}
