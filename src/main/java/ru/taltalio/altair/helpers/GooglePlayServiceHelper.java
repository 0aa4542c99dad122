package ru.taltalio.altair.helpers;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Checks that Google Play services are available for the given activity.
 */
public class GooglePlayServiceHelper {

    private static final String TAG = GooglePlayServiceHelper.class.getSimpleName();
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Activity mActivity;

    public GooglePlayServiceHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * True when Play services are available. Otherwise a recoverable error shows the Play services
     * dialog, and false is returned.
     */
    public boolean servicesConnected() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            Log.i(TAG, "This device is not supported.");
        }
        return false;
    }
}
