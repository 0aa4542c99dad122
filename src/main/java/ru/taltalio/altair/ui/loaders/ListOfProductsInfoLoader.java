/*
 * Fetches one page of product summaries for a category and city, near a given latitude and
 * longitude, with an optional sort and title filter, through HttpHelper.getProductsInfoList. The
 * doRequest override issues the call from the stored fields. The handleResponse override unwraps
 * the typed result, stores its product list in the shared CacheData under mLoaderId, and returns
 * the whole result object.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductInfo;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.ProductInfoResult;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.fragments.product.ListOfProductsInfoFragment;

public class ListOfProductsInfoLoader extends ErrorHandleAsyncTaskLoader<ProductInfoResult<List<ProductInfo>>> {
    public static final String TAG = ListOfProductsInfoFragment.class.getSimpleName();

    public int mCategoryId;
    public int mCityId;
    public int mPage;
    public double mLat;
    public double mLon;
    public String mSort;
    public String mTitle;
    public int mLoaderId = 0;

    public ListOfProductsInfoLoader(Context context, int categoryId, int cityId, int loaderId, int page,
                                    double lat, double lon, String sort, String title) {
        // ProductInfoResult.class has the raw type, so it is cast through Class<?> to the generic
        // Class the base constructor expects; the cast is unchecked and changes nothing at
        // runtime.
        super(context, (Class<ProductInfoResult<List<ProductInfo>>>) (Class<?>) ProductInfoResult.class);
        Log.d(TAG, "ListOfProductsLoader construct loaderId=" + loaderId + ", categoryId = " + categoryId + ", page=" + page + " lat=" + lat + " lon=" + lon + " magaz = "+title);
        mLoaderId = loaderId;
        mPage = page;
        mSort = sort;
        mCategoryId = categoryId;
        mCityId = cityId;
        mLat = lat;
        mLon = lon;
        mTitle = title;
    }

    @Override
    protected ProductInfoResult<List<ProductInfo>> handleResponse(Response resp) {
        List<ProductInfo> list = new ArrayList<>();
        list = ((Response<ProductInfoResult<List<ProductInfo>>>) resp).getResult().getProductInfo();
        // The cache entry is keyed by mLoaderId, so loaders built with the same id share one
        // entry.
        CacheData.getInstance().add(mLoaderId, list);
        return ((Response<ProductInfoResult<List<ProductInfo>>>) resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {

        // All request parameters come from fields set once in the constructor; null is passed for
        // the argument between the sort and the title.
        Response<ProductInfoResult<List<ProductInfo>>> res = HttpHelper.getProductsInfoList(getContext(), mCategoryId, mCityId, mPage,
                mLat, mLon, mSort, null, mTitle);
        return res;
    }


}
