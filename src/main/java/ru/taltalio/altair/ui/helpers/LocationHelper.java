package ru.taltalio.altair.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Process-wide access to the device's last known location.
 */
public class LocationHelper {

    private static LocationHelper sInstance;

    private LocationManager mLocationManager;

    private LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The helper keeps the application context, not the activity.
     */
    public static LocationHelper getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new LocationHelper(activity.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The newest last known location of the enabled providers, or null when none is known.
     */
    public Location getLastLocation() {
        Location best = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
