/*
 * Plain checks of static helpers in TextDisplayUtils. They run under Robolectric with a bare
 * Application, so the app's own application class is never started.
 */
package ru.taltalio.altair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.taltalio.altair.ui.utils.TextDisplayUtils;

/** The registration checks and the raffle countdown text that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RulesTest {

    @Test
    public void registrationFieldsAreValidated() {
        // The login, password and email checks each get one accepted and one rejected value.
        assertTrue(TextDisplayUtils.isValidLogin("ivan_1"));
        assertFalse(TextDisplayUtils.isValidLogin("iv"));
        assertTrue(TextDisplayUtils.isValidPsw("secret1"));
        assertFalse(TextDisplayUtils.isValidPsw("12345"));
        assertTrue(TextDisplayUtils.isValidEmail("ivan@example.ru"));
        assertFalse(TextDisplayUtils.isValidEmail("ivan@"));
        assertTrue(TextDisplayUtils.isValidFirstName("Иван"));
    }

    @Test
    public void raffleCountdownDropsLeadingZeroUnits() {
        // 90061000 ms is 90061 s = 86400 + 3600 + 60 + 1, so one of each unit.
        assertEquals("1d:1h:1m:1s", TextDisplayUtils.getRaffleTimeToString(90061000L));
        // 3601000 ms is 1 h 0 min 1 s. The leading zero days are dropped, but the zero minutes in
        // the middle stay.
        assertEquals("1h:0m:1s", TextDisplayUtils.getRaffleTimeToString(3601000L));
        // A negative time gives the expired text instead of a countdown.
        assertEquals("Время вышло", TextDisplayUtils.getRaffleTimeToString(-1));
    }
}
