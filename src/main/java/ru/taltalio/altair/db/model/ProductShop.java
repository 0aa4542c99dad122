package ru.taltalio.altair.db.model;

import java.io.Serializable;

/**
 * Offer of a product in a shop: the product with its price there, the shop and the distance to
 * it in metres.
 */
public class ProductShop implements Serializable {

    private ProductDetails product;
    private Shop shop;
    private int distance;

    public ProductDetails getProduct() {
        return product;
    }

    public Shop getShop() {
        return shop;
    }

    public int getDistance() {
        return distance;
    }
}
