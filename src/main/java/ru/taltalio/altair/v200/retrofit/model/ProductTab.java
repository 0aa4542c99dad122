/*
 * Holds one product tab as Gson reads it and lets Android copy it through a Parcel, for example
 * inside a Bundle. writeToParcel and the Parcel constructor must agree on field order.
 */
package ru.taltalio.altair.v200.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductTab implements Parcelable {
    @Expose @SerializedName("type") public String type;
    @Expose @SerializedName("typeId") public String typeId;
    @Expose @SerializedName("title") public String title;

    /**
     * Reads type, typeId, title in the exact order writeToParcel writes them; reordering one side
     * alone would swap values between fields.
     */
    protected ProductTab(Parcel in) {
        type = in.readString();
        typeId = in.readString();
        title = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild single tabs and arrays
     * of tabs from a Parcel.
     */
    public static final Creator<ProductTab> CREATOR = new Creator<ProductTab>() {
        @Override
        public ProductTab createFromParcel(Parcel in) {
            return new ProductTab(in);
        }

        @Override
        public ProductTab[] newArray(int size) {
            return new ProductTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back.
        dest.writeString(type);
        dest.writeString(typeId);
        dest.writeString(title);
    }
}
