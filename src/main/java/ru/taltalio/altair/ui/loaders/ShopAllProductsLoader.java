/*
 * Fetches one page of all products of the shop identified by login. doRequest calls
 * HttpHelper.getShopAllProducts with the login and page, and handleResponse stores the product
 * list in CacheData under loaderId before returning the complete ProductInfoResult.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.ProductInfoResult;
import ru.taltalio.altair.net.Response;

public class ShopAllProductsLoader extends ErrorHandleAsyncTaskLoader<ProductInfoResult<List<ProductInfo>>>{

    /**
     * Package-private fields set once in the constructor and read only by doRequest and
     * handleResponse.
     */
    String login;
    int page;
    int loaderId;

    public ShopAllProductsLoader(Context context, String login, int page, int loaderId) {
        super(context, (Class<ProductInfoResult<List<ProductInfo>>>) (Class<?>)ProductInfoResult.class);
        this.login = login;
        this.page = page;
        this.loaderId = loaderId;
    }

    @Override
    protected ProductInfoResult<List<ProductInfo>> handleResponse(Response resp) {

        List<ProductInfo> list = new ArrayList<>();
        list = ((Response<ProductInfoResult<List<ProductInfo>>>) resp).getResult().getProductInfo();
        // The cache key is the plain loaderId field, so the same id used by another loader
        // addresses the same entry.
        CacheData.getInstance().add(loaderId, list);
        return ((Response<ProductInfoResult<List<ProductInfo>>>)resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {

        Response<ProductInfoResult<List<ProductInfo>>> response = HttpHelper.getShopAllProducts(getContext(), login, page);
        return response;
    }
}
