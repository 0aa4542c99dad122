/*
 * Holds one "product of today" entry as Gson reads it and lets Android copy it through a Parcel.
 * The private Parcel constructor and writeToParcel form a pair: each writes or reads id, icon,
 * title, price, oldPrice and discount in one fixed order. The CREATOR field is how the framework
 * reaches that private constructor.
 */
package ru.taltalio.altair.v200.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductToday implements Parcelable {
    @Expose @SerializedName("id") public int id;
    @Expose @SerializedName("icon") public String icon;
    @Expose @SerializedName("title") public String title;
    @Expose @SerializedName("price") public int price;
    @Expose @SerializedName("oldPrice") public int oldPrice;
    @Expose @SerializedName("discount") public int discount;

    /**
     * Gson uses a no-arg constructor when one exists; without this one the private Parcel
     * constructor would be the only constructor.
     */
    public ProductToday() {
    }

    /**
     * Reads int, string, string, int, int, int; the sequence must match writeToParcel exactly,
     * since Parcel data carries no field names.
     */
    private ProductToday(Parcel parcel) {
        id = parcel.readInt();
        icon = parcel.readString();
        title = parcel.readString();
        price = parcel.readInt();
        oldPrice = parcel.readInt();
        discount = parcel.readInt();
    }

    /**
     * Required public static field; it reaches the private constructor from inside the class.
     */
    public static final Creator<ProductToday> CREATOR = new Creator<ProductToday>() {
        @Override
        public ProductToday createFromParcel(Parcel source) {
            return new ProductToday(source);
        }

        @Override
        public ProductToday[] newArray(int size) {
            return new ProductToday[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing an extra field or changing this order requires the same change in the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeInt(oldPrice);
        dest.writeInt(discount);
    }
}
