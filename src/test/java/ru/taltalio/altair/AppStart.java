/*
 * A single Robolectric run that looks up the launcher activity through the package manager instead
 * of naming it. It waits until the screen has loaded, then leaves the screen's texts on standard
 * output and its picture on disk.
 */
package ru.taltalio.altair;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the backend replacement, launches the manifest's launcher activity under
 * Robolectric, waits for its loaders, prints the texts the screen shows and writes
 * target/start.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * BeforeClass runs once before the test. This fits Robo.backend's rule that it be called
     * before the application is created.
     */
    @BeforeClass
    public static void backend() {
        System.out.println("backend replacement on 127.0.0.1:" + Robo.backend().port());
    }

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The MAIN/LAUNCHER intent is matched against the manifest. If nothing resolved, the next
        // line would throw on the null result.
        ResolveInfo launcher = pm.resolveActivity(main, 0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The resolved component is set on the intent handed to buildActivity, so the activity's
        // own intent names it.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        // setup() drives the activity through create, start, resume and visible, so the window has
        // a decor view to read and draw.
        final Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // The screen counts as loaded when it has no spinner or its spinner has items. idleUntil
        // fails the test after 20 seconds.
        Robo.idleUntil(() -> {
            Spinner spinner = activity.findViewById(R.id.spinner);
            return spinner == null || spinner.getCount() > 0;
        });
        System.out.println("== " + cls.getName());
        for (String text : Robo.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        // The path is relative to the working directory, so under Maven the file lands in the
        // module's target folder.
        File png = new File("target/start.png");
        Robo.screenshot(activity, png);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
