/*
 * Fetches a page of the latest products for the current city on a loader background thread,
 * filtered by the type and typeId given at construction. The outcome is returned in a
 * ResponseWrapper holding either the LastProductsResponse or the RetrofitError.
 */
package ru.taltalio.altair.v200.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import retrofit.RetrofitError;

import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.v200.retrofit.ApiFactory;
import ru.taltalio.altair.v200.retrofit.ApiService;
import ru.taltalio.altair.v200.retrofit.responses.LastProductsResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;

public class LastProductsLoader extends AsyncTaskLoader<ResponseWrapper> {
    /**
     * The filter and paging values are fixed per instance, so changing the filter or page needs a
     * new loader.
     */
    private String type;
    private String typeId;
    private int page;
    private int limit;

    public LastProductsLoader(Context context, String type, String typeId, int page, int limit) {
        super(context);
        this.type = type;
        this.typeId = typeId;
        this.page = page;
        this.limit = limit;
    }

    @Override
    public ResponseWrapper loadInBackground() {
        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            // The city id is read on every load, so the result follows the city selected at load
            // time. Only RetrofitError is caught here.
            LastProductsResponse response = ApiFactory.createApi(ApiService.class).lastProducts("API_KEY_PLACEHOLDER", CityMy.getCurrentCityId(getContext()), type, typeId, page);
            wrapper.response = response;
        } catch (RetrofitError error) {
            wrapper.error = error;
        }
        return wrapper;
    }
}
