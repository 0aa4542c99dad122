package ru.taltalio.altair.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue, created on first use with the application context.
 */
public class HttpQueue {

    private static HttpQueue mInstance;

    private final RequestQueue mQueue;

    private HttpQueue(Context context) {
        mQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized HttpQueue getInstance(Context context) {
        if (mInstance == null)
            mInstance = new HttpQueue(context);
        return mInstance;
    }

    public void execute(Request<?> request) {
        mQueue.add(request);
    }
}
