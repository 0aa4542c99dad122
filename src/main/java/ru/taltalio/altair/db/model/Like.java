/*
 * ActiveAndroid model in table "liked" that pairs a product id with a like flag. The static like()
 * sends the request through HttpHelper.productLikeRequest, turns the reply into
 * Response<LikeResult> with Gson and hands it to an ILikeListener. Network errors go to the same
 * listener. The toast helpers show the outcome.
 */
package ru.taltalio.altair.db.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import ru.taltalio.altair.R;
import ru.taltalio.altair.net.HttpHelper;
import ru.taltalio.altair.net.Response;
import ru.taltalio.altair.net.gson.LikeResult;

@Table(name = "liked")
public class Like extends Model {

    @Column(name = "productId")
    int productId;

    @Column(name = "isLike")
    boolean isLike;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    /**
     * done receives the parsed reply and error receives the Volley failure; each is called only
     * when a listener was passed.
     */
    public interface ILikeListener {
        void done(Response<LikeResult> res);
        void error(VolleyError error);
    }

    public static void like(Context mContext, int product_id, boolean like, final ILikeListener listener) {
        HttpHelper.productLikeRequest(mContext,
                product_id,
                like,
                new com.android.volley.Response.Listener() {

                    @Override
                    public void onResponse(Object response) {

                        Log.d("REST", "response productLikeRequest " + response);
                        // A null response calls neither done nor error, so the caller hears
                        // nothing back.
                        if (response != null) {

                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds LikeResult inside Response and not untyped maps.
                            Type token = new TypeToken<Response<LikeResult>>(){}.getType();
                            // The reply object's toString() text is what gets parsed as JSON.
                            Response<LikeResult> res = new Gson().fromJson(response.toString(), token);

                            if (listener != null) {
                                listener.done(res);
                            }

                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null) {
                            listener.error(volleyError);
                        }
                    }
                });
    }

    /**
     * Shows a short toast from the error string resource.
     */
    public static void showErrorToast(Context mContext) {
        Toast.makeText(mContext, mContext.getString(R.string.Ошибка), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short toast from the "liked" string resource.
     */
    public static void showSuccessToast(Context mContext) {
        Toast.makeText(mContext, mContext.getString(R.string.liked), Toast.LENGTH_SHORT).show();
    }

}
