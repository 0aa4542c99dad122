/*
 * Shows and toggles the current user's like and favorite marks on a product, both as count labels
 * with check boxes in the page and as two toolbar menu items. The marks live in isLike and
 * isFavorite. When a user is signed in, invalidate reloads them from PrefUtils for the product
 * held in ProductItemActivity.mProductDetailsRes, then redraws the boxes and icons. A click
 * changes the count on screen at once, records the mark in PrefUtils and asks the activity to
 * start a loader. invalidateLike and invalidateFavor overwrite the counts with numbers taken from
 * a result.
 */
package ru.taltalio.altair.ui.views.productItems;

import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.ProductDetails;
import ru.taltalio.altair.db.model.ResultData;
import ru.taltalio.altair.db.model.TaltalioUser;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.utils.PrefUtils;

public class ProductLikeItem {

    private ProductItemActivity activity;
    private MenuItem itemLike;
    private MenuItem itemFavor;
    private TextView tvLikeCount;
    private TextView tvFavorCount;
    private CheckBox cbLike;
    private CheckBox cbFavor;
    /**
     * Public and read by callers; when no user is signed in, invalidate leaves these unchanged
     * rather than clearing them.
     */
    public boolean isLike = false;
    public boolean isFavorite = false;

    public ProductLikeItem(View inf, ProductItemActivity activity) {
        this.activity = activity;
        tvLikeCount = (TextView) inf.findViewById(R.id.tvPILikeCount);
        tvFavorCount = (TextView) inf.findViewById(R.id.tvPIFavorCount);
        cbLike = (CheckBox) inf.findViewById(R.id.cbPILike);
        cbFavor = (CheckBox) inf.findViewById(R.id.cbPIFavor);
    }

    /**
     * The menu items are left alone until setMenuItems has been called: a turned screen gets its
     * details before its menu. clearData needs them, since it uses them without a null check.
     */
    public void loadData(ProductDetails details) {
        // Counts are written as plain decimal text because the click handlers parse these labels
        // back into numbers.
        tvLikeCount.setText(details.getLikes() + "");
        tvFavorCount.setText(details.getFavorite() + "");
        if (itemLike != null) {
            itemLike.setTitle(details.getLikes() + "");
            itemFavor.setTitle(details.getFavorite() + "");
        }
        invalidate();
    }

    public void clearData() {
        tvLikeCount.setText("0");
        tvFavorCount.setText("0");
        itemLike.setTitle("0");
        itemFavor.setTitle("0");
        cbFavor.setChecked(false);
        cbLike.setChecked(false);
    }

    public void invalidate() {
        if (TaltalioUser.isHaveUser()) {
            // Reads ProductItemActivity.mProductDetailsRes, so the activity must have set it
            // before loadData or invalidate runs.
            isLike = PrefUtils.isLiked(ProductItemActivity.mProductDetailsRes.getProductDetails().getProduct_id(), TaltalioUser.loadCurrentUser().getTaltalioId());
            isFavorite = PrefUtils.isFavorite(ProductItemActivity.mProductDetailsRes.getProductDetails().getProduct_id(), TaltalioUser.loadCurrentUser().getTaltalioId());
        }
        cbLike.setChecked(isLike);
        cbFavor.setChecked(isFavorite);
        int lBD;
        int fBD;
        if (isFavorite) {
            fBD = R.drawable.star_white_fill;

        } else {
            fBD = R.drawable.star_white;

        }
        if (isLike) {
            lBD = R.drawable.heart_white_fill;
        } else {
            lBD = R.drawable.heart_white;
        }

        // Icons go to the menu only once setMenuItems has supplied it; setMenuItems draws them
        // from these same flags.
        if (itemLike != null) {
            itemLike.setIcon(lBD);
            itemFavor.setIcon(fBD);
        }
    }

