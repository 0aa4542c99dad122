/*
 * Registers geofences around stored TC points with Google Play location services, and gives
 * helpers for distances and destination points. Callers build the client with
 * buildGoogleApiClient() and then call connect(). When the connection succeeds, onConnected()
 * turns each TC record into a 100 m geofence for entry and exit, and registers them all with a
 * broadcast intent of action "ru.taltalio.TC_TRACK". getLastLocation() and setMockLocation() use
 * the same client, so they need it built and connected first.
 */
package ru.taltalio.altair.ui.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import ru.taltalio.altair.db.model.TC;

public class TrackHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    GoogleApiClient mGoogleApiClient;
    Context mContext;
    public static final String TAG = TrackHelper.class.getSimpleName();
    /**
     * Geofence radius in metres, used for every TC point.
     */
    public static final float RADIUS = 100f;
    public static final boolean IS_MOCK_LOCATION = false;

    public TrackHelper(Context context) {
        mContext = context;
    }

    public synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected " + bundle);
        List<Geofence> geofenceList = createListGeofences();

        // With no TC records there is nothing to register, so the request is skipped.
        if(geofenceList.size() == 0) return;

        Log.d(TAG, "add " + geofenceList.size() + " geofences");
        try {
            GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofenceList).build();
            PendingResult r = LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, request, createPendingIntent());
            r.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    Log.d(TAG, "onResult status = " + result.getStatus());
                }
            });
        } catch (IllegalStateException e) {
            // If the request throws IllegalStateException, the stack trace is printed and no
            // geofences are added.
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed " + connectionResult.toString());
    }

    public Location getLastLocation() {
        // Uses the fused provider's cached fix, so it can return null when no fix is known.
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    public List<Geofence> createListGeofences() {

        List<TC> tcList = TC.load();
        List<Geofence> geofences = new ArrayList<>();

        for (TC tc : tcList) {
            Geofence geofence = createGeoFence(tc, tc.getTc_id());
            geofences.add(geofence);
        }
        return geofences;
    }


    /**
     * The geofence request ID is the TC id as a string, so each transition names the TC it belongs
     * to.
     */
    private Geofence createGeoFence(TC tc, int id) {
        Geofence geofence = new Geofence.Builder()
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setCircularRegion(tc.getLat(), tc.getLon(), RADIUS)
                .setRequestId("" + tc.getTc_id())
                .build();
        return geofence;
    }


    public PendingIntent createPendingIntent() {
        Intent i = new Intent("ru.taltalio.TC_TRACK");
        // FLAG_CANCEL_CURRENT cancels any existing pending intent with this action and request
        // code 0 before making a new one.
        return PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns the distance in metres between the two points, computed by Location.distanceTo.
     */
    public float calculateDistance(double _lat1, double _lng1, double _lat2, double _lng2) {
        Location locationA = new Location("point A");
        locationA.setLatitude(_lat1);
        locationA.setLongitude(_lng1);

        Location locationB = new Location("point B");
        locationB.setLatitude(_lat2);
        locationB.setLongitude(_lng2);

        return locationA.distanceTo(locationB);
    }


    /**
     * Returns the point dist metres from the first point, moving along the initial bearing toward
     * the second point. It uses the spherical formula for a destination point.
     */
    public Location nextLocation(double _lat1, double _lng1, double _lat2, double _lng2, float dist) {

        // Converts to kilometres to match the Earth radius R of 6371 km. For dist 500 this gives
        // 0.5, an angular distance of 0.5/6371, about 7.85e-5 radians.
        final float distance = dist / 1000;

        Location locationA = new Location("point A");
        locationA.setLatitude(_lat1);
        locationA.setLongitude(_lng1);
        Location locationB = new Location("point B");
        locationB.setLatitude(_lat2);
        locationB.setLongitude(_lng2);
        float bearing = locationA.bearingTo(locationB);


        int R = 6371;
        double lat1 = Math.toRadians(_lat1);
        double lat2 = Math.toRadians(_lat2);
        double lon1 = Math.toRadians(_lng1);
        double lon2 = Math.toRadians(_lng2);


        // dPhi, dLon and bear form a rhumb-line bearing that is only logged. The result uses the
        // bearing from bearingTo() instead.
        double dPhi = Math.log(Math.tan(lat2 / 2 + Math.PI / 4) / Math.tan(lat1 / 2 + Math.PI / 4));
        double dLon = Math.abs(lon1 - lon2);
        double bear = Math.atan2(dLon, dPhi);
        Log.d("bearing", "bearing " + bear + " angle " + bearing);
        // bearingTo() gives degrees, which is why toRadians is applied. lat3 and lon3 come out in
        // radians and are converted back to degrees below.
        double lat3 = Math.asin(Math.sin(lat1) * Math.cos(distance / R) + Math.cos(lat1) * Math.sin(distance / R) * Math.cos(Math.toRadians(bearing)));
        double lon3 = lon1 + Math.atan2(Math.sin(Math.toRadians(bearing)) * Math.sin(distance / R) * Math.cos(lat1), Math.cos(distance / R) - Math.sin(lat1) * Math.sin(lat3));

        // The provider name is only a label on the returned Location.
        Location L = new Location(LocationManager.NETWORK_PROVIDER);
        L.setLatitude(Math.toDegrees(lat3));
        L.setLongitude(Math.toDegrees(lon3));


        return L;
    }

    /**
     * Pushes the location into the fused provider, then reads the last location back and logs it,
     * to show whether the mock took effect.
     */
    public void setMockLocation(Location location) {
        LocationServices.FusedLocationApi.setMockLocation(mGoogleApiClient, location);
        Log.d(TAG, "set mock location = " + location.getLatitude() + " " + location.getLongitude());

        Location l = getLastLocation();
        if (l != null)
            Log.d(TAG, "check current location mock location = " + l.getLatitude() + " " + l.getLongitude());

        if (l == null)
            Log.d(TAG, "check current location mock location = " + null);
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void connect() {
        mGoogleApiClient.connect();

    }
}
