/*
 * Holds one page of favorite products with its page number, a has_next flag and a count.
 */
package ru.taltalio.altair.v200.retrofit.model;

import java.util.ArrayList;

public class ProductsFavorite {
    public int page;
    public boolean has_next;
    public int count;
    public ArrayList<ProductFavorite> products;
}
