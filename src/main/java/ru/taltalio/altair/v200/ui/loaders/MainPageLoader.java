/*
 * Loads the main page data for the currently selected city on a loader background thread. The
 * outcome is returned in a ResponseWrapper holding either the MainPageResponse or the
 * RetrofitError.
 */
package ru.taltalio.altair.v200.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import retrofit.RetrofitError;

import ru.taltalio.altair.db.model.CityMy;
import ru.taltalio.altair.v200.retrofit.ApiFactory;
import ru.taltalio.altair.v200.retrofit.ApiService;
import ru.taltalio.altair.v200.retrofit.responses.MainPageResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;

public class MainPageLoader extends AsyncTaskLoader<ResponseWrapper> {

    public MainPageLoader(Context context) {
        super(context);
    }

    @Override
    public ResponseWrapper loadInBackground() {

        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            // The city id is read when the load runs, so a restarted loader reflects a city
            // change. Any exception other than RetrofitError propagates.
            MainPageResponse mainPageResponse = ApiFactory.createApi(ApiService.class).mainPage("API_KEY_PLACEHOLDER", CityMy.getCurrentCityId(getContext()));
            wrapper.response = mainPageResponse;
        } catch (RetrofitError error) {
            wrapper.error = error;
        }
        return wrapper;

    }
}
