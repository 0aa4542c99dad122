/*
 * Application entry point that sets up the ActiveAndroid database, the image loader and a
 * TrackHelper, then loads the shared Settings. Once the settings finish loading and a city is set,
 * it builds the Google API client, asks TC.updateFromServer to run for that city's id, and
 * connects tracking only after that call reports done. Static getters expose the app instance, the
 * settings and a GCM registration id held for the whole process.
 */
package ru.taltalio.altair;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.helpers.Settings;
import ru.taltalio.altair.ui.helpers.TrackHelper;

public class MainApplication extends Application {

    private static MainApplication sInstance;
    private static Settings mSettings;
    private static Settings mLocationService;
    private static String mGcmRegisterId = "";
    private TrackHelper mTrackHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // TrackHelper must exist before loadSettings runs, because the load listener calls
        // buildGoogleApiClient and connect on it.
        mTrackHelper = new TrackHelper(this);
        mSettings = Settings.getInstance();
        loadSettings();

        // Assigned last, so getInstance() returns null until onCreate has finished.
        sInstance = this;
    }

    /**
     * Loads the settings; once a city is known, updates its TCs and starts tracking
     */
    public void loadSettings() {
        // Calls run in a fixed order: build the client, then update from the server, then connect
        // inside that update's done callback. If no city is set, none of the three runs.
        mSettings.load(this, new Settings.ISettingLoadListener() {
            @Override
            public void done() {
                if (mSettings.getCity() != null) {
                    mTrackHelper.buildGoogleApiClient();
                    TC.updateFromServer(MainApplication.this, mSettings.getCity().getCityId(), new TC.IUpdateTCListener() {
                        @Override
                        public void done() {
                            mTrackHelper.connect();
                        }
                    });
                }
            }
        });
    }

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static Settings getSettings() {
        return mSettings;
    }

    public static String getGcmRegisterId() {
        return mGcmRegisterId;
    }

    /**
     * Stored statically, so the value lasts until the process ends; it starts empty.
     */
    public static void setGcmRegisterId(String _mGcmRegisterId) {
        mGcmRegisterId = _mGcmRegisterId;
    }

}
