// Stand-in for Google Play services' OnMapReadyCallback (maps can't be hosted here), written from
// this app's callers: receives the GoogleMap of a SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
