/*
 * Requests the information of a shop by its title through HttpHelper.getShopInfo and returns the
 * server's JSONObject unchanged.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class ShopInfoLoader extends ErrorHandleAsyncTaskLoader{
    /**
     * Starts as an empty string, but the only constructor overwrites it, so the initial value
     * never reaches the request.
     */
    String title = "";
    public ShopInfoLoader(Context context, String magaz_title) {
        super(context, ArrayList.class);
        this.title = magaz_title;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {
        Response<JSONObject> response = HttpHelper.getShopInfo(getContext(), title);
        return response;
    }

    @Override
    protected JSONObject handleResponse(Response resp) {
        JSONObject result = ((Response<JSONObject>) resp).getResult();
        return result;
    }
}
