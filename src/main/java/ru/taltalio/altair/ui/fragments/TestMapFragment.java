/*
 * Replays a path on a test map by feeding interpolated points to the location mock, one every half
 * second. Pressing "myloc" draws a circle around each point from TC.load(), moves the camera to
 * the last one and appends interpolated points between consecutive entries to mLocList. Pressing
 * "restart" runs a background thread that posts to mHandler and advances currentPos; the handler
 * calls go() on its looper, which mocks and marks the point at currentPos. isPause and currentPos
 * are shared by the UI and that thread, and nothing is drawn until onMapReady has stored mMap.
 */
package ru.taltalio.altair.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.helpers.TrackHelper;

public class TestMapFragment extends Fragment implements OnMapReadyCallback {

    TrackHelper mTrackHelper;
    /**
     * Filled by createMockPath and never cleared, so each "myloc" press appends another copy of
     * the path.
     */
    List<Location> mLocList = new ArrayList<>();
    List<TC> mTCList;
    Marker mMarkerPosition;
    /**
     * Index of the next point to replay; it is never reset, so a later start resumes where the
     * last run stopped.
     */
    int currentPos = 0;
    /**
     * Set by the UI and read by the emulation loop before each step.
     */
    boolean isPause;
    GoogleMap mMap;
    Thread mEmulateThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackHelper = new TrackHelper(getActivity());
        // The client is only built here; connecting waits for the "start" button.
        mTrackHelper.buildGoogleApiClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.test_fragment_map, container, false);
        v.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTrackHelper.connect();
            }
        });

        v.findViewById(R.id.myloc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMap stays null until onMapReady, so presses before then do nothing.
                if (mMap != null)
                    showItems(mMap);
            }
        });

        v.findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread is not interrupted: it finishes its current sleep, advances
                // currentPos once more and exits at the next loop check.
                isPause = true;
            }
        });

        v.findViewById(R.id.restart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        return v;
    }

    /**
     * Adds the position marker on the first call and only moves it on later calls.
     */
    private void showMyLocation() {
        Location location = mTrackHelper.getLastLocation();
        if (mMap != null) {
            if (mMarkerPosition == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_action_favorite);
                mMarkerPosition = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        .icon(icon));
            } else {
                mMarkerPosition.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    private void start() {
        isPause = false;
        startEmulate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        isPause = true;
        // Drops queued messages so go() is not run for steps already posted after the view is
        // gone; go() also checks getView().
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }

    public void showItems(GoogleMap map) {
        // Ends up holding the last entry's coordinates, so the camera centres on it; with an empty
        // list it stays null and the camera does not move.
        LatLng loc = null;
        List<TC> list = TC.load();

        for (int i = 0; i < list.size(); i++) {
            TC tc = list.get(i);
            loc = new LatLng(tc.getLat(), tc.getLon());
            Log.d("location_pin", "loc pin " + loc.latitude + " " + loc.longitude);

            map.addCircle(new CircleOptions().center(
                    new LatLng(tc.getLat(), tc.getLon()))
                    .fillColor(getResources().getColor(R.color.circe_bg))
                    .radius(100)
                    .visible(true));
        }
        if (loc != null)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 13));

        createMockPath();
    }

    public void showLocations() {
        BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_point);
        for (Location location : mLocList) {

            LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            Log.d("location_pin", "showLocations loc pin " + loc.latitude + " " + loc.longitude);
            mMap.addMarker(new MarkerOptions()
                            .icon(bitmapMarker)
                            .title("")
                            .snippet("")
                            .flat(true)
                            .position(loc)
            );
        }

    }

    /**
     * For n entries this walks n-1 segments; fewer than two entries add nothing.
     */
    public void createMockPath() {
        mTCList = TC.load();

        for (int i = 0; i < mTCList.size()-1; i++) {
            TC tc = mTCList.get(i);
            TC tcNext = mTCList.get(i + 1);

            double startLat = tc.getLat();
            double startLng = tc.getLon();

            double endLat = tcNext.getLat();
            double endLng = tcNext.getLon();

            Log.d("tc", "tc location " + startLat + " " + startLng + " --------------- " + endLat + " " + endLng);

            float distance = mTrackHelper.calculateDistance(startLat, startLng, endLat, endLng);
            // Points are taken every 5 units of the computed distance, excluding both ends: a
            // distance of 23 yields steps 5, 10, 15 and 20, so four points.
            for (int angle = 5; angle < distance; angle+=5) {
                Location nextLoc = mTrackHelper.nextLocation(startLat, startLng, endLat, endLng, angle);
                Log.d("tc", "tc location nextLoc " + nextLoc.getLatitude() + " " + nextLoc.getLongitude());
                mLocList.add(nextLoc);
            }
        }
    }

    private void startEmulate() {

        // Keeps a second start from running two replay loops over the same index.
        if (mEmulateThread != null && mEmulateThread.isAlive()) return;
        mEmulateThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Stops on pause or once every point has been posted.
                while (!isPause && currentPos < mLocList.size()) {
                    // The handler ignores the message code and replays whatever currentPos holds
                    // when it runs.
                    mHandler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Advancing only after the sleep gives the handler time to read the current
                    // index first.
                    currentPos++;
                }
            }
        };
        mEmulateThread.start();
    }

    private void go() {
        // Skips steps that arrive after the view is destroyed or past the end of the list.
        if (getView() == null || currentPos >= mLocList.size()) return;
        Location location = mLocList.get(currentPos);
        // Accuracy is in metres.
        location.setAccuracy(3);

        location.setTime(new Date().getTime());

        location.setElapsedRealtimeNanos(System.currentTimeMillis());

        // These two calls give the final values, replacing the two set just above.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setTime(System.currentTimeMillis());

        mTrackHelper.setMockLocation(location);

        showLocation(location);
    }

    /**
     * Adds a new marker on every call, so replayed points accumulate as a trail.
     */
    public void showLocation(Location location) {
        BitmapDescriptor bitmapMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_point);
        LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.addMarker(new MarkerOptions()
                            .icon(bitmapMarker)
                            .title("")
                            .snippet("")
                            .flat(true)
                            .position(loc)
            );
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * go() runs there rather than on the emulation thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            go();
        }
    };
}
