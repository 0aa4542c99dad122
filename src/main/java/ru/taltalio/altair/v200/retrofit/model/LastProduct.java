/*
 * Holds one product entry from a product list, with current and old price, discount, and the
 * selling shop nested as a ShopSmall.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastProduct {
    @Expose @SerializedName("id") public int id;
    @Expose @SerializedName("icon") public String icon;
    @Expose @SerializedName("title") public String title;
    @Expose @SerializedName("price") public int price;
    @Expose @SerializedName("oldPrice") public int oldPrice;
    @Expose @SerializedName("discount") public int discount;
    @Expose public ShopSmall shop;
}
