package ru.taltalio.altair.db.model;

/**
 * Holds an average rating, its review count and a title through plain getters and setters, with no
 * range checks on any value.
 */
public class ProductRating {

    private double average;
    private int count_review;
    private String title;

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public int getCount_review() {
        return count_review;
    }

    public void setCount_review(int count_review) {
        this.count_review = count_review;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
