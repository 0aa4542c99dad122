/*
 * Holds the small banner of MainPage: image, link, and a type with typeId, both kept as strings;
 * JSON img maps to image.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SmallBanner {
    @Expose @SerializedName("img") public String image;
    @Expose @SerializedName("url") public String url;
    @Expose @SerializedName("type") public String type;
    @Expose @SerializedName("typeId") public String typeId;
}
