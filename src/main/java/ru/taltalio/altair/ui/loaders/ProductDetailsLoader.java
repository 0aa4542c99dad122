/*
 * Loads the full details of one product for a given position. doRequest calls
 * HttpHelper.getProductDetails with the product id and the stored latitude and longitude, and
 * handleResponse returns the ProductDetailsRes held in the response without further changes.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class ProductDetailsLoader extends ErrorHandleAsyncTaskLoader<ProductDetailsRes> {
    public static final String TAG = ProductDetailsLoader.class.getSimpleName();

    public int mProductId;
    public double mLat;
    public double mLon;

    public ProductDetailsLoader(Context context, int productId, double lat, double lon) {
        super(context, ProductDetailsRes.class);
        mProductId = productId;
        mLat = lat;
        mLon = lon;
    }

    @Override
    protected ProductDetailsRes handleResponse(Response resp) {
        // Response is raw in the signature, so the cast restores its result type; the result is
        // checked against ProductDetailsRes only as it is returned.
        return ((Response<ProductDetailsRes>) resp).getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException {
        Response<ProductDetailsRes> response = HttpHelper.getProductDetails(getContext(), mProductId, mLat, mLon);
        return response;
    }
}
