/*
 * Removes one item from the current user's favorites on a loader background thread, using the id
 * given at construction. The result is returned as a ResponseWrapper instead of being thrown, so
 * callers check its error field before reading response.
 */
package ru.taltalio.altair.v200.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import retrofit.RetrofitError;

import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.v200.retrofit.ApiFactory;
import ru.taltalio.altair.v200.retrofit.ApiService;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;

public class DeleteFromFavoritesLoader  extends AsyncTaskLoader<ResponseWrapper> {
    /**
     * The item to remove. It is fixed for the lifetime of this loader instance.
     */
    private int id;

    public DeleteFromFavoritesLoader(Context context, int id) {
        super(context);
        this.id = id;
    }

    @Override
    public ResponseWrapper loadInBackground() {
        // The wrapper holds the server's response on success or the RetrofitError on failure.
        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            // The user id is read when the load runs. Only RetrofitError is caught, so any other
            // exception propagates out of loadInBackground.
            wrapper.response = ApiFactory.createApi(ApiService.class).deleteFromFavorites("API_KEY_PLACEHOLDER",
                    id, "favorite", TaltalioUser.loadCurrentUser().getTaltalioId());
        } catch (RetrofitError error) {
            wrapper.error = error;
        }
        return wrapper;
    }
}
