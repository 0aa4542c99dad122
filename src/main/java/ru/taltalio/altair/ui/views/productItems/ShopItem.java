package ru.taltalio.altair.ui.views.productItems;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ru.taltalio.altair.R;
import ru.taltalio.altair.db.model.Affiliate;
import ru.taltalio.altair.db.model.ProductDetailsRes;
import ru.taltalio.altair.db.model.Shop;
import ru.taltalio.altair.ui.activities.ProductItemActivity;
import ru.taltalio.altair.ui.activities.ShopActivity;

/**
 * Shop block of the product card: the shop's name and first address, a call button and a
 * go-to-shop button. Both buttons report to ProductItemActivity.onClick, which calls
 * clickShopCall or clickShopShow with the loaded details.
 */
public class ShopItem {

    private ProductItemActivity activity;
    private View root;
    private TextView tvName;
    private TextView tvAddress;
    private View llCall;

    public ShopItem(ProductItemActivity activity, View inf) {
        this.activity = activity;
        root = inf;
        tvName = (TextView) inf.findViewById(R.id.tvPiShopName);
        tvAddress = (TextView) inf.findViewById(R.id.tvPiShopAddress);
        llCall = inf.findViewById(R.id.ll_pi_shops_call);
        llCall.setOnClickListener(activity);
        inf.findViewById(R.id.ll_pi_shops_goto).setOnClickListener(activity);
    }

    /**
     * A product without a shop hides the block. The call button shows only when the shop has a
     * phone.
     */
    public void loadData(Shop shop) {
        root.setVisibility(shop == null ? View.GONE : View.VISIBLE);
        if (shop == null) {
            return;
        }
        tvName.setText(shop.getTitle());
        Affiliate[] affiliates = shop.getAfiliates();
        tvAddress.setText(affiliates != null && affiliates.length > 0 ? affiliates[0].getAddress() : "");
        llCall.setVisibility(TextUtils.isEmpty(shop.getPhone()) ? View.GONE : View.VISIBLE);
    }

    public void clearData() {
        tvName.setText("");
        tvAddress.setText("");
    }

    /**
     * Opens the dialler with the shop's number; +7 is put in front, as the numbers carry no
     * country code.
     */
    public void clickShopCall(ProductDetailsRes details) {
        if (details == null || details.getShop() == null || TextUtils.isEmpty(details.getShop().getPhone())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:+7" + details.getShop().getPhone()));
        activity.startActivity(intent);
    }

    /**
     * Opens the shop page for the product's shop.
     */
    public void clickShopShow(ProductDetailsRes details) {
        if (details == null || details.getShop() == null) {
            return;
        }
        Intent intent = new Intent(activity, ShopActivity.class);
        intent.putExtra("login", details.getShop().getShop_login());
        intent.putExtra("title", details.getShop().getTitle());
        activity.startActivity(intent);
    }
}
