/*
 * Holds one page of ProductToday items, with the page number, a count and a has_next flag.
 */
package ru.taltalio.altair.v200.retrofit.wrappers;

import java.util.ArrayList;

import ru.taltalio.altair.v200.retrofit.model.ProductToday;

public class ProductTodayWrapper {
    public ArrayList<ProductToday> products;
    public int page;
    public int count;
    public boolean has_next;
}
