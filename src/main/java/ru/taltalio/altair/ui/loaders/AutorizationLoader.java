/*
 * Sends the email and password given to the constructor to HttpHelper.getAuthorization on a loader
 * thread and returns the server's JSONObject reply. Missing connectivity and server errors come
 * back as an ErrorResult from the base loader instead.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class AutorizationLoader extends ErrorHandleAsyncTaskLoader {
    private String email;
    private String password;
    /**
     * The credentials are fixed for each instance, so an attempt with other values needs a new
     * loader.
     */
    public AutorizationLoader(Context context, String email, String password) {
        super(context, ArrayList.class);
        this.email = email;
        this.password = password;
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        return HttpHelper.getAuthorization(getContext(), this.email, this.password);
    }
}
