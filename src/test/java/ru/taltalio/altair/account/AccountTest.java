/*
 * End-to-end account tests, each run as a user would against the backend replacement. Every test
 * starts the app in Новосибирск through Robo.startIn, then drives the drawer header, dialogs and
 * screens. It checks both what the screen shows and, through Robo.get, what the server stored. The
 * backend starts once for the class. Since the stored user outlives a test, the @After method
 * clears it. Alert checks read whichever ShadowDialog opened last, so they only make sense right
 * after the step that raises that alert.
 */
package ru.taltalio.altair.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.Event;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.CategoryListActivity;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.SettingsActivity;
import ru.taltalio.altair.v200.ui.activities.FavoritesActivity;
import ru.taltalio.altair.v200.ui.activities.InfoActivity;

/**
 * Account and info jobs, each from the start screen against the backend
 * replacement: log in, register, log out, settings, favourites, system info, news list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void backend() {
        // This runs before any test builds the application, so the proxy is already in place for
        // the app's first request.
        Robo.backend();
    }

    /** The current user lives in static preferences that outlast a test: leave no one logged in. */
    @After
    public void logOut() {
        TaltalioUser.clearCurrentUser();
    }

    @Test
    public void logInFromTheDrawerHeaderShowsTheName() {
        MainActivity main = Robo.startIn("Новосибирск");
        logIn(main, "ivan", "ivan123");
        assertEquals("Авторизация пройдена", ShadowToast.getTextOfLatestToast());
        // The header's sign-in block is hidden once a user is stored.
        assertEquals(View.GONE, Robo.header(main).findViewById(R.id.rlNavHeaderAuth).getVisibility());
        // The test expects the backend replacement's ivan account to have id 1.
        assertEquals(1, TaltalioUser.loadCurrentUser().getTaltalioId());
    }

    // Two new users, each registered in the drawer and then logged in from the prefilled dialog
    @Test
    public void registerTwoUsersAndLogInAsEach() {
        MainActivity main = Robo.startIn("Новосибирск");
        // the second password holds a comma and a bracket, as the registration's answer does around it
        for (String[] user : new String[][]{{Robo.unique("reg"), "secret1"}, {Robo.unique("reg"), "sec,ret]1"}}) {
            String login = user[0];
            // Passwords and confirmation match here, so registration goes through to the server.
            Dialog reg = register(main, login, user[1], user[1]);

            // A successful registration closes its own dialog and opens the login dialog. The wait
            // covers both steps, because the login fragment can exist before its dialog shows.
            Robo.idleUntil(() -> {
                DialogFragment auth = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_auth");
                return !reg.isShowing() && auth != null && auth.getDialog() != null && auth.getDialog().isShowing();
            });
            Dialog auth = Robo.dialog(main, "dialog_auth");
            // The login dialog arrives prefilled with the new login and its exact password, comma
            // and bracket included.
            assertEquals(login, Robo.text(auth, R.id.etDialogAuthEmail));
            assertEquals(user[1], Robo.text(auth, R.id.etDialogAuthPassword));
            auth.findViewById(R.id.btDialogAuthEnter).performClick();
            // Success is confirmed by the header showing the login, not by the toast.
            Robo.idleUntil(() -> login.equals(Robo.text(Robo.header(main), R.id.tvNavUserName)));
            assertFalse(auth.isShowing());

            // Logging out after each pass puts the header back to signed-out, so the second
            // registration starts from the same state.
            Robo.logOut(main);
        }
    }

    @Test
    public void logOutFromTheDrawerHeader() {
        MainActivity main = Robo.startIn("Новосибирск");
        logIn(main, "petr", "petr123");
        Robo.logOut(main);
        assertEquals(View.VISIBLE, Robo.header(main).findViewById(R.id.rlNavHeaderAuth).getVisibility());
        assertEquals(View.GONE, Robo.header(main).findViewById(R.id.rlNavHeaderUser).getVisibility());
        assertFalse(TaltalioUser.isHaveUser());
    }

    // The harmless mistakes of the login dialog: a wrong password (server) and an empty field (local)
    @Test
    public void loginMistakesKeepTheUserOut() {
        MainActivity main = Robo.startIn("Новосибирск");
        // The login dialog is opened by hand, not through Robo.logIn, which would wait for a
        // success that never comes.
        Robo.header(main).findViewById(R.id.tvNavAuth).performClick();
        Dialog auth = Robo.dialog(main, "dialog_auth");
        type(auth, R.id.etDialogAuthEmail, "ivan");
        auth.findViewById(R.id.btDialogAuthEnter).performClick();
        // Only the login is filled. The empty password is caught before any request, which is why
        // the alert can be asserted without idling.
        assertTrue(shownTexts().contains("Ошибка ввода"));
        answer(DialogInterface.BUTTON_NEUTRAL);

        type(auth, R.id.etDialogAuthPassword, "wrong12");
        auth.findViewById(R.id.btDialogAuthEnter).performClick();
        // A wrong password needs the server's answer, so this waits for the alert instead of
        // asserting at once.
        Robo.idleUntil(() -> shownTexts().contains("Неверный логин или пароль"));
        answer(DialogInterface.BUTTON_NEUTRAL);
        // After the server rejects the pair, the password field is emptied while the dialog stays
        // open for another try.
        assertEquals("", Robo.text(auth, R.id.etDialogAuthPassword));
        assertTrue(auth.isShowing());
        assertFalse(TaltalioUser.isHaveUser());
        assertEquals(View.VISIBLE, Robo.header(main).findViewById(R.id.rlNavHeaderAuth).getVisibility());
    }

    // The harmless mistakes of the registration dialog: passwords that differ and an empty field
    @Test
    public void registrationMistakesSendNothing() throws Exception {
        MainActivity main = Robo.startIn("Новосибирск");
        String login = Robo.unique("bad");
        Dialog reg = register(main, login, "secret1", "secret2");
        assertTrue(shownTexts().contains(main.getString(R.string.registartion_error_psw_confirm)));
        answer(DialogInterface.BUTTON_NEUTRAL);
        // The mismatch empties only the confirmation field.
        assertEquals("", Robo.text(reg, R.id.etDialogResPassConf));

        type(reg, R.id.etDialogResPassword, "secret1");
        type(reg, R.id.etDialogResPassConf, "secret1");
        // The passwords now match, so the empty name is the only error left.
        type(reg, R.id.etDialogResName, "");
        reg.findViewById(R.id.btDialogResEnter).performClick();
        assertTrue(shownTexts().contains(main.getString(R.string.registartion_error_empty)));
        assertTrue(reg.isShowing());
        // the server never heard of this login
        assertEquals(404, Robo.get("login/?login=" + login + "&password=secret1").getJSONObject("error").getInt("code"));
    }

    // In MainActivity: the header's city row opens SettingsFragment; the city is saved and sent
    @Test
    public void settingsChangeCityAndTracking() throws Exception {
        MainActivity main = Robo.startIn("Новосибирск");
        Robo.header(main).findViewById(R.id.rlNavHeaderCity).performClick();
        // the list's prompt is no city to save
        Robo.idleUntil(() -> main.findViewById(R.id.btn_save) != null
                && ((Spinner) main.findViewById(R.id.spinner)).getCount() > 1);
        // Extra idling lets pending selection handling finish before the disabled state of the
        // save button is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(main.findViewById(R.id.btn_save).isEnabled());
        assertEquals("Москва", saveCity(main, "Москва"));
        assertEquals("Данные сохранены", ShadowToast.getTextOfLatestToast());
        // 2 is the id the backend replacement gives Москва. The test below expects 54 for
        // Екатеринбург.
        assertEquals(2, CityMy.getCurrentCityId(main));
        assertEquals("Москва", Robo.text(Robo.header(main), R.id.tvNavHeaderCity));
        // The server learns the device's new city only after the save, so the check polls for it.
        Robo.idleUntil(() -> deviceCity() == 2);

        // The switch is expected to flip the stored flag whatever its start value, so that value
        // is read first.
        boolean tracking = TC.isEnabledGPStrack(main);
        main.findViewById(R.id.switch_gps).performClick();
        assertEquals(!tracking, TC.isEnabledGPStrack(main));
    }

    // In SettingsActivity: from the inner drawer of the catalogue screen
    @Test
    public void settingsActivityFromTheInnerDrawer() throws Exception {
        MainActivity main = Robo.startIn("Новосибирск");
        CategoryListActivity catalogue = Robo.next(main, R.id.nav_item_catalog, CategoryListActivity.class);
        // Settings are reached through the catalogue screen's own drawer, so the drawer is
        // exercised outside MainActivity too.
        SettingsActivity settings = Robo.next(catalogue, R.id.nav_item_settings, SettingsActivity.class);
        assertEquals("Настройки", settings.getSupportActionBar().getTitle());
        assertEquals("Екатеринбург", saveCity(settings, "Екатеринбург"));
        assertEquals("Екатеринбург", Robo.text(Robo.header(settings), R.id.tvNavHeaderCity));
        Robo.idleUntil(() -> deviceCity() == 54);
    }

    // More than one favourite, one removed: the list, the count and the server follow
    @Test
    public void favouritesListAndRemoval() throws Exception {
        JSONObject user = Robo.newUser("fav");
        String login = user.getString("login");
        int id = user.getInt("userId");
        // Two products are marked as favourites straight on the server before the app starts, so
        // the list loads them on first display.
        Robo.get("productdetails/?product_id=101&like=favorite&userId=" + id);
        Robo.get("productdetails/?product_id=105&like=favorite&userId=" + id);

        MainActivity main = Robo.startIn("Новосибирск");
        logIn(main, login, "secret1");
        FavoritesActivity favourites = Robo.next(main, R.id.nav_item_favorites, FavoritesActivity.class);
        ListView list = favourites.findViewById(R.id.list);
        // Both rows must be laid out before their titles can be read.
        Robo.idleUntil(() -> list.getAdapter() != null && list.getChildCount() >= 2);
        assertEquals("Избранное (2)", favourites.getSupportActionBar().getTitle());
        // The titles are read from the screen, not assumed, because the server decides the order.
        String removed = Robo.text(list.getChildAt(0), R.id.title);
        String kept = Robo.text(list.getChildAt(1), R.id.title);

        list.getChildAt(0).findViewById(R.id.action).performClick();
        Robo.idleUntil(() -> shownTexts().contains("Вы хотите убрать товар из избранного?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // The server count is polled because the removal finishes after the tap. Once it reads 1,
        // the title must already show 1 as well.
        Robo.idleUntil(() -> Robo.get("favorite/?userId=" + id).getJSONObject("result").getInt("count") == 1);
        assertEquals("Избранное (1)", favourites.getSupportActionBar().getTitle());
        // The visible rows' texts are joined so one contains check can find each title.
        String shown = String.join("|", Robo.texts(list));
        assertTrue(shown.contains(kept));
        assertFalse(shown.contains(removed));
    }

    @Test
    public void systemInfo() {
        InfoActivity info = Robo.next(Robo.startIn("Новосибирск"), R.id.nav_item_info, InfoActivity.class);
        TextView text = info.findViewById(R.id.info);
        Robo.idleUntil(() -> text.getVisibility() == View.VISIBLE);
        assertEquals("Информация", info.getSupportActionBar().getTitle());
        // The info text must begin with the API version block, a blank line after it.
        assertTrue(text.getText().toString().startsWith("Версия API\n2.0\n\n"));
    }

    // The news list shows the stored events, newest first
    @Test
    public void newsListFromTheLocalEvents() {
        MainActivity main = Robo.startIn("Новосибирск");
        // Times are in epoch seconds, one hour apart, so event 2 is the newest and event 0 the
        // oldest.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 3; i++) {
            Event event = new Event();
            event.title = "Новость " + i;
            event.description = "Скидки " + i;
            event.time = now + i * 3600;
            event.image = "";
            event.save();
        }
        // The news list opens in MainActivity's container, not as a new activity, so only the
        // container's texts are read.
        Robo.menu(main).performIdentifierAction(R.id.nav_item_notification, 0);
        Robo.idleUntil(() -> Robo.texts(main.findViewById(R.id.container)).contains("Новость 0"));
        String shown = String.join("|", Robo.texts(main.findViewById(R.id.container)));
        // Each title is followed by its description, and newest comes first: 2 before 1, then 1
        // before 0.
        assertTrue(shown, shown.indexOf("Новость 2|Скидки 2") < shown.indexOf("Новость 1|Скидки 1"));
        assertTrue(shown, shown.indexOf("Новость 1") < shown.indexOf("Новость 0"));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in from the drawer header's "Войти"; the header then shows the login. */
    private static void logIn(MainActivity main, String login, String password) {
        Robo.header(main).findViewById(R.id.tvNavAuth).performClick();
        Robo.logIn(main, login, password);
        // Robo.logIn waits only for the stored user and the closed dialog. This also waits for the
        // header to show the login.
        Robo.idleUntil(() -> login.equals(Robo.text(Robo.header(main), R.id.tvNavUserName)));
    }

    /** Registration from the drawer header: the form filled for "Олег" with this password confirmation, sent. */
    private static Dialog register(MainActivity main, String login, String password, String passwordConfirmation) {
        Robo.header(main).findViewById(R.id.tvNavRegistration).performClick();
        Dialog reg = Robo.dialog(main, "dialog_registartion");
        type(reg, R.id.etDialogResLogin, login);
        type(reg, R.id.etDialogResName, "Олег");
        type(reg, R.id.etDialogResEmail, login + "@example.com");
        type(reg, R.id.etDialogResPassword, password);
        type(reg, R.id.etDialogResPassConf, passwordConfirmation);
        // The dialog is returned still open, so a caller can inspect a refused form.
        reg.findViewById(R.id.btDialogResEnter).performClick();
        return reg;
    }

    /** Picks the city in the shown settings screen, saves it and returns the current-city label. */
    private static String saveCity(Activity host, String city) {
        // Waits for the settings screen and a city list that has more than its prompt.
        Robo.idleUntil(() -> host.findViewById(R.id.btn_save) != null
                && ((Spinner) host.findViewById(R.id.spinner)).getCount() > 1);
        Spinner cities = host.findViewById(R.id.spinner);
        for (int i = 0; i < cities.getCount(); i++) {
            if (city.equals(((CityMy) cities.getItemAtPosition(i)).getTitle())) {
                cities.setSelection(i);
            }
        }
        // Idling lets the selection reach the screen and enable saving before the button is
        // pressed.
        shadowOf(getMainLooper()).idle();
        host.findViewById(R.id.btn_save).performClick();
        // The save button turning disabled again marks the save as finished.
        Robo.idleUntil(() -> !host.findViewById(R.id.btn_save).isEnabled());
        return Robo.text(host, R.id.current_sity);
    }

    /** The city the server holds for this device (add_device without a city changes nothing). */
    private static int deviceCity() throws Exception {
        // Sending only the registration id reads back the server's record for this device.
        return Robo.get("add_device/?regId=" + MainApplication.getGcmRegisterId()).getJSONObject("result")
                .getJSONObject("gcm").getInt("city");
    }

    private static String shownTexts() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so contains checks fail cleanly.
        // Otherwise the texts are joined with "|".
        return latest == null || !latest.isShowing() ? "" : String.join("|", Robo.texts(latest));
    }

    /** Taps a button of the latest alert; its handler runs on the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the click's handler, so the alert's effects are in place when this returns.
        shadowOf(getMainLooper()).idle();
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }
}
