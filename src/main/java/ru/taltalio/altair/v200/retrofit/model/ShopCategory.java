/*
 * Holds one shop category as Gson reads it and lets Android copy it through a Parcel. The
 * constructor and writeToParcel must use the same order: id, title, icon.
 */
package ru.taltalio.altair.v200.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopCategory implements Parcelable {
    @Expose @SerializedName("id") public int id;
    @Expose @SerializedName("title") public String title;
    @Expose public String icon;

    /**
     * Reads an int then two strings, mirroring writeToParcel; Parcel data has no field names, so
     * order alone decides which value lands where.
     */
    protected ShopCategory(Parcel in) {
        id = in.readInt();
        title = in.readString();
        icon = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild single categories and arrays.
     */
    public static final Creator<ShopCategory> CREATOR = new Creator<ShopCategory>() {
        @Override
        public ShopCategory createFromParcel(Parcel in) {
            return new ShopCategory(in);
        }

        @Override
        public ShopCategory[] newArray(int size) {
            return new ShopCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(icon);
    }
}
