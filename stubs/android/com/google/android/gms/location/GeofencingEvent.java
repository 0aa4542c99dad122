// Stand-in for Google Play services' GeofencingEvent (not available here), written for this app's
// geofence receiver: reads back the transition that LocationServices put into the fired intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.stub.LOCATION";

    private final int mTransition;
    private final List<Geofence> mGeofences;
    private final Location mLocation;

    private GeofencingEvent(int transition, List<Geofence> geofences, Location location) {
        mTransition = transition;
        mGeofences = geofences;
        mLocation = location;
    }

    /** The event carried by a geofence intent; null for a null intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                geofences.add(new LocationEngine.Fence(id, 0, 0, 0, 0));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences,
                (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /** True when the intent carried no geofence transition. */
    public boolean hasError() {
        return mTransition == -1;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT, -1 when none. */
    public int getGeofenceTransition() {
        return mTransition;
    }

    /** The fences of this transition; only their request ids are carried. */
    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }

    public Location getTriggeringLocation() {
        return mLocation;
    }
}
