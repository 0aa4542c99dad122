// Stand-in for Google Play services' FusedLocationProviderApi (not available here), written from
// this app's callers: the device location, which here is only what setMockLocation sets.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {
    /** The last location set, or null. Throws IllegalStateException when not connected. */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Sets the device location; registered geofences entered or left by this move send their
     * transition to their PendingIntent. Throws IllegalStateException when not connected.
     */
    PendingResult<Status> setMockLocation(GoogleApiClient client, Location location);
}
