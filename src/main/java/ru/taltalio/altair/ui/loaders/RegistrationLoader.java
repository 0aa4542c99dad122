/*
 * Submits a registration through HttpHelper.getRegistration with the login, email, password,
 * confirmation, city id and first name given to the constructor, all as strings. handleResponse
 * returns the server's JSONObject unchanged. No value is checked here; each is passed on as given.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class RegistrationLoader extends ErrorHandleAsyncTaskLoader {

    /**
     * The fields are read only by doRequest, where their order must match the parameters of
     * getRegistration, with passConf right after password.
     */
    private String login, email, password, passConf, cityId, firstName;

    public RegistrationLoader(Context context, String login, String email, String password, String passConf, String cityId, String firstName) {
        super(context, ArrayList.class);
        this.login = login;
        this.email = email;
        this.passConf = passConf;
        this.password = password;
        this.cityId = cityId;
        this.firstName = firstName;
    }

    @Override
    protected JSONObject handleResponse(Response resp) {
        JSONObject result = ((Response<JSONObject>) resp).getResult();
        return result;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {

        Response<JSONObject> response = HttpHelper.getRegistration(getContext(), login, email, password, passConf, cityId, firstName);
        return response;
    }
}
