// Stand-in for Google Play services' Marker (maps can't be hosted here), written from this app's
// callers: a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private final BitmapDescriptor mIcon;
    private final boolean mFlat;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mIcon = options.mIcon;
        mFlat = options.mFlat;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    /** Stand-in accessor for tests. */
    public LatLng getPosition() {
        return mPosition;
    }

    /** Stand-in accessor for tests. */
    public String getTitle() {
        return mTitle;
    }

    /** Stand-in accessor for tests. */
    public String getSnippet() {
        return mSnippet;
    }
}
