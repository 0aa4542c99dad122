/*
 * Plain data for one shop review; rating is stored as text.
 */
package ru.taltalio.altair.db.model;

public class ReviewShop {
    public int id;
    public int time;
    public String author;
    public String content;
    public String rating;
    public String image;
}
