/*
 * Produces placeholder pages without contacting the network. doRequest waits two seconds and
 * returns an empty Response. handleResponse ignores that response, waits two more seconds, builds
 * mLimit blank ProductDetails objects, adds them to CacheData under mLoaderId and returns the
 * cache entry for that id.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductDetails;
import ru.taltalio.altair.net.Response;

public class ProductsOldLoader extends ErrorHandleAsyncTaskLoader {
    public static final String TAG = ProductsOldLoader.class.getSimpleName();

    public int mOffset;
    public int mLimit;
    public int mLoaderId = 0;

    public ProductsOldLoader(Context context, int loaderId, int offset, int limit) {
        super(context, ProductDetails.class);
        mLoaderId = loaderId;
        mOffset = offset;
        mLimit = limit;
    }

    @Override
    protected List handleResponse(Response resp) {
        List<ProductDetails> list = new ArrayList<>();

        try {
            // An interrupt is only printed, so the wait ends early and the loader still builds and
            // returns its list.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // fills the requested range with empty items
        for (int i = mOffset; i < mOffset+mLimit; i++) {
            // Example: mOffset 20 and mLimit 10 run i from 20 to 29, giving 10 items; a limit of 0
            // or less gives an empty list.
            ProductDetails pr = new ProductDetails();
            list.add(pr);
        }


        CacheData.getInstance().add(mLoaderId, list);
        Log.d("onLoadFinished", "onLoadFinished loader f " + CacheData.getInstance().get(mLoaderId).size() + " mLoaderId " + mLoaderId + " list.size=" + list.size() + " mOffset=" + mOffset + " mLimit=" + mLimit);

        // Returns what CacheData holds for the id after the add, not the local list, so the caller
        // sees whatever the cache keeps for that id.
        return CacheData.getInstance().get(mLoaderId);
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {


        try {
            // An interrupt here is likewise swallowed and the empty Response is still returned.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return new Response<>();
    }


}
