/*
 * Holds one city as Gson reads it; its fields are package-private, so only code in this package
 * reads them.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {
    @Expose @SerializedName("cityId") int id;
    @Expose @SerializedName("title") String title;
    @Expose @SerializedName("url") String url;
}
