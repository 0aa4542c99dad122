/*
 * Reads one page of stored Event rows from the local ActiveAndroid database, newest first by the
 * time column, and wraps the page in a ResultData. No network request is made.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.activeandroid.query.Select;

import java.util.List;

import ru.taltalio.altair.db.model.ErrorResult;
import ru.taltalio.altair.db.model.Event;
import ru.taltalio.altair.db.model.ResultData;

public class EventsLoader extends AsyncTaskLoader<ResultData> {

    public static final String TAG = EventsLoader.class.getSimpleName();

    public int mLimit = 10;
    public int mOffset;

    public EventsLoader(Context context, int offset, int limit) {
        super(context);
        mOffset = offset;
        mLimit = limit;
    }

    @Override
    public ResultData loadInBackground() {
        Log.d("EventsFragment", "loadInBackground " + mOffset + " " + mLimit);
        ResultData resultData = new ResultData();
        ErrorResult errorResult = null;
        try {
            // Offset and limit page the query: an offset of 20 with a limit of 10 yields the 21st
            // to 30th newest events.
            List<Event> list = new Select().from(Event.class)
                    .offset(mOffset)
                    .limit(mLimit)
                    .orderBy("time DESC")
                    .execute();

            resultData.setResult(list);

        } catch (Exception e) {
            // Any exception leaves the result unset and records code 1. On success the finally
            // block stores a null error.
            errorResult = new ErrorResult("Error", 1);
        } finally {
            resultData.setErrorResult(errorResult);
        }
        return resultData;
    }
}
