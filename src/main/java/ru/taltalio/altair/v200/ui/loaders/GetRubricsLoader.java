/*
 * Fetches the shop categories for the currently selected city on a loader background thread. The
 * outcome is returned in a ResponseWrapper holding either the RubricsResponse or the
 * RetrofitError.
 */
package ru.taltalio.altair.v200.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import retrofit.RetrofitError;

import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.v200.retrofit.ApiFactory;
import ru.taltalio.altair.v200.retrofit.ApiService;
import ru.taltalio.altair.v200.retrofit.responses.RubricsResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;

public class GetRubricsLoader extends AsyncTaskLoader<ResponseWrapper> {

    public GetRubricsLoader(Context context) {
        super(context);
    }

    @Override
    public ResponseWrapper loadInBackground() {

        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            // The city id is read on every load through the loader's context, which the support
            // Loader keeps as the application context. A restarted loader therefore sees a city
            // the user has just changed.
            RubricsResponse rubricsResponse = ApiFactory.createApi(ApiService.class).shopsCategories("API_KEY_PLACEHOLDER", CityMy.getCurrentCityId(getContext()));
            wrapper.response = rubricsResponse;
        } catch (RetrofitError error) {
            wrapper.error = error;
        }
        return wrapper;

    }
}
