/*
 * Holds the shop nested in ProductFavorite; fields match JSON keys by name, including shop_login.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;

public class ShopLastProducts {
    @Expose public String title;
    @Expose public String shop_login;
    @Expose public int shopId;
}
