package ru.taltalio.altair.db.model;

/**
 * Review of a shop; date is in unix seconds.
 */
public class ShopComment {

    private String authorName;
    private String comment;
    private int date;
    private float rate;

    public String getAuthorName() {
        return authorName;
    }

    public String getComment() {
        return comment;
    }

    public int getDate() {
        return date;
    }

    public float getRate() {
        return rate;
    }
}
