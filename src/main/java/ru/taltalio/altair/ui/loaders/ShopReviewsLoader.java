/*
 * Loads one page of a shop's reviews as a JSONObject: doRequest asks HttpHelper.getShopReviews for
 * the shop and page given to the constructor, and handleResponse unwraps the result of whatever
 * Response it is given.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class ShopReviewsLoader extends ErrorHandleAsyncTaskLoader {

    int shopId;
    int page;

    public ShopReviewsLoader(Context context, int shopId, int page) {
        super(context, ArrayList.class);
        this.shopId = shopId;
        this.page = page;
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        // The unchecked cast assumes the Response carries a JSONObject, the type doRequest
        // returns.
        return ((Response<JSONObject>) response).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        Response<JSONObject> response = HttpHelper.getShopReviews(getContext(), shopId, page);

        return response;
    }
}
