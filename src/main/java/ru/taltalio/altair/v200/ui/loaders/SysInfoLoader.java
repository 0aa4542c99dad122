/*
 * Fetches system information on a loader background thread, with no dependence on the current user
 * or city. The outcome is returned in a ResponseWrapper holding either the SysInfoResponse or the
 * RetrofitError.
 */
package ru.taltalio.altair.v200.ui.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import retrofit.RetrofitError;

import ru.taltalio.altair.v200.retrofit.ApiFactory;
import ru.taltalio.altair.v200.retrofit.ApiService;
import ru.taltalio.altair.v200.retrofit.responses.SysInfoResponse;
import ru.taltalio.altair.v200.retrofit.wrappers.ResponseWrapper;

public class SysInfoLoader extends AsyncTaskLoader<ResponseWrapper> {

    public SysInfoLoader(Context context) {
        super(context);
    }

    @Override
    public ResponseWrapper loadInBackground() {

        ResponseWrapper wrapper = new ResponseWrapper();
        try {
            // Only RetrofitError is caught and stored, so any other exception leaves
            // loadInBackground.
            SysInfoResponse sysInfoResponse = ApiFactory.createApi(ApiService.class).sysinfo("API_KEY_PLACEHOLDER");
            wrapper.response = sysInfoResponse;
        } catch (RetrofitError error) {
            wrapper.error = error;
        }
        return wrapper;

    }
}
