package ru.taltalio.altair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import backend.BackendServer;
import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.activities.WelcomeScreen;

/**
 * What the tests and the start share: the backend replacement on a loopback port, reached through
 * the JVM's proxy setting, idling the main looper until a screen shows what it waits for, and the
 * user's steps many tests take (starting in a city, the drawer, the next screen, logging in and out).
 */
public final class Robo {
    private static BackendServer server;

    private Robo() {
    }

    /**
     * Robolectric's own TabHost shadow hangs the tab indicators on the TabHost instead of its
     * TabWidget and leaves them without click listeners; these empty shadows, named for every
     * test in robolectric.properties, let the framework's TabHost run as on a phone.
     */
    @Implements(android.widget.TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(className = "android.widget.TabHost$TabSpec")
    public static class FrameworkTabSpec {
    }

    /** Starts the backend once per JVM; call it before the application is created. */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        server.installProxy();
        return server;
    }

    /** Idles the main looper until the condition holds, failing after 20 seconds. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the shown TextViews, in tree order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The texts of a dialog's shown TextViews, in tree order. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The text of the TextView with this id below the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id in the activity. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id in the dialog. */
    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The first run, nobody logged in: WelcomeScreen, the city picked, "Далее", the main screen loaded in it. */
    public static MainActivity startIn(String city) {
        TaltalioUser.clearCurrentUser();
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        Spinner cities = welcome.findViewById(R.id.spinner);
        idleUntil(() -> cities.getCount() > 1);
        for (int i = 1; i < cities.getCount(); i++) {
            if (city.equals(((CityMy) cities.getItemAtPosition(i)).getTitle())) cities.setSelection(i);
        }
        idleUntil(() -> welcome.findViewById(R.id.btn_next).isEnabled());
        welcome.findViewById(R.id.btn_next).performClick();
        MainActivity main = next(welcome, MainActivity.class);
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && MainApplication.getSettings().getCity() != null
                && city.equals(MainApplication.getSettings().getCity().getTitle()));
        return main;
    }

    /** The main screen as WelcomeScreen leaves it: the city stored as it stores it, MainActivity started. */
    public static MainActivity mainScreen(int cityId, String title) {
        CityMy city = new CityMy();
        city.setCityId(cityId);
        city.setTitle(title);
        city.save();
        CityMy.saveCurrentCity(RuntimeEnvironment.getApplication(), city);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** Waits for the activity the given one starts, checks its class and builds it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps a drawer item and builds the activity it starts. */
    public static <T extends Activity> T next(Activity from, int drawerItem, Class<T> cls) {
        menu(from).performIdentifierAction(drawerItem, 0);
        return next(from, cls);
    }

    /** Taps a drawer item and returns the intent of the activity it started, if any. */
    public static Intent select(Activity screen, int drawerItem) {
        menu(screen).performIdentifierAction(drawerItem, 0);
        idleUntil(() -> true);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The drawer's menu. */
    public static Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    /** The drawer's header. */
    public static View header(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /** The dialog of the DialogFragment with this tag, once it has one. */
    public static Dialog dialog(FragmentActivity host, String tag) {
        idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Fills and sends the app's login dialog (tag "dialog_auth"); waits until the user is in and it closed. */
    public static void logIn(FragmentActivity host, String login, String password) {
        Dialog auth = dialog(host, "dialog_auth");
        ((EditText) auth.findViewById(R.id.etDialogAuthEmail)).setText(login);
        ((EditText) auth.findViewById(R.id.etDialogAuthPassword)).setText(password);
        auth.findViewById(R.id.btDialogAuthEnter).performClick();
        idleUntil(() -> TaltalioUser.isHaveUser() && "Авторизация пройдена".equals(ShadowToast.getTextOfLatestToast())
                && host.getSupportFragmentManager().findFragmentByTag("dialog_auth") == null);
    }

    /** "Выйти" in the drawer header: no user is stored any more. */
    public static void logOut(Activity withDrawer) {
        header(withDrawer).findViewById(R.id.tvNavUserLogout).performClick();
        assertFalse(TaltalioUser.isHaveUser());
    }

    /** A login no other test uses. */
    public static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1_000_000_000_000L, 36);
    }

    /** A new user registered on the server with the password "secret1": its "result" (login, userId). */
    public static JSONObject newUser(String prefix) throws Exception {
        String login = unique(prefix);
        return get("registration/?siteUser[login]=" + login + "&siteUser[email]=" + login + "%40example.com"
                + "&passwords[password]=secret1&passwords[passwordConfirm]=secret1&siteUser[firstName]=Tester")
                .getJSONObject("result");
    }

    /** A GET to the backend replacement through the proxy, on the test thread: the JSON it answers. */
    public static JSONObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://market-backend.example/api/" + pathAndQuery).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
