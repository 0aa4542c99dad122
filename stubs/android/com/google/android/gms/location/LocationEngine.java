// Part of the stand-in for Google Play services' location API (not available here): keeps the
// device location set through FusedLocationApi.setMockLocation and the registered geofences, and
// sends each geofence transition to the geofence's PendingIntent. The app never names this class.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocationEngine implements FusedLocationProviderApi, GeofencingApi {

    static final class Fence implements Geofence {
        final String requestId;
        final double latitude;
        final double longitude;
        final float radius;
        final int transitionTypes;

        Fence(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }

    /** A registered fence: where to send its transitions and whether the device is inside. */
    private static final class Registration {
        final Fence fence;
        final PendingIntent intent;
        final Context context;
        Boolean inside; // null: not known yet

        Registration(Fence fence, PendingIntent intent, Context context) {
            this.fence = fence;
            this.intent = intent;
            this.context = context;
        }
    }

    private final List<Registration> mRegistrations = new ArrayList<Registration>();
    private Location mLocation;
    /** The application the state belongs to; another application (a new run) starts empty. */
    private Context mApplication;

    private synchronized void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context application = client.getContext().getApplicationContext();
        if (application != mApplication) {
            mApplication = application;
            mRegistrations.clear();
            mLocation = null;
        }
    }

    @Override
    public synchronized Location getLastLocation(GoogleApiClient client) {
        checkConnected(client);
        return mLocation == null ? null : new Location(mLocation);
    }

    @Override
    public PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
        checkConnected(client);
        synchronized (this) {
            mLocation = new Location(location);
            update();
        }
        return new PendingResult<Status>(new Status(0));
    }

    /**
     * A fence with the request id of one already registered replaces it. When the location is
     * known, fences the device is already inside report an entry at once.
     */
    @Override
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        checkConnected(client);
        synchronized (this) {
            for (Geofence geofence : request.mGeofences) {
                Fence fence = (Fence) geofence;
                for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext(); ) {
                    if (it.next().fence.requestId.equals(fence.requestId)) {
                        it.remove();
                    }
                }
                mRegistrations.add(new Registration(fence, pendingIntent, client.getContext()));
            }
            if (mLocation != null) {
                update();
            }
        }
        return new PendingResult<Status>(new Status(0));
    }

    /** Compares each fence with the current location and sends the transitions, one intent per
     * PendingIntent and transition, listing the fences' request ids. */
    private void update() {
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        Map<PendingIntent, Context> contexts = new LinkedHashMap<PendingIntent, Context>();
        for (Registration r : mRegistrations) {
            boolean inside = r.fence.contains(mLocation);
            if (inside && !Boolean.TRUE.equals(r.inside)
                    && (r.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                add(entered, r.intent, r.fence.requestId);
            } else if (!inside && Boolean.TRUE.equals(r.inside)
                    && (r.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                add(exited, r.intent, r.fence.requestId);
            }
            r.inside = inside;
            contexts.put(r.intent, r.context);
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, contexts);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, contexts);
    }

    private static void add(Map<PendingIntent, ArrayList<String>> map, PendingIntent intent, String id) {
        if (!map.containsKey(intent)) {
            map.put(intent, new ArrayList<String>());
        }
        map.get(intent).add(id);
    }

    private void send(Map<PendingIntent, ArrayList<String>> map, int transition,
                      Map<PendingIntent, Context> contexts) {
        for (Map.Entry<PendingIntent, ArrayList<String>> e : map.entrySet()) {
            Intent data = new Intent();
            data.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            data.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, e.getValue());
            data.putExtra(GeofencingEvent.EXTRA_LOCATION, new Location(mLocation));
            try {
                e.getKey().send(contexts.get(e.getKey()), 0, data);
            } catch (PendingIntent.CanceledException canceled) {
                // a cancelled PendingIntent drops its fences, as the real service does
                for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext(); ) {
                    if (it.next().intent.equals(e.getKey())) {
                        it.remove();
                    }
                }
            }
        }
    }
}
