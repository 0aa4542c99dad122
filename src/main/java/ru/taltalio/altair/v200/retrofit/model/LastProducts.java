/*
 * Holds a list of LastProduct entries with totalCount, which is read separately and never computed
 * from the list.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LastProducts {
    @Expose public ArrayList<LastProduct> products;
    @Expose @SerializedName("totalCount") public int totalCount;
}
