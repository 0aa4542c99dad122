/*
 * Same as LastProducts plus page and has_next for paged reads; has_next matches its JSON key by
 * field name.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastProducts1 {
    @Expose public int page;
    @Expose public boolean has_next;
    @Expose public ArrayList<LastProduct> products;
    @Expose @SerializedName("totalCount") public int totalCount;
}
