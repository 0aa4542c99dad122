/*
 * Checks the main screen's drawer, header and toolbar actions, and shows that the chosen drawer
 * screen survives a return to the activity, a recreation and a back press. Some items start
 * activities, read back as intents. Others swap the fragment in R.id.container, which the
 * container helper returns. Where that swap or a dialog appears asynchronously, Robo.idleUntil
 * waits for it. The favourites step relies on order: the login prompt must be the latest dialog
 * before Robo.logIn signs in. Only after that does the item start FavoritesActivity.
 */
package ru.taltalio.altair.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.RubricsActivity;
import ru.taltalio.altair.ui.activities.SimpleScannerActivity;
import ru.taltalio.altair.ui.fragments.DialogRegistrationFragment;
import ru.taltalio.altair.ui.fragments.EventsFragment;
import ru.taltalio.altair.ui.fragments.SearchFragment;
import ru.taltalio.altair.ui.fragments.SettingsFragment;
import ru.taltalio.altair.v200.ui.activities.FavoritesActivity;
import ru.taltalio.altair.v200.ui.activities.InfoActivity;
import ru.taltalio.altair.v200.ui.fragments.MainFragment;

/** The main screen, its toolbar actions and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void drawerItemsHeaderAndActionsOpenTheirScreens() {
        MainActivity main = Robo.mainScreen(1425, "Новосибирск");
        // The MainFragment is placed asynchronously, so the title and drawer checks wait for it
        // first.
        Robo.idleUntil(() -> container(main) instanceof MainFragment);
        assertEquals("Алтаир", main.getSupportActionBar().getTitle().toString());

        View header = Robo.header(main);
        assertEquals("Новосибирск", Robo.text(header, R.id.tvNavHeaderCity));
        assertEquals(CategoryListActivity.class.getName(), Robo.select(main, R.id.nav_item_catalog).getComponent().getClassName());
        assertEquals(RubricsActivity.class.getName(), Robo.select(main, R.id.nav_item_shops).getComponent().getClassName());
        assertEquals(InfoActivity.class.getName(), Robo.select(main, R.id.nav_item_info).getComponent().getClassName());
        // The events fragment is checked at once, while the settings and search fragments below
        // are only waited for.
        Robo.select(main, R.id.nav_item_notification);
        assertTrue(container(main) instanceof EventsFragment);
        header.findViewById(R.id.rlNavHeaderCity).performClick();
        Robo.idleUntil(() -> container(main) instanceof SettingsFragment);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Robo.idleUntil(() -> container(main) instanceof SearchFragment);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        assertEquals(SimpleScannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.tvNavRegistration).performClick();
        // The dialog is looked up by its tag as the app sets it, and it is closed before the
        // favourites step, so the next dialog shown is the login prompt.
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_registartion") instanceof DialogRegistrationFragment);
        ((DialogRegistrationFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_registartion")).dismiss();

        // Favourites without a user: the login prompt, then the login dialog; after logging in, favourites.
        assertEquals(null, Robo.select(main, R.id.nav_item_favorites));
        // The latest dialog here is the prompt raised by selecting favourites, which started no
        // activity.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ошибка авторизации", Robo.text(prompt, R.id.alertTitle));
        // The positive button leads on to the login dialog that Robo.logIn fills in with the test
        // user.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.logIn(main, "ivan", "ivan123");
        // The user block in the header becomes visible only once the login has finished; only
        // after that is favourites expected to open.
        Robo.idleUntil(() -> header.findViewById(R.id.rlNavHeaderUser).getVisibility() == View.VISIBLE);
        assertEquals("ivan", Robo.text(header, R.id.tvNavUserName));
        assertEquals(FavoritesActivity.class.getName(), Robo.select(main, R.id.nav_item_favorites).getComponent().getClassName());
    }

    @Test
    public void theChosenScreenStaysOnReturnAndOnRotation() {
        Robo.mainScreen(1425, "Новосибирск");
        // The activity from Robo.mainScreen is not used; this one is built through a controller so
        // the test can drive pause, stop, restart and recreate on it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Robo.idleUntil(() -> container(controller.get()) instanceof MainFragment);
        Robo.select(controller.get(), R.id.nav_item_notification);
        assertTrue(container(controller.get()) instanceof EventsFragment);

        // The activity goes through a return without being destroyed, and the events fragment must
        // still be in the container.
        controller.pause().stop().restart().resume();
        // The condition already holds; the call lets pending work settle before the check.
        Robo.idleUntil(() -> true);
        assertTrue(container(controller.get()) instanceof EventsFragment);

        // recreate destroys the activity and builds a new one, so every check calls
        // controller.get() again rather than holding the old instance.
        controller.recreate();
        Robo.idleUntil(() -> true);
        assertTrue(container(controller.get()) instanceof EventsFragment);
        // Back from the restored events screen must return to the MainFragment, so the back stack
        // also survives the recreation.
        controller.get().onBackPressed();
        Robo.idleUntil(() -> true);
        assertTrue(container(controller.get()) instanceof MainFragment);
    }

    /**
     * Returns whatever fragment currently fills the main container, or null before one is added.
     */
    private static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
