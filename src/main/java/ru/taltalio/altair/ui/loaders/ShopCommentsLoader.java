/*
 * Loads a window of a shop's comments, set by offset and limit, in a given sort order. doRequest
 * passes shop id, offset, limit and the sort value to HttpHelper.getShopComments. handleResponse
 * caches the comment list under mLoaderId in CacheData, logs cache and page sizes, and returns the
 * whole comment result.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ShopComment;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.net.gson.ShopCommentResult;

public class ShopCommentsLoader  extends ErrorHandleAsyncTaskLoader {

    public static final String TAG = ShopCommentsLoader.class.getSimpleName();

    public int mOffset;
    public int mLimit;
    public int mShopId;
    public int mLoaderId = 0;
    public Sort mSort;

    public ShopCommentsLoader(Context context, int loaderId, int shopId, Sort sort, int offset, int limit) {
        super(context, ArrayList.class);
        mLoaderId = loaderId;
        mOffset = offset;
        mLimit = limit;
        mShopId = shopId;
        mSort = sort;
    }

    @Override
    protected ShopCommentResult<List<ShopComment>> handleResponse(Response resp) {


        List<ShopComment> list = new ArrayList<>();


        list = ((Response<ShopCommentResult<List<ShopComment>>>) resp).getResult().getShop_comments();
        CacheData.getInstance().add(mLoaderId, list);
        // The first size is read back from the cache after the add, so it shows what CacheData
        // holds for the id, next to this window's size, offset and limit.
        Log.d("onLoadFinished", "onLoadFinished loader f "+CacheData.getInstance().get(mLoaderId).size()+" mLoaderId "+mLoaderId +" list.size=" +list.size()+" mOffset="+mOffset+" mLimit="+mLimit);
        return ((Response<ShopCommentResult<List<ShopComment>>>) resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {

        // mSort is dereferenced without a check, so this loader needs a non-null sort, unlike
        // ProductCommentsLoader, which sends null when no sort is set.
        Response<ShopCommentResult<List<ShopComment>>> res = HttpHelper.getShopComments(getContext(), mShopId, mOffset, mLimit,
                mSort.getValue());
        return res;
    }
}
