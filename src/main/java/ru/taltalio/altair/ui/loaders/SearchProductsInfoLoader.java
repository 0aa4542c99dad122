/*
 * Searches products by keywords within a city, one page at a time, via
 * HttpHelper.getSearchProductsInfoList. handleResponse casts the response to the search result
 * type, stores its product list in the shared CacheData under mLoaderId and returns the full
 * search result.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.net.gson.ProductInfoSearchResult;

public class SearchProductsInfoLoader extends ErrorHandleAsyncTaskLoader<ProductInfoSearchResult<List<ProductInfo>>> {
    public static final String TAG = SearchProductsInfoLoader.class.getSimpleName();

    public String mKeywords;
    public int mPage;
    public int mCity;
    public int mLoaderId = 0;

    public SearchProductsInfoLoader(Context context, int loaderId, int page,String keywords,int cityId) {
        // The raw ProductInfoSearchResult.class is cast through Class<?> to the generic Class the
        // base constructor expects.
        super(context, (Class<ProductInfoSearchResult<List<ProductInfo>>>) (Class<?>) ProductInfoSearchResult.class);
        Log.d(TAG, "ListOfProductsLoader construct loaderId=" + loaderId + ", page=" + page + ", keywords=" + keywords );
        mLoaderId = loaderId;
        mPage = page;
        mKeywords = keywords;
        mCity = cityId;

    }

    @Override
    protected ProductInfoSearchResult<List<ProductInfo>> handleResponse(Response resp) {
        List<ProductInfo> list = new ArrayList<>();
        list = ((Response<ProductInfoSearchResult<List<ProductInfo>>>) resp).getResult().getProductInfo();
        // Pages share one cache entry only if the caller reuses the loader id across them.
        CacheData.getInstance().add(mLoaderId, list);
        return ((Response<ProductInfoSearchResult<List<ProductInfo>>>) resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {

        // Argument order differs from the constructor: keywords, then city, then page.
        Response<ProductInfoSearchResult<List<ProductInfo>>> res = HttpHelper.getSearchProductsInfoList(getContext(), mKeywords, mCity, mPage);


        return res;
    }


}
