package ru.taltalio.altair.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * Catalogue category from category/. isRoot true means the category has no sub-categories, so it
 * opens its product list. imageId is a local drawable, set only for the top categories.
 */
public class Category {

    private int id;
    private String title;
    @SerializedName("is_root")
    private boolean isRoot;
    private int imageId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
