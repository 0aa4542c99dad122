/*
 * Sends a like or favorite action for a product and user through HttpHelper.addLike and returns
 * the server's JSONObject reply, with connectivity and error handling from the base loader.
 * setParams replaces the values that doRequest reads, so an instance can be pointed at another
 * product before its next load.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class LikeLoader extends ErrorHandleAsyncTaskLoader {
    private int mProductId;
    private int mUserId;
    private String mType;

    /**
     * Values for the type argument. The string is sent to addLike unchanged.
     */
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_FAVORITE = "favorite";


    public LikeLoader(Context context, int productId, String type, int userId) {
        super(context, ArrayList.class);
        setParams(productId, type, userId);
    }

    public void setParams(int productId, String type, int userId){
        this.mProductId = productId;
        this.mType = type;
        this.mUserId = userId;
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return  resp.getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        return HttpHelper.addLike(getContext(), mProductId, mType, mUserId);
    }
}
