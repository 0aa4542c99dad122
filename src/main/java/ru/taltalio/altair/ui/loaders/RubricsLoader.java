/*
 * Loads the category list for the city currently chosen in Settings and returns the server's
 * JSONObject unchanged.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.helpers.Settings;

public class RubricsLoader extends ErrorHandleAsyncTaskLoader {

    public RubricsLoader(Context context) {
        super(context, ArrayList.class);
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        // The city is read from the Settings singleton when the request runs, not when the loader
        // is built, so a city change made before the load starts is picked up.
        Response<JSONObject> response = HttpHelper.getCategories(getContext(), Settings.getInstance().getCity().getCityId());
        return response;
    }

    @Override
    protected JSONObject handleResponse(Response resp) {
        JSONObject result = ((Response<JSONObject>) resp).getResult();
        return result;
    }
}
