/*
 * Holds one rubric: title, shop count, ordering number and category id, each matched to JSON by
 * field name.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;

public class Rubric {
    @Expose public String title;
    @Expose public int countShops;
    @Expose public int orderNumber;
    @Expose public int categoryId;
}
