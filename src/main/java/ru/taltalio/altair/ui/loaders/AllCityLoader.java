/*
 * Calls HttpHelper.getCityShops on a loader thread and returns the response's JSONObject result;
 * the base loader turns missing connectivity and server errors into an ErrorResult.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class AllCityLoader extends ErrorHandleAsyncTaskLoader {

    public AllCityLoader(Context context) {
        super(context, ArrayList.class);
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {
        return HttpHelper.getCityShops(getContext());
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }
}
