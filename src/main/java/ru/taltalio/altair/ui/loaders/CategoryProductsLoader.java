/*
 * Requests one page of products in a category for a login through HttpHelper.getCategoryProducts
 * and returns the JSONObject result. The login, category id and page are fixed at construction, so
 * each page is loaded by a new instance. Errors become an ErrorResult from the base loader.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class CategoryProductsLoader extends ErrorHandleAsyncTaskLoader {
    private int categoryId;
    private String login;
    private int page;

    public CategoryProductsLoader(Context context, String login, int categoryId, int page) {
        super(context, ArrayList.class);
        this.login=login;
        this.categoryId = categoryId;
        this.page = page;
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        return HttpHelper.getCategoryProducts(getContext(), login, categoryId, page);
    }
}
