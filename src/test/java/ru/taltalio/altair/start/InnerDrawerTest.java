/*
 * Opens the catalogue from the main screen's drawer and checks the drawer of that inner screen:
 * its header with the city and sign-in entry, the screen each item starts, and how "Главная"
 * behaves on its first and second selection. The test reads Robo.select's result as the intent an
 * item started, and expects null where an item starts nothing.
 */
package ru.taltalio.altair.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.ui.activities.AllShopsActivity;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.SettingsActivity;
import ru.taltalio.altair.ui.fragments.EventsFragment;

/** The drawer of the inner screens (BaseActionBarActivity), here in the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class InnerDrawerTest {

    /**
     * Runs once before the tests of the class and prepares the backend that the catalogue loads
     * from.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void innerDrawerItemsAndHeaderOpenTheirScreens() {
        // The catalogue as the main screen's drawer opens it.
        MainActivity home = Robo.mainScreen(1425, "Новосибирск");
        // Robo.next receives the home screen, the drawer item and the expected class, and returns
        // the catalogue activity that the rest of the test drives.
        CategoryListActivity screen = Robo.next(home, R.id.nav_item_catalog, CategoryListActivity.class);
        Robo.idleUntil(() -> Robo.texts(screen.findViewById(R.id.container)).contains("Мужчинам"));
        View header = Robo.header(screen);
        assertEquals("Новосибирск", Robo.text(header, R.id.tvNavHeaderCity));
        assertEquals(View.VISIBLE, header.findViewById(R.id.tvNavAuth).getVisibility());

        // Unlike the main screen's drawer, where the same item starts RubricsActivity, the inner
        // drawer's shops item starts AllShopsActivity.
        assertEquals(AllShopsActivity.class.getName(), Robo.select(screen, R.id.nav_item_shops).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), Robo.select(screen, R.id.nav_item_settings).getComponent().getClassName());
        // The account item is expected to start no activity in this run.
        assertNull(Robo.select(screen, R.id.nav_item_account));
        Robo.select(screen, R.id.nav_item_notification);
        // The notifications item starts no activity; it swaps the screen's fragment tagged "frag"
        // for an EventsFragment.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("frag") instanceof EventsFragment);
        header.findViewById(R.id.rlNavHeaderCity).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // "Главная": the first selection is taken as the drawer's initial one; the next restarts the main screen.
        assertNull(Robo.select(screen, R.id.nav_item_main));
        Intent main = Robo.select(screen, R.id.nav_item_main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested through a bit mask, so other flags set on the intent do not affect
        // the check.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }
}
