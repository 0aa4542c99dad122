/*
 * Fetches one page of the current user's favorite products on a loader background thread. The page
 * and limit are passed to the favorite API call exactly as given, and the outcome is returned in a
 * ResponseWrapper holding either the response or the RetrofitError.
 */
package ru.taltalio.altair.v200.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import retrofit.RetrofitError;

import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.v200.retrofit.ApiFactory;
import ru.taltalio.altair.v200.retrofit.ApiService;
import ru.taltalio.altair.v200.retrofit.responses.ProductsFavoriteResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;

public class FavoritesProductsLoader extends AsyncTaskLoader<ResponseWrapper> {
    /**
     * Both values are fixed per instance, so requesting another page needs a new loader.
     */
    private int page;
    private int limit;

    public FavoritesProductsLoader(Context context, int page, int limit) {
        super(context);
        this.page = page;
        this.limit = limit;
    }

    @Override
    public ResponseWrapper loadInBackground() {
        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            // The current user's id is looked up when the load runs, not when the loader is
            // constructed.
            ProductsFavoriteResponse response = ApiFactory.createApi(ApiService.class).favorite("API_KEY_PLACEHOLDER", TaltalioUser.loadCurrentUser().getTaltalioId(), page, limit);
            wrapper.response = response;
        } catch (RetrofitError error) {
            wrapper.error = error;
        }
        return wrapper;
    }
}
