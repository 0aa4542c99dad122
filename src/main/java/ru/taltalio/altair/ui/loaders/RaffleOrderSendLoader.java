/*
 * Adds or removes the user's order in a raffle for a product, choosing the call by mIsDelOrder,
 * which is fixed at construction. doRequest sends either delRaffleOrder or addRaffleOrder with the
 * same product, user and raffle ids, and handleResponse returns the response's JSONObject as is
 * for the caller to interpret.
 */
package ru.taltalio.altair.ui.loaders;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;

public class RaffleOrderSendLoader extends ErrorHandleAsyncTaskLoader {
    public boolean mIsDelOrder;
    public int mProductId;
    public int mUserId;
    public int mRaffleId;


    public RaffleOrderSendLoader(Context context, int productId, int userId, int raffleId, boolean isDelOrder) {
        super(context, ArrayList.class);
        mProductId = productId;
        mUserId = userId;
        mRaffleId = raffleId;
        mIsDelOrder = isDelOrder;
    }

    @Override
    protected Object handleResponse(Response resp) {
        JSONObject result = ((Response<JSONObject>) resp).getResult();
        return result;
    }

    @Override
    protected Response doRequest() throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        Response<JSONObject> response;
        // True selects removal and false adds; both branches yield a Response<JSONObject>, so the
        // cast in handleResponse holds either way.
        if (mIsDelOrder) {
            response = HttpHelper.delRaffleOrder(getContext(), mProductId, mUserId, mRaffleId);
        } else {
            response = HttpHelper.addRaffleOrder(getContext(), mProductId, mUserId, mRaffleId);
        }
        return response;
    }
}
