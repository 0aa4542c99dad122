/*
 * Holds one favorite product, with its shop as ShopLastProducts and its sizes as ProductSize
 * objects from the db model package.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.taltalio.altair.db.model.ProductSize;

public class ProductFavorite {
    public int id;
    public String icon;
    public String title;
    public int price;
    public int discount;
    public int oldPrice;
    @SerializedName("count_reviews")
    public int countReviews;
    public ShopLastProducts shop;
    public ArrayList<ProductSize> size;
}
