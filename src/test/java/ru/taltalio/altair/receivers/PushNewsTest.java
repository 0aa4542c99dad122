/*
 * Simulates incoming push messages by broadcasting the receive action scoped to the app's own
 * package, then checks what reaches the notification manager and the stored events. The first test
 * follows one pushed news id from the notification's title, through firing its content intent, to
 * a MainActivity built from the started intent that shows the news text in an events fragment. The
 * second sends three pushes, of which only the last names a news id the backend answers, and
 * expects exactly one notification and one stored Event. Both rely on Robo.backend being called
 * once for the class before any test runs.
 */
package ru.taltalio.altair.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.activeandroid.query.Select;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.taltalio.altair.R;
import ru.taltalio.altair.Robo;
import ru.taltalio.altair.db.model.Event;
import ru.taltalio.altair.ui.activities.MainActivity;
import ru.taltalio.altair.ui.fragments.EventsFragment;

/** A delivered push with a news id ends in that news item in the news list. */
@RunWith(RobolectricTestRunner.class)
public class PushNewsTest {

    /**
     * Runs once before all tests here, so both share whatever backend Robo.backend sets up.
     */
    @BeforeClass
    public static void backend() {
        Robo.backend();
    }

    @Test
    public void pushedNewsIsListedFromTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // what Google's push service delivers for a message {"news_id": "2"}
        app.sendBroadcast(push(app).putExtra("news_id", "2"));
        // The broadcast is handled asynchronously, so the count is waited on before reading;
        // get(0) relies on that count being one.
        Robo.idleUntil(() -> shadowOf(nm).size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Новая коллекция обуви", shadowOf(notification).getContentTitle().toString());

        // Fires the notification's PendingIntent as a tap would; Robolectric records the activity
        // start instead of launching it, so it is read from the application's shadow next.
        notification.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        // Building MainActivity from the notification's intent lets that intent's extras decide
        // what the container shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Robo.idleUntil(() -> Robo.texts(main.findViewById(R.id.container)).contains("Новая коллекция обуви"));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof EventsFragment);
    }

    @Test
    public void pushWithoutKnownNewsIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(push(app).putExtra("other", "x")); // a message without a news id
        app.sendBroadcast(push(app).putExtra("news_id", "999")); // getnews/ answers 404
        app.sendBroadcast(push(app).putExtra("news_id", "1"));
        // the pushes are handled in order: once the last one is notified, the others are done
        Robo.idleUntil(() -> shadowOf(nm).size() > 0);
        // Exactly one notification shows the two pushes before the last one posted nothing.
        assertEquals(1, shadowOf(nm).size());
        // Only the notified news item ends up as an Event row; the id the backend rejects leaves
        // none.
        List<Event> stored = new Select().from(Event.class).execute();
        assertEquals(1, stored.size());
        assertEquals("Скидки до 30% в магазине «Модник»", stored.get(0).getTitle());
    }

    /**
     * Builds the broadcast the push service delivers; setPackage limits delivery to receivers in
     * this app, and the category matches the app's package.
     */
    private static Intent push(Application app) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).setPackage(app.getPackageName());
    }
}
