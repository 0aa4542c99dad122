/*
 * Serializable result for one product page that bundles the product details, its shop and a
 * raffle. Public fields sit beside getters and setters. getProduct and getProductDetails both
 * return the same product field.
 */
package ru.taltalio.altair.db.model;

import java.io.Serializable;

public class ProductDetailsRes implements Serializable {

    public ProductDetails product;
    public Shop shop;
    public Raffle raffle;

    /**
     * Relies on each part's own toString, and a null part prints as "null", for example
     * "ProductDetailsRes{product=null, shop=null, raffle=null}".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProductDetailsRes{");
        sb.append("product=").append(product);
        sb.append(", shop=").append(shop);
        sb.append(", raffle=").append(raffle);
        sb.append('}');
        return sb.toString();
    }

    public ProductDetails getProductDetails() {
        return product;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public Raffle getRaffle() {
        return raffle;
    }

    public void setRaffle(Raffle raffle) {
        this.raffle = raffle;
    }

    public ProductDetails getProduct() {
        return product;
    }

    public void setProduct(ProductDetails product) {
        this.product = product;
    }
}
