/*
 * Holds the top banner of MainPage with the same fields as SmallBanner; JSON img maps to image and
 * typeId stays a string.
 */
package ru.taltalio.altair.v200.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopBanner {
    @Expose @SerializedName("img") public String image;
    @Expose @SerializedName("url") public String url;
    @Expose @SerializedName("type") public String type;
    @Expose @SerializedName("typeId") public String typeId;
}
