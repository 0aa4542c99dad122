package ru.taltalio.altair.db.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product listing entry parsed straight from a server JSON array, with public fields and no
 * checks. parseData reads each object's keys into a new instance and uses ProductSize.parse for
 * its "size" array. The copy constructor duplicates the scalar and string fields.
 */
public class ProductInfo1 {

    public int id;
    public String icon;
    public String title;
    public int countReviews;
    public int price;
    public int productId;
    public double rating;
    public int countOffers;
    public int distance;
    public ArrayList<ProductSize> sizes;
    public String titleShop;
    public int likes;
    public boolean raffled;

    /**
     * Every key is required, and a missing key or wrong type throws JSONException out of the whole
     * call, so no partial list is returned; an empty array returns an empty list.
     */
    public static ArrayList<ProductInfo1> parseData(JSONArray offersArr) throws JSONException {
        ArrayList<ProductInfo1> objects = new ArrayList<ProductInfo1>();

        for( int x = 0; x < offersArr.length(); x++) {

            JSONObject productJson = offersArr.getJSONObject(x);
            ProductInfo1 productInfo = new ProductInfo1();
            productInfo.id = productJson.getInt("id");
            productInfo.icon = productJson.getString("icon");
            productInfo.title = productJson.getString("title");
            productInfo.countReviews = productJson.getInt("count_reviews");
            // The price is read as an int here, and ProductInfo widens it to float.
            productInfo.price = productJson.getInt("price");
            productInfo.productId = productJson.getInt("product_id");
            productInfo.rating = productJson.getDouble("rating");
            productInfo.countOffers = productJson.getInt("count_offers");
            productInfo.distance = productJson.getInt("distance");
            productInfo.titleShop = productJson.getString("titleShop");
            productInfo.likes = productJson.getInt("likes");
            productInfo.raffled = productJson.getBoolean("raffled");
            // The "size" key must hold an array, and each entry goes through ProductSize.parse.
            productInfo.sizes = ProductSize.parse(productJson.getJSONArray("size"));
            objects.add(productInfo);
        }

        return objects;
    }

    public ProductInfo1() {

    }

    /**
     * Copies every field except sizes, which stays null on the copy, and the String fields point
     * to the same objects.
     */
    public ProductInfo1(ProductInfo1 productInfo1) {
        this.id = productInfo1.id;
        this.icon = productInfo1.icon;
        this.title = productInfo1.title;
        this.countReviews = productInfo1.countReviews;
        this.price = productInfo1.price;
        this.productId = productInfo1.productId;
        this.rating = productInfo1.rating;
        this.countOffers = productInfo1.countOffers;
        this.distance = productInfo1.distance;
        this.titleShop = productInfo1.titleShop;
        this.likes = productInfo1.likes;
        this.raffled = productInfo1.raffled;

    }

}
