/*
 * Drives a geofence entry end to end: once the main screen is set up for a city, a TrackHelper
 * built on the test application connects, reports a mock location inside one centre, and the test
 * waits for the activity start flagged tc_tracker. It checks that intent names centre 2 and asks
 * for a new task, then builds MainActivity from it and expects a CategoryFragment showing the
 * centre's name, with the static TC.tc set to that centre. Because TC.tc is static and shared
 * between tests, clearFilter resets it after each one.
 */
package ru.taltalio.altair.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.fragments.CategoryFragment;
import ru.taltalio.altair.ui.helpers.TrackHelper;

/** Entering a shopping centre's fence ends in the catalogue filtered by that centre. */
@RunWith(RobolectricTestRunner.class)
public class TCProximityTest {

    /**
     * Assigned inside the wait condition, so it must be a field: a lambda can only capture
     * effectively final locals.
     */
    private Intent opened;

    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @After
    public void clearFilter() {
        TC.tc = null; // static: the next test's screens start unfiltered
    }

    @Test
    public void enteringACentreShowsItsCatalogue() {
        Application app = RuntimeEnvironment.getApplication();
        // the city chosen on the welcome screen; MainActivity -> loadSettings -> TC.updateFromServer
        // -> TrackHelper: one fence per centre
        Robo.mainScreen(1425, "Новосибирск");

        // the device moves to ТРЦ Галерея (tc 2)
        TrackHelper device = new TrackHelper(app);
        device.buildGoogleApiClient();
        device.connect();
        // The mock location is set only after the client reports connected.
        Robo.idleUntil(() -> device.getGoogleApiClient().isConnected());
        Location here = new Location("gps");
        here.setLatitude(55.0432);
        here.setLongitude(82.9226);
        device.setMockLocation(here);

        // Other activities may be started along the way; getNextStartedActivity removes each
        // intent it returns, so the loop drains the queue and keeps only the one flagged
        // tc_tracker.
        Robo.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getBooleanExtra("tc_tracker", false)) {
                opened = next;
            }
            return opened != null;
        });
        assertEquals(2, opened.getIntExtra("tc_id", -1));
        // An activity started from a non-activity context, such as a receiver or a service, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Building MainActivity from the captured intent passes tc_id and the tracker flag on to
        // its setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Robo.idleUntil(() -> Robo.texts(main.findViewById(R.id.container)).contains("ТРЦ Галерея Новосибирск"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoryFragment);
        // The chosen centre is kept in the static TC.tc, which clearFilter resets after the test.
        assertEquals(2, TC.tc.getTc_id());
    }
}
