/*
 * Holds the main page payload carried by MainPageResponse: two banners, product tabs, shops,
 * categories, today's products and a last-products block. Any part missing from the JSON stays
 * null.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MainPage {
    @Expose public TopBanner topBanner;
    @Expose public SmallBanner smallBanner;
    @Expose public ArrayList<ProductTab> productTabs;
    @Expose public ArrayList<Shop> shops;
    @Expose public ArrayList<ShopCategory> categories;
    @Expose public ArrayList<ProductToday> productsToday;
    @Expose public LastProducts lastProducts;
}
