package ru.taltalio.altair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import backend.BackendServer;

/**
 * What the tests and the start share: the backend replacement on a loopback port, reached through
 * the JVM's proxy setting, and idling the main looper until a screen shows what it waits for.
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
