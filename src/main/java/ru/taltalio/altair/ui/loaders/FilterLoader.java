/*
 * Fetches the filter definitions for a category id and title through HttpHelper.getFilter and
 * returns them as a list. It bypasses the shared error loader, so failures show only as an empty
 * list. The remaining lifecycle overrides delegate to AsyncTaskLoader.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.filters.Filter;
import ru.taltalio.altair.net.FilterResult;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class FilterLoader extends AsyncTaskLoader<List<Filter>> {

    public static final String TAG = FilterLoader.class.getSimpleName();

    private int categoryId;
    private String magaz_title;

    public FilterLoader(Context context, int categoryId, String magaz_title) {
        super(context);
        this.magaz_title = magaz_title;
        this.categoryId = categoryId;
    }

    @Override
    public List<Filter> loadInBackground() {
        // This empty list is returned when the response carries an error or the request throws
        // ExecutionException or InterruptedException, so an empty list can mean either a failure
        // or no filters.
        List<Filter> list = new ArrayList<>();

        try {
            Response<FilterResult<List<Filter>>> res = HttpHelper.getFilter( getContext(), categoryId, magaz_title);
            if (res.getError() == null) {
                list = res.getResult().getFilters();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Left empty, so starting the loader triggers no load; a load begins only when forceLoad is
     * called, which reaches onForceLoad below.
     */
    @Override
    protected void onStartLoading() {}

    @Override
    public void deliverResult( List<Filter> data ) {
        super.deliverResult(data);
    }

    /**
     * Also empty, so stopping the loader does not cancel a load that is already running.
     */
    @Override
    protected void onStopLoading() {}

    @Override
    public void onCanceled( List<Filter> data ) {
        super.onCanceled(data);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }
}
