package ru.taltalio.altair.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.taltalio.altair.MainApplication;
import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.Event;
import ru.taltalio.altair.db.model.TC;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.WelcomeScreen;

/**
 * Account and info jobs (issue 11, J18-J24), each from the start screen against the backend
 * replacement: log in, register, log out, settings, favourites, system info, news list.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    /** The current user lives in static preferences that outlast a test: leave no one logged in. */
    @After
    public void logOut() {
        TaltalioUser.clearCurrentUser();
    }

    // J18
    @Test
    public void logInFromTheDrawerHeaderShowsTheName() {
        MainActivity main = startMain();
        logIn(main, "ivan", "ivan123");
        assertEquals("Авторизация пройдена", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, header(main).findViewById(R.id.rlNavHeaderAuth).getVisibility());
        assertEquals(1, TaltalioUser.loadCurrentUser().getTaltalioId());
    }

    // J19: two new users, each registered in the drawer and then logged in from the prefilled dialog
    @Test
    public void registerTwoUsersAndLogInAsEach() {
        MainActivity main = startMain();
        for (String login : new String[]{unique("reg"), unique("reg")}) {
            header(main).findViewById(R.id.tvNavRegistration).performClick();
            Dialog reg = dialog(main, "dialog_registartion");
            type(reg, R.id.etDialogResLogin, login);
            type(reg, R.id.etDialogResName, "Олег");
            type(reg, R.id.etDialogResEmail, login + "@example.com");
            type(reg, R.id.etDialogResPassword, "secret1");
            type(reg, R.id.etDialogResPassConf, "secret1");
            reg.findViewById(R.id.btDialogResEnter).performClick();

            Robo.idleUntil(() -> {
                DialogFragment auth = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_auth");
                return !reg.isShowing() && auth != null && auth.getDialog() != null && auth.getDialog().isShowing();
            });
            Dialog auth = dialog(main, "dialog_auth");
            assertEquals(login, text(auth, R.id.etDialogAuthEmail));
            assertEquals("secret1", text(auth, R.id.etDialogAuthPassword));
            auth.findViewById(R.id.btDialogAuthEnter).performClick();
            Robo.idleUntil(() -> login.equals(text(header(main), R.id.tvNavUserName)));
            assertFalse(auth.isShowing());

            header(main).findViewById(R.id.tvNavUserLogout).performClick();
        }
    }

    // J21
    @Test
    public void logOutFromTheDrawerHeader() {
        MainActivity main = startMain();
        logIn(main, "petr", "petr123");
        header(main).findViewById(R.id.tvNavUserLogout).performClick();
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.rlNavHeaderAuth).getVisibility());
        assertEquals(View.GONE, header(main).findViewById(R.id.rlNavHeaderUser).getVisibility());
        assertFalse(TaltalioUser.isHaveUser());
    }

    // The harmless mistakes of the login dialog: a wrong password (server) and an empty field (local)
    @Test
    public void loginMistakesKeepTheUserOut() {
        MainActivity main = startMain();
        header(main).findViewById(R.id.tvNavAuth).performClick();
        Dialog auth = dialog(main, "dialog_auth");
        type(auth, R.id.etDialogAuthEmail, "ivan");
        auth.findViewById(R.id.btDialogAuthEnter).performClick();
        assertTrue(shownTexts().contains("Ошибка ввода"));
        answer(DialogInterface.BUTTON_NEUTRAL);

        type(auth, R.id.etDialogAuthPassword, "wrong12");
        auth.findViewById(R.id.btDialogAuthEnter).performClick();
        Robo.idleUntil(() -> shownTexts().contains("Неверный логин или пароль"));
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", text(auth, R.id.etDialogAuthPassword));
        assertTrue(auth.isShowing());
        assertFalse(TaltalioUser.isHaveUser());
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.rlNavHeaderAuth).getVisibility());
    }

    // The harmless mistakes of the registration dialog: passwords that differ and an empty field
    @Test
    public void registrationMistakesSendNothing() throws Exception {
        MainActivity main = startMain();
        String login = unique("bad");
        header(main).findViewById(R.id.tvNavRegistration).performClick();
        Dialog reg = dialog(main, "dialog_registartion");
        type(reg, R.id.etDialogResLogin, login);
        type(reg, R.id.etDialogResName, "Олег");
        type(reg, R.id.etDialogResEmail, login + "@example.com");
        type(reg, R.id.etDialogResPassword, "secret1");
        type(reg, R.id.etDialogResPassConf, "secret2");
        reg.findViewById(R.id.btDialogResEnter).performClick();
        assertTrue(shownTexts().contains(main.getString(R.string.registartion_error_psw_confirm)));
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("", text(reg, R.id.etDialogResPassConf));

        type(reg, R.id.etDialogResPassword, "secret1");
        type(reg, R.id.etDialogResPassConf, "secret1");
        type(reg, R.id.etDialogResName, "");
        reg.findViewById(R.id.btDialogResEnter).performClick();
        assertTrue(shownTexts().contains(main.getString(R.string.registartion_error_empty)));
        assertTrue(reg.isShowing());
        // the server never heard of this login
        assertEquals(404, get("login/?login=" + login + "&password=secret1").getJSONObject("error").getInt("code"));
    }

    // J20 in MainActivity: the header's city row opens SettingsFragment; the city is saved and sent
    @Test
    public void settingsChangeCityAndTracking() throws Exception {
        MainActivity main = startMain();
        header(main).findViewById(R.id.rlNavHeaderCity).performClick();
        assertEquals("Москва", saveCity(main, "Москва"));
        assertEquals("Данные сохранены", ShadowToast.getTextOfLatestToast());
        assertEquals(2, CityMy.getCurrentCityId(main));
        assertEquals("Москва", text(header(main), R.id.tvNavHeaderCity));
        Robo.idleUntil(() -> deviceCity() == 2);

        boolean tracking = TC.isEnabledGPStrack(main);
        main.findViewById(R.id.switch_gps).performClick();
        assertEquals(!tracking, TC.isEnabledGPStrack(main));
    }

    // J20 in SettingsActivity: from the inner drawer of the catalogue screen
    @Test
    public void settingsActivityFromTheInnerDrawer() throws Exception {
        MainActivity main = startMain();
        AppCompatActivity catalogue = next(main, R.id.nav_item_catalog);
        AppCompatActivity settings = next(catalogue, R.id.nav_item_settings);
        assertEquals("Настройки", settings.getSupportActionBar().getTitle());
        assertEquals("Екатеринбург", saveCity(settings, "Екатеринбург"));
        assertEquals("Екатеринбург", text(header(settings), R.id.tvNavHeaderCity));
        Robo.idleUntil(() -> deviceCity() == 54);
    }

    // J22: more than one favourite, one removed: the list, the count and the server follow
    @Test
    public void favouritesListAndRemoval() throws Exception {
        String login = unique("fav");
        JSONObject user = get("registration/?siteUser[login]=" + login + "&siteUser[email]=" + login
                + "%40example.com&passwords[password]=secret1&passwords[passwordConfirm]=secret1").getJSONObject("result");
        int id = user.getInt("userId");
        get("productdetails/?product_id=101&like=favorite&userId=" + id);
        get("productdetails/?product_id=105&like=favorite&userId=" + id);

        MainActivity main = startMain();
        logIn(main, login, "secret1");
        AppCompatActivity favourites = next(main, R.id.nav_item_favorites);
        ListView list = favourites.findViewById(R.id.list);
        Robo.idleUntil(() -> list.getAdapter() != null && list.getChildCount() >= 2);
        assertEquals("Избранное (2)", favourites.getSupportActionBar().getTitle());
        String removed = text(list.getChildAt(0), R.id.title);
        String kept = text(list.getChildAt(1), R.id.title);

        list.getChildAt(0).findViewById(R.id.action).performClick();
        Robo.idleUntil(() -> shownTexts().contains("Вы хотите убрать товар из избранного?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        Robo.idleUntil(() -> get("favorite/?userId=" + id).getJSONObject("result").getInt("count") == 1);
        assertEquals("Избранное (1)", favourites.getSupportActionBar().getTitle());
        String shown = String.join("|", Robo.texts(list));
        assertTrue(shown.contains(kept));
        assertFalse(shown.contains(removed));
    }

    // J23
    @Test
    public void systemInfo() {
        AppCompatActivity info = next(startMain(), R.id.nav_item_info);
        TextView text = info.findViewById(R.id.info);
        Robo.idleUntil(() -> text.getVisibility() == View.VISIBLE);
        assertEquals("Информация", info.getSupportActionBar().getTitle());
        assertTrue(text.getText().toString().startsWith("Версия API\n2.0\n\n"));
    }

    // J24: the news list shows the stored events, newest first
    @Test
    public void newsListFromTheLocalEvents() {
        MainActivity main = startMain();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 3; i++) {
            Event event = new Event();
            event.title = "Новость " + i;
            event.description = "Скидки " + i;
            event.time = now + i * 3600;
            event.image = "";
            event.save();
        }
        menu(main).performIdentifierAction(R.id.nav_item_notification, 0);
        Robo.idleUntil(() -> Robo.texts(main.findViewById(R.id.container)).contains("Новость 0"));
        String shown = String.join("|", Robo.texts(main.findViewById(R.id.container)));
        assertTrue(shown, shown.indexOf("Новость 2|Скидки 2") < shown.indexOf("Новость 1|Скидки 1"));
        assertTrue(shown, shown.indexOf("Новость 1") < shown.indexOf("Новость 0"));
    }

    // ------------------------------------------------------------------ helpers

    /** The start: the city screen, the first city, "Далее", then the screen it starts. */
    private static MainActivity startMain() {
        TaltalioUser.clearCurrentUser();
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        Spinner cities = welcome.findViewById(R.id.spinner);
        Robo.idleUntil(() -> cities.getCount() > 1);
        cities.setSelection(1);
        Robo.idleUntil(() -> welcome.findViewById(R.id.btn_next).isEnabled());
        welcome.findViewById(R.id.btn_next).performClick();
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Robo.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return main;
    }

    private static void logIn(MainActivity main, String login, String password) {
        header(main).findViewById(R.id.tvNavAuth).performClick();
        Dialog auth = dialog(main, "dialog_auth");
        type(auth, R.id.etDialogAuthEmail, login);
        type(auth, R.id.etDialogAuthPassword, password);
        auth.findViewById(R.id.btDialogAuthEnter).performClick();
        Robo.idleUntil(() -> login.equals(text(header(main), R.id.tvNavUserName)) && !auth.isShowing());
    }

    /** Picks the city in the shown settings screen, saves it and returns the current-city label. */
    private static String saveCity(Activity host, String city) {
        Robo.idleUntil(() -> host.findViewById(R.id.btn_save) != null
                && ((Spinner) host.findViewById(R.id.spinner)).getCount() > 1);
        Spinner cities = host.findViewById(R.id.spinner);
        for (int i = 0; i < cities.getCount(); i++) {
            if (city.equals(((CityMy) cities.getItemAtPosition(i)).getTitle())) {
                cities.setSelection(i);
            }
        }
        shadowOf(getMainLooper()).idle();
        host.findViewById(R.id.btn_save).performClick();
        Robo.idleUntil(() -> !host.findViewById(R.id.btn_save).isEnabled());
        return text(host.getWindow().getDecorView(), R.id.current_sity);
    }

    /** The city the server holds for this device (add_device without a city changes nothing). */
    private static int deviceCity() throws Exception {
        return get("add_device/?regId=" + MainApplication.getGcmRegisterId()).getJSONObject("result")
                .getJSONObject("gcm").getInt("city");
    }

    /** Taps a drawer item and builds the activity it starts. */
    private static AppCompatActivity next(AppCompatActivity from, int item) {
        menu(from).performIdentifierAction(item, 0);
        Robo.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (AppCompatActivity) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static android.view.Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    private static View header(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    private static Dialog dialog(AppCompatActivity host, String tag) {
        Robo.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String shownTexts() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == null || !latest.isShowing() ? "" : String.join("|", Robo.texts(latest.getWindow().getDecorView()));
    }

    /** Taps a button of the latest alert; its handler runs on the main looper. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    /** A request to the backend replacement as the app would send it, read on the test thread. */
    private static JSONObject get(String pathAndQuery) throws Exception {
        URL url = new URL("http://market-backend.example/api/" + pathAndQuery + "&key=YOUR_API_KEY");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }
}
