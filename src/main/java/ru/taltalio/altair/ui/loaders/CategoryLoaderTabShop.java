/*
 * Requests the shop-tab data for a category id and login through HttpHelper.getCategoryTabShop and
 * returns the response's result. The base loader supplies the connectivity check, the error
 * mapping and an empty ArrayList as the result on failure.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class CategoryLoaderTabShop extends ErrorHandleAsyncTaskLoader {

    private int categoryId;
    private String login;
    public CategoryLoaderTabShop(Context context, int categoryId, String login) {
        super(context, ArrayList.class);
        this.categoryId = categoryId;
        this.login = login;
    }

    /**
     * The return type is Object, unlike the sibling loaders, but the JSONObject result is returned
     * unchanged.
     */
    @Override
    protected Object handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        return HttpHelper.getCategoryTabShop(getContext(), this.categoryId, this.login);
    }
}
