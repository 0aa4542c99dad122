/*
 * Runs the first-launch city choice on WelcomeScreen. The backend is unreachable at first, and the
 * test checks the error dialog and the empty spinner. The port is then restored, and the dialog's
 * OK button retries the load. The test picks a city and starts the main screen. It then reads the
 * stored city back through CityMy and the Settings singleton.
 */
package ru.taltalio.altair.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.WelcomeScreen;
import ru.taltalio.altair.ui.helpers.Settings;

/** The first run, choosing the city. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /**
     * Runs once before the test and prepares the backend the city list is loaded from.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void citiesLoadAfterRetryAndTheChosenCityIsStored() throws Exception {
        // The backend is unreachable first: the proxy points at a closed local port.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port; closing it at once leaves nothing listening there, so
        // the first load fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // A launcher intent starts the screen the way a first launch from the home screen would.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeScreen screen;
        try {
            screen = Robolectric.buildActivity(WelcomeScreen.class, launch).setup().get();
            // The first dialog to appear is taken as the load error.
            Robo.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // The port is restored before OK is clicked, so the retry reaches the backend, and the
            // finally block restores it even if the wait fails.
            System.setProperty("http.proxyPort", port);
        }
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().contains("Код:"));
        Spinner spinner = screen.findViewById(R.id.spinner);
        // While the load has failed, the spinner holds no entries at all, not even the
        // placeholder.
        assertEquals(0, spinner.getCount());

        // OK retries, now against the backend.
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Four entries are expected: the "choose city" placeholder at position 0, plus three
        // cities.
        Robo.idleUntil(() -> spinner.getCount() == 4);
        assertEquals(screen.getString(R.string.choose_city), ((CityMy) spinner.getItemAtPosition(0)).getTitle());
        // Next stays disabled while the placeholder is selected.
        assertFalse(screen.findViewById(R.id.btn_next).isEnabled());

        // Position 2 holds the city whose title is checked next, and its id, also 2, is the one
        // expected in storage.
        spinner.setSelection(2);
        Robo.idleUntil(() -> screen.findViewById(R.id.btn_next).isEnabled());
        CityMy chosen = (CityMy) spinner.getSelectedItem();
        assertEquals("Москва", chosen.getTitle());
        screen.findViewById(R.id.btn_next).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen finishes as it starts the main screen.
        assertTrue(screen.isFinishing());
        // The city is read back through the app's own code: the prefs and the local database.
        assertEquals(2, CityMy.getCurrentCityId(RuntimeEnvironment.getApplication()));
        // A one-element array lets the callback lambda set the flag, since a plain local would
        // have to be effectively final.
        final boolean[] loaded = {false};
        Settings.getInstance().load(RuntimeEnvironment.getApplication(), () -> loaded[0] = true);
        // The city is read only after load reports completion through its callback.
        Robo.idleUntil(() -> loaded[0]);
        assertEquals("Москва", Settings.getInstance().getCity().getTitle());
    }
}