    public void setMenuItems(MenuItem like, MenuItem favor) {
        itemLike = like;
        itemFavor = favor;
        // A menu made after the details were drawn, as on a turned screen, takes the counts and
        // marks already shown.
        itemLike.setTitle(tvLikeCount.getText());
        itemFavor.setTitle(tvFavorCount.getText());
        itemLike.setIcon(isLike ? R.drawable.heart_white_fill : R.drawable.heart_white);
        itemFavor.setIcon(isFavorite ? R.drawable.star_white_fill : R.drawable.star_white);
    }

    public void likeClick() {
        if (TaltalioUser.isHaveUser()) {
            isLike = !isLike;
            boolean flag = isLike;
            // The new count starts from the label, not from the product data, so each click steps
            // it by one: a label of 7 becomes 8 on like and back to 7 on unlike.
            int x = Integer.decode(tvLikeCount.getText().toString());
            int imgDrawable;


            if (flag) {
                imgDrawable = R.drawable.heart_white_fill;
                x++;
                // The same "like" key is sent in both branches; the direction is carried only by
                // the boolean given to saveLikeFavor.
                activity.startLikeLoader("like");
                PrefUtils.saveLikeFavor(ProductItemActivity.mProductDetailsRes.getProductDetails().getProduct_id(), TaltalioUser.loadCurrentUser().getTaltalioId(), "like", true);

            } else {
                x--;
                imgDrawable = R.drawable.heart_white;
                activity.startLikeLoader("like");
                PrefUtils.saveLikeFavor(ProductItemActivity.mProductDetailsRes.getProductDetails().getProduct_id(), TaltalioUser.loadCurrentUser().getTaltalioId(), "like", false);

            }
            tvLikeCount.setText("" + x);
            cbLike.setChecked(flag);
            itemLike.setIcon(imgDrawable);
            itemLike.setTitle("" + x);

        } else {
            activity.showCheckAuthDialog("Вы не можете лайкнуть, пока не авторизованы в приложении.");
            // Resets the box so it shows no mark for a user who could not save one.
            cbLike.setChecked(false);
        }

    }

    public void favorClick() {
        if (TaltalioUser.isHaveUser()) {
            isFavorite = !isFavorite;
            boolean flag = isFavorite;
            int x = Integer.decode(tvFavorCount.getText().toString());
            int imgDrawable;


            if (flag) {
                imgDrawable = R.drawable.star_white_fill;
                x++;
                activity.startLikeLoader("favorite");
                PrefUtils.saveLikeFavor(ProductItemActivity.mProductDetailsRes.getProductDetails().getProduct_id(), TaltalioUser.loadCurrentUser().getTaltalioId(), "favorite", true);

            } else {
                x--;
                imgDrawable = R.drawable.star_white;
                activity.startLikeLoader("favorite");
                PrefUtils.saveLikeFavor(ProductItemActivity.mProductDetailsRes.getProductDetails().getProduct_id(), TaltalioUser.loadCurrentUser().getTaltalioId(), "favorite", false);

            }
            tvFavorCount.setText("" + x);
            cbFavor.setChecked(flag);
            itemFavor.setIcon(imgDrawable);
            itemFavor.setTitle("" + x);

        } else {
            activity.showCheckAuthDialog("Вы не можете добавить в избранное, пока не авторизованы в приложении.");
            cbFavor.setChecked(false);
        }

    }

    public void invalidateLike(ResultData rd) {
        // Expects the result to be a JSONObject holding a "result" object. For
        // {"result":{"likes":5}} both the label and the menu title become 5, and a missing likes
        // field gives 0.
        JSONObject jr = ((JSONObject) rd.getResult()).optJSONObject("result");
        int x = jr.optInt("likes", 0);
        tvLikeCount.setText(x + "");
        itemLike.setTitle(x + "");

    }

    public void invalidateFavor(ResultData rd) {
        JSONObject jr = ((JSONObject) rd.getResult()).optJSONObject("result");
        // optInt without a default also yields 0 when favorite is missing or not a number.
        int x = jr.optInt("favorite");
        tvFavorCount.setText(x + "");
        itemFavor.setTitle(x + "");
    }

}
