/*
 * Holds the shop nested in each LastProduct, mapping the JSON key shop_login onto the camelCase
 * field shopLogin.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopSmall {
    @Expose @SerializedName("shopId") public int shopId;
    @Expose @SerializedName("shop_login") public String shopLogin;
    @Expose @SerializedName("title") public String title;
}
