// Stand-in for Google Play services' LocationServices (not available here), written from this
// app's callers: the location API of the GoogleApiClient, with a fused location and geofencing
// that work on the locations given through FusedLocationApi.setMockLocation.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    private static final LocationEngine ENGINE = new LocationEngine();
    public static final FusedLocationProviderApi FusedLocationApi = ENGINE;
    public static final GeofencingApi GeofencingApi = ENGINE;

    private LocationServices() {
    }
}
