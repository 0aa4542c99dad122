package ru.taltalio.altair.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.RubricsActivity;
import ru.taltalio.altair.ui.activities.SimpleScannerActivity;
import ru.taltalio.altair.ui.fragments.DialogAuthorizationFragment;
import ru.taltalio.altair.ui.fragments.DialogRegistrationFragment;
import ru.taltalio.altair.ui.fragments.EventsFragment;
import ru.taltalio.altair.ui.fragments.SearchFragment;
import ru.taltalio.altair.ui.fragments.SettingsFragment;
import ru.taltalio.altair.v200.ui.activities.FavoritesActivity;
import ru.taltalio.altair.v200.ui.activities.InfoActivity;
import ru.taltalio.altair.v200.ui.fragments.MainFragment;

/** J03: the main screen, its toolbar actions and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void drawerItemsHeaderAndActionsOpenTheirScreens() {
        // What WelcomeScreen stores for the chosen city.
        CityMy city = new CityMy();
        city.setCityId(1425);
        city.setTitle("Новосибирск");
        city.save();
        CityMy.saveCurrentCity(RuntimeEnvironment.getApplication(), city);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Robo.idleUntil(() -> container(main) instanceof MainFragment);
        assertEquals("Алтаир", main.getSupportActionBar().getTitle().toString());

        NavigationView nav = main.findViewById(R.id.navigation_view);
        View header = nav.getHeaderView(0);
        assertEquals("Новосибирск", ((TextView) header.findViewById(R.id.tvNavHeaderCity)).getText().toString());
        assertEquals(CategoryListActivity.class.getName(), select(main, R.id.nav_item_catalog).getComponent().getClassName());
        assertEquals(RubricsActivity.class.getName(), select(main, R.id.nav_item_shops).getComponent().getClassName());
        assertEquals(InfoActivity.class.getName(), select(main, R.id.nav_item_info).getComponent().getClassName());
        select(main, R.id.nav_item_notification);
        assertTrue(container(main) instanceof EventsFragment);
        header.findViewById(R.id.rlNavHeaderCity).performClick();
        Robo.idleUntil(() -> container(main) instanceof SettingsFragment);
        shadowOf(main).clickMenuItem(R.id.action_search);
        Robo.idleUntil(() -> container(main) instanceof SearchFragment);
        shadowOf(main).clickMenuItem(R.id.action_scan);
        assertEquals(SimpleScannerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.tvNavRegistration).performClick();
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_registartion") instanceof DialogRegistrationFragment);
        ((DialogRegistrationFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_registartion")).dismiss();

        // Favourites without a user: the login prompt, then the login dialog; after logging in, favourites.
        assertEquals(null, select(main, R.id.nav_item_favorites));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ошибка авторизации", ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_auth") != null);
        View login = ((DialogAuthorizationFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_auth")).getDialog()
                .findViewById(R.id.etDialogAuthEmail).getRootView();
        ((EditText) login.findViewById(R.id.etDialogAuthEmail)).setText("ivan");
        ((EditText) login.findViewById(R.id.etDialogAuthPassword)).setText("ivan123");
        login.findViewById(R.id.btDialogAuthEnter).performClick();
        Robo.idleUntil(() -> header.findViewById(R.id.rlNavHeaderUser).getVisibility() == View.VISIBLE);
        assertEquals("ivan", ((TextView) header.findViewById(R.id.tvNavUserName)).getText().toString());
        assertEquals(FavoritesActivity.class.getName(), select(main, R.id.nav_item_favorites).getComponent().getClassName());
    }

    private static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a drawer item and returns the activity it started, if any. */
    private static Intent select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        Robo.idleUntil(() -> true);
        return shadowOf(main).getNextStartedActivity();
    }
}
