/*
 * Posts a comment on a product through HttpHelper on a loader thread and returns the server's JSON
 * reply, which the base loader wraps in a ResultData. The constructor stores the request values
 * through setParams, and doRequest reads those fields later. Call setParams before a load starts
 * if new values are to be sent.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.ui.views.productItems.ProductCommentItem;

public class AddCommentLoader extends ErrorHandleAsyncTaskLoader {
    public int mProductId;
    public int mUserId;
    public String mComment;
    public int mParentId;

    public AddCommentLoader(Context context, int productId, int userId, String comment, int parentId) {
        super(context, ArrayList.class);
        setParams(productId, userId, comment, parentId);
    }

    public void setParams(int productId, int userId, String comment, int parentId){
        this.mParentId = parentId;
        this.mProductId = productId;
        this.mUserId = userId;
        this.mComment = comment;
        ProductCommentItem.LOG_COMMENT("AddCommentLoader", productId, userId, comment, parentId);
    }

    @Override
    protected JSONObject handleResponse(Response response) {
        Response<JSONObject> resp = response;
        return resp.getResult();
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        ProductCommentItem.LOG_COMMENT("doRequest", mProductId, mUserId, mComment, mParentId);
        // A parent id of -1 selects the overload that takes no parent; any other value, for
        // example 15, is sent as the parent id.
        return mParentId==-1?
                HttpHelper.addProductComment(getContext(), mProductId, mUserId, mComment):
                HttpHelper.addProductComment(getContext(), mProductId, mUserId, mComment,mParentId);
    }
}
