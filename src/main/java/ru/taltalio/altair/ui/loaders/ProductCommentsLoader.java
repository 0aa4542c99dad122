/*
 * Requests one page of comments for a product, optionally sorted, and records the page in the
 * shared CacheData. doRequest picks the sorted or unsorted HttpHelper call depending on whether
 * mSort is set. handleResponse casts the response to its comment result, caches the comment list
 * under mLoaderId and returns the full result.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductComment;
import ru.taltalio.altair.db.model.Sort;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.ProductCommentResult;
import ru.taltalio.altair.net.Response;

public class ProductCommentsLoader extends ErrorHandleAsyncTaskLoader {
    public static final String TAG = ProductCommentsLoader.class.getSimpleName();

    public int mProductId;
    public int mPage;
    public int mLoaderId = 0;
    public Sort mSort;

    public ProductCommentsLoader(Context context, int loaderId, int productId, Sort sort, int page) {
        super(context, ArrayList.class);
        mProductId = productId;
        mLoaderId = loaderId;
        mPage = page;
        mSort = sort;
    }

    @Override
    protected ProductCommentResult<List<ProductComment>> handleResponse(Response resp) {
        List<ProductComment> list = new ArrayList<>();
        list = ((Response<ProductCommentResult<List<ProductComment>>>) resp).getResult().getProduct_comments();
        CacheData.getInstance().add(mLoaderId, list);
        // The log reads the cache back after the add, so its first size is whatever CacheData
        // holds for mLoaderId, printed next to the size of the page just received.
        Log.d("onLoadFinished", "onLoadFinished loader f " + CacheData.getInstance().get(mLoaderId).size() + " mLoaderId " + mLoaderId + " list.size=" + list.size() + " mPage=" + mPage);
        return ((Response<ProductCommentResult<List<ProductComment>>>) resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {

        Response<ProductCommentResult<List<ProductComment>>> res;
        // A null sort sends null as the sort value, so the request carries no sort; otherwise
        // Sort.getValue() supplies it.
        if (mSort != null) {
            res = HttpHelper.getProductComments(getContext(), mProductId, mPage, mSort.getValue(), null);
        } else {
            res = HttpHelper.getProductComments(getContext(), mProductId, mPage, null, null);
        }
        return res;
    }


}
