package ru.taltalio.altair.db.model;

import java.io.Serializable;
import java.util.List;

/**
 * Product card from productdetails/ ("product"). Loaders create it by reflection, so it keeps the
 * public no-argument constructor.
 */
public class ProductDetails implements Serializable {

    private int product_id;
    private String title;
    private String description;
    private int price;
    private List<String> images;
    private List<String> fullImages;
    private Color[] colors;
    private Size[] size;
    private String characteristic;
    private int count_reviews;
    private int likes;
    private int favorite;

    public int getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getFullImages() {
        return fullImages;
    }

    public Color[] getColors() {
        return colors;
    }

    public Size[] getSize() {
        return size;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public int getCount_reviews() {
        return count_reviews;
    }

    public int getLikes() {
        return likes;
    }

    public int getFavorite() {
        return favorite;
    }
}
