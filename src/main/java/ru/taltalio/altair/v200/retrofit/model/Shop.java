package ru.taltalio.altair.v200.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Shop with a running raffle on the main page. Parcel layout is string, string, string, the
 * categories, then a flag and the raffle's two longs when it has one.
 */
public class Shop implements Parcelable {
    @Expose public String shopLogin;
    @Expose public String title;
    @Expose public String logo;
    @Expose public ArrayList<ShopCategory> categories;
    @Expose public ShopRaffle raffle;

    /**
     * The shop's raffle: its id and the seconds remaining until it ends.
     */
    public static class ShopRaffle {
        @Expose public long ruffleId;
        @Expose public long endTime;
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected Shop(Parcel in) {
        shopLogin = in.readString();
        title = in.readString();
        logo = in.readString();
        categories = in.createTypedArrayList(ShopCategory.CREATOR);
        if (in.readByte() != 0) {
            raffle = new ShopRaffle();
            raffle.ruffleId = in.readLong();
            raffle.endTime = in.readLong();
        }
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel in) {
            return new Shop(in);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shopLogin);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeTypedList(categories);
        dest.writeByte((byte) (raffle != null ? 1 : 0));
        if (raffle != null) {
            dest.writeLong(raffle.ruffleId);
            dest.writeLong(raffle.endTime);
        }
    }
}
