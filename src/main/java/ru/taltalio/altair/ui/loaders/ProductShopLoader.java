/*
 * Fetches a window of product shop entries, given as offset and limit, near a position and in a
 * required sort order. doRequest calls HttpHelper.getProductShopList with two fixed leading
 * arguments of 1, then the window, the coordinates and the sort value. handleResponse stores the
 * returned shop list in CacheData under mLoaderId and returns the whole result.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductShop;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.ProductShopResult;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.fragments.product.ListOfProductsInfoFragment;

public class ProductShopLoader extends ErrorHandleAsyncTaskLoader<ProductShopResult<List<ProductShop>>> {
    public static final String TAG = ListOfProductsInfoFragment.class.getSimpleName();

    public int mOffset;
    public int mLimit;
    public Sort mSort;
    public double mLat;
    public double mLon;
    public int mLoaderId = 0;

    public ProductShopLoader(Context context, int loaderId, int offset, int limit, double lat, double lon, Sort sort) {
        // Cast through Class<?> only to satisfy the generic parameter of the base constructor;
        // nothing is checked at runtime.
        super(context, (Class<ProductShopResult<List<ProductShop>>>) (Class<?>) ArrayList.class);
        Log.d(TAG, "ProductShopLoader construct loaderId=" + loaderId + ", offset=" + offset + ", limit=" + limit);
        mLoaderId = loaderId;
        mOffset = offset;
        mLimit = limit;
        mSort = sort;
        mLat = lat;
        mLon = lon;
    }

    @Override
    protected ProductShopResult<List<ProductShop>> handleResponse(Response resp) {
        List<ProductShop> list = new ArrayList<>();

        list = ((Response<ProductShopResult<List<ProductShop>>>) resp).getResult().getProduct_shop();
        CacheData.getInstance().add(mLoaderId, list);
        return ((Response<ProductShopResult<List<ProductShop>>>) resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {

        // mSort must be non-null here, since its value is read without a check, unlike
        // ProductCommentsLoader, which falls back to no sort.
        Response<ProductShopResult<List<ProductShop>>> res = HttpHelper.getProductShopList(getContext(), 1, 1, mOffset, mLimit, mLat, mLon, mSort.getValue(), null);
        return res;
    }


}
