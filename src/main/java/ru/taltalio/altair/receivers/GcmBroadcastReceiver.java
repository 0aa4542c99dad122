package ru.taltalio.altair.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Event;
import ru.taltalio.altair.net.EventResult;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.activities.MainActivity;

/**
 * Receives the GCM push (com.google.android.c2dm.intent.RECEIVE) carrying the id of a news item in
 * the extra "news_id": fetches the item (getnews/), stores it as an Event for the news list and
 * posts a notification that opens MainActivity with showEvent=true.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "EventPush";
    public static final String EXTRA_NEWS_ID = "news_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra comes as text in a GCM message; a message without a news id is not a news push.
        String newsId = intent.getStringExtra(EXTRA_NEWS_ID);
        Log.d(TAG, "push received, news_id = " + newsId);
        if (newsId == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final int eventId = Integer.parseInt(newsId.trim());
        // getEventById waits for Volley's answer, so it runs off the main thread; goAsync keeps the
        // broadcast alive until the task is done.
        final PendingResult pendingResult = goAsync();
        new AsyncTask<Void, Void, Event>() {
            @Override
            protected Event doInBackground(Void... params) {
                try {
                    Response<EventResult> response = HttpHelper.getEventById(appContext, eventId);
                    if (response.getError() != null || response.getResult() == null
                            || response.getResult().getNews() == null) {
                        return null;
                    }
                    Event event = response.getResult().getNews();
                    event.save();
                    return event;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Event event) {
                if (event != null) {
                    notify(appContext, event);
                }
                pendingResult.finish();
            }

            private void notify(Context context, Event event) {
                Intent open = new Intent(context, MainActivity.class);
                open.putExtra("showEvent", true);
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, eventId, open,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo_taltalio)
                        .setContentTitle(event.getTitle())
                        .setContentText(Html.fromHtml(event.getDescription()).toString())
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(eventId, builder.build());
            }
        }.execute();
    }
}
