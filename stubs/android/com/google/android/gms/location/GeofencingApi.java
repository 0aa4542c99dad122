// Stand-in for Google Play services' GeofencingApi (not available here), written from this app's
// callers: registers geofences whose transitions are sent to a PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GeofencingApi {
    /** Throws IllegalStateException when the client is not connected. */
    PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                       PendingIntent pendingIntent);
}
