// Stand-in for Google Play services' GoogleCloudMessaging (gcm is not served), written from this
// app's callers: register() hands out a registration id made on this device, no push service.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;
    private String mRegistrationId;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleCloudMessaging(app);
        }
        return sInstance;
    }

    /**
     * The app's registration id: its package name and a random UUID, made on the first call and
     * the same for later calls on this instance.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (mRegistrationId == null) {
            mRegistrationId = mContext.getPackageName() + ":" + UUID.randomUUID();
        }
        return mRegistrationId;
    }
}
