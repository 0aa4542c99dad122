package ru.taltalio.altair.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.ui.activities.AllShopsActivity;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.SettingsActivity;
import ru.taltalio.altair.ui.fragments.EventsFragment;

/** J08: the drawer of the inner screens (BaseActionBarActivity), here in the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class InnerDrawerTest {

    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void innerDrawerItemsAndHeaderOpenTheirScreens() {
        CityMy city = new CityMy();
        city.setCityId(1425);
        city.setTitle("Новосибирск");
        city.save();
        CityMy.saveCurrentCity(RuntimeEnvironment.getApplication(), city);
        // The catalogue as the main screen's drawer opens it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_item_catalog, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CategoryListActivity screen = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        Robo.idleUntil(() -> Robo.texts(screen.findViewById(R.id.container)).contains("Мужчинам"));
        View header = ((NavigationView) screen.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Новосибирск", ((TextView) header.findViewById(R.id.tvNavHeaderCity)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tvNavAuth).getVisibility());

        assertEquals(AllShopsActivity.class.getName(), select(screen, R.id.nav_item_shops).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), select(screen, R.id.nav_item_settings).getComponent().getClassName());
        assertNull(select(screen, R.id.nav_item_account));
        select(screen, R.id.nav_item_notification);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("frag") instanceof EventsFragment);
        header.findViewById(R.id.rlNavHeaderCity).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // "Главная": the first selection is taken as the drawer's initial one; the next restarts the main screen.
        assertNull(select(screen, R.id.nav_item_main));
        Intent main = select(screen, R.id.nav_item_main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    /** Taps a drawer item and returns the activity it started, if any. */
    private static Intent select(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Robo.idleUntil(() -> true);
        return shadowOf(screen).getNextStartedActivity();
    }
}
