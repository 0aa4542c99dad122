/*
 * Loads the filter options of one category in the shop given by login, via
 * HttpHelper.getShopCategoryFilters, and returns the server's JSONObject unchanged.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class ShopFilterLoader extends ErrorHandleAsyncTaskLoader {
    int categoryId;
    String login;
    Context context;

    public ShopFilterLoader(Context context, String login, int categoryId) {
        super(context, ArrayList.class);
        this.context = context;
        this.login = login;
        this.categoryId = categoryId;
    }

    @Override
    protected JSONObject handleResponse(Response resp) {
        JSONObject result = ((Response<JSONObject>) resp).getResult();
        return result;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {

        // Both values come from the constructor as given; neither the login nor the category id is
        // checked before the request.
        Response<JSONObject> response = HttpHelper.getShopCategoryFilters(getContext(), login, categoryId);
        return response;
    }
}
