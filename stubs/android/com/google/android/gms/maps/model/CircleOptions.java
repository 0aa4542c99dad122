// Stand-in for Google Play services' CircleOptions (maps can't be hosted here), written from this
// app's callers: what GoogleMap.addCircle makes a Circle of.
package com.google.android.gms.maps.model;

public final class CircleOptions {

    LatLng mCenter;
    double mRadius;
    int mFillColor;
    boolean mVisible = true;

    public CircleOptions() {
    }

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    /** radius in metres */
    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
