package ru.taltalio.altair.db.model;

import java.io.Serializable;

/**
 * A branch of a shop offering the product: its address, price, distance in metres and the sizes
 * and colours it has.
 */
public class Affiliate implements Serializable {

    private String address;
    private int price;
    private int distance;
    private Size[] size;
    private Color[] colors;

    public String getAddress() {
        return address;
    }

    public int getPrice() {
        return price;
    }

    public int getDistance() {
        return distance;
    }

    public Size[] getSize() {
        return size;
    }

    public Color[] getColors() {
        return colors;
    }
}
