/*
 * Loads the shop given by login on behalf of the signed-in user and returns the server's
 * JSONObject unchanged.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class ShopLoader extends ErrorHandleAsyncTaskLoader{

    String login;

    public ShopLoader(Context context, String login) {
        super(context, ArrayList.class);
        this.login = login;
    }

    @Override
    protected Object handleResponse(Response resp) {
        JSONObject result = ((Response<JSONObject>) resp).getResult();
        return result;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        // -1 is sent when TaltalioUser.loadCurrentUser returns null, otherwise the user's id; the
        // user is looked up each time the request runs, not at construction.
        int id = -1;
        TaltalioUser user = TaltalioUser.loadCurrentUser();
        if (user != null){
            id = user.getTaltalioId();
        }
        Response<JSONObject> response = HttpHelper.getCurrentShop(getContext(), login, id);
        return response;
    }
}
