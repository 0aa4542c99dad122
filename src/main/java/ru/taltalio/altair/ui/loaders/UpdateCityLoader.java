/*
 * Sends the registration id, city and update flag to HttpHelper.getUpdateCity and returns the
 * JSONObject result of that Response.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class UpdateCityLoader extends ErrorHandleAsyncTaskLoader {
    /**
     * These three fields are passed to getUpdateCity unchanged and are not checked here, so a null
     * regId or city reaches the request as is.
     */
    String regId;
    String city;
    boolean isUpdate;

    public UpdateCityLoader(Context context, String regId, String city, boolean isUpdate) {
        super(context, ArrayList.class);
        this.regId = regId;
        this.city = city;
        this.isUpdate = isUpdate;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {
        Response<JSONObject> response = HttpHelper.getUpdateCity(getContext(), regId, city, isUpdate);

        return response;
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        // Unchecked cast: the Response is assumed to hold a JSONObject, the type doRequest builds.
        return ((Response<JSONObject>) response).getResult();
    }
}
