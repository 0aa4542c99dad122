package ru.taltalio.altair.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import ru.taltalio.altair.ui.activities.MainActivity;

/**
 * Receives the geofence transitions TrackHelper registers (action ru.taltalio.TC_TRACK). On
 * entering a shopping centre's fence it opens MainActivity with tc_tracker=true and tc_id = the
 * fence's request id (the centre's tc_id), which shows the catalogue filtered by that centre.
 */
public class TCTrackReceiver extends BroadcastReceiver {

    private static final String TAG = "TrackTC";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()
                || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER
                || event.getTriggeringGeofences().isEmpty()) {
            return;
        }
        String requestId = event.getTriggeringGeofences().get(0).getRequestId();
        Log.d(TAG, "entered tc " + requestId);

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("tc_tracker", true);
        open.putExtra("tc_id", Integer.parseInt(requestId));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
