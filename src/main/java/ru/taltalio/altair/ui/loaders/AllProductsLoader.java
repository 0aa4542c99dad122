/*
 * Requests one page of products for a login through HttpHelper.getAllProducts and returns the
 * JSONObject result. Connectivity checks and error mapping come from ErrorHandleAsyncTaskLoader.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class AllProductsLoader extends ErrorHandleAsyncTaskLoader {
    private String login;
    /**
     * Passed unchanged to the request, so each instance fetches exactly one page.
     */
    private int page;

    public AllProductsLoader(Context context, String login, int page) {
        super(context, ArrayList.class);
        this.login = login;
        this.page=page;
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        return HttpHelper.getAllProducts(getContext(), login, page);
    }
}
